/*
 * Builds data sources that serve media from the shared Cache and fetch any missing data from the
 * default upstream, which handles HTTP. Fetched data is written back into the cache. Each
 * createDataSource call returns a new CacheDataSource over one shared upstream factory.
 */
package net.solbeno.sinatra

import android.content.Context

import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSink
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.util.Util

class CacheDataSourceFactory(private val context: Context, private val cache: Cache, private val maxFileSize: Long): DataSource.Factory {

    private val defaultDataSourceFactory: DefaultDataSourceFactory

    init {
        // The user agent is built from the app name string resource.
        val userAgent = Util.getUserAgent(context, context.getString(R.string.app_name))
        // The HTTP factory and the default factory share one bandwidth meter.
        val bandwidthMeter = DefaultBandwidthMeter()
        defaultDataSourceFactory = DefaultDataSourceFactory(context, bandwidthMeter,
                DefaultHttpDataSourceFactory(userAgent, bandwidthMeter))
    }

    override fun createDataSource(): DataSource {
        // FileDataSource reads cached spans, and CacheDataSink splits written data into cache
        // files of at most maxFileSize bytes. The flags make a reader wait on a span another
        // reader holds, and bypass the cache after a cache error. No event listener is passed.
        return CacheDataSource(cache, defaultDataSourceFactory.createDataSource(),
                FileDataSource(), CacheDataSink(cache, maxFileSize), CacheDataSource.FLAG_BLOCK_ON_CACHE or CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null)
    }

}
