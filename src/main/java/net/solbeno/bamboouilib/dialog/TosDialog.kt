/*
 * Shows a terms-of-service dialog that stays open until the user accepts. Two buttons open the
 * terms and privacy pages without closing the dialog, and a failure to launch either one goes to
 * onError. The isShowing flag is set by the show listener and cleared by the dismiss listener, so
 * one instance does not stack a second dialog.
 */
package net.solbeno.bamboouilib.dialog

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.annotation.ColorRes
import android.support.v7.app.AlertDialog

import net.solbeno.bamboouilib.R

class TosDialog {

    companion object {
        private const val TOS_URL = "https://app-vendor.example/terms/"
        private const val PRIVACY_URL = "https://app-vendor.example/privacy/"
    }

    private var isShowing = false

    fun show(activity: Activity,
             message: String,
             @ColorRes accentColor: Int,
             onAccept: () -> Unit,
             onError: (e: Exception) -> Unit) {
        // A repeated call while this instance's dialog is up returns without effect.
        if (activity.isFinishing || isShowing) return

        // A blank message, including one of only spaces, falls back to the resource text.
        val msg = if (message.isBlank()) {
            activity.getString(R.string.bambooUiTosDialogMessage)
        } else {
            message
        }
        // The builder listeners are empty placeholders that only make the three buttons exist;
        // their real click handlers are attached after show().
        val dialog = AlertDialog.Builder(activity)
                .setTitle(R.string.bambooUiTosDialogTitle)
                .setMessage(msg)
                .setPositiveButton(R.string.bambooUiTosDialogLink) { _, _ ->
                }
                .setNegativeButton(R.string.bambooUiTosDialogPrivacyPolicy) { _, _ ->
                }
                .setNeutralButton(R.string.bambooUiTosDialogAccept) { _, _ ->
                }
                .create()

        dialog.setOnShowListener {
            isShowing = true
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.resources.getColor(accentColor))
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(activity.resources.getColor(accentColor))
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.resources.getColor(accentColor))
        }
        dialog.setOnDismissListener {
            isShowing = false
        }
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

        // Button listeners replaced after show() so the link buttons keep the dialog open
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            try {
                doTos(activity)
            } catch (e: Exception) {
                onError.invoke(e)
            }
        }

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener {
            try {
                doPrivacy(activity)
            } catch (e: Exception) {
                onError.invoke(e)
            }
        }

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener {
            // Accepting is the only exit, since the dialog cannot be cancelled by back press or
            // outside taps.
            onAccept()
            dialog.dismiss()
        }
    }

    private fun doTos(activity: Activity) {
        openWebPage(activity, TOS_URL)
    }

    private fun doPrivacy(activity: Activity) {
        openWebPage(activity, PRIVACY_URL)
    }

    private fun openWebPage(activity: Activity, url: String?) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        activity.startActivity(intent)
    }
}
