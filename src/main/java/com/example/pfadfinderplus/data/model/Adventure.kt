/*
 * Bundles an adventure's meta with its zones, tasks, npcs, dialogues and items, and moves them
 * through a Parcel. Writing puts meta first, then each list as its size followed by its elements,
 * and reading rebuilds them in that same order. A separate helper maps raw task type codes or
 * names to one canonical type name.
 */
package com.example.pfadfinderplus.data.model

import android.os.Parcel
import android.os.Parcelable

data class Adventure(
    val meta: AdventureMeta = AdventureMeta(),
    val zones: List<Zone> = emptyList(),
    val tasks: List<Task> = emptyList(),
    val npcs: List<Npc> = emptyList(),
    val dialogues: List<Dialogue> = emptyList(),
    val items: List<Item> = emptyList()
) : Parcelable {

    override fun describeContents(): Int = 0
    
    /**
     * The order here must match createFromParcel exactly, since each size prefix tells the reader
     * how many elements follow before the next list begins.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        meta.writeToParcel(dest, flags)
        dest.writeInt(zones.size)
        zones.forEach { it.writeToParcel(dest, flags) }
        dest.writeInt(tasks.size)
        tasks.forEach { it.writeToParcel(dest, flags) }
        dest.writeInt(npcs.size)
        npcs.forEach { it.writeToParcel(dest, flags) }
        dest.writeInt(dialogues.size)
        dialogues.forEach { it.writeToParcel(dest, flags) }
        dest.writeInt(items.size)
        items.forEach { it.writeToParcel(dest, flags) }
    }
    
    companion object CREATOR : Parcelable.Creator<Adventure> {
        /**
         * Kotlin evaluates named arguments in the order written, so meta is read first and each
         * count comes just before its elements.
         */
        override fun createFromParcel(parcel: Parcel): Adventure {
            return Adventure(
                meta = AdventureMeta.CREATOR.createFromParcel(parcel),
                zones = List(parcel.readInt()) { Zone.CREATOR.createFromParcel(parcel) },
                tasks = List(parcel.readInt()) { Task.CREATOR.createFromParcel(parcel) },
                npcs = List(parcel.readInt()) { Npc.CREATOR.createFromParcel(parcel) },
                dialogues = List(parcel.readInt()) { Dialogue.CREATOR.createFromParcel(parcel) },
                items = List(parcel.readInt()) { Item.CREATOR.createFromParcel(parcel) }
            )
        }
        override fun newArray(size: Int): Array<Adventure?> = arrayOfNulls(size) 
    }
}

/**
 * Trims the text form and matches it exactly, so 3 gives "Dialogue", while null or "QUIZ" matches
 * no case and falls back to "Arrive".
 */
fun normalizeTaskType(raw: Any?): String = when (raw?.toString()?.trim()) {
    "0","Arrive","arrive" -> "Arrive"
    "1","Quiz","quiz" -> "Quiz"
    "2","Photo","photo"    -> "Photo"
    "3","Dialog","Dialogue","dialog","dialogue"      -> "Dialogue"
    "4","Custom","custom"   -> "Custom"
    "5","Music","musicquiz","MusicQuiz" -> "MusicQuiz"
    "6","Media","media"    -> "Media"
    "7","Puzzle","puzzle"   -> "Puzzle"
    else -> "Arrive"
}
