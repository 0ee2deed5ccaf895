package com.lanvelor.union;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Network, device and text helpers of the SDK.
 */
public class Utility {

	private static final int TIMEOUT = 10000;
	private static final Random RANDOM = new Random();
	private static final AtomicInteger ORDER_COUNT = new AtomicInteger(RANDOM.nextInt(10000));

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** Type name of the active network ("WIFI", "MOBILE"...), or "" when it has none. */
	public static String getNM(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info == null || info.getTypeName() == null ? "" : info.getTypeName();
	}

	/** Name of the network operator, or "" when there is none. */
	public static String getMno(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String name = tm == null ? null : tm.getNetworkOperatorName();
		return name == null ? "" : name;
	}

	/** Whether a network is connected. */
	public static boolean checkNet(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/** MD5 of the text's UTF-8 bytes, as lower-case hex. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * An order id from the given time: its date and time to the millisecond, then a 4-digit count
	 * that starts at a random place, then 4 random digits. A caller that cuts the year and the last
	 * 4 digits off still keeps the count, which tells orders of the same millisecond apart.
	 */
	public static String createOrderId(long millis) {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date(millis))
				+ String.format(Locale.US, "%04d%04d", ORDER_COUNT.getAndIncrement() % 10000, RANDOM.nextInt(10000));
	}

	/**
	 * Sends the parameters to the url, in the query for GET and as a form body otherwise, and
	 * returns the response body. Throws SsjjsyException when the request fails or the server
	 * answers with an error status.
	 */
	public static String openUrl(Context context, String url, String method,
			SsjjsyParameters params, Map<String, String> headers) throws SsjjsyException {
		String query = params == null ? "" : params.encodeUrl();
		boolean get = "GET".equalsIgnoreCase(method);
		if (get && query.length() > 0) {
			url += (url.indexOf('?') < 0 ? "?" : url.endsWith("?") || url.endsWith("&") ? "" : "&") + query;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(get ? "GET" : method.toUpperCase(Locale.US));
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (!get) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new SsjjsyException("HTTP " + status + " from " + url, status);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			throw new SsjjsyException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
