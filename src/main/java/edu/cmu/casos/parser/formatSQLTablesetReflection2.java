/*
 * Adds nothing to formatSQLTableset; its constructor implicitly runs the parent constructor and
 * that constructor's trace output.
 */
package edu.cmu.casos.parser;

public class formatSQLTablesetReflection2 extends formatSQLTableset
{
	public formatSQLTablesetReflection2()
	{
		
	}
}
