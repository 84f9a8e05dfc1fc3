package com.miveno.mcbuilder.service;

import android.text.Spanned;

import androidx.core.text.HtmlCompat;

public class OtherUtils {

    /**
     * Turns HTML markup into styled text for a TextView or dialog message.
     */
    public static Spanned htmlToString(String html) {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }
}
