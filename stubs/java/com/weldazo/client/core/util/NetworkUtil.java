/* Chat SDK class missing from the tree, written from its callers (stubs/java): the network state, and the HTTP
 * calls to the chat server's command and file side (AppConfig.serverUrl) with the user's UID and UKEY headers. */
package com.weldazo.client.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.weldazo.core.client.util.CryptoUtil;
import com.weldazo.sdk.core.chat.login.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class NetworkUtil {

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Downloads carry the key encoded, as ShowPicDialog sends it; the calls carry it as it is, as VoiceUploader. */
	private static HttpURLConnection open(String url, String key) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(30000);
		c.setReadTimeout(30000);
		c.setRequestProperty("UID", String.valueOf(AppConfig.userId));
		c.setRequestProperty("UKEY", key);
		return c;
	}

	/** POSTs the form (name, value, ...) to serverUrl + name; the answer must be 200 with a JSON object. */
	public static JSONObject post(String name, String... form) throws IOException, JSONException {
		StringBuilder body = new StringBuilder();
		for (int i = 0; form != null && i + 1 < form.length; i += 2) {
			if (body.length() > 0)
				body.append('&');
			body.append(URLEncoder.encode(form[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(form[i + 1]), "UTF-8"));
		}
		HttpURLConnection c = open(AppConfig.serverUrl + name, AppConfig.userKey);
		try {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			if (c.getResponseCode() != 200)
				throw new IOException(name + ": HTTP " + c.getResponseCode());
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			copy(c.getInputStream(), b);
			return new JSONObject(b.toString("UTF-8"));
		} finally {
			c.disconnect();
		}
	}

	/** GETs url into the file; false on any answer but 200. */
	public static boolean download(String url, File to) throws IOException {
		HttpURLConnection c = open(url, CryptoUtil.encode(AppConfig.userKey));
		try {
			if (c.getResponseCode() != 200)
				return false;
			FileOutputStream out = new FileOutputStream(to);
			try {
				copy(c.getInputStream(), out);
			} finally {
				out.close();
			}
			return true;
		} finally {
			c.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		in.close();
	}
}
