/*
 * Immutable record whose constructor values all have defaults, so TrashItem() is valid.
 */
package com.torriren.clipboard.model

data class TrashItem(
    val name: String = "none",
    val date: String = "null",
    val type: Int = 0,
    val tag: String? = null,
    val idCopy: Long = 0
) {
    /**
     * Declared in the body, so equals, hashCode, copy and toString leave it out.
     */
    var deletedAt: Long = 0
    override fun toString() : String {
        return "Trash(Name=${name}, Date=${date}, Type=${type}, Tag=${tag}, IdCopy=${idCopy})"
    }
}
