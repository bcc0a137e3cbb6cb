// Stand-in for the Baidu ad SDK's AdView (com.baidu.mobads): an empty view, no ad.
package com.baidu.mobads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Only builds an empty RelativeLayout and loads no ad, whereas the SDK's AdView fetches and shows
 * one.
 */
public class AdView extends RelativeLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
