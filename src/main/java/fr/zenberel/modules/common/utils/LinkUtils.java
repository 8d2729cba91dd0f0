/*
 * Turns the web addresses in a TextView's text into spans that report taps to a listener instead
 * of opening them. Linkify first marks each address with a URLSpan, each one is then swapped for a
 * ClickableSpan over the same range, and LinkMovementMethod delivers touches to those spans.
 */
package fr.zenberel.modules.common.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

/**
 * Makes the web addresses of a text clickable, handing the clicks to the app instead of the
 * browser.
 */
public class LinkUtils {

    /**
     * Told which link of a text was tapped.
     */
    public interface OnLinkClickListener {

        void onLinkClick(URLSpan url);
    }

    private LinkUtils() {
    }

    /**
     * Finds the web addresses of the text view's text and makes each a link that calls the
     * listener; a null listener leaves the links inert.
     */
    public static void linkifyWithEvent(TextView textView, final OnLinkClickListener listener) {
        CharSequence text = textView.getText();
        // Text that already takes spans is edited in place; any other text is copied into a
        // SpannableString, which then has to be set back on the view.
        Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
        Linkify.addLinks(spannable, Linkify.WEB_URLS);
        for (final URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            int flags = spannable.getSpanFlags(span);
            // The URLSpan is removed so that only the ClickableSpan reacts to taps, but it is
            // still handed to the listener, which can read its URL from it.
            spannable.removeSpan(span);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onLinkClick(span);
                    }
                }
            }, start, end, flags);
        }
        // Only a copy needs setting; text edited in place already holds the new spans.
        if (spannable != text) {
            textView.setText(spannable, TextView.BufferType.SPANNABLE);
        }
        // Without this movement method, taps never reach the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
