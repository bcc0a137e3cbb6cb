/*
 * Compares today's yyyyMMdd date with the stored last_data.
 */
package com.qualazo.tool;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Tells whether the day has changed since the splash last recorded it (last_data, yyyyMMdd).
 */
public class TimeMachine {

	public boolean ischanged(Context context) {
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// The default "0" never equals a date, so a missing last_data always counts as a change.
		return !today.equals(SharedPreferencesUtils.get(context, "last_data", "0"));
	}
}
