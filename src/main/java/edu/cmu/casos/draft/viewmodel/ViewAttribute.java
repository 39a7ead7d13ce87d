/*
 * Names a view attribute and holds the rule that supplies its value when a ViewModel has no rule
 * mapped to it.
 */
package edu.cmu.casos.draft.viewmodel;

import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.Color;

public class ViewAttribute<oType, vType> {
	String name;
	Rule<oType, vType> defaultRule;
	
	/**
	 * Package-private, so attributes are built only within this package, such as NODE_COLOR.
	 */
	ViewAttribute(String name, Rule<oType, vType> defaultRule) {
		this.name = name;
		this.defaultRule = defaultRule;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public Rule<oType, vType> getDefaultRule() {
		return defaultRule;
	}
	
	public final static ViewAttribute<OrgNode, Color> NODE_COLOR = new ViewAttribute<OrgNode, Color>("NODE_COLOR", null);
}
