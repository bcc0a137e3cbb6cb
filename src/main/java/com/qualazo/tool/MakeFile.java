/*
 * Creates the app's folders under the external storage root.
 */
package com.qualazo.tool;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Creates the app's folders on external storage: bbt/picture/local (own pictures) and bbt/bak (backups).
 */
public class MakeFile {

	/**
	 * mkdirs also creates bbt itself and does nothing for folders that already exist; the context
	 * is not used.
	 */
	public void makeDirs(Context context) {
		File root = Environment.getExternalStorageDirectory();
		new File(root, "bbt/picture/local").mkdirs();
		new File(root, "bbt/bak").mkdirs();
	}
}
