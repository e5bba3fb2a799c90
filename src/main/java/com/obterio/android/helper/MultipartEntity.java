package com.obterio.android.helper;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

/**
 * A multipart/form-data request body built in memory: text fields and file streams.
 */
public class MultipartEntity implements HttpEntity {

	private static final char[] MULTIPART_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
			.toCharArray();

	private final String boundary;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private boolean isSetLast = false;

	public MultipartEntity() {
		StringBuilder buf = new StringBuilder();
		Random rand = new Random();
		for (int i = 0; i < 30; i++) {
			buf.append(MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)]);
		}
		boundary = buf.toString();
	}

	private void write(String s) throws IOException {
		out.write(s.getBytes("UTF-8"));
	}

	private void writeLastBoundaryIfNeeds() {
		if (isSetLast) {
			return;
		}
		try {
			write("--" + boundary + "--\r\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
		isSetLast = true;
	}

	public void addPart(String key, String value) {
		try {
			write("--" + boundary + "\r\n");
			write("Content-Disposition: form-data; name=\"" + key + "\"\r\n");
			write("Content-Type: text/plain; charset=UTF-8\r\n\r\n");
			write(value == null ? "" : value);
			write("\r\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void addPart(String key, String fileName, InputStream fin) {
		try {
			write("--" + boundary + "\r\n");
			write("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + fileName + "\"\r\n");
			write("Content-Type: application/octet-stream\r\n");
			write("Content-Transfer-Encoding: binary\r\n\r\n");
			byte[] tmp = new byte[4096];
			int l;
			while ((l = fin.read(tmp)) != -1) {
				out.write(tmp, 0, l);
			}
			write("\r\n");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				fin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public long getContentLength() {
		writeLastBoundaryIfNeeds();
		return out.size();
	}

	@Override
	public Header getContentType() {
		return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
	}

	@Override
	public boolean isChunked() {
		return false;
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public boolean isStreaming() {
		return false;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		writeLastBoundaryIfNeeds();
		outstream.write(out.toByteArray());
	}

	@Override
	public Header getContentEncoding() {
		return null;
	}

	@Override
	public void consumeContent() throws IOException {
	}

	@Override
	public InputStream getContent() throws IOException {
		writeLastBoundaryIfNeeds();
		return new ByteArrayInputStream(out.toByteArray());
	}
}
