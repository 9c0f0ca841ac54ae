/*
 * Shows a rating prompt over the activity and reports the choice through callbacks. Each button
 * runs its callback first and then dismisses the dialog, and the accent color goes on both buttons
 * once the dialog is on screen.
 */
package net.solbeno.bamboouilib.dialog

import android.app.Activity
import android.content.DialogInterface
import android.support.annotation.ColorRes
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AlertDialog

import net.solbeno.bamboouilib.R

class RateDialog {

    fun show(activity: Activity,
             @ColorRes accentColor: Int,
             onRateClicked: () -> Unit,
             onCancelClicked: () -> Unit) {
        // A finishing activity gets no prompt, and neither callback runs.
        if (activity.isFinishing) return
        val title = activity.getString(R.string.bambooUiRateDialogTitle)
        val message = activity.getString(R.string.bambooUiRateDialogMessage)
        val ok = activity.getString(R.string.bambooUiRateDialogOk)
        val cancel = activity.getString(R.string.bambooUiRateDialogCancel)
        val dialog = AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(ok) { dialog, _ ->
                    onRateClicked()
                    dialog.dismiss()
                }
                .setNegativeButton(cancel) { dialog, _ ->
                    onCancelClicked()
                    dialog.dismiss()
                }
                .setCancelable(true)
                .create()

        // AlertDialog creates its buttons only when it is shown, so getButton is called inside the
        // show listener rather than before show().
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ResourcesCompat.getColor(activity.resources, accentColor, null))
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ResourcesCompat.getColor(activity.resources, accentColor, null))
        }
        // These calls come after the builder's setCancelable(true) and decide the behavior: back
        // press and outside taps do nothing, so a button is the only way to close the dialog.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }
}
