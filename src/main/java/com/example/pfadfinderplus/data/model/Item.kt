/*
 * A value with an id and a name that Android can pass through a Parcel as two strings.
 */
package com.example.pfadfinderplus.data.model

import android.os.Parcel
import android.os.Parcelable

data class Item(
    val id: String = "",
    val name: String = ""
) : Parcelable {

    /**
     * The fields are written in the order createFromParcel reads them back, so changing either
     * order would swap id and name.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Item> {
        /**
         * The !! makes a null string in the parcel throw instead of giving an item.
         */
        override fun createFromParcel(parcel: Parcel): Item = Item(
            parcel.readString()!!,
            parcel.readString()!!
        )

        override fun newArray(size: Int): Array<Item?> = arrayOfNulls(size)
    }
}
