/*
 * Inflates frist_layout and gives its fristyes and fristno views one shared listener that only
 * dismisses, so the two choices cannot be told apart. Whatever follows has to hang on the popup's
 * dismissal.
 */
package com.qualazo.my_views;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.qualazo.once.tw.R;

/**
 * The first-run notice on the splash screen; either button closes it, and the splash goes on in
 * its dismiss listener.
 */
public class FristDialog extends BasePopupWindow {

    public FristDialog(Context context, Handler handler, int w, int h) {
        super(context, 0, w, h);
        View view = LayoutInflater.from(context).inflate(R.layout.frist_layout, null);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        view.findViewById(R.id.fristyes).setOnClickListener(close);
        view.findViewById(R.id.fristno).setOnClickListener(close);
        setContentView(view);
    }
}
