/*
 * Builds a multipart/form-data POST by hand and returns the reply text in an HttpData. post writes
 * every text field, then every file streamed through copy, then the closing boundary. Only after
 * the request stream is closed does it read the reply. Any exception is logged, and the HttpData
 * comes back as first built.
 */
package net.milavio.common;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * multipart/form-data POST of text fields and files, as the inspection uploads send them.
 */
public class HttpRequest {

	/**
	 * Every part starts with "--" plus this value, and the body ends with it plus "--", so it must
	 * match the boundary in the Content-Type header and must not occur inside any part's content.
	 */
	private static final String BOUNDARY = "----PQMSFormBoundary7MA4YWxkTrZu0gW";

	/**
	 * Sends each field as a UTF-8 text part and each file as a file part that carries its file name.
	 * The reply body is read as UTF-8; content stays "" when no reply came back.
	 */
	public static HttpData post(String url, Hashtable<String, String> fields, ArrayList<File> files) {
		HttpData data = new HttpData();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			// Opening the output stream commits the request line and headers, so every request
			// property has to be set above this call.
			OutputStream out = conn.getOutputStream();
			for (Map.Entry<String, String> field : fields.entrySet()) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
						+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
				out.write(field.getValue().getBytes("UTF-8"));
				out.write("\r\n".getBytes("UTF-8"));
			}
			for (int i = 0; i < files.size(); i++) {
				File file = files.get(i);
				// Files get the part names file0, file1 and so on, by their index in the list, so
				// the server sees them in list order.
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file" + i + "\"; filename=\""
						+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				// copy closes the file stream in its finally block, so the file is released even
				// when a write to the connection throws.
				copy(new FileInputStream(file), out);
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.flush();
			// The body has to be fully written and closed before getInputStream, which waits for
			// the response status and reply body.
			out.close();

			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(conn.getInputStream(), body);
			// trim drops surrounding whitespace, such as a trailing newline after the reply text.
			data.content = body.toString("UTF-8").trim();
		} catch (Exception e) {
			Log.e("HttpRequest", "post failed: " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return data;
	}

	/**
	 * Moves the data in 8 KB chunks until read reports end of stream, then closes in. It never
	 * closes out, which stays with the caller.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
		}
	}
}
