/*
 * Builds a window that shows everything the program prints. The constructor sends System.out and
 * System.err to a stream that adds each written chunk to the text area on the event thread.
 * Because of that, creating the window takes over console output for the whole process until
 * something else replaces the streams.
 */
package edu.cmu.casos.orgahead.gui;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Window showing the output of the OrgAhead runs: once it is created, System.out and System.err
 * are written to it.
 */
public class OrgAheadConsole extends JFrame {
	private final JTextArea textArea = new JTextArea();

	public OrgAheadConsole() throws IOException {
		super("OrgAhead Console");
		textArea.setEditable(false);
		getContentPane().add(new JScrollPane(textArea));
		setSize(600, 400);

		// Writes may come from any thread, so each chunk becomes a string at once and is added
		// later on the event thread.
		OutputStream stream = new OutputStream() {
			@Override
			public void write(int b) {
				// Single bytes go through the array method, so there is only one place that adds
				// text.
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				final String text = new String(b, off, len);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						textArea.append(text);
					}
				});
			}
		};
		// Autoflush is on, so each println reaches the window at once. Creating the stream throws
		// IOException only if the charset name were unknown.
		PrintStream out = new PrintStream(stream, true, "UTF-8");
		System.setOut(out);
		// Both streams share one PrintStream, so normal and error output appear in the order they
		// were written.
		System.setErr(out);
		setVisible(true);
	}

	public void clear() {
		textArea.setText("");
	}
}
