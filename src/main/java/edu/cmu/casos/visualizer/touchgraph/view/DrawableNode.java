package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.visualizer.Defaults;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * DrawableNode. <p> Abstract data class <p> All drawable nodes in CDF must have a type, unique id, label to display on the map, color information and 
 * an external resource (URL) 
 */
public abstract class DrawableNode {
    /** node's color- defaults to black */
    protected Color fillColor = new Color (0,0,0);
    
    /** draw node highlighted if true */
    private boolean currentlySelected;
    
    /** unique id */
    public String id = "";
    
    /** A label is a string (with spaces allowed) associated with the node to be displayed on the map, to be used by humans 
    to identify the node. It is not used for computing relationships within the software, so spaces, symbols, etc are allowed.
    */
    protected String label = "";
    
    /** draw label if true */
    protected boolean showLabel = true;
    
    /** font size- ignored if set to -1 */
    protected int fontSize = -1;
    
    /** node size- ignored if set to -1 */
    protected double nodeSize = -1;
    
    protected OrgNode oraNode;
    
    protected String primaryURL;
    
    
    /** draw the selection circle around the node- defaults to off */
    protected boolean showRing = false;

    /** The node type is a string representation of the entity identified by the node. It may consist of a compound name (separated by '::') to denote 
    inheritance encoded in or suggested by the node's semantics. Node type examples for an organizational ontology could be Person, Agent, Resource, 
    Organization. Node types for a geospatial ontology could be Map, Edge, Area, Point, Artifact. Values representing inheritance in the compound name 
    go from left to right, with left being more general/abstract.
    */
    protected String nodeType ="";
    
    /*
     * Default constructor.
     */
    public DrawableNode(){
        //dummy constructor
    }
    
    public DrawableNode(OrgNode anOrgNode){
        this.oraNode = anOrgNode;
    }
    
    public void setCurrentlySelected(boolean currentlySelected)
    { this.currentlySelected = currentlySelected; }
    public boolean isCurrentlySelected()
    { return currentlySelected; }
    
    public Color getColor() {
        return fillColor;
    }
    
    /**
     * The border uses the same color as the fill, so edges colored by node follow setColor and
     * setNodeType.
     */
    public Color getBorderColor() {
        return fillColor;
    }
    
    public void setColor(Color c) {
        fillColor = c;
    }
    
    public String getId() {
        return id;
    }
    
    public String getNodeType() {
        return this.nodeType;
    }
    
    public void setNodeType(String s) {
        this.nodeType=s;
        // Assigning a type also resets the fill color to the default for that type, overwriting
        // any color set earlier through setColor.
        setColor(Defaults.getColorForType(nodeType));  //updates Color as well
    }
    
    /*
     * Sets the alpha of the fill color (0 to 255); when transparency is off the color is made fully opaque.
     */
    public void turnOnTransparency(boolean on, float alpha) {
        // Alpha is taken on the 0 to 255 scale, so with transparency off it becomes 255 (fully
        // opaque); the cast drops any fraction, so 127.9 gives 127.
        float regFactor = 255f;
        if(!on){  //set alpha to fully opaque if transparency is off
            alpha = regFactor;
        }
        // Color is immutable, so a new instance is built that keeps the current red, green and
        // blue and replaces only the alpha.
        this.fillColor = new Color(this.fillColor.getRed(), this.fillColor.getGreen(), this.fillColor.getBlue(), (int) alpha);
    }
    
    public abstract Color getDefaultColor();

    /*
     * Set the id for the node.
     * 
     * @param id - the unique identifier for the node.
     */
    public void setId(String id){
        this.id = id;
    }
    
    public boolean isShowLabel() {
        return showLabel;
    }
    
    public void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }
    
    public double getNodeSize() {
        return nodeSize;
    }

    public void setNodeSize(double nodeSize) {
        this.nodeSize = nodeSize;
    } 
    
    /**
     * Appends a URL after the last existing URL in the node's properties, if any.
     * @param toAdd the URL to add
     */
    public void addURL(String toAdd) {
        String itemStr = "URI-";
        int count = 1;
        
        // Probes URI-1, URI-2 and so on until a key has no property, so with URI-1 and URI-2
        // present the new URL is stored under URI-3. A gap in the numbering is filled first. This
        // needs a non-null oraNode.
        while (oraNode.getProperty(itemStr+""+count) != null) {
            count++;
        }
        
        oraNode.addProperty(itemStr+""+count, IPropertyIdentity.Type.CATEGORY_TEXT, toAdd);
        // The most recently added URL becomes the one getURL returns.
        primaryURL = toAdd;
    }
    
    public OrgNode getOrgNode(){
    	return this.oraNode;
    }

    public void setOrgNode(OrgNode anOraNode)
    { 
    	// a missing node or URL property leaves the primary URL unchanged
    	try {
            // Any exception here, including a null node or a missing URL property, is swallowed,
            // so primaryURL keeps its previous value; the node is still assigned below.
            primaryURL = anOraNode.getProperty("URL").getValue();
        } catch (Exception e) {
        }
    	this.oraNode = anOraNode; 
    }

    public List<String> getURLs() {
        return getURLs(oraNode);
    }
    
    public String toString() {
    	// Without an org node the id is shown, falling back to the class name only when the id is
    	// null.
    	if (oraNode == null) {
    		if (getId() != null) {
    			return getId();
    		} else
    		return "DrawableNode";
    	} else
    	return oraNode.getContainer().getType() + "::" + label 
    				   + " (" + oraNode.getNeighborNodes().size()+ ")";
    }
    
    public String getURL() {
	return primaryURL;
    }
    
    
    /**
     * Collects the values of every property whose name contains "url" or "uri" in any case, or
     * whose type tag is "document", or whose type is URI. It returns an empty list for a null
     * container. Each property is added at most once, because the checks are exclusive branches.
     */
    public static List<String> getURLs(IPropertyContainer aMetaNode) {
        List<String> urlList = new ArrayList<String>();
        
        String keyString = "url";
        String uriKeyString = "uri";
        
        if (aMetaNode != null) {
            Iterator<IProperty> propIter = ((Collection<IProperty>) (Collection) aMetaNode.getProperties()).iterator();
            
            while (propIter.hasNext()) {
                IProperty currProp = propIter.next();
                
                String propName = currProp.getName();
                
                // The pattern uses a case-insensitive substring match, so names such as
                // "homepageURL" or "URI-3" qualify.
                boolean isURLPropertyName = propName.matches("(?i).*" + keyString + ".*");
                boolean isURIPropertyName = propName.matches("(?i).*" + uriKeyString + ".*");
                if (isURLPropertyName || isURIPropertyName) {
                    urlList.addAll(currProp.getValues());
                }
                else if(currProp.getIdentity().getType().getTagName().equalsIgnoreCase("document")) {
                	urlList.addAll(currProp.getValues());
                }else if (currProp.getIdentity().getType() == IPropertyIdentity.Type.URI) {
                    urlList.addAll(currProp.getValues());
                }
            }
        }
        
        return urlList;
    }

    public boolean showRing() {
        return showRing;
    }

    public void setShowRing(boolean showRing) {
        this.showRing = showRing;
    }
}
