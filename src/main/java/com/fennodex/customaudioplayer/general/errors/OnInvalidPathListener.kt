/*
 * Callback invoked with the ApAudio whose path caused an error.
 */
package com.fennodex.customaudioplayer.general.errors

import com.fennodex.customaudioplayer.model.ApAudio

fun interface OnInvalidPathListener {
    fun onPathError(apAudio: ApAudio)
}
