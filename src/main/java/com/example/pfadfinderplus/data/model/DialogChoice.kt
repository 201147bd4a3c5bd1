/*
 * A dialog choice's text and optional target node id are parcelled as two strings in the same
 * order on both sides.
 */
package com.example.pfadfinderplus.data.model

import android.os.Parcel
import android.os.Parcelable

data class DialogChoice(
    val text: String = "",
    val nextNodeId: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(nextNodeId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DialogChoice> {
        override fun createFromParcel(parcel: Parcel): DialogChoice = DialogChoice(
            parcel.readString()!!,
            parcel.readString()
        )

        override fun newArray(size: Int): Array<DialogChoice?> = arrayOfNulls(size)
    }
}
