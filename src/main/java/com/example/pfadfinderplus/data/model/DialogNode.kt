/*
 * A dialog node with an optional speaker, text, NPC reference, choices and follow-up node is
 * written to and read from a Parcel field by field in matching order. Choices are embedded inline
 * through DialogChoice's own writer and creator, so DialogChoice's format is part of this one.
 */
package com.example.pfadfinderplus.data.model

import android.os.Parcel
import android.os.Parcelable

data class DialogNode(
    val id: String = "",
    val speaker: String? = null,
    val text: String? = null,
    val npcId: String? = null,
    val choices: List<DialogChoice>? = null,
    val nextNodeId: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(speaker)
        parcel.writeString(text)
        parcel.writeString(npcId)
        // Presence flag, then element count followed by each choice without per-element markers
        choices?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            for (choice in it) {
                choice.writeToParcel(parcel, flags)
            }
        } ?: parcel.writeInt(0)
        parcel.writeString(nextNodeId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DialogNode> {
        override fun createFromParcel(parcel: Parcel): DialogNode = DialogNode(
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) {
                null
            } else {
                // size sets both the list capacity and the number of DialogChoice reads. A count
                // of 0 yields an empty list, which is distinct from the null produced when the
                // flag is 0.
                val size = parcel.readInt()
                ArrayList<DialogChoice>(size).apply {
                    repeat(size) { add(DialogChoice.CREATOR.createFromParcel(parcel)) }
                }
            },
            parcel.readString()
        )

        override fun newArray(size: Int): Array<DialogNode?> = arrayOfNulls(size)
    }
}
