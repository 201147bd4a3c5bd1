/*
 * Holds a dialogue's metadata and its ordered node list, as read by Gson, and passes it between
 * Android components as a Parcelable. The two resolver methods choose a style and a starting node
 * from whichever fields are filled. writeToParcel and createFromParcel must handle the same fields
 * in the same order.
 */
package com.example.pfadfinderplus.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Dialogue(
    val id: String = "",
    val npcId: String? = null,
    val style: String = "chat",
    @SerializedName("dialogStyle") val dialogStyleAlias: String? = null,
    val startNodeId: String? = null,
    val nodes: List<DialogNode> = emptyList()
) : Parcelable {
    fun effectiveStyle(): String {
        // A blank style falls back to the alias, then to "chat": style "" with alias "letter"
        // gives "letter", and style "" with no alias gives "chat".
        return style.ifBlank { dialogStyleAlias ?: "chat" }
    }

    fun firstNodeId(): String? {
        // A null or blank startNodeId falls back to the first node's id, and an empty node list
        // gives null.
        return startNodeId?.takeIf { it.isNotBlank() } ?: nodes.firstOrNull()?.id
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(npcId)
        parcel.writeString(style)
        parcel.writeString(dialogStyleAlias)
        parcel.writeString(startNodeId)
        // The node count is written ahead of the nodes so that createFromParcel knows how many
        // DialogNode records to read back.
        parcel.writeInt(nodes.size)
        nodes.forEach { it.writeToParcel(parcel, flags) }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Dialogue> {
        override fun createFromParcel(parcel: Parcel): Dialogue {
            // id and style are non-null properties, so writeToParcel always writes real strings
            // for them, and the !! holds for parcels it produced.
            val id = parcel.readString()!!
            val npcId = parcel.readString()
            val style = parcel.readString()!!
            val dialogStyleAlias = parcel.readString()
            val startNodeId = parcel.readString()
            val nodesCount = parcel.readInt()
            val nodes = ArrayList<DialogNode>(nodesCount)
            repeat(nodesCount) {
                nodes.add(DialogNode.CREATOR.createFromParcel(parcel))
            }
            return Dialogue(id, npcId, style, dialogStyleAlias, startNodeId, nodes)
        }

        override fun newArray(size: Int): Array<Dialogue?> = arrayOfNulls(size)
    }
}
