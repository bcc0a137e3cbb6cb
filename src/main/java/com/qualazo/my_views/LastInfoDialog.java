/*
 * On yes, writes three flags through two helpers, starts two services, shows a toast and closes.
 * On no, it only queues a message on the handler and closes, so nothing is written.
 */
package com.qualazo.my_views;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qualazo.once.tw.R;
import com.qualazo.service.InnerService;
import com.qualazo.service.StartLockService;
import com.qualazo.tool.AppPrefs;
import com.qualazo.tool.SharedPreferencesUtils;

/**
 * Consent popup shown the first time the lock is switched on. Yes stores the lock as on and
 * starts its services; no sends message 10 so the caller turns the lock switch off.
 */
public class LastInfoDialog extends BasePopupWindow {
    TextView yes, no;

    /**
     * The context must be an Activity for the dimming, and it is also used for the preferences,
     * the services and the toast.
     */
    public LastInfoDialog(final Context context, final Handler da, int wwh, int hhh) {
        super(context, 0, wwh, hhh);
        View lastinfodialog = LayoutInflater.from(context).inflate(R.layout.lastinfo_layout, null);
        yes = (TextView) lastinfodialog.findViewById(R.id.yes_last);
        no = (TextView) lastinfodialog.findViewById(R.id.no_last);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferencesUtils.put(context, "frist_lock", 1);
                SharedPreferencesUtils.put(context, "is_lock", 1);
                AppPrefs.putSharedInt(context, "suo", 1);
                Intent lockService = new Intent(context, StartLockService.class);
                // The explicit intent carries ACTION_BOOT_COMPLETED only as its action string;
                // this is a start command, not a broadcast, and the service can tell it apart by
                // that action.
                lockService.setAction(Intent.ACTION_BOOT_COMPLETED);
                context.startService(lockService);
                // Both services are started from the given context, so the app must be allowed to
                // start services at this moment.
                context.startService(new Intent(context, InnerService.class));
                Toast.makeText(context, "锁屏开启", Toast.LENGTH_SHORT).show();
                dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Queued rather than run at once: when the handler shares this thread, it sees
                // message 10 after this click and the dismiss have finished.
                da.sendEmptyMessage(10);
                dismiss();
            }
        });
        setContentView(lastinfodialog);
    }
}
