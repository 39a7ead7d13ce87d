/*
 * An enum with no constants, so it has no values.
 */
package edu.cmu.casos.dataimport.surveymonkey;

public enum QuestionType {
	;
}
