/*
 * Drains an input stream into a byte array in 1 KB chunks; it is used for web-service replies and
 * downloaded avatars.
 */
package com.cybetix.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StreamTool {
	/** Reads the whole stream and closes it. */
	public static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		// Closed here, so callers pass a stream straight in and do not close it themselves.
		in.close();
		return out.toByteArray();
	}
}
