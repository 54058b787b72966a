/*
 * View helpers: a click throttle, coloured or clickable appended text, a text-change callback,
 * dp-to-px, amount formatting and Glide image loading. Each acts on its receiver directly. The
 * click throttle keeps its last click time in the view's own tag, so it needs no extra field.
 */
package cn.calnolor.walkday.tool

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.SystemClock
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.calnolor.walkday.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

/** A click listener that ignores clicks closer than time ms to the last one. */
fun <T : View> T.clickWithTrigger(time: Long = 600, block: (T) -> Unit) {
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        // Stored in the view's tag, so the time survives between clicks. Example with time 600:
        // after a click at 1000 ms, one at 1400 is dropped and one at 1600 runs. elapsedRealtime
        // does not move when the wall clock is changed.
        val last = getTag(R.id.triggerLastTimeKey) as Long?
        if (last == null || now - last >= time) {
            setTag(R.id.triggerLastTimeKey, now)
            block(this)
        }
    }
}

/** Appends text in color; with onClick, the text is a link. */
fun TextView.setSpannableString(text: String, color: String, onClick: (() -> Unit)? = null) {
    val span = SpannableString(text)
    // The spans cover only the newly appended text; earlier text keeps its own style.
    span.setSpan(ForegroundColorSpan(Color.parseColor(color)), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    if (onClick != null) {
        span.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = onClick()
            override fun updateDrawState(ds: TextPaint) {
                // Not calling super keeps the given colour instead of the link colour and leaves
                // the default underline off.
                ds.color = Color.parseColor(color)
            }
        }, 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the ClickableSpan would get no taps.
        movementMethod = LinkMovementMethod.getInstance()
    }
    append(span)
}

/**
 * Calls block with the whole text after each change; a null Editable gives the string "null".
 */
fun EditText.setChangeListener(block: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) = block(s.toString())
    })
}

/**
 * Adds 0.5 before truncating, to round: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
 */
fun Context.dp2px(dp: Int): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

/** A whole amount without ".0": 5.0 gives "5", 5.88 gives "5.88". */
fun Double.getDoubleString(): String = if (this % 1.0 == 0.0) toLong().toString() else toString()

fun ImageView.loadDefaultImage(url: String?) {
    Glide.with(this).load(url).into(this)
}

fun ImageView.loadRoundCornerImage(url: String?) {
    // The 8 dp corner radius is turned into pixels by dp2px for this screen's density.
    Glide.with(this).load(url).apply(RequestOptions.bitmapTransform(RoundedCorners(context.dp2px(8)))).into(this)
}

fun ImageView.loadCircleImage(bitmap: Bitmap?) {
    // Loads an in-memory bitmap rather than a URL and crops it to a circle.
    Glide.with(this).load(bitmap).apply(RequestOptions.circleCropTransform()).into(this)
}
