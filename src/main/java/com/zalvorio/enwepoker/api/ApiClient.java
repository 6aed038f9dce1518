package com.zalvorio.enwepoker.api;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.utils.FileDownloader;
import com.zalvorio.enwepoker.utils.LogUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the Api classes: sends one request to the API server, whose address is the string
 * resource api_url.
 */
public class ApiClient {

	/**
	 * Status of a request that got no readable answer; the server's own statuses pass through.
	 */
	private static final String STATUS_NETWORK_ERROR = "-1";

	/**
	 * POSTs body (the request envelope) as JSON and waits at most timeout ms each for connecting
	 * and reading. The reply {"status":..,"info":..,"object":..} becomes a ResponseBean whose
	 * object is the JSON text of the reply's object ("" when it has none). params holds the same
	 * fields with raw values; only its method is logged. Never returns null: a failed call gives
	 * STATUS_NETWORK_ERROR with a readable info and "" as object.
	 */
	protected ResponseBean request(int timeout, JSONObject body, Map<String, ?> params) {
		String url = TApplication.appContext.getString(R.string.api_url);
		LogUtils.log("api", "request " + params.get("method"));
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			JSONObject reply = new JSONObject(FileDownloader.readText(conn.getInputStream()));
			Object data = reply.opt("object");
			return new ResponseBean(reply.optString("status", STATUS_NETWORK_ERROR), reply.optString("info", ""),
					data == null || data == JSONObject.NULL ? "" : data.toString());
		} catch (IOException | JSONException e) {
			LogUtils.log("api", params.get("method") + " failed: " + e);
			return new ResponseBean(STATUS_NETWORK_ERROR,
					TApplication.appContext.getString(R.string.api_network_error), "");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

}
