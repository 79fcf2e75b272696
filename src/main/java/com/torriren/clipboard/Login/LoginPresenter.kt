package com.torriren.clipboard.Login

class LoginPresenter(private val view: LoginView) {
    fun savePost2(email: String, id: String) {}
    fun loadData(email: String, id: String) {}
    fun removeUser(email: String, value: String) {}
}
