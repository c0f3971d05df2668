/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), not the real library: written from this app's
 * callers only. HttpUtils does real HTTP requests with HttpURLConnection on a small background
 * executor and calls the RequestCallBack on the main looper: onStart first, then onSuccess with
 * the body (2xx) or onFailure with an HttpException.
 * Bodies: none when params is null; application/x-www-form-urlencoded (UTF-8) for string params;
 * multipart/form-data when a File param is present (strings as text parts, each file as a binary
 * part named by its key, with the file's name).
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

	private static final int DEFAULT_TIMEOUT = 15 * 1000;

	/** Requests of every HttpUtils share these few threads. */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		private int count;

		@Override
		public synchronized Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "HttpUtils #" + (++count));
			thread.setDaemon(true);
			return thread;
		}
	});

	private int connectTimeout;
	private int soTimeout = DEFAULT_TIMEOUT;
	private String responseTextCharset = "UTF-8";

	public HttpUtils() {
		this(DEFAULT_TIMEOUT);
	}

	public HttpUtils(int connTimeout) {
		this.connectTimeout = connTimeout;
	}

	public HttpUtils configSoTimeout(int timeout) {
		this.soTimeout = timeout;
		return this;
	}

	public HttpUtils configResponseTextCharset(String charSet) {
		if (charSet != null && charSet.length() > 0) {
			this.responseTextCharset = charSet;
		}
		return this;
	}

	public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * Returns nothing, so a request cannot be cancelled; xUtils' send returns an HttpHandler for
	 * that.
	 */
	public <T> void send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		final String charset = responseTextCharset;
		request(method, url, params, callBack, new BodyReader<T>() {
			@Override
			public ResponseInfo<T> read(HttpURLConnection conn, Handler main) throws IOException {
				InputStream in = conn.getInputStream();
				String body;
				try {
					body = new String(readAll(in), charset);
				} finally {
					in.close();
				}
				@SuppressWarnings("unchecked")
				ResponseInfo<T> info = (ResponseInfo<T>) new ResponseInfo<String>(body);
				return info;
			}
		});
	}

	/** GETs url and writes the body to target; onSuccess gets the written file. */
	public void download(String url, final String target, final RequestCallBack<File> callBack) {
		request(HttpMethod.GET, url, null, callBack, new BodyReader<File>() {
			@Override
			public ResponseInfo<File> read(HttpURLConnection conn, Handler main) throws IOException {
				long total = conn.getContentLengthLong();
				File file = new File(target);
				File dir = file.getParentFile();
				if (dir != null && !dir.exists()) {
					dir.mkdirs();
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				long current = 0;
				long reported = -1;
				long lastReport = 0;
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						current += n;
						long now = System.currentTimeMillis();
						if (now - lastReport >= 200) {
							lastReport = now;
							reported = current;
							postLoading(main, callBack, total, current);
						}
					}
				} finally {
					out.close();
					in.close();
				}
				if (reported != current) {
					postLoading(main, callBack, total, current);
				}
				return new ResponseInfo<File>(file);
			}
		});
	}

	/** Reads a 2xx reply into what onSuccess gets; main is the main-looper handler of the request. */
	private interface BodyReader<T> {
		ResponseInfo<T> read(HttpURLConnection conn, Handler main) throws IOException;
	}

	/**
	 * onStart on the main looper, then on a background thread: the request, and onSuccess with what
	 * reader makes of a 2xx reply, or onFailure.
	 */
	private <T> void request(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack, final BodyReader<T> reader) {
		final Handler main = new Handler(Looper.getMainLooper());
		final int connTimeout = connectTimeout;
		final int readTimeout = soTimeout;
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = open(method, url, params, connTimeout, readTimeout);
					int status = conn.getResponseCode();
					if (status < 200 || status >= 300) {
						deliverFailure(main, callBack, new HttpException(status + " " + conn.getResponseMessage()),
								status + " " + conn.getResponseMessage());
						return;
					}
					final ResponseInfo<T> info = reader.read(conn, main);
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(info);
						}
					});
				} catch (IOException e) {
					// A failed request is reported at once with no retry; xUtils retries a failed
					// request, three times by default, before calling onFailure.
					deliverFailure(main, callBack, new HttpException(e), String.valueOf(e.getMessage()));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	private static void postLoading(Handler main, final RequestCallBack<?> callBack, final long total,
			final long current) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current, false);
			}
		});
	}

	private static void deliverFailure(Handler main, final RequestCallBack<?> callBack,
			final HttpException error, final String msg) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}

	private static HttpURLConnection open(HttpMethod method, String url, RequestParams params,
			int connTimeout, int readTimeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(connTimeout);
		conn.setReadTimeout(readTimeout);
		conn.setRequestMethod(method.name());
		conn.setUseCaches(false);
		// Nothing is ever appended to the URL here, so a GET sends none of its params; xUtils adds
		// a RequestParams' query-string parameters to the URL for any method.
		if (method == HttpMethod.GET || params == null) {
			return conn;
		}
		byte[] body;
		if (params.getFiles().isEmpty()) {
			body = formBody(params).getBytes(StandardCharsets.UTF_8);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		} else {
			String boundary = "----standin" + UUID.randomUUID().toString().replace("-", "");
			body = multipartBody(params, boundary);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		}
		conn.setDoOutput(true);
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(body);
		} finally {
			out.close();
		}
		return conn;
	}

	/** A null value is sent as an empty one. */
	private static String formBody(RequestParams params) throws IOException {
		StringBuilder sb = new StringBuilder();
		List<String> names = params.getStringNames();
		List<String> values = params.getStringValues();
		for (int i = 0; i < names.size(); i++) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			String value = values.get(i);
			sb.append(URLEncoder.encode(names.get(i), "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		}
		return sb.toString();
	}

	private static byte[] multipartBody(RequestParams params, String boundary) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		List<String> names = params.getStringNames();
		List<String> values = params.getStringValues();
		for (int i = 0; i < names.size(); i++) {
			String value = values.get(i);
			writeText(out, "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + names.get(i) + "\"\r\n"
					+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
					+ (value == null ? "" : value) + "\r\n");
		}
		List<String> fileNames = params.getFileNames();
		List<File> files = params.getFiles();
		for (int i = 0; i < files.size(); i++) {
			File file = files.get(i);
			writeText(out, "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + fileNames.get(i) + "\"; filename=\""
					+ file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n");
			InputStream in = new FileInputStream(file);
			try {
				out.write(readAll(in));
			} finally {
				in.close();
			}
			writeText(out, "\r\n");
		}
		writeText(out, "--" + boundary + "--\r\n");
		return out.toByteArray();
	}

	private static void writeText(ByteArrayOutputStream out, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		out.write(bytes, 0, bytes.length);
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
