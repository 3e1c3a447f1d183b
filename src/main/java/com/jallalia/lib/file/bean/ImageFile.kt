package com.jallalia.lib.file.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * An image file of a message, handed to the media viewer so that it can collect the file: its
 * sender, name, url on the server, local path, size in bytes and the message's time.
 */
class ImageFile(
    val senderId: Long,
    val fileName: String,
    val netFilePath: String,
    val filePath: String,
    val originaSize: Long,
    val outTime: Long
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readLong(),
        parcel.readLong()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(senderId)
        parcel.writeString(fileName)
        parcel.writeString(netFilePath)
        parcel.writeString(filePath)
        parcel.writeLong(originaSize)
        parcel.writeLong(outTime)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ImageFile> {
        override fun createFromParcel(parcel: Parcel): ImageFile = ImageFile(parcel)

        override fun newArray(size: Int): Array<ImageFile?> = arrayOfNulls(size)
    }
}
