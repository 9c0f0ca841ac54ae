package net.solbeno.bamboouilib.dialog

import android.content.DialogInterface
import android.support.annotation.ColorRes
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.TextView

import java.util.IllegalFormatException

import net.solbeno.bamboouilib.R

class InfoDialog {

    fun show(activity: AppCompatActivity,
             message: String,
             keywords: String,
             itemId: String,
             @ColorRes accentColor: Int) {
        // Do nothing while the activity is finishing, since the dialog would attach to a closing
        // window.
        if (activity.isFinishing) return
        val msg = if (message.isBlank()) {
            String.format(activity.getString(R.string.bambooUiInfoDialogMessage), keywords, itemId)
        } else {
            // The message is a format string: keywords fills the first placeholder and itemId the
            // second, so "Tags %s, item %s" with "cat" and "42" gives "Tags cat, item 42". A message
            // that is no valid format string, such as "100% love", is shown as it is.
            try {
                String.format(message, keywords, itemId)
            } catch (e: IllegalFormatException) {
                message
            }
        }
        val formattedMsg = Html.fromHtml(msg)
        val dialog = AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog)
                .setTitle(R.string.bambooUiInfoDialogTitle)
                .setMessage(formattedMsg)
                .setPositiveButton(android.R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                }
                .setCancelable(false)
                .create()
        dialog.show()
        // Buttons exist only after show(), so they are coloured here.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ResourcesCompat.getColor(activity.resources, accentColor, null))
        val textView = dialog.findViewById<TextView>(android.R.id.message)
        textView?.setLinkTextColor(ResourcesCompat.getColor(activity.resources, accentColor, null))
        // Lets taps on HTML links in the message open them.
        textView?.movementMethod = LinkMovementMethod.getInstance()
    }
}
