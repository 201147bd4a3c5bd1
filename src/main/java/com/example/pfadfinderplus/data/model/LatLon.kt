/*
 * Stores a coordinate whose longitude may arrive under either lon or lng, and parcels both
 * optional fields so that neither source is lost.
 */
package com.example.pfadfinderplus.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class LatLon(
    val lat: Double = 0.0,
    val lon: Double? = null,
    @SerializedName("lng") val lng: Double? = null
) : Parcelable {
    /**
     * Prefers lon over lng and yields 0.0 when both are absent; for example, lon null with lng 8.5
     * gives 8.5.
     */
    fun effectiveLon(): Double = lon ?: lng ?: 0.0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(lat)
        // Each nullable double is preceded by a presence flag of 1 or 0, because writeDouble
        // cannot carry null; createFromParcel reads the flag before the value.
        if (lon != null) {
            parcel.writeInt(1)
            parcel.writeDouble(lon)
        } else {
            parcel.writeInt(0)
        }
        if (lng != null) {
            parcel.writeInt(1)
            parcel.writeDouble(lng)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<LatLon> {
        override fun createFromParcel(parcel: Parcel): LatLon {
            val lat = parcel.readDouble()
            val lon = if (parcel.readInt() != 0) parcel.readDouble() else null
            val lng = if (parcel.readInt() != 0) parcel.readDouble() else null
            return LatLon(lat, lon, lng)
        }

        override fun newArray(size: Int): Array<LatLon?> = arrayOfNulls(size)
    }
}
