/*
 * Base value rule whose getValue here returns null for any object.
 */
package edu.cmu.casos.draft.viewmodel;

public class Rule<oType, vType> {
	ViewAttribute<oType, vType> attribute;
	public vType getValue(oType o){
		return null;
	}
}
