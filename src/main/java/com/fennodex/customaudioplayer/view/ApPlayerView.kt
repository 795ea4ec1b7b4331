/*
 * Plays a playlist through a single MediaPlayer and mirrors its state in a title view and a
 * play/pause button. playAudio releases any earlier player, builds a new one for the track and
 * prepares it asynchronously. The prepared callback starts playback and the ticker, and the
 * completion callback hands over to next(), so tracks play in order until the playlist ends. The
 * ticker reports the position to the listener once a second from a main-looper handler. Pause,
 * completion, errors and releasePlayer remove it. status() needs both mediaPlayer and currentAudio
 * to be set, so every caller first checks that a player exists.
 */
package com.fennodex.customaudioplayer.view

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.fennodex.avplayer.R
import com.fennodex.customaudioplayer.ApPlayerManagerListener
import com.fennodex.customaudioplayer.general.ApStatus
import com.fennodex.customaudioplayer.general.Origin
import com.fennodex.customaudioplayer.general.errors.OnInvalidPathListener
import com.fennodex.customaudioplayer.model.ApAudio
import java.io.File

/**
 * The mini player: the current title and a play/pause button. It plays the playlist through one
 * MediaPlayer at a time and reports to the listener given to initPlaylist, on the main thread.
 */
class ApPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Set only by initPlaylist. next and previous find the current track here with indexOf, so if
     * equal entries repeat, the first match wins.
     */
    var myPlaylist: List<ApAudio> = emptyList()
        private set
    var currentAudio: ApAudio? = null
        private set

    /**
     * Null before the first playAudio and after any release. pause, continueAudio and
     * setChangeProgress then return without doing anything.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var listener: ApPlayerManagerListener? = null
    private var invalidPathListener: OnInvalidPathListener? = null
    /**
     * Every tick runs on the main looper, so listener calls from the ticker happen on that thread.
     */
    private val tickHandler = Handler(Looper.getMainLooper())
    private val titleTv = TextView(context)
    private val playPauseBtn = ImageButton(context)

    // Runs about once a second until pause, completion, an error or release removes it.
    private val ticker = object : Runnable {
        override fun run() {
            listener?.onTimeChanged(status())
            // The ticker posts itself again, so it keeps running until removeCallbacks breaks the
            // chain.
            tickHandler.postDelayed(this, 1000)
        }
    }

    init {
        orientation = HORIZONTAL
        setGravity(Gravity.CENTER_VERTICAL)
        titleTv.setSingleLine()
        titleTv.ellipsize = TextUtils.TruncateAt.END
        addView(titleTv, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        playPauseBtn.setImageResource(R.drawable.ic_play_custom)
        // With no player, continueAudio returns at once, so the button does nothing until
        // playAudio has run.
        playPauseBtn.setOnClickListener { if (isPlaying()) pause() else continueAudio() }
        addView(playPauseBtn, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    }

    /**
     * Stores the playlist and listener only; nothing plays until playAudio. Before this call every
     * listener call is skipped through ?.
     */
    fun initPlaylist(playlist: List<ApAudio>, listener: ApPlayerManagerListener) {
        myPlaylist = playlist
        this.listener = listener
    }

    fun registerInvalidPathListener(listener: OnInvalidPathListener) {
        invalidPathListener = listener
    }

    /**
     * Releases the current player and prepares apAudio; it starts once prepared. A file path that
     * does not exist goes to the invalid path listener instead, and the current audio stays as it was.
     */
    fun playAudio(apAudio: ApAudio) {
        // This up-front check covers only file paths. Failures for a URL, raw resource or asset
        // show up later, in the catch block or the error listener.
        if (apAudio.origin == Origin.FILE_PATH && !File(apAudio.path).exists()) {
            invalidPathListener?.onPathError(apAudio)
            return
        }
        // Releasing first keeps a single player alive. It also removes the old ticker, so ticks
        // from the previous track stop reaching the listener.
        releasePlayer()
        currentAudio = apAudio
        titleTv.text = apAudio.title
        playPauseBtn.setImageResource(R.drawable.ic_play_custom)

        val player = MediaPlayer()
        mediaPlayer = player
        player.setOnPreparedListener {
            it.start()
            playPauseBtn.setImageResource(R.drawable.ic_pause_custom)
            listener?.onPreparedAudio(status())
            listener?.onPlaying(status())
            // The first tick comes about 1000 ms after start, so it reports a position of roughly
            // 1000.
            tickHandler.postDelayed(ticker, 1000)
        }
        player.setOnCompletionListener {
            tickHandler.removeCallbacks(ticker)
            playPauseBtn.setImageResource(R.drawable.ic_play_custom)
            listener?.onCompletedAudio()
            // On the last track, index + 1 equals the size, so next() plays nothing. The completed
            // player stays set and playback stops there.
            next()
        }
        // Returning true keeps MediaPlayer from calling the completion listener as well.
        player.setOnErrorListener { _, what, extra ->
            releasePlayer()
            playPauseBtn.setImageResource(R.drawable.ic_play_custom)
            listener?.onJcpError(Throwable("MediaPlayer error $what, $extra"))
            true
        }
        try {
            when (apAudio.origin) {
                Origin.FILE_PATH, Origin.URL -> player.setDataSource(apAudio.path)
                // For RAW the path holds the resource id.
                Origin.RAW -> context.resources.openRawResourceFd(apAudio.path.toInt()).use { player.setDataSource(it.fileDescriptor, it.startOffset, it.length) }
                // use closes the asset descriptor once setDataSource has returned; the player only
                // needs it during that call.
                Origin.ASSETS -> context.assets.openFd(apAudio.path).use { player.setDataSource(it.fileDescriptor, it.startOffset, it.length) }
            }
            // This returns at once. Playback starts later, in the prepared listener.
            player.prepareAsync()
        } catch (e: Exception) {
            // Catches setDataSource and descriptor failures, and a RAW path that is not a number.
            // The player is released, but currentAudio and the title already show the new track.
            releasePlayer()
            listener?.onJcpError(e)
        }
    }

    fun isPlaying(): Boolean = mediaPlayer?.isPlaying == true

    fun pause() {
        val player = mediaPlayer ?: return
        player.pause()
        tickHandler.removeCallbacks(ticker)
        playPauseBtn.setImageResource(R.drawable.ic_play_custom)
        listener?.onPaused(status())
    }

    fun continueAudio() {
        val player = mediaPlayer ?: return
        player.start()
        playPauseBtn.setImageResource(R.drawable.ic_pause_custom)
        listener?.onContinueAudio(status())
        // Removing before posting keeps repeated continue calls from stacking two tickers.
        tickHandler.removeCallbacks(ticker)
        tickHandler.postDelayed(ticker, 1000)
    }

    fun next() {
        // If the current track is not in the playlist, indexOf gives -1, so next plays the first
        // entry (-1 + 1 = 0) when the list is not empty.
        val index = myPlaylist.indexOf(currentAudio ?: return)
        if (index + 1 < myPlaylist.size) playAudio(myPlaylist[index + 1])
    }

    fun previous() {
        val index = myPlaylist.indexOf(currentAudio ?: return)
        // At index 0, or -1 for a track not in the list, nothing plays.
        if (index > 0) playAudio(myPlaylist[index - 1])
    }

    // ms is the position to seek to, in milliseconds.
    fun setChangeProgress(ms: Int) {
        mediaPlayer?.seekTo(ms)
    }

    fun createNotification() {
        // With no current audio, no channel or notification is created.
        val apAudio = currentAudio ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager::class.java)
                ?.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Audio player", NotificationManager.IMPORTANCE_LOW))
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_audiolist_red)
            .setContentTitle(apAudio.title)
            .build()
        // A fixed id means each call replaces the earlier notification, and cancelNotification
        // removes that same one.
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
    }

    fun cancelNotification() {
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID)
    }

    /**
     * Stops and releases the player, reports onStopped, and removes the notification.
     */
    fun kill() {
        mediaPlayer?.let {
            // status() is read before stop and release because it needs mediaPlayer; after
            // releasePlayer it would throw.
            val apStatus = status()
            it.stop()
            releasePlayer()
            listener?.onStopped(apStatus)
        }
        // This runs even when no player exists, so kill always removes the notification.
        cancelNotification()
    }

    private fun releasePlayer() {
        // The ticker is removed first so a pending tick never calls status() after mediaPlayer is
        // set to null.
        tickHandler.removeCallbacks(ticker)
        mediaPlayer?.release()
        mediaPlayer = null
    }

    // Only called while mediaPlayer is set, and currentAudio is always set with it.
    private fun status(): ApStatus {
        // Throws a NullPointerException if called without a player, which is why every caller
        // checks mediaPlayer first.
        val player = mediaPlayer!!
        return ApStatus(currentAudio!!, player.duration.toLong(), player.currentPosition.toLong())
    }

    companion object {
        private const val CHANNEL_ID = "ap_player"
        private const val NOTIFICATION_ID = 101
    }
}
