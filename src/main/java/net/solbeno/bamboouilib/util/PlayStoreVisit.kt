package net.solbeno.bamboouilib.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

class PlayStoreVisit {

    /**
     * Opens this app's page in the store app, then calls onDone.
     */
    fun rateApp(activity: Activity, onDone: () -> Unit) {
        openStore(activity, "market://details?id=${activity.packageName}")
        onDone()
    }

    /**
     * Opens the maker's page in the store app, with the URL-encoded appId as the referrer, then
     * calls onDone.
     */
    fun openSolbenoPage(context: Context, appId: String, onDone: () -> Unit) {
        openStore(context, "market://search?q=pub:Solbeno&referrer=$appId")
        onDone()
    }

    private fun openStore(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
