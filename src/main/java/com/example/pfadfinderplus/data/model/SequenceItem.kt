/*
 * Identifies one entry of a sequence by its id and by a type string that defaults to "task", and
 * parcels both as strings.
 */
package com.example.pfadfinderplus.data.model

import android.os.Parcel
import android.os.Parcelable

data class SequenceItem(
    val id: String = "",
    val type: String = "task"
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(type)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SequenceItem> {
        override fun createFromParcel(parcel: Parcel): SequenceItem {
            // Both fields are non-null, so writeToParcel always writes real strings and the !!
            // reads match them; the reads must stay in the order id, then type.
            return SequenceItem(
                id = parcel.readString()!!,
                type = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<SequenceItem?> = arrayOfNulls(size)
    }
}
