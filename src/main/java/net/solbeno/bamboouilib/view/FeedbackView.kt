/*
 * Shows a short in-app survey that moves through nested layouts: a like question, then either a
 * rating prompt or a feedback prompt, then a thank-you message. Each button click advances the
 * flow by swapping layout visibility and then calls the matching host-supplied callback. The host
 * must therefore set all six listeners plus appName and feedbackEmail before the user taps. Rating
 * goes through PlayStoreVisit and feedback through Feedback, and both need the Activity found by
 * getActivity.
 */
package net.solbeno.bamboouilib.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import kotlinx.android.synthetic.main.feedback_view.view.*
import net.solbeno.bamboouilib.R
import net.solbeno.bamboouilib.util.Feedback
import net.solbeno.bamboouilib.util.PlayStoreVisit

class FeedbackView : FrameLayout {

    /**
     * Each callback runs after the view's own visibility change; reading a lateinit property
     * before it is assigned throws UninitializedPropertyAccessException inside the click handler.
     */
    lateinit var feedbackYesListener: () -> Unit
    lateinit var feedbackNoListener: () -> Unit
    lateinit var likeNoListener: () -> Unit
    lateinit var likeYesListener: () -> Unit
    lateinit var rateYesListener: () -> Unit
    lateinit var rateNoListener: () -> Unit
    /**
     * Passed to Feedback as the content label, so with appName "Notes" the email subject becomes
     * "Notes feedback"; feedbackEmail is the recipient.
     */
    lateinit var appName: String
    lateinit var feedbackEmail: String

    // Walks the context wrappers until the hosting activity is found
    internal fun getActivity(): Activity? {
        // Starts from the view's own context; a context that is not a wrapper ends the loop with
        // null, so the view must be created from an Activity or a context wrapping one.
        var current = context
        while (current is ContextWrapper) {
            if (current is Activity) {
                return current
            }
            // Unwraps one layer, e.g. a ContextThemeWrapper around an Activity resolves to that
            // Activity on the next pass.
            current = current.baseContext
        }
        return null
    }

    constructor(context: Context) : super(context) {
        // With attachToRoot true the inflated layout becomes a child of this FrameLayout; this
        // must happen before any synthetic reference such as likeNo, which is looked up among this
        // view's children.
        LayoutInflater.from(getContext()).inflate(R.layout.feedback_view, this, true)
        // Only likeNo's attach state drives both like animations: attaching rewinds both to
        // progress 0 and replays them, and detaching cancels them.
        likeNo.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                likeNo.setProgress(0f)
                likeYes.setProgress(0f)
                likeNo.playAnimation()
                likeYes.playAnimation()
            }

            override fun onViewDetachedFromWindow(v: View) {
                likeNo.cancelAnimation()
                likeYes.cancelAnimation()
            }
        })
        //Like buttons
        likeYes.setOnClickListener {
            likeQuestionLayout.visibility = View.GONE
            rateQuestionLayout.visibility = View.VISIBLE
            likeYesListener()
        }
        likeNo.setOnClickListener {
            likeQuestionLayout.visibility = View.GONE
            feedbackQuestionLayout.visibility = View.VISIBLE
            likeNoListener()
        }
        //Rate buttons
        rateYes.setOnClickListener {
            val playStore = PlayStoreVisit()
            // getActivity() must not be null here; the trailing lambda passed to rateApp is empty.
            playStore.rateApp(getActivity()!!) {}
            rateQuestionLayout.visibility = View.GONE
            thankYouLayout.visibility = View.VISIBLE
            rateYesListener()
        }
        // Declining to rate changes no layout and leaves the rate prompt on screen; what happens
        // next is up to rateNoListener.
        rateNo.setOnClickListener {
            rateNoListener()
        }
        //Feedback buttons
        feedbackYes.setOnClickListener {
            val feedback = Feedback()
            // Opens the email chooser before the layout swap, using feedbackEmail and appName,
            // which must both be assigned by now.
            feedback.leaveFeedback(getActivity()!!, feedbackEmail, appName)
            feedbackQuestionLayout.visibility = View.GONE
            thankYouLayout.visibility = View.VISIBLE

            feedbackYesListener()
        }
        // Like rateNo, this only reports the choice; feedbackQuestionLayout stays visible.
        feedbackNo.setOnClickListener {
            feedbackNoListener()
        }
    }

    /**
     * Constructor used for XML inflation; it does the same inflation and wiring as the
     * single-argument constructor.
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        LayoutInflater.from(getContext()).inflate(R.layout.feedback_view, this, true)


        likeNo.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                likeNo.setProgress(0f)
                likeYes.setProgress(0f)
                likeNo.playAnimation()
                likeYes.playAnimation()
            }

            override fun onViewDetachedFromWindow(v: View) {
                likeNo.cancelAnimation()
                likeYes.cancelAnimation()
            }
        })
        //Like buttons
        likeYes.setOnClickListener {
            likeQuestionLayout.visibility = View.GONE
            rateQuestionLayout.visibility = View.VISIBLE
            likeYesListener()
        }
        likeNo.setOnClickListener {
            likeQuestionLayout.visibility = View.GONE
            feedbackQuestionLayout.visibility = View.VISIBLE
            likeNoListener()
        }
        //Rate buttons
        rateYes.setOnClickListener {
            val playStore = PlayStoreVisit()
            playStore.rateApp(getActivity()!!) {}
            rateQuestionLayout.visibility = View.GONE
            thankYouLayout.visibility = View.VISIBLE
            rateYesListener()
        }
        rateNo.setOnClickListener {
            rateNoListener()
        }
        //Feedback buttons
        feedbackYes.setOnClickListener {
            val feedback = Feedback()
            feedback.leaveFeedback(getActivity()!!, feedbackEmail, appName)
            feedbackQuestionLayout.visibility = View.GONE
            thankYouLayout.visibility = View.VISIBLE

            feedbackYesListener()
        }
        feedbackNo.setOnClickListener {
            feedbackNoListener()
        }


    }

    /**
     * Same setup again, with a default style attribute also passed to FrameLayout.
     */
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.feedback_view, this, true)


        // Each constructor registers its own listeners, so any change to the flow has to be
        // repeated in all three to keep them consistent.
        likeNo.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                likeNo.setProgress(0f)
                likeYes.setProgress(0f)
                likeNo.playAnimation()
                likeYes.playAnimation()
            }

            override fun onViewDetachedFromWindow(v: View) {
                likeNo.cancelAnimation()
                likeYes.cancelAnimation()
            }
        })
        //Like buttons
        likeYes.setOnClickListener {
            likeQuestionLayout.visibility = View.GONE
            rateQuestionLayout.visibility = View.VISIBLE
            likeYesListener()
        }
        likeNo.setOnClickListener {
            likeQuestionLayout.visibility = View.GONE
            feedbackQuestionLayout.visibility = View.VISIBLE
            likeNoListener()
        }
        //Rate buttons
        rateYes.setOnClickListener {
            val playStore = PlayStoreVisit()
            playStore.rateApp(getActivity()!!) {}
            rateQuestionLayout.visibility = View.GONE
            thankYouLayout.visibility = View.VISIBLE
            rateYesListener()
        }
        rateNo.setOnClickListener {
            rateNoListener()
        }
        //Feedback buttons
        feedbackYes.setOnClickListener {
            val feedback = Feedback()
            feedback.leaveFeedback(getActivity()!!, feedbackEmail, appName)
            feedbackQuestionLayout.visibility = View.GONE
            thankYouLayout.visibility = View.VISIBLE

            feedbackYesListener()
        }
        feedbackNo.setOnClickListener {
            feedbackNoListener()
        }
    }
}
