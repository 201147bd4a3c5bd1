/*
 * Describes a non-player character with a display name and an optional avatar, emoji and
 * description, and parcels these fields one by one in declaration order.
 */
package com.example.pfadfinderplus.data.model

import android.os.Parcel
import android.os.Parcelable

data class Npc(
    val id: String = "",
    val name: String = "NPC",
    val avatarUrl: String? = null,
    val emoji: String? = null,
    val description: String? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(avatarUrl)
        parcel.writeString(emoji)
        parcel.writeString(description)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Npc> {
        override fun createFromParcel(parcel: Parcel): Npc {
            // Reads the fields in the order that writeToParcel writes them; id and name are
            // non-null, so their strings are always present.
            return Npc(
                id = parcel.readString()!!,
                name = parcel.readString()!!,
                avatarUrl = parcel.readString(),
                emoji = parcel.readString(),
                description = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Npc?> = arrayOfNulls(size)
    }
}
