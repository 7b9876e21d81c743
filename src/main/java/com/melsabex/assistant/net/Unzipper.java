/*
 * Lazily created singleton that reads the first entry of an in-memory zip archive into a new
 * buffer.
 */
package com.melsabex.assistant.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipInputStream;

/**
 * Inflates a zipped response body that holds one entry.
 */
public class Unzipper {
	private static Unzipper instance;

	public static synchronized Unzipper getInstance() {
		if (instance == null) instance = new Unzipper();
		return instance;
	}

	/** Returns the first entry's bytes; an archive without entries gives an empty stream. */
	public ByteArrayOutputStream unzip(ByteArrayOutputStream zipped) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// The whole input is copied into a byte array before reading starts.
		ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zipped.toByteArray()));
		try {
			// Only the first entry is read; any further entries are ignored.
			if (zis.getNextEntry() != null) {
				byte[] buf = new byte[4096];
				int n;
				while ((n = zis.read(buf)) != -1) output.write(buf, 0, n);
			}
		} finally {
			// Closed in finally, so a read error still releases the stream.
			zis.close();
		}
		return output;
	}
}
