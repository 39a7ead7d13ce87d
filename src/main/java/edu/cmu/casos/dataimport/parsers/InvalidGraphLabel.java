package edu.cmu.casos.dataimport.parsers;

// =============================================================
// exception classes
// =============================================================

/**
 * An exception for when an invalid graph label is encountered. 
 * 
 */
public class InvalidGraphLabel extends Exception {

	public InvalidGraphLabel(String expected, String found) {
		// The message puts the expected label first and the found label second.
		super("Invalid graph label found: expected " + expected +
				" but got " + found);
	}
}
