/*
 * Posts form parameters to the one mobile web-service endpoint and returns the reply stream;
 * callers read it whole with StreamTool.read, which also closes it.
 */
package com.cybetix.utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class GetWebDate {
	private static final String PATH = "http://www.jobsite.example/WebService/Mobile/MobileService.ashx";

	/**
	 * Posts the map as key=value&... to the web service and returns the reply.
	 * Values go out as the callers give them: free text is URL-encoded by the callers.
	 */
	public static InputStream getDate(Map<String, String> params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Pairs follow the map's iteration order, so {action=x, UserId=1} may go out as
			// "UserId=1&action=x".
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(entry.getKey()).append('=').append(entry.getValue());
		}
		byte[] data = body.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(PATH).openConnection();
		// Only connecting is limited, to 5 s; no read timeout is set here.
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// Uses the byte length, not the character count; an unencoded Chinese character takes
		// three UTF-8 bytes.
		conn.setRequestProperty("Content-Length", String.valueOf(data.length));
		OutputStream out = conn.getOutputStream();
		out.write(data);
		out.close();
		// Any status other than 200 becomes an exception, which the screens show as their network
		// error.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("server replied " + conn.getResponseCode());
		}
		return conn.getInputStream();
	}
}
