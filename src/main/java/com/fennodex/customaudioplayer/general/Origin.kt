package com.fennodex.customaudioplayer.general

/**
 * Where an ApAudio's path points: a raw resource id, an asset name, a URL or a file path.
 */
enum class Origin {
    RAW, ASSETS, URL, FILE_PATH
}
