/*
 * Sends HTTP GET requests to remote scripts and returns the first line of each response body,
 * decoded as GBK. yzm sends two URL-encoded values to a single server with no fallback. order,
 * getorder and qx each append the caller's query string to a script path on a primary server. If
 * anything on that attempt throws, they repeat the request against a backup server, and an
 * exception from the backup reaches the caller. There is no shared state, and every call opens its
 * own connection.
 */
package com.other;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

public class Http {
	/**
	 * Both arguments are URL-encoded as UTF-8 and the type parameter is fixed, so callers pass raw
	 * text; a connect or read failure throws straight to the caller.
	 */
	public static String yzm(String yzm, String tel) throws Exception {
		URL url = new URL("http://203.0.113.86/YZM_http.jsp?yzm="
				+ URLEncoder.encode(yzm, "utf-8") + "&tel="
				+ URLEncoder.encode(tel, "utf-8")
				+ "&type=qscx_android");
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		// Connect timeout is 3 s and read timeout 6 s; exceeding either throws a
		// SocketTimeoutException, which in the other three methods is what switches to the backup
		// server.
		urlConn.setConnectTimeout(3000);
		urlConn.setReadTimeout(6000);
		urlConn.setDoOutput(true);
		urlConn.setDoInput(true);
		urlConn.setRequestMethod("GET");
		InputStreamReader in = new InputStreamReader(urlConn.getInputStream(),
				"GBK");
		BufferedReader buffer = new BufferedReader(in);
		// Only the first line of the body is read; readLine returns null for an empty body, so the
		// method can return null.
		String msgString = buffer.readLine();
		in.close();
		urlConn.disconnect();
		return msgString;
	}

	/**
	 * tj is appended right after the script path without encoding, so it must already carry the
	 * full query string with its leading separator and encoded values, for example "?a=1&b=2".
	 */
	public static String order(String tj) throws Exception {
		URL url;
		HttpURLConnection urlConn;
		InputStreamReader in;
		String msgString;
		try {
			url = new URL("http://www.taxi-primary.example:8082/qstaxi/insertdb.php"
					+ tj);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setConnectTimeout(3000);
			urlConn.setReadTimeout(6000);
			urlConn.setDoOutput(true);
			urlConn.setDoInput(true);
			urlConn.setRequestMethod("GET");
			in = new InputStreamReader(urlConn.getInputStream(), "GBK");
			BufferedReader buffer = new BufferedReader(in);
			msgString = buffer.readLine();
			in.close();
			urlConn.disconnect();
		} catch (Exception e) {
			// fall back to the backup server
			url = new URL("http://www.taxi-backup.example:81/qstaxi/insertdb.php"
					+ tj);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setConnectTimeout(3000);
			urlConn.setReadTimeout(6000);
			in = new InputStreamReader(urlConn.getInputStream(), "GBK");
			BufferedReader buffer = new BufferedReader(in);
			msgString = buffer.readLine();
			in.close();
			urlConn.disconnect();
		}

		return msgString;
	}

	public static String getorder(String tj) throws Exception {
		URL url;
		HttpURLConnection urlConn;
		InputStreamReader in;
		String msgString;
		try {
			// A URL-encoded Date.toString() of the current time is added as the data parameter, so
			// each request URL differs from the last.
			url = new URL(
					"http://www.taxi-primary.example:8082/qstaxi/selectdb.php" + tj
							+ "&data=" + URLEncoder.encode(new Date().toString(), "utf-8"));
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setConnectTimeout(3000);
			urlConn.setReadTimeout(6000);
			urlConn.setDoOutput(true);
			urlConn.setDoInput(true);
			urlConn.setRequestMethod("GET");

			in = new InputStreamReader(urlConn.getInputStream(), "GBK");
			BufferedReader buffer = new BufferedReader(in);
			msgString = buffer.readLine();
			in.close();
			urlConn.disconnect();
		} catch (Exception e) {
			// A new Date is taken here, so the backup's data value can differ from the one sent to
			// the primary.
			url = new URL("http://www.taxi-backup.example:81/qstaxi/selectdb.php"
					+ tj + "&data=" + URLEncoder.encode(new Date().toString(), "utf-8"));
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setConnectTimeout(3000);
			urlConn.setReadTimeout(6000);
			in = new InputStreamReader(urlConn.getInputStream(), "GBK");
			BufferedReader buffer = new BufferedReader(in);
			msgString = buffer.readLine();
			in.close();
			urlConn.disconnect();
		}
		return msgString;
	}

	/**
	 * Same primary-then-backup sequence as order, against a different script, with tj again
	 * supplying the whole query.
	 */
	public static String qx(String tj) throws Exception {
		URL url;
		HttpURLConnection urlConn;
		InputStreamReader in;
		String msgString;
		try {
			url = new URL("http://www.taxi-primary.example:8082/qstaxi/updatedb.php"
					+ tj);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setConnectTimeout(3000);
			urlConn.setReadTimeout(6000);
			urlConn.setDoOutput(true);
			urlConn.setDoInput(true);
			urlConn.setRequestMethod("GET");
			in = new InputStreamReader(urlConn.getInputStream(), "GBK");
			BufferedReader buffer = new BufferedReader(in);
			msgString = buffer.readLine();
			in.close();
			urlConn.disconnect();
		} catch (Exception e) {
			url = new URL("http://www.taxi-backup.example:81/qstaxi/updatedb.php"
					+ tj);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setConnectTimeout(3000);
			urlConn.setReadTimeout(6000);
			in = new InputStreamReader(urlConn.getInputStream(), "GBK");
			BufferedReader buffer = new BufferedReader(in);
			msgString = buffer.readLine();
			in.close();
			urlConn.disconnect();
		}
		return msgString;
	}
}
