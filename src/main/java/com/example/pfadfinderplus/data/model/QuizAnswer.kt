/*
 * Represents one answer option, whose correctness can come either from isCorrect or from a Gson
 * field named "correct".
 */
package com.example.pfadfinderplus.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class QuizAnswer(
    val text: String = "",
    val isCorrect: Boolean = false,
    @SerializedName("correct") val correctAlias: Boolean = false
) : Parcelable {
    /**
     * An answer counts as right when either flag is set, so data that sets only one of the two
     * keys still marks it right.
     */
    fun isRightAnswer(): Boolean = isCorrect || correctAlias

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        // Booleans are parcelled as the ints 1 or 0, and reading treats any nonzero value as true.
        parcel.writeInt(if (isCorrect) 1 else 0)
        parcel.writeInt(if (correctAlias) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<QuizAnswer> {
        override fun createFromParcel(parcel: Parcel): QuizAnswer {
            val text = parcel.readString()!!
            val isCorrect = parcel.readInt() != 0
            val correctAlias = parcel.readInt() != 0
            return QuizAnswer(text, isCorrect, correctAlias)
        }

        override fun newArray(size: Int): Array<QuizAnswer?> = arrayOfNulls(size)
    }
}
