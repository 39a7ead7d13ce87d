package edu.cmu.casos.logging;

import java.io.OutputStream;

import javax.swing.JTextArea;

/**
 * This class is an output stream that writes to a Swing
 * <code>JTextArea</code>.
 */
public class JTextAreaOutputStream extends OutputStream {

    /** The <code>JTextArea</code> object. */
    private JTextArea textArea = null;

    /**
     * Creates a new <code>JTextAreaOutputStream</code> that writes into the
     * given <code>JTextArea</code> object.
     * 
     * @param textArea
     *            The <code>JTextArea</code> to write into.
     */
    JTextAreaOutputStream(JTextArea textArea) {
        this.setTextArea(textArea);
    }

    /** Sets the textArea data member. */
    private void setTextArea(JTextArea textArea) {
        if (textArea == null) {
            throw new NullPointerException("The given textArea cannot be null.");
        }
        this.textArea = textArea;
    }

    /** Appends the given string to the end of the textArea. */
    private void appendToEnd(String string) {
        this.textArea.append(string);
        // Moving the caret to the document length keeps the newest text in view after each append.
        this.textArea.setCaretPosition(this.textArea.getDocument().getLength());
    }

    @Override
	public void write(int byteValue) {
        // Only the low eight bits are kept, as OutputStream.write(int) requires; for example 0x141
        // becomes the single byte 0x41.
        byte[] byteArray = { (byte) (byteValue & 0xFF) };
        // Each call decodes its bytes on their own with the platform default charset.
        this.appendToEnd(new String(byteArray));
    }

    @Override
	public void write(byte[] byteArray) {
        this.appendToEnd(new String(byteArray));
    }

    @Override
	public void write(byte[] buffer, int offset, int length) {
        // Only buffer[offset] through buffer[offset + length - 1] is decoded and appended.
        this.appendToEnd(new String(buffer, offset, length));
    }

    /**
     * close and flush do nothing, so the text area can still be written to after close.
     */
    @Override
	public void close() {
    }

    @Override
	public void flush() {
    }
}
