/*
 * Lists the changelist actions, each matched by the lowercase first letter of its name, so text
 * such as "delete" or "D" maps back to a constant.
 */
package edu.cmu.casos.automap;

public enum ChangeListAction {
	ADD,		// A
	MERGE,		// M
	DELETE,		// D
	SPLIT, 		// S
	NONE,		// N
	UNRECOGNIZED; // U

	final char letterToMatch;

	ChangeListAction () {
		letterToMatch = name().toLowerCase().charAt(0);
	}

	public boolean isMatch(String string) {
		if ((string == null) || (string.isEmpty())) {
			return false;
		}
		return (string.charAt(0) == letterToMatch);
	}

	@Override
	public String toString() {
		return this.name().toLowerCase();
	}

	/**
	 * Lowercases the input and returns the first constant whose letter matches, so "Split" gives
	 * SPLIT; an empty string matches none and yields null.
	 */
	public static ChangeListAction valueOfFromFirstLetter(String string) {
		String lower = string.toLowerCase();
		for (ChangeListAction type: ChangeListAction.values()) {
			if (type.isMatch(lower)) {
				return type;
			}
		}
		return null;
	}
}
