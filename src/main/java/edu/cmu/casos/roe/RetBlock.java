package edu.cmu.casos.roe;

import java.util.ArrayList;

/**
 * RetBlock class stores a boolean, a String value, and an ArrayList of Strings value.
 */
public class RetBlock
{
	/**
	 * These fields are package-private, so code in this package can read them directly as well as
	 * through the getters.
	 */
	boolean foundShall;
	String passedVal;
	ArrayList<String> objVal;

	/**
	 * Constructor takes in three variables and sets them to the fields.
	 *
	 * @param foundShall
	 * @param passedVal
	 * @param objVal
	 */
	public RetBlock(boolean foundShall, String passedVal, ArrayList<String> objVal)
	{
		// The list is stored by reference, so later changes by the caller show through
		// getPassedObjs.
		this.foundShall = foundShall;
		this.passedVal = passedVal;
		this.objVal = objVal;
	}

	/**
	 * Replaces the value of passedVal.
	 *
	 * @param passedVal
	 */
	public void setPassedString(String passedVal)
	{
		this.passedVal = passedVal;
	}

	/**
	 * Replaces the list objVal.
	 *
	 * @param objVal
	 */
	public void setPassedObjs(ArrayList<String> objVal)
	{
		// Replaces the stored reference and does not copy the list.
		this.objVal = objVal;
	}

	/**
	 * Returns passedVal value.
	 *
	 * @return passedVal
	 */
	public String getPassedString()
	{
		return passedVal;
	}

	/**
	 * Returns objVal ArrayList.
	 *
	 * @return objVal
	 */
	public ArrayList<String> getPassedObjs()
	{
		return objVal;
	}

	/**
	 * Returns foundShall boolean.
	 *
	 * @return foundShall
	 */
	public boolean foundShall()
	{
		return foundShall;
	}
}
