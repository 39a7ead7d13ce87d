package edu.cmu.casos.automap.wrappers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Reads a child process's stream on its own thread so the process never blocks on a full pipe;
 * each line goes to the given stream, or to standard output prefixed with the stream's type.
 */
public class StreamGobbler extends Thread {

	private final InputStream is;
	private final String type;
	private final OutputStream os;

	StreamGobbler(InputStream is, String type) {
		this(is, type, null);
	}

	public StreamGobbler(InputStream is, String type, OutputStream os) {
		this.is = is;
		this.type = type;
		this.os = os;
	}

	@Override
	public void run() {
		PrintStream out = os == null ? null : new PrintStream(os, true);
		try (BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
			String line;
			while ((line = br.readLine()) != null) {
				if (out != null)
					out.println(line);
				else
					System.out.println(type + ">" + line);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
}
