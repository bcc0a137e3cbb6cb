/*
 * Inflates update_layout and wires its yes and no views to queue message 10 or 11 on the handler
 * before closing; setinfo fills the prompt with the version text it is given.
 */
package com.qualazo.my_views;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qualazo.once.tw.R;

/**
 * Offers a new version: yes sends the handler message 10 (download), no message 11; both close it.
 */
public class UpdateDialog extends BasePopupWindow {
    TextView updateinfo;

    public UpdateDialog(Context context, final Handler handler, int w, int h) {
        super(context, 0, w, h);
        View view = LayoutInflater.from(context).inflate(R.layout.update_layout, null);
        updateinfo = (TextView) view.findViewById(R.id.updateinfo);
        view.findViewById(R.id.updateyes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Queued before dismiss, so when both share a thread the handler runs after the
                // popup is gone.
                handler.sendEmptyMessage(10);
                dismiss();
            }
        });
        view.findViewById(R.id.updateno).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(11);
                dismiss();
            }
        });
        setContentView(view);
    }

    public void setinfo(String info) {
        // The argument goes into the middle of a fixed sentence; a null info would show as the
        // text null.
        updateinfo.setText("发现新版本 " + info + "，是否升级？");
    }
}
