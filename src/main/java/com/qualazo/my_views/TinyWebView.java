/*
 * A WebView that turns on JavaScript and DOM storage in its settings as it is built, before any
 * page is loaded.
 */
package com.qualazo.my_views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web look-up of the search screen. JavaScript and DOM storage are on, as the online
 * dictionary page needs them.
 */
public class TinyWebView extends WebView {

    public TinyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }
}
