/*
 * Zone describes a circular or polygon area with trigger data (a sequence, a dialogue id, a
 * required item id). It works out its center and radius from whichever of several JSON field
 * spellings Gson filled in. centerLat and centerLon prefer explicit coordinates and fall back to
 * the average of the polygon's vertices. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so both must change together.
 */
package com.example.pfadfinderplus.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Zone(
    val id: String = "",
    val title: String? = null,
    val type: String = "Circle",
    val lat: Double? = null,
    val lon: Double? = null,
    @SerializedName("lng") val lngAlias: Double? = null,
    @SerializedName("longitude") val longitudeAlias: Double? = null,
    val radiusMeters: Double = 50.0,
    @SerializedName("radius") val radiusAlias: Double? = null,
    val polygon: List<LatLon>? = null,
    val order: Int = 0,
    val triggerOnEnter: Boolean = true,
    val sequence: List<SequenceItem>? = null,
    val triggerDialogueId: String? = null,
    val requiredItemId: String? = null

) : Parcelable {

    /**
     * With no lat, a Polygon zone averages its vertex latitudes, so vertices at 10.0 and 20.0 give
     * 15.0; any other type, or a missing or empty polygon, gives 0.0.
     */
    fun centerLat(): Double {
        if (lat != null) return lat
        if (type != "Polygon" || polygon.isNullOrEmpty()) return 0.0
        return polygon.sumOf { it.lat } / polygon.size
    }

    fun centerLon(): Double {
        // The first non-null longitude field wins, checked in the order lon, lng, longitude.
        if (lon != null) return lon
        else if (lngAlias != null) return lngAlias
        else if (longitudeAlias != null) return longitudeAlias
        if (type != "Polygon" || polygon.isNullOrEmpty()) return 0.0
        // Averages each vertex's effectiveLon() the same way centerLat averages latitudes.
        return polygon.sumOf { it.effectiveLon() } / polygon.size
    }

    fun effectiveRadius(): Double {
        // The radius alias is used only when radiusMeters is zero or negative: radiusMeters 0 with
        // radius 30 gives 30, and radiusMeters 0 with no radius gives 50.0.
        return (if (radiusMeters > 0) radiusMeters else null) ?: (radiusAlias ?: 50.0)
    }

    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        parcel.readDouble(),
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        if (parcel.readInt() != 0) List(parcel.readInt()) { LatLon.CREATOR.createFromParcel(parcel) } else null,
        parcel.readInt(),
        parcel.readInt() != 0,
        if (parcel.readInt() != 0) List(parcel.readInt()) { SequenceItem.CREATOR.createFromParcel(parcel) } else null,
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(type)
        // Each nullable double is written as 1 followed by its value, or as 0 alone when it is
        // null, which the constructor mirrors.
        lat?.let { parcel.writeInt(1); parcel.writeDouble(it) } ?: parcel.writeInt(0)
        lon?.let { parcel.writeInt(1); parcel.writeDouble(it) } ?: parcel.writeInt(0)
        lngAlias?.let { parcel.writeInt(1); parcel.writeDouble(it) } ?: parcel.writeInt(0)
        longitudeAlias?.let { parcel.writeInt(1); parcel.writeDouble(it) } ?: parcel.writeInt(0)
        parcel.writeDouble(radiusMeters)
        radiusAlias?.let { parcel.writeInt(1); parcel.writeDouble(it) } ?: parcel.writeInt(0)
        // A list is written as a presence flag, then its size, then each element, matching the
        // List(size) read in the constructor.
        polygon?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { point -> point.writeToParcel(parcel, flags) }
        } ?: parcel.writeInt(0)
        parcel.writeInt(order)
        // The Boolean is written as 1 or 0, and the constructor reads it back as a non-zero test.
        parcel.writeInt(if (triggerOnEnter) 1 else 0)
        sequence?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { item -> item.writeToParcel(parcel, flags) }
        } ?: parcel.writeInt(0)
        parcel.writeString(triggerDialogueId)
        parcel.writeString(requiredItemId)


    }

    override fun describeContents(): Int = 0

    /**
     * Android finds the Creator under the name CREATOR and uses it to rebuild Zone from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Zone> {
        override fun createFromParcel(parcel: Parcel): Zone = Zone(parcel)

        override fun newArray(size: Int): Array<Zone?> = arrayOfNulls(size)
    }
}
