/*
 * Holds a friend group that Gson maps from snake_case JSON keys and that Android can pass between
 * components as a Parcelable.
 */
package com.jallalia.im.basic.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BeanFriendGroup(
    @SerializedName("create_time") val createTime: Long = 0L,
    @SerializedName("group_name") var groupName: String = "",
    @SerializedName("id") val id: Long = 0L,
    @SerializedName("member_num") var memberNum: Int = 0
): Parcelable {
    /**
     * Reads the fields in the exact order writeToParcel writes them; a null string read back falls
     * back to empty.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()?:"",
        parcel.readLong(),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(createTime)
        parcel.writeString(groupName)
        parcel.writeLong(id)
        parcel.writeInt(memberNum)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion by the name CREATOR to rebuild single instances and arrays.
     */
    companion object CREATOR : Parcelable.Creator<BeanFriendGroup> {
        override fun createFromParcel(parcel: Parcel): BeanFriendGroup {
            return BeanFriendGroup(parcel)
        }

        override fun newArray(size: Int): Array<BeanFriendGroup?> {
            return arrayOfNulls(size)
        }
    }
}
