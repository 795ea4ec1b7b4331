/*
 * Models one audio item as an id, title, optional position, path, relative path and origin, and
 * makes it Parcelable. The secondary constructor reads fields in the same order writeToParcel
 * writes them, and CREATOR routes unparcelling through that constructor. Companion factories fill
 * path and relPath from one source string per origin, using that string as the title when none is
 * given.
 */
package com.fennodex.customaudioplayer.model

import android.os.Parcel
import android.os.Parcelable
import com.fennodex.customaudioplayer.general.Origin

data class ApAudio(var id: String, var title: String, var position: Int? = -1, val path: String, val relPath: String, val origin: Origin): Parcelable{
    /**
     * Reads values in exactly the order writeToParcel writes them, so changing either order
     * misassigns fields. The !! calls throw if a string came back null, and Origin.valueOf throws
     * on a name that is not an Origin constant.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString()!!,
        source.readString()!!,
        Origin.valueOf(source.readString()!!)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(title)
        // position is nullable, so writeValue records null or the Int, and readValue restores it.
        writeValue(position)
        writeString(path)
        writeString(relPath)
        // Origin is stored by constant name, so renaming a constant breaks reading parcels written
        // under the old name.
        writeString(origin.name)
    }

    override fun describeContents() = 0

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, the name Parcelable lookup requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ApAudio> = object : Parcelable.Creator<ApAudio> {
            override fun createFromParcel(source: Parcel): ApAudio = ApAudio(source)
            override fun newArray(size: Int): Array<ApAudio?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun createFromRaw(rawId: Int): ApAudio{
            // The decimal string of rawId fills id, title, path and relPath alike; rawId 42 gives
            // "42" for all four, and position keeps its default -1.
            return ApAudio(rawId.toString(), rawId.toString(), path = rawId.toString(), relPath = rawId.toString(), origin = Origin.RAW)
        }

        @JvmStatic
        fun createFromAssets(id: String, assetName: String): ApAudio{
            return ApAudio(id, assetName, path = assetName, relPath = assetName, origin = Origin.ASSETS)
        }

        @JvmStatic
        fun createFromAssets(id: String, title: String, assetName: String): ApAudio{
            return ApAudio(id, title, path = assetName, relPath = assetName, origin = Origin.ASSETS)
        }

        @JvmStatic
        fun createFromURL(id: String, url: String): ApAudio{
            return ApAudio(id, url, path = url, relPath = url, origin = Origin.URL)
        }

        @JvmStatic
        fun createFromURL(id: String, title: String, url: String): ApAudio{
            return ApAudio(id, title, path = url, relPath = url, origin = Origin.URL)
        }

        @JvmStatic
        fun createFromFilePath(id: String, filePath: String, relFilePath: String): ApAudio{
            // The title defaults to the full file path, while relPath keeps the separately passed
            // relative path.
            return ApAudio(id, filePath, path = filePath, relPath = relFilePath, origin = Origin.FILE_PATH)
        }

        @JvmStatic
        fun createFromFilePath(id: String, title: String, filePath: String, relFilePath: String): ApAudio{
            return ApAudio(id, title, path = filePath, relPath = relFilePath, origin = Origin.FILE_PATH)
        }
    }
}
