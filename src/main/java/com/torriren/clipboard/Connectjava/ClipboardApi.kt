/*
 * Declares the server endpoints as a Retrofit interface. Each method returns a Call that does
 * nothing until executed or enqueued. Every method except checkupdate names the account by both
 * email and id.
 */
package com.torriren.clipboard.Connectjava

import com.torriren.clipboard.model.AccountInfo
import com.torriren.clipboard.model.ItemList
import com.torriren.clipboard.model.VersionInfo
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ClipboardApi {
    @GET("update.php")
    fun checkupdate(): Call<VersionInfo>

    @GET("get.php")
    fun getData(@Query("email") email: String, @Query("id") id: String): Call<ItemList>

    /**
     * Sends the whole list of entries at once, already serialized by the caller into one string in
     * the json field.
     */
    @FormUrlEncoded
    @POST("put.php")
    fun putcontent(@Field("json") json: String, @Field("email") email: String, @Field("id") id: String): Call<AccountInfo>

    /**
     * Adds one entry; the parameter hk is sent under the form name content, along with its date
     * and tag.
     */
    @FormUrlEncoded
    @POST("putsignle.php")
    fun putsignle(@Field("content") hk: String, @Field("date") date: String, @Field("email") email: String, @Field("tag") tag: String, @Field("id") id: String): Call<AccountInfo>

    @FormUrlEncoded
    @POST("removesingle.php")
    fun removesignle(@Field("content") hk: String, @Field("email") email: String, @Field("id") id: String): Call<AccountInfo>

    @FormUrlEncoded
    @POST("remove.php")
    fun removeuser(@Field("email") email: String, @Field("id") id: String): Call<AccountInfo>

    @FormUrlEncoded
    @POST("login.php")
    fun savePost(@Field("email") email: String, @Field("id") id: String): Call<AccountInfo>
}
