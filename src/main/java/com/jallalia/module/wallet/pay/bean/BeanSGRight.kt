/*
 * Carries an icon resource number, a title and a content text, and can be passed between Android
 * components as a Parcelable.
 */
package com.jallalia.module.wallet.pay.bean

import android.os.Parcel
import android.os.Parcelable

data class BeanSGRight(
    val icon: Int = 0,
    val title: String = "",
    val content: String = "",
) : Parcelable {
    /**
     * Reads fields in the same order writeToParcel writes them; the !! throws if a null string was
     * written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(icon)
        parcel.writeString(title)
        parcel.writeString(content)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this creator through the CREATOR name to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<BeanSGRight> {
        override fun createFromParcel(parcel: Parcel): BeanSGRight {
            return BeanSGRight(parcel)
        }

        override fun newArray(size: Int): Array<BeanSGRight?> {
            return arrayOfNulls(size)
        }
    }
}
