/*
 * Names one kind of visual attribute (node color, visibility and size, edge visibility, color and
 * width) and pairs it with a typed default GlobalRule for it. The type parameters tie the object
 * the rule reads, OrgNode or Edge, to the value it yields. The constants are built once when the
 * class loads, each from the matching rules factory. The constructor has no access modifier, so
 * only code in this package can create further properties.
 */
package edu.cmu.casos.draft.views;

import edu.cmu.casos.draft.views.viewmodel.rules.EdgeColorRules;
import edu.cmu.casos.draft.views.viewmodel.rules.EdgeSizeRules;
import edu.cmu.casos.draft.views.viewmodel.rules.EdgeVisibilityRules;
import edu.cmu.casos.draft.views.viewmodel.rules.GlobalRule;
import edu.cmu.casos.draft.views.viewmodel.rules.NodeColorRules;
import edu.cmu.casos.draft.views.viewmodel.rules.NodeSizeRules;
import edu.cmu.casos.draft.views.viewmodel.rules.NodeVisibilityRules;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.Color;

public class ViewProperty<oType, vType> {

    String name;
    GlobalRule<oType,vType> defaultRule;

    public static final ViewProperty<OrgNode,Color> NODE_COLOR = new ViewProperty<OrgNode,Color>("NODE_COLOR", NodeColorRules.createDefaultColorRule());
    public static final ViewProperty<OrgNode,Boolean> NODE_VISIBILITY = new ViewProperty<OrgNode,Boolean>("NODE_VISIBILITY", NodeVisibilityRules.createShowAllRule());
    public static final ViewProperty<Edge,Boolean> EDGE_VISIBILITY = new ViewProperty<Edge,Boolean>("EDGE_VISIBILITY", EdgeVisibilityRules.createShowAllRule());
    public static final ViewProperty<OrgNode,Double> NODE_SIZE = new ViewProperty<OrgNode, Double>("NODE_SIZE", NodeSizeRules.createDefaultSizeRule());
    /**
     * Lookups by name must use "EdgeColor" for this constant, since its name string does not
     * follow the upper-case pattern of the others.
     */
    public static final ViewProperty<Edge,Color> EDGE_COLOR = new ViewProperty<Edge,Color>("EdgeColor", EdgeColorRules.createDefaultColorRule());
    public static final ViewProperty<Edge,Double> EDGE_WIDTH = new ViewProperty<Edge,Double>("EDGE_WIDTH", EdgeSizeRules.createDefaultSizeRule());
    //add more above this line

    ViewProperty(String name, GlobalRule<oType,vType> defaultRule) {
        this.name = name;
        this.defaultRule = defaultRule;
    }

    public String getName() {
        return name;
    }

    /**
     * Even the shared static constants can be renamed, and the new name is then seen by every user
     * of that constant.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the same rule instance on every call, so that one instance is shared by all users of
     * the property.
     */
    public GlobalRule<oType,vType> getDefaultRule() {
        return defaultRule;
    }

}
