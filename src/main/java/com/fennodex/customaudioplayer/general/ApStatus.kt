package com.fennodex.customaudioplayer.general

import com.fennodex.customaudioplayer.model.ApAudio

/**
 * The audio the player holds, with its duration and current position, both in milliseconds.
 */
data class ApStatus(val apAudio: ApAudio, val duration: Long, val currentPosition: Long)
