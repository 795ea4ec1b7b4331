package com.fennodex.customaudioplayer

import com.fennodex.customaudioplayer.general.ApStatus

/**
 * Receives the player's events. All calls arrive on the main thread.
 */
interface ApPlayerManagerListener {
    fun onPreparedAudio(apStatus: ApStatus)

    fun onCompletedAudio()

    fun onPaused(apStatus: ApStatus)

    fun onContinueAudio(apStatus: ApStatus)

    fun onPlaying(apStatus: ApStatus)

    // About once a second while playing.
    fun onTimeChanged(apStatus: ApStatus)

    fun onStopped(apStatus: ApStatus)

    fun onJcpError(throwable: Throwable)
}
