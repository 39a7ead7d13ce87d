package edu.cmu.casos.script;

/**
 * Says whether the text typed in a field is valid input.
 */
public interface TextValidator<T> {
	/**
	 * Returns true when the input is acceptable.
	 */
	public boolean isValidInput(T input);
}
