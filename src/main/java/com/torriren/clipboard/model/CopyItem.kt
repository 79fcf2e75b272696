/*
 * Holds one copy record; every constructor field has a default, so CopyItem() is valid.
 */
package com.torriren.clipboard.model

data class CopyItem (
    var name : String = "none",
    var date : String = "null",
    var type : Int = 0,
    var tag : String? = null,
    var groupIndex : Int = 0,
    val id: Long = 0
) {
    /**
     * Declared in the body, so the data-class equals, hashCode and copy leave it out.
     */
    var timestamp: Long = 0
    override fun toString() : String {
        return "Copy(Name=${name}, Date=${date}, Type=${type}, Tag=${tag}, gim=${groupIndex}, idk=${id})"
    }
}
