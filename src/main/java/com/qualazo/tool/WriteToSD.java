/*
 * Reads a whole file into a String.
 */
package com.qualazo.tool;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads files the app keeps on external storage.
 */
public class WriteToSD {

	/** The whole file as UTF-8 text, or null when it cannot be read. */
	public String loadFromSDFile(String path) {
		try (InputStream in = new FileInputStream(path)) {
			// The whole file is held in memory before decoding.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// Decoding runs only after every byte is read, so a multi-byte character split across
			// two reads stays whole.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
