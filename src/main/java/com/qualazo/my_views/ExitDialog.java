/*
 * Inflates exit_layout, wires its yes and no texts, and reports the choice through the
 * PriorityListener given to the constructor. Animation style 0 turns off the popup's show and hide
 * animations.
 */
package com.qualazo.my_views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qualazo.once.tw.R;

/**
 * Yes/no popup asking whether to leave; the answer goes to the PriorityListener (1 yes, 0 no).
 */
public class ExitDialog extends BasePopupWindow {
	TextView exitmessage, exityes, exitno;
	PriorityListener listener;

	public interface PriorityListener {
		void refreshPriorityUI(int flag);
	}

	public ExitDialog(Context context, int wwh, int hhh, PriorityListener priorityListener) {
		super(context, 0, wwh, hhh);
		// The listener is not checked, so a null one fails only when a button is tapped.
		listener = priorityListener;
		View exitdialog = LayoutInflater.from(context).inflate(R.layout.exit_layout, null);
		exitmessage = (TextView) exitdialog.findViewById(R.id.exitmessage);
		exityes = (TextView) exitdialog.findViewById(R.id.exityes);
		exitno = (TextView) exitdialog.findViewById(R.id.exitno);
		exityes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismissing first restores the host window's alpha before the listener reacts to
				// the answer.
				dismiss();
				listener.refreshPriorityUI(1);
			}
		});
		exitno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				listener.refreshPriorityUI(0);
			}
		});
		setContentView(exitdialog);
	}

	/**
	 * Replaces the text of exitmessage; the layout's own text shows until this is called.
	 */
	public void SetMessage(String message) {
		exitmessage.setText(message);
	}
}
