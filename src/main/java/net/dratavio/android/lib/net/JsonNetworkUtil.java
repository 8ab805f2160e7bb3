/*
 * Sends a blocking HTTP POST whose JSON body is built from a map, then reads the whole response as
 * one JSON object. Because it blocks on network I/O, Android requires it to run off the main
 * thread. Every failure is printed and turned into a null result.
 */
package net.dratavio.android.lib.net;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class JsonNetworkUtil {

	public static JSONObject makeRequest(String urlCall, Map params) throws Exception {
		HttpURLConnection connection = null;

		try {
			URL url = new URL(urlCall);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type","application/json; utf-8");
			connection.setDoOutput(true);
			// Chunk length 0 lets HttpURLConnection choose its default chunk size, so the body
			// length need not be known in advance.
			connection.setChunkedStreamingMode(0);
			JSONObject param = getJsonObjectFromMap(params);

			OutputStream out = new BufferedOutputStream(connection.getOutputStream());
			out.write(param.toString().getBytes("UTF-8"));
			out.close();
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
			StringBuilder builder = new StringBuilder();
			// Each line is trimmed and joined with no separator; this is harmless for whitespace
			// between JSON tokens, but it would merge any line break inside a string value.
			for (String line = null; (line = reader.readLine()) != null;) {
				builder.append(line.trim());
			}
			return new JSONObject(builder.toString());

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * Keys must be Strings. Nested Map values become objects, and their values must also be
	 * Strings or a ClassCastException follows. String and JSONArray values are copied as they are,
	 * and values of any other type are skipped. For example, {a:"1", b:{c:"2"}, n:5} becomes
	 * {"a":"1","b":{"c":"2"}}.
	 */
	private static JSONObject getJsonObjectFromMap(Map params) throws JSONException {
		JSONObject jsonObj = new JSONObject();
		Iterator iter = params.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String) entry.getKey();
			// Nested maps become JSON objects with string values
			if (entry.getValue() instanceof Map) {
				Map map = (Map) entry.getValue();
				JSONObject subObj = new JSONObject();
				for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();) {
					Map.Entry subEntry = (Map.Entry) iterator.next();
					String subKey = (String) subEntry.getKey();
					String subValue = (String) subEntry.getValue();
					subObj.put(subKey, subValue);
				}
				jsonObj.put(key, subObj);
			} else if (entry.getValue() instanceof String) {
				jsonObj.put(key, entry.getValue());
			} else if (entry.getValue() instanceof JSONArray) {
				jsonObj.put(key, entry.getValue());
			}
		}
		return jsonObj;
		
	}

}
