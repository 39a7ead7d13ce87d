package edu.cmu.casos.script;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * A print stream that writes everything to a first stream and copies it to a second one.
 */
public class TeeStream extends PrintStream {
	private final PrintStream branch;

	/**
	 * Writes and flushes go to out first, then to branch. close reaches only out.
	 */
	public TeeStream(PrintStream out, PrintStream branch) {
		// The cast selects the OutputStream constructor.
		super((OutputStream) out);
		this.branch = branch;
	}

	@Override
	public void write(byte[] buf, int off, int len) {
		super.write(buf, off, len);
		branch.write(buf, off, len);
	}

	@Override
	public void write(int b) {
		super.write(b);
		branch.write(b);
	}

	@Override
	public void flush() {
		super.flush();
		branch.flush();
	}
}
