/*
 * Pairs a text with a URL and makes the pair Parcelable, writing text then url and reading them
 * back in that same order.
 */
package com.example.pfadfinderplus.data.model

import android.os.Parcel
import android.os.Parcelable

data class SpeechItem(val text: String = "", val url: String = "") : Parcelable {
    /**
     * Both properties are non-null, so the !! reads cannot meet a null string written by
     * writeToParcel.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!)
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text); dest.writeString(url)
    }
    override fun describeContents(): Int = 0
    companion object CREATOR : Parcelable.Creator<SpeechItem> {
        override fun createFromParcel(parcel: Parcel): SpeechItem = SpeechItem(parcel)
        override fun newArray(size: Int): Array<SpeechItem?> = arrayOfNulls(size)
    }
}
