/*
 * Pairs a text string, initially empty rather than null, with an untyped Vector.
 */
package edu.cmu.casos.rex;

import java.util.Vector;

public class RexSegment {
	String text = "";
	/**
	 * Raw type with no initializer, so it is null until assigned.
	 */
	Vector v;
}
