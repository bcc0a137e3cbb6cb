/*
 * Runs on the IntentService worker thread. It names the file after the URL's last path segment and
 * downloads into bbt/ on external storage. Only after a complete 200 response does it start the
 * installer with a content URI. A non-200 response or an I/O error returns without starting the
 * installer.
 */
package com.qualazo.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version (extra download_url) to bbt/ on external storage, hands it to the
 * package installer through the FileProvider (authority <package>.fileprovider), and stops.
 */
public class DownLoadApkService extends IntentService {

	public DownLoadApkService() {
		super("DownLoadApkService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String downloadUrl = intent.getStringExtra("download_url");
		// For example, ".../files/app-2.apk" is saved as bbt/app-2.apk; a URL without '/' gives
		// lastIndexOf -1, so the whole string becomes the name.
		File file = new File(Environment.getExternalStorageDirectory(),
				"bbt/" + downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1));
		file.getParentFile().mkdirs();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			// Only the connect timeout is set; reading has no timeout.
			conn.setConnectTimeout(5000);
			if (conn.getResponseCode() != 200) {
				return;
			}
			// FileOutputStream replaces an existing file of the same name.
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(uri, "application/vnd.android.package-archive");
		// NEW_TASK is required to start an activity from a service; the read grant lets the
		// installer open the URI through the provider.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(install);
	}
}
