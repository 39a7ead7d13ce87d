package edu.cmu.casos.automap;

/**
 * Thesaurus file formats: two columns (from, to) or four (from, to, casos what, casos why).
 */
public enum Format {
	/**
	 * Col2 rows hold from and to only; Col4 adds the two casos columns.
	 */
	Col2, Col4
}
