// Stand-in for EasyPhotos' Photo: one picked image (name, uri, path, time, size, MIME type), Parcelable.
package com.huantansheng.easyphotos.models.album.entity

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

class Photo(
    var name: String,
    var uri: Uri?,
    var path: String,
    var time: Long,
    var width: Int,
    var height: Int,
    var size: Long,
    var duration: Long,
    var type: String
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeParcelable(uri, flags)
        dest.writeString(path)
        dest.writeLong(time)
        dest.writeInt(width)
        dest.writeInt(height)
        dest.writeLong(size)
        dest.writeLong(duration)
        dest.writeString(type)
    }

    companion object CREATOR : Parcelable.Creator<Photo> {
        override fun createFromParcel(p: Parcel) = Photo(
            p.readString()!!, p.readParcelable(Uri::class.java.classLoader), p.readString()!!, p.readLong(),
            p.readInt(), p.readInt(), p.readLong(), p.readLong(), p.readString()!!
        )

        override fun newArray(size: Int) = arrayOfNulls<Photo>(size)
    }
}
