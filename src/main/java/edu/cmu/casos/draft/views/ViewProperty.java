/*
 * A typed key for one visual attribute of network elements, such as node color, visibility or
 * size, edge color or width, and element selection. Each key carries the global rule that gives
 * its value when nothing overrides it. The two type parameters tie the element type the rule reads
 * to the value type it yields. The fixed keys are static constants, each built from a rules
 * factory. The constructor is package-private, so new keys can only be made inside this package.
 */
package edu.cmu.casos.draft.views;

import edu.cmu.casos.draft.views.viewmodel.rules.EdgeColorRules;
import edu.cmu.casos.draft.views.viewmodel.rules.EdgeSizeRules;
import edu.cmu.casos.draft.views.viewmodel.rules.EdgeVisibilityRules;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.draft.views.viewmodel.rules.GlobalRule;
import edu.cmu.casos.draft.views.viewmodel.rules.NodeColorRules;
import edu.cmu.casos.draft.views.viewmodel.rules.NodeSizeRules;
import edu.cmu.casos.draft.views.viewmodel.rules.NodeVisibilityRules;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixPropertyElement;

import java.awt.Color;

public class ViewProperty<oType, vType> {
	String name;
	GlobalRule<oType,vType> defaultRule;

	ViewProperty(String name, GlobalRule<oType,vType> defaultRule) {
		this.name = name;
		this.defaultRule = defaultRule;
	}
    
    public String getName(){return this.name;}
    /**
     * The constants below are shared static instances, so renaming one through this setter changes
     * the name every user of that constant sees.
     */
    public void setName(String name){this.name = name;}
    public GlobalRule<oType,vType> getDefaultRule(){return this.defaultRule;}
    
    public final static ViewProperty<OrgNode, Color> NODE_COLOR = new ViewProperty<OrgNode, Color>("NODE_COLOR", NodeColorRules.createDefaultColorRule());
    public final static ViewProperty<OrgNode, Boolean> NODE_VISIBILITY = new ViewProperty<OrgNode, Boolean>("NODE_VISIBILITY", NodeVisibilityRules.createShowAllRule());
    public final static ViewProperty<Edge, Boolean> EDGE_VISIBILITY = new ViewProperty<Edge, Boolean>("EDGE_VISIBILITY", EdgeVisibilityRules.createShowAllRule());
    public final static ViewProperty<OrgNode, Double> NODE_SIZE = new ViewProperty<OrgNode, Double>("NODE_SIZE", NodeSizeRules.createDefaultSizeRule());
    /**
     * Built from the same default node-size factory as NODE_SIZE, so storage starts out resolving
     * exactly as size does.
     */
    public final static ViewProperty<OrgNode, Double> NODE_STORAGE = new ViewProperty<OrgNode, Double>("NODE_STORAGE", NodeSizeRules.createDefaultSizeRule());
	/**
	 * This key's name string is "EdgeColor" rather than the upper-case form the other keys use, so
	 * any lookup by name must match it exactly.
	 */
	public final static ViewProperty<Edge, Color> EDGE_COLOR = new ViewProperty<Edge, Color>("EdgeColor", EdgeColorRules.createDefaultColorRule());
    /**
     * Keyed on the common element interface so nodes and edges alike can be selected; the default
     * rule is created with the argument false.
     */
    public final static ViewProperty<IMetaMatrixPropertyElement, Boolean> ELEMENT_SELECTION = new ViewProperty<IMetaMatrixPropertyElement, Boolean>("ELEMENT_SELECTION", GenericRules.createApplyToAllElementsRule(false));
    public final static ViewProperty<Edge, Double> EDGE_WIDTH = new ViewProperty<Edge, Double>("EDGE_WIDTH",EdgeSizeRules.createDefaultSizeRule());
}
