/*
 * Turns web addresses in a string into clickable links. Matches of the platform WEB_URL pattern
 * are first collected with their offsets, and then each one gets a URLSpan over that range in a
 * SpannableString of the same text.
 */
package com.calvotor.common_lib.utils;

import android.text.SpannableString;
import android.text.style.URLSpan;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.regex.Matcher;

public class UrlString {
    private static class UrlPosition {
        String url;
        int start;
        int end;
    }

    /**
     * Сделать клиабельный URL-адреса в тексте
     * @param text текст с URL-адресами
     * @return строка с накладанными атрибутами
     */
    public static SpannableString extractLinks(final String text) {
        final ArrayList<UrlPosition> urls = new ArrayList<>();

        final Matcher m = Patterns.WEB_URL.matcher(text);
        // With no match nothing is added and the text is returned without spans; each span opens
        // the matched text itself as its URL.
        while (m.find()) {
            UrlPosition url = new UrlPosition();
            url.url   = m.group();
            url.start = m.start();
            url.end   = m.end();
            urls.add(url);
        }

        final SpannableString f = new SpannableString( text );

        for (final UrlPosition url : urls) {
            final URLSpan span = new URLSpan(url.url);

            f.setSpan(
                span,
                url.start, url.end,
                0
            );
        }
        return f;
    }
}
