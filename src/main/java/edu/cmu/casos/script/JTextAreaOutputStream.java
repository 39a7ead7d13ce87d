/*
 * OutputStream that appends whatever is written to a JTextArea and moves the caret to the end
 * after each write, keeping the newest text in view.
 */
package edu.cmu.casos.script;

import java.io.OutputStream;

import javax.swing.JTextArea;

/**
 * This class is used to re-direct output from the OutputStream
 * into the desired JTextArea.
 */
public class JTextAreaOutputStream extends OutputStream {

	private JTextArea textArea = null;
	
	JTextAreaOutputStream(JTextArea textArea){
		this.textArea = textArea;
	}
	
	public void write(int character){
		char [] characterArray = new char[1];
		// Each int becomes one char, so a multi-byte encoded character arrives as several separate
		// chars.
		characterArray[0] = (char)character;
		String characterString = new String(characterArray);
		textArea.append(characterString);
		textArea.setCaretPosition(textArea.getDocument().getLength());
	}
	
	public void write(char [] buffer, int offset, int length){
		String characterString = new String(buffer, offset, length);
		textArea.append(characterString);
		textArea.setCaretPosition(textArea.getDocument().getLength());
	}

}
