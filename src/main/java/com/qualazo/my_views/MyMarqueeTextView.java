/*
 * The constructor fixes one line, marquee ellipsizing and a repeat limit of -1. The only override
 * makes every focus check pass, which lets the marquee run without the view holding real focus.
 */
package com.qualazo.my_views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line TextView whose text, when wider than the view, scrolls as a marquee without end.
 * A marquee only runs in a focused view, so it always reports being focused.
 */
public class MyMarqueeTextView extends TextView {

    /**
     * Only the attribute constructor exists, so the view can be created by layout inflation but
     * not from a context alone.
     */
    public MyMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
