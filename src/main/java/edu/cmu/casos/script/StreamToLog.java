/*
 * Runs as a thread that drains an input stream line by line until it ends, optionally copying each
 * line to a pipe and to standard output. All lines are gathered into one text that begins with the
 * label and is logged once, at the given level, after the stream ends.
 */
package edu.cmu.casos.script;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PipedOutputStream;
import java.io.PrintWriter;
import java.util.logging.Level;

public class StreamToLog extends Thread {
	InputStream is;
	String label;
	Level level;
	PipedOutputStream os;
	boolean stdout;
	
	public StreamToLog(InputStream is, String label, Level level) {
		this(is, label, level, false);
	}
	
	public StreamToLog(InputStream is, String label, Level level, boolean stdout) {
		this(is, label, level, null, stdout);
	}	

	public StreamToLog(InputStream is, String label, Level level, PipedOutputStream out) {
		this(is, label, level, out, false);
	}

	public StreamToLog(InputStream is, String label, Level level, PipedOutputStream out, boolean stdout) {
		this.is = is;
		// The stored label ends in ": ", and run uses it both as the log prefix and to tell
		// whether any line arrived.
		this.label = label + ": ";
		this.level = level;
		this.os = out;
		this.stdout = stdout;
	}

	@Override
	public void run() {
		try	{
			PrintWriter pw = null;
			if (os != null) pw = new PrintWriter(os);

			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);

			StringBuilder sb = new StringBuilder(label);
			String line = null;
			while ( (line = br.readLine()) != null ) {
				if (pw != null) pw.println(line);
				if (stdout) {
					System.out.println(line);
				}
				sb.append(line);
				sb.append("\n");
			}
			if (pw != null) pw.flush();
			// Text equal to the bare label means no line was read, so nothing is logged; even one
			// blank line adds "\n" and is logged.
			if (!sb.toString().equals(label)) {
				Debug.logger.log(level, sb.toString());
			}
			// Closing the pipe lets its reader see end of stream.
			if (os != null) os.close(); // Close the out pipe
		} catch (IOException e) {
			System.out.println(Debug.exceptionMessage("StreamToLog"));
			e.printStackTrace();
			Debug.logger.log(Level.SEVERE, "", e);
		}
	}
}
