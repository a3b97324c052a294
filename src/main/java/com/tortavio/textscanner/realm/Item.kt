package com.tortavio.textscanner.realm

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/**
 * Data class representing the Item entity. An Item has an _ID and a text.
 * _ID is implemented as DateTime(UTC) in milliseconds. Text is the string representation of the scanned item
 */
open class Item(
        @PrimaryKey
        open var _ID : Long = Date().time,
        open var text: String = ""
) : RealmObject() {

    /**
     * Returns a new unmanaged Item, so editing it leaves the stored row unchanged until it is
     * saved again.
     */
    fun copy(_ID: Long = this._ID, text: String = this.text): Item = Item(_ID, text)
}
