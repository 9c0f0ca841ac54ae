/*
 * Plays one progressive audio URI with ExoPlayer, reading through a 20 MB least-recently-used disk
 * cache, and reports errors, state changes and progress to an optional Listener. Call prepare
 * before play, and call release last. ExoPlayer state callbacks turn each playback state into a
 * small integer code. The same callback starts or stops a Handler polling loop, which reports
 * position and duration every 100 ms while playing or buffering. currentPosition is shared by the
 * poller, stop, play and the end-of-playback reset.
 */
package net.solbeno.sinatra

import android.content.Context
import android.net.Uri
import android.os.Handler

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache

import java.io.File

class AudioPlayer(context: Context) {

    companion object

    private val CACHE_DIR = "sounds_cache"
    // max cache size, 20mb
    private val MAX_CACHE_SIZE = (20 * 1024 * 1024).toLong()
    // max file size for caching, 4mb
    private val MAX_FILE_SIZE = 4 * 1024 * 1024

    /**
     * The no-argument Handler binds to the looper of the constructing thread, so polling runs on
     * that thread, and construction fails on a thread without a looper.
     */
    private val handler = Handler()
    /**
     * Last polled position in milliseconds, which play seeks back to.
     */
    private var currentPosition: Long = 0
    /**
     * Integer codes set in onPlayerStateChanged: 0 idle, 1 buffering, 4 playing, 6 ready but
     * paused, 7 ended.
     */
    private var state = 0

    private val monitor = object: Runnable {
        override fun run() {
            updateCurrentPosition()
        }
    }

    private lateinit var mediaSource: MediaSource
    private val extractorsFactory = DefaultExtractorsFactory()
    private val trackSelector: TrackSelector
    private val cache: Cache
    private val dataSourceFactory: DataSource.Factory
    private val player: SimpleExoPlayer

    var listener: Listener? = null

    interface Listener {
        fun onPlayerError(e: Exception?)
        fun onPlayerStateChanged(state: Int)
        fun onPlayerProgressInfo(position: Long, duration: Long)
    }

    init {
        val trackSelectionFactory = AdaptiveTrackSelection.Factory()
        trackSelector = DefaultTrackSelector(trackSelectionFactory)
        // The evictor deletes the least recently used cached spans once their total size passes
        // MAX_CACHE_SIZE.
        cache = SimpleCache(File(context.cacheDir, CACHE_DIR), LeastRecentlyUsedCacheEvictor(MAX_CACHE_SIZE))
        // The application context is passed, so the factory does not keep a reference to the
        // caller's context.
        dataSourceFactory = CacheDataSourceFactory(context.applicationContext, cache, MAX_FILE_SIZE.toLong())
        player = SimpleExoPlayer.Builder(context.applicationContext).setTrackSelector(trackSelector).build()
        player.addListener(object: Player.EventListener {
            override fun onSeekProcessed() {
                super.onSeekProcessed()
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                super.onPlayerError(error)
                listener?.onPlayerError(error)
            }

            override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {
                super.onTimelineChanged(timeline, manifest, reason)
            }

            override fun onLoadingChanged(isLoading: Boolean) {
                super.onLoadingChanged(isLoading)
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                super.onPlayerStateChanged(playWhenReady, playbackState)

                when (playbackState) {
                    Player.STATE_BUFFERING -> state = 1
                    // Zeroing the position makes the next play start from the beginning instead of
                    // seeking to the end.
                    Player.STATE_ENDED -> { state = 7; currentPosition = 0 }
                    Player.STATE_IDLE -> state = 0
                    // For example, a pause gives READY with playWhenReady false, so the state
                    // becomes 6 and updateMonitoring stops polling.
                    Player.STATE_READY -> state = if (playWhenReady) 4 else 6
                }

                // Runs before the listener is notified, so polling already matches the new state.
                updateMonitoring()

                listener?.onPlayerStateChanged(state)
            }
        })
    }

    fun prepare(uri: Uri) {
        // Each prepare builds a new source from the cache-backed factory, replacing any earlier
        // one.
        mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(uri))
        player.prepare(mediaSource)
    }

    fun play() {
        // Resumes from the last polled position, or from the start after stop() or the end.
        player.seekTo(currentPosition)
        player.playWhenReady = true
    }

    fun isPlaying(): Boolean {
        // Returns false while buffering, even though state 1 keeps polling alive.
        return player.playWhenReady && player.playbackState == Player.STATE_READY
    }

    fun stop() {
        // The position is zeroed before stopping, so a later play restarts from 0.
        currentPosition = 0
        player.stop()
    }

    fun release() {
        handler.removeCallbacks(monitor)
        player.release()
        // Frees the cache folder for the next AudioPlayer, such as the one of a recreated screen.
        cache.release()
    }

    private fun updateCurrentPosition() {
        currentPosition = player.currentPosition
        // The duration can still be unknown (C.TIME_UNSET) while the media is loading.
        listener?.onPlayerProgressInfo(currentPosition, player.duration)
        updateMonitoring()
    }

    private fun updateMonitoring() {
        // Polls only while playing or buffering. Each run re-posts itself through
        // updateCurrentPosition. The pending run is cancelled first, so one chain polls, and any
        // other state stops it.
        handler.removeCallbacks(monitor)
        if (state == 4 || state == 1) {
            handler.postDelayed(monitor, 100)
        }
    }
}
