package edu.cmu.casos.metamatrix.parsers;

/**
 * Exception triggered when a Graph importer finds an invalid Graph label.
 */
public class InvalidGraphLabel extends Exception {

	/**
	 * The message names both the expected and the found label.
	 */
	public InvalidGraphLabel (String expecting, String found) {
		super ("Invalid graph label found: expected " + expecting + " but got " + found);
	}
}
