/*
 * Holds one numbered rule: its trimmed statement text, a list of parts kept in the order they are
 * added, and an identifier that stays empty until organizeRules copies the statement into it.
 */
package edu.cmu.casos.roe;

import java.util.ArrayList;

public class Rule
{
	String statement;
	String identifier;
	ArrayList<String> parts;
	int ruleNum;
	
	public Rule(int ruleNum)
	{
		parts = new ArrayList<String>();
		this.statement = "";
		this.identifier = "";
		this.ruleNum = ruleNum;
	}
	
	public void setStatement(String statement)
	{
		this.statement = statement.trim();
	}
	
	public void addPart(String part)
	{
		parts.add(part);
	}
	
	public void organizeRules()
	{
		identifier = statement; // Uses the whole statement as identifier
	}
	
	public String getIdentifier()
	{
		return identifier;
	}
	
	public int getNum()
	{
		return ruleNum;
	}
}
