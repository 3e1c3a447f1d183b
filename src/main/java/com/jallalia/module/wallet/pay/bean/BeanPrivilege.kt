/*
 * Parcelable holder of an id, several Int values and a nullable subtitle, so it can be passed in
 * an Intent or Bundle.
 */
package com.jallalia.module.wallet.pay.bean

import android.os.Parcel
import android.os.Parcelable

data class BeanPrivilege(
    val id: Long = 0,
    val bg: Int = 0,
    val title: Int = 0,
    val subTitle: String?,
    val tip: Int = 0,
    val fg: Int = 0
) : Parcelable {
    /**
     * Reads the fields back in the exact order writeToParcel writes them; reordering either side
     * shifts every value after the change.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeInt(bg)
        parcel.writeInt(title)
        parcel.writeString(subTitle)
        parcel.writeInt(tip)
        parcel.writeInt(fg)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static field Android looks up to rebuild
     * instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<BeanPrivilege> {
        override fun createFromParcel(parcel: Parcel): BeanPrivilege {
            return BeanPrivilege(parcel)
        }

        override fun newArray(size: Int): Array<BeanPrivilege?> {
            return arrayOfNulls(size)
        }
    }
}
