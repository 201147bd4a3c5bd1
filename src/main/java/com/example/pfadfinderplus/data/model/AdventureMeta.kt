/*
 * Holds an adventure's descriptive metadata and lets Android pass it between components through a
 * hand-written Parcel format. writeToParcel stores the fields in a fixed order, and
 * CREATOR.createFromParcel reads them back in exactly that order. Any field that is added, removed
 * or reordered must be changed on both sides together.
 */
package com.example.pfadfinderplus.data.model

import android.os.Parcel
import android.os.Parcelable

data class AdventureMeta(
    val title: String = "",
    val description: String? = null,
    val author: String? = null,
    val gwr: String = "",
    val useIntroVideo: Boolean = false,
    val introVideoUrl: String? = null,
    val outroTitle: String? = null,
    val outroText: String? = null,
    val useCustomVoice: Boolean = false,
    val customVoiceUrl: String? = null,
    val speechAssets: SpeechAssets? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(author)
        parcel.writeString(gwr)
        // Booleans travel as ints: true is written as 1 and false as 0, and the reader treats any
        // nonzero value as true.
        parcel.writeInt(if (useIntroVideo) 1 else 0)
        parcel.writeString(introVideoUrl)
        parcel.writeString(outroTitle)
        parcel.writeString(outroText)
        parcel.writeInt(if (useCustomVoice) 1 else 0)
        parcel.writeString(customVoiceUrl)

        // A leading 1 or 0 marks whether nested SpeechAssets data follows, so the reader knows
        // whether to hand off to SpeechAssets.CREATOR.
        speechAssets?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AdventureMeta> {
        override fun createFromParcel(parcel: Parcel): AdventureMeta = AdventureMeta(
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() != 0,
            parcel.readString(),
            if (parcel.readInt() == 0) null else SpeechAssets.CREATOR.createFromParcel(parcel)
        )

        override fun newArray(size: Int): Array<AdventureMeta?> = arrayOfNulls(size)
    }
}
