/*
 * Builds a multipart/form-data request body in an in-memory byte buffer that an HTTP client reads
 * through the HttpEntity interface. A random boundary is chosen once per instance. Callers add
 * string, byte-array or file parts in order, and each part is appended to the buffer at once.
 * writeTo then appends the closing delimiter and copies the whole buffer out. getContentType
 * advertises the boundary in a form that matches the delimiter lines written between parts, so the
 * two must change together.
 */
package com.taldatix.shixi.tools.http;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.TextUtils;

/**
 * Multipart/form-data entity that buffers its parts in memory.
 * 
 */
public class MultipartEntity implements HttpEntity {
	/**
	 * The alphabet has 64 characters, so each of the 30 boundary positions has 64 possible values.
	 */
	private final static char[] BOUNDARY_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
			.toCharArray();

	private final String NEW_LINE = "\r\n";
	private final String CONTENT_TYPE_HEADER = "Content-Type: ";
	private final String CONTENT_DISPOSITION_HEADER = "Content-Disposition: ";
	private final String TEXT_PLAIN_TYPE = "text/plain; charset=UTF-8";
	private final String IMAGE_JPEG_TYPE = "image/jpeg";
	private final byte[] BINARY_HEADER_BYTES = "Content-Transfer-Encoding: binary\r\n\r\n"
			.getBytes();
	private final byte[] BIT8_HEADER_BYTES = "Content-Transfer-Encoding: 8bit\r\n\r\n"
			.getBytes();

	/**
	 * Holds every part written so far; getContent, getContentLength and writeTo all read from this
	 * one buffer.
	 */
	ByteArrayOutputStream body = new ByteArrayOutputStream();
	private String boundary = null;

	public MultipartEntity() {
		this.boundary = generateBoundary();
	}

	/**
	 * Draws 30 characters uniformly from BOUNDARY_CHARS with a fresh java.util.Random, giving a
	 * boundary 30 characters long.
	 */
	private final String generateBoundary() {
		final StringBuffer buf = new StringBuffer();
		final Random rand = new Random();
		for (int i = 0; i < 30; i++) {
			buf.append(BOUNDARY_CHARS[rand.nextInt(BOUNDARY_CHARS.length)]);
		}
		return buf.toString();
	}

	private void closeQuietly(Closeable closable) {
		try {
			if (closable != null) {
				closable.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes one part in this order: delimiter, Content-Type, Content-Disposition, the extra bytes
	 * (a transfer-encoding header ending in a blank line), the data, then CRLF. An IOException is
	 * only printed, and whatever was already written stays in the buffer.
	 */
	private void addPart(String name, byte[] data, String mimetype,
			final byte[] extra, String filename) {
		try {
			writeBoundary();
			body.write((CONTENT_TYPE_HEADER + mimetype + NEW_LINE).getBytes());
			body.write(buildContentDisposition(name, filename));
			body.write(extra);
			body.write(data);
			body.write(NEW_LINE.getBytes());
			body.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void writeBoundary() throws IOException {
		// The Content-Type parameter is "----" + boundary, and a multipart delimiter is "--" +
		// parameter, so each delimiter line is "------" + boundary followed by CRLF.
		body.write(("------" + boundary + NEW_LINE).getBytes());
	}

	private byte[] buildContentDisposition(String name, String filename) {
		StringBuilder sb = new StringBuilder();
		sb.append(CONTENT_DISPOSITION_HEADER);
		sb.append("form-data; name=\"" + name + "\"");
		// addStringPart passes "", so text parts carry no filename attribute, while addBytesPart
		// and addFilePart always set one.
		if (!TextUtils.isEmpty(filename)) {
			sb.append("; filename=\"" + filename + "\"");
		}
		sb.append(NEW_LINE);
		return sb.toString().getBytes();
	}

	/**
	 * Unlike addPart, this writes Content-Disposition before Content-Type, always declares
	 * image/jpeg and adds no transfer-encoding header. The file is copied into memory in 4096-byte
	 * chunks. If reading fails, the headers and any bytes already copied stay in the buffer, and
	 * the stream is closed in every case.
	 */
	public void addFilePart(String name, File value) {
		InputStream is = null;
		try {
			int length = 0;
			is = new FileInputStream(value);

			writeBoundary();
			body.write(buildContentDisposition(name, value.getName()));
			body.write((CONTENT_TYPE_HEADER + IMAGE_JPEG_TYPE + NEW_LINE)
					.getBytes());
			body.write(NEW_LINE.getBytes());

			byte[] buffer = new byte[4096];
			int n = 0;
			while ((n = is.read(buffer)) != -1) {
				body.write(buffer, 0, n);
				length += n;
			}
			body.write(NEW_LINE.getBytes());
			Log.i("tag", "file size:" + length);
			body.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(is);
		}
	}

	public void addStringPart(String name, String value) {
		// A null value adds no part at all, not even an empty one.
		if (value != null) {
			addPart(name, value.getBytes(), TEXT_PLAIN_TYPE, BIT8_HEADER_BYTES,
					"");
		}
	}

	public void addBytesPart(String name, byte[] value) {
		// The bytes are sent as a part named after the field, with the filename "no-file", type
		// image/jpeg and binary transfer encoding.
		addPart(name, value, IMAGE_JPEG_TYPE, BINARY_HEADER_BYTES,
				"no-file");
	}

	@Override
	public void consumeContent() throws IOException,
			UnsupportedOperationException {
		// isStreaming always returns false, so this never throws and does nothing.
		if (isStreaming()) {
			throw new UnsupportedOperationException(
					"Streaming entity does not implement #consumeContent()");
		}
	}

	@Override
	public InputStream getContent() {
		// Each call returns a new stream over a snapshot of the buffer as it stands. The closing
		// delimiter is included only after writeTo has run.
		return new ByteArrayInputStream(body.toByteArray());
	}

	@Override
	public Header getContentEncoding() {
		return null;
	}

	@Override
	public long getContentLength() {
		return body.toByteArray().length;
	}

	@Override
	public Header getContentType() {
		// Example: boundary "abc" gives the header value "multipart/form-data; boundary=----abc",
		// which matches part delimiters "------abc" and the terminator "------abc--".
		return new BasicHeader("Content-Type",
				"multipart/form-data; boundary=----" + this.boundary);
	}

	@Override
	public boolean isChunked() {
		return false;
	}

	@Override
	public boolean isRepeatable() {
		return false;
	}

	@Override
	public boolean isStreaming() {
		return false;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// The terminator is appended to the shared buffer itself. Each call adds another
		// terminator, and later reads of the length or content include it.
		String tail = ("------" + this.boundary + "--" + NEW_LINE);
		body.write(tail.getBytes());
		outstream.write(body.toByteArray());
		outstream.flush();
	}
}
