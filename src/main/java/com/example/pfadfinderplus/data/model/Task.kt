/*
 * Describes one task: its common fields, then optional quiz, puzzle, photo, music, reward, zone
 * and dialogue data. It is Parcelable by hand. writeToParcel and the parcel constructor must list
 * the fields in the same order. Nullable strings pass through writeString/readString, which carry
 * null. quizAnswers uses a presence flag, so null and an empty list stay distinct.
 */
package com.example.pfadfinderplus.data.model

import android.os.Parcel
import android.os.Parcelable

data class Task(
    val id: String = "",
    val title: String = "",
    val description: String? = null,
    val type: String = "Arrive",
    val imageUrl: String? = null,
    val mediaUrls: List<String> = emptyList(),

    // Quiz-spezifische Felder
    val quizQuestion: String? = null,
    val quizAnswers: List<QuizAnswer>? = null,

    // Puzzle-spezifische Felder
    val puzzleQuestion: String? = null,
    val puzzleAnswer: String? = null,
    val puzzleHint: String? = null,

    // Foto-spezifisches Feld
    val photoReferenceUrl: String? = null,

    val musicUrl: String? = null,

    val rewardItemId: String? = null,

    val zoneId: String? = null,

    val dialogueId: String? = null,
    val dialogueBefore: Boolean = false
) : Parcelable {
    /**
     * Arguments follow the constructor's parameter order, which must also match the write order in
     * writeToParcel. Moving one field shifts every later read.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.createStringArrayList()!!,
        parcel.readString(),
        if (parcel.readInt() == 0) null else {
            // The preceding flag was 1, so a size follows. For example, two answers are read as 2
            // and then two QuizAnswer records.
            val size = parcel.readInt()
            val answers = ArrayList<QuizAnswer>(size)
            repeat(size) {
                answers.add(QuizAnswer.CREATOR.createFromParcel(parcel))
            }
            answers
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(description)
        dest.writeString(type)
        dest.writeString(imageUrl)
        // mediaUrls is never null, so the matching createStringArrayList()!! gets a list back.
        dest.writeStringList(mediaUrls)
        dest.writeString(quizQuestion)
        // Null writes only 0. An empty list writes 1 and then 0, and is read back as an empty list
        // rather than null.
        if (quizAnswers == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(quizAnswers.size)
            quizAnswers.forEach { it.writeToParcel(dest, flags) }
        }
        dest.writeString(puzzleQuestion)
        dest.writeString(puzzleAnswer)
        dest.writeString(puzzleHint)
        dest.writeString(photoReferenceUrl)
        dest.writeString(musicUrl)
        dest.writeString(rewardItemId)
        dest.writeString(zoneId)
        dest.writeString(dialogueId)
        // The Boolean is stored as 1 or 0. The reader treats any nonzero value as true.
        dest.writeInt(if (dialogueBefore) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Task> {
        override fun createFromParcel(parcel: Parcel): Task = Task(parcel)

        override fun newArray(size: Int): Array<Task?> = arrayOfNulls(size)
    }
}
