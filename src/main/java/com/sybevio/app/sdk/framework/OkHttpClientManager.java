/*
 * Shared OkHttp 2 client behind one lazily created instance, with 15-second connect and read
 * timeouts. get and reportPost block the calling thread and throw IOException on a network failure
 * or any non-2xx status. post queues the request and delivers the body or the error to a
 * ResultCallback on the Android main thread. All three share one client and its timeouts.
 */
package com.sybevio.app.sdk.framework;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 网络请求（OkHttp 2.x）：同步的 get / reportPost，异步的 post（回调在主线程）
 */
public class OkHttpClientManager {

	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	private static OkHttpClientManager instance;
	private final OkHttpClient client = new OkHttpClient();

	private OkHttpClientManager() {
		client.setConnectTimeout(15, TimeUnit.SECONDS);
		client.setReadTimeout(15, TimeUnit.SECONDS);
	}

	/**
	 * Synchronized so threads racing on the first call all get the same instance.
	 */
	public static synchronized OkHttpClientManager getInstance() {
		if (instance == null) {
			instance = new OkHttpClientManager();
		}
		return instance;
	}

	/**
	 * 同步GET，返回响应内容
	 */
	public String get(String url) throws IOException {
		return execute(new Request.Builder().url(url).build());
	}

	/**
	 * 同步POST表单，返回响应内容
	 */
	public String reportPost(String url, Map<String, String> params) throws IOException {
		FormEncodingBuilder form = new FormEncodingBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// A null value is sent as an empty form field; a null map throws before any request is
			// built.
			form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
		}
		return execute(new Request.Builder().url(url).post(form.build()).build());
	}

	/**
	 * 异步POST一段JSON，结果在主线程回调
	 */
	public void post(String url, String json, final ResultCallback<String> callback) throws IOException {
		// The body is sent with the application/json UTF-8 media type held in JSON.
		final Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request req, IOException e) {
				deliverError(callback, req, e);
			}

			@Override
			public void onResponse(Response response) {
				try {
					// Turns a non-2xx status into an IOException, so the catch below sends it to
					// onError just like a network failure.
					if (!response.isSuccessful()) {
						throw new IOException("HTTP " + response.code());
					}
					// The body is read on OkHttp's callback thread, before switching threads,
					// because reading it blocks.
					final String body = response.body().string();
					// A main-looper Handler runs onResponse on the UI thread, so the callback may
					// touch views.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							callback.onResponse(body);
						}
					});
				} catch (IOException e) {
					deliverError(callback, request, e);
				}
			}
		});
	}

	/**
	 * Shared by get and reportPost: runs the call synchronously and reads the whole body as one
	 * string. A failed status throws with the code followed by the URL, for example "HTTP 404" and
	 * then the address.
	 */
	private String execute(Request request) throws IOException {
		Response response = client.newCall(request).execute();
		if (!response.isSuccessful()) {
			throw new IOException("HTTP " + response.code() + " " + request.urlString());
		}
		return response.body().string();
	}

	/**
	 * Errors also reach the callback on the main thread, so callers handle both outcomes on the
	 * same thread.
	 */
	private void deliverError(final ResultCallback<String> callback, final Request request, final Exception e) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onError(request, e);
			}
		});
	}

	/**
	 * post calls onError for a network failure or a non-2xx status, and onResponse with the body
	 * text otherwise.
	 */
	public static abstract class ResultCallback<T> {
		public abstract void onResponse(T response);

		public abstract void onError(Request request, Exception e);
	}
}
