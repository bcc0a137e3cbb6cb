/*
 * Checks whether a path exists under the external storage root.
 */
package com.qualazo.tool;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Looks up files under the external storage root.
 */
public class SDFileUtils {

	public SDFileUtils(Context context) {
	}

	/**
	 * The name is relative to the storage root, for example "bbt/bak".
	 */
	public boolean isFileExist(String fileName) {
		return new File(Environment.getExternalStorageDirectory(), fileName).exists();
	}
}
