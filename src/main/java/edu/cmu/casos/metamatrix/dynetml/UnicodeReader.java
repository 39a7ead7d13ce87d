/*
 * Picks the charset on the first read, then passes each read to an InputStreamReader over the same
 * pushback stream, so bytes peeked at while checking for a mark are still decoded.
 */
package edu.cmu.casos.metamatrix.dynetml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

/**
 * Reader that takes its encoding from a leading byte order mark, which it skips, and else uses
 * the default encoding given.
 */
public class UnicodeReader extends Reader {

	private final PushbackInputStream in;
	private final String defaultEncoding;
	private InputStreamReader reader = null;

	public UnicodeReader(InputStream in, String defaultEncoding) {
		// Room for 4 bytes, the most init ever reads, so every peeked byte can be pushed back.
		this.in = new PushbackInputStream(in, 4);
		this.defaultEncoding = defaultEncoding;
	}

	public String getEncoding() {
		return reader == null ? null : reader.getEncoding();
	}

	private void init() throws IOException {
		if (reader != null) return;
		byte[] bom = new byte[4];
		// n may be under 4, or -1 on empty input; each test checks n first so a short read never
		// matches a longer mark.
		int n = in.read(bom, 0, bom.length);
		String encoding;
		int skip;
		// The 4-byte marks are tested first because FF FE 00 00 would also pass the UTF-16LE test.
		if (n >= 4 && bom[0] == 0 && bom[1] == 0 && bom[2] == (byte) 0xFE && bom[3] == (byte) 0xFF) {
			encoding = "UTF-32BE"; skip = 4;
		} else if (n >= 4 && bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE && bom[2] == 0 && bom[3] == 0) {
			encoding = "UTF-32LE"; skip = 4;
		} else if (n >= 3 && bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB && bom[2] == (byte) 0xBF) {
			encoding = "UTF-8"; skip = 3;
		} else if (n >= 2 && bom[0] == (byte) 0xFE && bom[1] == (byte) 0xFF) {
			encoding = "UTF-16BE"; skip = 2;
		} else if (n >= 2 && bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE) {
			encoding = "UTF-16LE"; skip = 2;
		} else {
			encoding = defaultEncoding; skip = 0;
		}
		// Example: EF BB BF 3C gives n 4 and skip 3, so only 3C is pushed back; with n -1 nothing
		// is unread.
		if (n > skip) in.unread(bom, skip, n - skip);
		reader = (encoding == null) ? new InputStreamReader(in) : new InputStreamReader(in, encoding);
	}

	public int read(char[] cbuf, int off, int len) throws IOException {
		init();
		return reader.read(cbuf, off, len);
	}

	public void close() throws IOException {
		if (reader != null) reader.close(); else in.close();
	}
}
