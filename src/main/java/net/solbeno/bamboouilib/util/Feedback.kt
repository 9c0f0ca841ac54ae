/*
 * Builds a mailto SENDTO intent for the given address, sets the subject to the label plus "
 * feedback", and starts it through a system chooser.
 */
package net.solbeno.bamboouilib.util

import android.app.Activity
import android.content.Intent
import android.net.Uri

class Feedback {

    fun leaveFeedback(activity: Activity, feedbackEmailAddress: String, contentLabel: String) {
        val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", feedbackEmailAddress, null))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "$contentLabel feedback")
        activity.startActivity(Intent.createChooser(emailIntent, "Send email..."))
    }
}
