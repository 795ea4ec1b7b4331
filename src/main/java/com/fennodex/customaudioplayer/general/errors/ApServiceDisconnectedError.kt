/*
 * Singleton throwable raised when the audio player service is disconnected.
 */
package com.fennodex.customaudioplayer.general.errors

object ApServiceDisconnectedError: Throwable()
