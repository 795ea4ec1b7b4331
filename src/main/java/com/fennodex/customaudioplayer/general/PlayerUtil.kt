package com.fennodex.customaudioplayer.general

object PlayerUtil {
    @JvmStatic
    fun toTimeSongString(currentPosition: Int): String {
        var finalTimerString = ""
        val secondsString: String

        // Convert total duration into time
        val songTime = currentPosition / 1000
        val minutes = (songTime / 60)

        val seconds = (songTime % 60)

        // Prepending 0 to seconds if it is one digit
        secondsString = if (seconds < 10)
            "0$seconds"
        else
            "" + seconds

        // Return time string to UI
        finalTimerString = if (minutes < 10)
            "0$minutes:$secondsString"
        else
            "$minutes:$secondsString"

        return finalTimerString
    }
}
