/*
 * Holds a version, language, generation time, voice URL, two counts and a list of SpeechItem
 * values, and makes them Parcelable so the whole set can be put into an Android Parcel. The parcel
 * constructor reads each value in exactly the order writeToParcel writes it. Each item's own
 * parcel code handles that item.
 */
package com.example.pfadfinderplus.data.model

import android.os.Parcel
import android.os.Parcelable

data class SpeechAssets(
    val version: String = "", val lang: String = "de", val generatedAt: String = "",
    val voiceUrl: String = "", val total: Int = 0, val ok: Int = 0,
    val items: List<SpeechItem> = emptyList()
) : Parcelable {
    /**
     * readString()!! is sound here only because every String property is non-null, so
     * writeToParcel never writes a null string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
        parcel.readString()!!, parcel.readInt(), parcel.readInt(),
        ArrayList<SpeechItem>().also { list ->
            repeat(parcel.readInt()) { list.add(SpeechItem.CREATOR.createFromParcel(parcel)) }
        }
    )
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(version); dest.writeString(lang); dest.writeString(generatedAt)
        dest.writeString(voiceUrl); dest.writeInt(total); dest.writeInt(ok)
        // The count goes first so the reader knows how many items follow. For example, two items
        // write 2 and then two text/url pairs.
        dest.writeInt(items.size); items.forEach { it.writeToParcel(dest, flags) }
    }
    override fun describeContents(): Int = 0
    companion object CREATOR : Parcelable.Creator<SpeechAssets> {
        override fun createFromParcel(parcel: Parcel): SpeechAssets = SpeechAssets(parcel)
        override fun newArray(size: Int): Array<SpeechAssets?> = arrayOfNulls(size)
    }
}
