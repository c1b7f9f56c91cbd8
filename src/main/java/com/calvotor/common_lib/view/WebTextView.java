/*
 * Shows HTML text in which link taps call a replaceable listener instead of the default URLSpan
 * action. setHtml parses the HTML, replaces each URLSpan with a ClickableSpan that has the same
 * range, flags and url, and sets LinkMovementMethod so the spans get the taps. The default
 * listener starts an ACTION_VIEW intent for the url.
 */
package com.calvotor.common_lib.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.calvotor.common_lib.utils.Utils;

/**
 * TextView showing HTML. Link taps go to the OnLinkClickListener, which by default opens the link
 * in a browser.
 */
public class WebTextView extends TextView {
    /**
     * Setting this to null makes link taps do nothing, because onClick checks for null.
     */
    private OnLinkClickListener mOnLinkClickListener = new OnLinkClickListener();

    /**
     * Default action: open the url with ACTION_VIEW. Subclasses may call super to keep it.
     */
    public static class OnLinkClickListener {
        public void onLinkClick(WebTextView textView, String url) {
            Context context = textView.getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
            // an Activity, so it is added when Utils.getBaseContext does not give one.
            if (!(Utils.getBaseContext(context) instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Utils.printStackTrace(e);
            }
        }
    }

    public WebTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        mOnLinkClickListener = listener;
    }

    public void setHtml(String html) {
        Spanned spanned = Html.fromHtml(html == null ? "" : html);
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        // Each URLSpan is swapped for a span that hands the url to the listener.
        for (URLSpan span : builder.getSpans(0, builder.length(), URLSpan.class)) {
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            // Copying the flags keeps the new span's behaviour at its edges the same as the link
            // it replaces.
            int flags = builder.getSpanFlags(span);
            // The url is held in a final local, so each span keeps its own link.
            final String url = span.getURL();
            builder.removeSpan(span);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The listener is read at tap time, so a later setOnLinkClickListener also
                    // applies to text that is already set.
                    if (mOnLinkClickListener != null) {
                        mOnLinkClickListener.onLinkClick(WebTextView.this, url);
                    }
                }
            }, start, end, flags);
        }
        setText(builder);
        // Without a movement method the ClickableSpans would not receive taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
