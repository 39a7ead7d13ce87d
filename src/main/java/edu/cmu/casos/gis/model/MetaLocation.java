/*
 * Groups OrgNodes that share a place on a map into one drawable node, kept in two separate
 * collections. Nodes passed to addLocation supply the geometries behind the bounding envelope, the
 * running centre sums, the convex hull and the hexagon graphics. Nodes passed to addOrgNode are
 * filed by nodeset id and drive the size, label, colours, majority type and aggregated measures.
 * Neither method adds to the other collection, so callers feed each through its own method.
 * addOrgNode resets the cached measure, while the cached Geo is built once from the envelope
 * centre.
 */
package edu.cmu.casos.gis.model;

import com.bbn.openmap.geo.Geo;
import com.bbn.openmap.omGraphics.OMAreaList;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMPoly;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.index.ItemVisitor;
import com.vividsolutions.jts.index.strtree.STRtree;

import edu.cmu.casos.draft.views.IViewModel;
import edu.cmu.casos.draft.views.SimpleViewableNode;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.gis.util.Aggregator;
import edu.cmu.casos.gis.util.ColorAggregator;
import edu.cmu.casos.gis.util.GeometryUtilities;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IMeasure;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.visualizer.Defaults;

import java.awt.Color;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.batik.ext.awt.geom.Polygon2D;

/**
 * 
 * Nodes in GIS view.
 * 
 * This is used just as a visual representation of a unique location on a map.
 * 
 */
public class MetaLocation extends SimpleViewableNode {
    private boolean isAreaOfInfluence = false;
    /**
     * Holds every node passed to addLocation, including those without a geometry; its size is the
     * divisor in getWeightedCenter.
     */
    private final ArrayList<OrgNode> locations;
    /**
     * Maps a nodeset id to the nodes added under it by addOrgNode; duplicates are kept.
     */
    private final HashMap<String, ArrayList<OrgNode>> nodeMap;
    /**
     * Running totals of geometry centres: index 0 holds x (longitude) and index 1 holds y
     * (latitude).
     */
    private final float[] sum;
    private final float[] sumSquares;
    
    private OrgNode primaryNode;
    private Geo geo;
    /**
     * Single-entry cache for getMeasure; a null id marks it empty.
     */
    private String cachedMeasureId;
    private double cachedMeasure;
    private Aggregator.Type cachedAggregatorType;
    /**
     * Starts as an empty JTS envelope and grows with each located node's geometry.
     */
    private final Envelope env;
    
 	public enum LocationShape {
 		POINT, CIRCLE, POLYGON, RECTANGLE
 	}

   private final boolean customTitleToggle = true;
   
   private String title = null;

   public void setTitle(String string) {
	   this.title = string;
   }

    /**
     * Null after construction; isSameLocation matches by position only once this is POINT or
     * POLYGON.
     */
    public LocationShape shape;
    /**
     * Counts addOrgNode calls, so a repeated node counts twice; getLabel uses it to choose the
     * single-node form.
     */
    int numOrgNodes;
    private LocationNetwork locationNetwork;

    public MetaLocation(LocationNetwork locationNetwork, OrgNode orgNode) {
    	super(orgNode);
    	assert orgNode != null;
        this.locationNetwork = locationNetwork;
        shape = null;
        locations = new ArrayList<OrgNode>();
        nodeMap = new HashMap<String, ArrayList<OrgNode>>();
        sum = new float[2];
        sumSquares = new float[2];
        env = new Envelope();
        Arrays.fill(sum, 0f);
        Arrays.fill(sumSquares, 0f);
        numOrgNodes = 0;
    }

    public OrgNode getPrimaryNode() {
        return this.primaryNode;
    }

    public void setPrimaryNode(OrgNode orgNode) {
        this.primaryNode = orgNode;
    }
    
    /**
     * The node is listed before the null check, so a node without a geometry still counts in the
     * weighted-centre divisor but adds nothing to the sums or the envelope.
     */
    public void addLocation(OrgNode node) {
        locations.add(node);
        Geometry geo = locationNetwork.getOrgNodeLocation(node);
        if (geo == null) {
            return;
        }

        // The sums add the centre of this node's own geometry.
        this.env.expandToInclude(geo.getEnvelopeInternal());
        // Example: a line from (2,4) to (6,8) has envelope centre (4,6), which adds 4 to sum[0]
        // and 6 to sum[1].
        Coordinate centre = geo.getEnvelopeInternal().centre();

        this.sum[0] += centre.x;
        this.sum[1] += centre.y;

        this.sumSquares[0] += centre.x*centre.x;
        this.sumSquares[1] += centre.y*centre.y;
    }

    /**
     * Counts nodes across all nodesets, whereas getNAllNodes counts the nodesets.
     */
    public int getSize() {
    	int cnt = 0;
    	for (ArrayList<OrgNode> nodes : this.nodeMap.values()) {
    		cnt += nodes.size();
    	}
    	return cnt;
    }

    public void addOrgNode(OrgNode orgNode) {
    	// add to the node map
    	String nodesetId = orgNode.getContainer().getId();
    	ArrayList<OrgNode> nodeset = nodeMap.get(nodesetId);
    	if (nodeset == null) {
    		nodeset = new ArrayList<OrgNode>();
    		this.nodeMap.put(nodesetId, nodeset);
    	}
		nodeset.add(orgNode);
		// Clears the getMeasure cache because the set of nodes has changed.
		this.cachedMeasureId = null;

		// update meta location values
    	this.numOrgNodes++;

    	getOrgNode().getMetaMatrix();
    }


    /**
     * Membership is checked first, so a node already filed by addOrgNode matches whatever the
     * shape or geometry.
     */
    public boolean isSameLocation(OrgNode orgNode) {
        if (this.contains(orgNode)) {
        	// contains node then is the same location
            return true;
        }
        
        // otherwise check location
        Geometry geo = locationNetwork.getOrgNodeLocation(orgNode);
        if (geo != null) {
            Envelope oEnv = geo.getEnvelopeInternal();
            // Points match only when their envelopes are exactly equal, so coordinates that differ
            // in any digit form separate locations.
            if (shape==LocationShape.POINT) {
                return this.env.equals(oEnv);
            }
            else if (shape==LocationShape.POLYGON) {
                // For polygons, any overlap or touch counts. CIRCLE, RECTANGLE and a null shape
                // all fall through to false.
                return this.env.contains(oEnv) || this.env.intersects(oEnv);
            }
        }
        return false;
    }

    /**
     * Does current MetaLocation contain this node.
     * Note if nodesets, then this could include a check for node
     * Hash to the set instead.
     * @param orgNode
     */
    public boolean contains(OrgNode orgNode) {
    	// Looks only in the nodeset with the node's container id, then scans that list linearly.
    	String nodesetId = orgNode.getContainer().getId();
    	ArrayList<OrgNode> nodeset = this.nodeMap.get(nodesetId);
    	if (nodeset == null) {
    		return false;
    	}
    	return nodeset.contains(orgNode);
    }

    /**
     * Builds one hexagon per located node and merges overlapping hexagons into unioned outlines. A
     * hexagon that overlaps nothing becomes an OMPoly. Each connected group of overlapping
     * hexagons becomes one OMAreaList of rings. Vertices are built as x/y (longitude/latitude) and
     * swapped into latitude-longitude order when the OpenMap graphics are created.
     */
    public List<OMGraphic> getListOfGraphics() {
        List<OMGraphic> returnList = new ArrayList<OMGraphic>();

        List<Polygon2D> listOfShapes = new ArrayList<Polygon2D>();
        for (OrgNode orgNode : this.locations) {
            Geometry geo = locationNetwork.getOrgNodeLocation(orgNode);
            if (geo == null) continue;

        	// The hexagon sits on the envelope's minimum corner rather than its centre; for a
        	// point geometry the two are the same.
        	float xCent = (float) geo.getEnvelopeInternal().getMinX();
            float yCent = (float) geo.getEnvelopeInternal().getMinY();

            // Create the corners of a flattened hexagon and connect them into a polygon.
            float length = this.getAreaRadius();
            float yPt1 = yCent;
            float yPt4 = yCent;
            float yPt7 = yCent;

            float yPt2 = yCent + (float) Math.abs(Math.sin(Math.PI / 3) * length)*.8f;
            float yPt3 = yCent + (float) Math.abs(Math.sin(Math.PI / 3) * length)*.8f;
            float yPt5 = yCent - (float) Math.abs(Math.sin(Math.PI / 3) * length)*.8f;
            float yPt6 = yCent - (float) Math.abs(Math.sin(Math.PI / 3) * length)*.8f;


            float xPt1 = xCent + length;
            float xPt2 = xCent + Math.abs((float) (Math.cos(Math.PI / 3) * length));
            float xPt3 = xCent - Math.abs((float) (Math.cos(Math.PI / 3) * length));
            float xPt4 = xCent - length;
            float xPt5 = xCent - Math.abs((float) (Math.cos(Math.PI / 3) * length));
            float xPt6 = xCent + Math.abs((float) (Math.cos(Math.PI / 3) * length));
            // The seventh point repeats the first, so the ring is explicitly closed.
            float xPt7 = xCent + length;


            float myXCoordinateArray[] ={xPt1, xPt2, xPt3, xPt4, xPt5, xPt6, xPt7};
            float myYCoordinateArray[] ={yPt1, yPt2, yPt3, yPt4, yPt5, yPt6, yPt7};


            Polygon2D rectangle = new Polygon2D(myXCoordinateArray,  myYCoordinateArray, myXCoordinateArray.length);
            listOfShapes.add(rectangle);
        }
        
        // QAD overlap detection
        Map<Polygon2D, List<Polygon2D>> overlapMap = new HashMap<Polygon2D, List<Polygon2D>>();
        // Every ordered pair is intersected, which costs about n squared Area operations; each
        // hexagon gets an entry, and the entry is empty when the hexagon overlaps nothing.
        for (int i=0; i < listOfShapes.size(); i++) {
        	Polygon2D p1 = listOfShapes.get(i);
        	Area a1 = new Area(p1);
        	List<Polygon2D> overlaps = overlapMap.get(p1);
        	if (overlaps==null) {
        		overlaps = new ArrayList<Polygon2D>();
        	}
        	for (int j=0; j < listOfShapes.size(); j++) {
        		if (i==j) continue;
                Polygon2D p2 = listOfShapes.get(j);
                Area a2 = new Area(p2);
                a2.intersect(a1);
                try {
                    if (!a2.isEmpty()) {
                        overlaps.add(p2);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();

                }

        	}
        	
        	overlapMap.put(p1, overlaps);
        }
        
        Set<Polygon2D> combinedOverlaps = new HashSet<Polygon2D>();
        
        // A hexagon already absorbed into an earlier group is skipped, so it is not drawn again.
        for (Map.Entry<Polygon2D, List<Polygon2D>> entry : overlapMap.entrySet()) {
        	Polygon2D key = entry.getKey();
        	List<Polygon2D> o1 = entry.getValue();

        	if (combinedOverlaps.contains(key)) {
        		continue;
        	}
        	
        	if (o1.size()<1) {
        		PathIterator iter = key.getPathIterator(null);
        		
        		List<Float> keyList = new ArrayList<Float>();
        		
        		while (!iter.isDone()) {
        			float[] cord = new float[6];
        			iter.currentSegment(cord);
        			
        			// Pairs go latitude first (y, then x), the order OMPoly reads in
        			// DECIMAL_DEGREES.
        			keyList.add(cord[1]);
        			keyList.add(cord[0]);
        			
        			iter.next();
        		}
        		
        		// drop the last point
        		keyList.remove(keyList.size()-1);
        		keyList.remove(keyList.size()-1);
        		
        		double[] rectangleLatlon = new double[keyList.size()];
        		
        		for (int x=0; x < rectangleLatlon.length; x++) {
        			rectangleLatlon[x] = keyList.get(x);
        		}

        		
        		OMPoly myRect = new OMPoly(rectangleLatlon, OMGraphic.DECIMAL_DEGREES, OMGraphic.LINETYPE_STRAIGHT);
        		System.out.println("Added Single Poly");
        		returnList.add(myRect);
        		
        		
        		continue;
        	}
        	
        	// Grows the group breadth-first: each member's own overlaps are appended unless
        	// already grouped or absorbed. Hexagons linked only through a chain of overlaps
        	// therefore end up in one unioned Area.
        	List<Polygon2D> combinegroup = new ArrayList<Polygon2D>();
        	
        	Area combinedArea = new Area(key);
        	combinedOverlaps.add(key);
        	
        	combinegroup.addAll(o1);
        	
        	for (int x=0; x < combinegroup.size(); x++) {
        		Polygon2D polygon = combinegroup.get(x);
        		Area area = new Area(polygon);
        		combinedArea.add(area);
        		combinedOverlaps.add(polygon);
        		
        		List<Polygon2D> newOverlaps = overlapMap.get(polygon);
        		for (Polygon2D newOverlap : newOverlaps) {
        			boolean exists = false;
        			if (combinedOverlaps.contains(newOverlap) || combinegroup.contains(newOverlap)) {
        				exists = true;
        			}
        			
        			if (!exists) {
        				combinegroup.add(newOverlap);
        			}
        		}
        	}
        	
        	PathIterator iter =  combinedArea.getPathIterator(null);
        	
        	List<Float> ringLatLons = new ArrayList<Float>();
        	OMAreaList list = new OMAreaList();
        	// Rings stay unconnected because a union can produce several disjoint outlines or
        	// holes.
        	list.setConnectParts(false);
        	
        	while (!iter.isDone()) {
        		float[] currentSegment = new float[6];
        		int code = iter.currentSegment(currentSegment);
        		
        		// An Area made from straight-edged polygons yields only move, line and close
        		// segments, so the first two values hold the vertex's x and y.
        		if (code!= PathIterator.SEG_CLOSE) {
        			ringLatLons.add(currentSegment[1]);
        			ringLatLons.add(currentSegment[0]);
        		}
        		else {
        			// close the ring with its first point
        			ringLatLons.add(ringLatLons.get(0));
        			ringLatLons.add(ringLatLons.get(1));
        			
            		// Each SEG_CLOSE ends one ring, which becomes its own OMPoly; the list is then
            		// restarted for the next ring.
            		double[] latLonArray = new double[ringLatLons.size()];
            		for (int t =0; t < latLonArray.length; t++) {
            			latLonArray[t] = ringLatLons.get(t);
            		}
            		ringLatLons = new ArrayList<Float>();
            		OMPoly omPoly = new OMPoly(latLonArray, OMGraphic.DECIMAL_DEGREES, OMGraphic.LINETYPE_STRAIGHT);
            		list.add(omPoly);
        		}
        		
        		
        		iter.next();
        	}
        	
        	
        	
        	returnList.add(list);
        	
        }
        
        return returnList;
    }

    /**
     * Uses every coordinate of each located node's geometry, and a single coordinate for a point;
     * nodes without a geometry are skipped.
     */
    public Geometry getConvexHull() {
        ArrayList<Coordinate> points = new ArrayList<Coordinate>();
        for (OrgNode orgNode : this.locations) {
            Geometry geo = locationNetwork.getOrgNodeLocation(orgNode);
            if (geo == null) continue;
            if (geo instanceof Point) {
                Point p = (Point) geo;
                points.add(p.getCoordinate());
            }
            else {
                for (Coordinate coord : geo.getCoordinates()) {
                    points.add(coord);
                }
            }
        }
        MultiPoint multi = GeometryUtilities.factory.createMultiPoint(points.toArray(new Coordinate[0]));
        Geometry hull = multi.convexHull();

        return hull;
    }

    public Set<String> getNodesetIDs() {
        return nodeMap.keySet();
    }

    /**
     * Averages the node centres, which can differ from the envelope centre: nodes at x 0, 0 and 9
     * give 3 here but 4.5 from getCenterLongitude.
     */
    public float[] getCenter() {
        return this.getWeightedCenter();
    }
     public double getCenterLatitude() {
         return env.centre().y;
     }
     public double getCenterLongitude() {
         return env.centre().x;
     }

     public float[] getGeometricCenter() {
        return new float[] { (float) env.centre().x, (float) env.centre().y };
    }

     /**
      * Divides by every node in locations; with no nodes, the float division 0/0 gives NaN for
      * both entries.
      */
     public float[] getWeightedCenter() {
        float[] center = new float[sum.length];
        for (int i=0; i < sum.length; i++) {
            center[i] = sum[i] / locations.size();
        }
        return center;
    }

    /**
     * A colour set on the viewable node, for example by updateNodeColor, takes precedence over the
     * type-based default.
     */
    public Color getColor(){
    	if (getViewableColor() == null)
    		return getDefaultColor();
    	else
    		return getViewableColor();
    }
    
    /**
     * A title from setTitle overrides everything. With one node, its title is returned alone.
     * Otherwise each nodeset adds the first character of its id in brackets, then either each node
     * title followed by "; " or, above two nodes, the id and the count. Example: nodeset "agent"
     * with A and B gives " (a) A; B; ", and with three nodes " (a) agent (3); ". Nodeset order
     * follows HashMap iteration.
     */
    public String getLabel() {
        String label = "";
        
        if (this.title != null) {
        	return this.title;
        }
        
        // in the case of single node then just return the title
        if (numOrgNodes == 1) {
        	for (String nodesetId : nodeMap.keySet()) {
        		ArrayList<OrgNode> nodeset = nodeMap.get(nodesetId);
        		for (int i=0; i < nodeset.size(); i++) {
        			OrgNode orgNode = nodeset.get(i);
                    String title = orgNode.getTitle();
                    label += title;
        		}
        	}
        }
        else {
        	for (String nodesetId : nodeMap.keySet()) {
        		ArrayList<OrgNode> nodeset = nodeMap.get(nodesetId);
        		label += " (" + nodesetId.charAt(0) + ") ";
        		if (nodeset.size() > 2) {
                    label += nodesetId + " (" + nodeset.size() + "); ";
                } else {
        			for (int i=0; i < nodeset.size(); i++) {
        				OrgNode orgNode = nodeset.get(i);
        				String title = orgNode.getTitle();
        				label += title; 
        				label += "; ";
        			}
        		}
        	}
        }

        return label;
    }

    public ArrayList<OrgNode> getAllNodes() {
    	ArrayList<OrgNode> nodes = new ArrayList<OrgNode>();
    	for (String nodesetId : this.nodeMap.keySet()) {
    		nodes.addAll(this.nodeMap.get(nodesetId));
    	}
    	return nodes;
    }

    /**
     * Returns the number of nodesets, not nodes.
     */
    public int getNAllNodes() {
    	return this.nodeMap.size();
    }

    public ArrayList<OrgNode> getLocations() {
        return this.locations;
    }

    public ArrayList<OrgNode> getNodeset(String nodesetId) {
		return this.nodeMap.get(nodesetId);
	}

	/**
	 * Standalone check of JTS STRtree behaviour. It inserts null items and an unbounded envelope,
	 * then prints the tree size, one line per null item the query visits, and whether the
	 * unbounded envelope contains and intersects the unit square.
	 */
	public static void main(String[] args) {
        Envelope env1 = new Envelope(
                Double.NEGATIVE_INFINITY,Double.POSITIVE_INFINITY,
                Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
        Envelope env2 = new Envelope(0,1,0,1);

        STRtree tree = new STRtree(4);
        tree.insert(env1, null);
        tree.insert(env1, null);
        tree.insert(env2, null);
        tree.insert(env2, new Integer(1));
        tree.build();

        System.out.println( tree.size() + " object in the tree");

        tree.query(env1, new ItemVisitor() {


            @Override
            public void visitItem(Object item) {
                if (item == null) {
                    System.out.println("null!");
                }
            }
        });
        System.out.println("env1 contains env2? " + env1.contains(env2));
        System.out.println("env1 intersects env2? " + env1.intersects(env2));
    }

    public Envelope getEnvelope() {
        return this.env;
    }

    /**
     * Built on the first call and then kept, so envelope growth from later addLocation calls does
     * not move it.
     */
    public Geo getGeo() {
        if (geo == null) {
             this.geo = new Geo(getCenterLatitude(), getCenterLongitude());
        }
        return geo;
    }
    
    public Color getDefaultColor(){
    	String type = getMajorityType();
    	// getMajorityType returns null when addOrgNode has added no nodes.
    	return Defaults.getColorForType(type).darker().darker();
    }
    
    public String getMajorityType(){
        String retType = null;
        int maxVal = -1;

        // Each nodeset is keyed by its first node's container type and mapped to its size; when
        // two nodesets share a type, the later put replaces the earlier count instead of adding to
        // it.
        HashMap<String,Integer> typeHash = new HashMap<String,Integer>();
        for (ArrayList<OrgNode> nodeset : this.nodeMap.values()) {
        	typeHash.put(nodeset.get(0).getContainer().getType(), nodeset.size());
        }

        for(String type : typeHash.keySet()) {
           int val = typeHash.get(type).intValue();

            // The strict comparison keeps the first maximum met in HashMap order, so a tie has no
            // fixed winner.
            if(val > maxVal){
                maxVal = val;
                retType = type;
            }
        }
        return retType;
    }

	@Override
	public OrgNode getOrgNode() {
		return this.orgNode;
	}
	
	/**
	 * The cache is keyed on the measure id and aggregator type, and is cleared when nodes are
	 * added.
	 */
	public double getMeasure(String measureId, Aggregator.Type aggregatorType) {
		// check if we can use the cached measure
		if (measureId.equals(this.cachedMeasureId) && aggregatorType == this.cachedAggregatorType) {
			return this.cachedMeasure;
		}
		
		// On a cache miss, every node from addOrgNode is aggregated and nodes lacking the measure
		// are skipped; a null aggregate is cached and returned as 0.0.
		Aggregator aggregator = aggregatorType.newAggregator();
		for (OrgNode node : getAllNodes()) {
			IMeasure measure = node.getMeasure(measureId);
			if (measure == null) {
				continue;
			}
			aggregator.appendValue(measure.getValue());
		}
		
		// cache this measure
		this.cachedMeasureId = measureId;
		this.cachedAggregatorType = aggregatorType;
		Number value = (Number) aggregator.computeAggregateValue();
		this.cachedMeasure = (value == null) ? 0.0 : value.doubleValue();
		return this.cachedMeasure;
	}

	/**
	 * Returns null without a view model. A colour on the primary node wins outright; otherwise
	 * each node's colour is looked up and ColorAggregator.MOST_VOTES picks the most frequent one.
	 */
	public Color getNodeColor(IViewModel viewModel) {
    	if (viewModel == null) return null;

    	// check first if there is a node color for the primary node
        if (getPrimaryNode() != null) {
            Color color = viewModel.getValue(ViewProperty.NODE_COLOR, this.getPrimaryNode());
            if (color != null) {
                // return color immediately
                return color;
            }
        }
		
		ArrayList<OrgNode> nodes = this.getAllNodes();
		Color[] nodeColors = new Color[nodes.size()];
		for (int i=0; i < nodes.size(); i++) {
			nodeColors[i] = viewModel.getValue(ViewProperty.NODE_COLOR, nodes.get(i));
		}
		return ColorAggregator.MOST_VOTES.computeAggregateValue(nodeColors);
	}

	/**
	 * Stores the result as the viewable colour, which getColor prefers.
	 */
	public Color updateNodeColor(IViewModel viewModel) {
		Color color = getNodeColor(viewModel);
		this.setViewableColor(color);
		return color;
	}

    /**
     * Unlike getMeasure, this is recomputed on every call and reads only NUMBER-typed properties;
     * missing or non-numeric properties are skipped and an empty result gives 0.0.
     */
    public double getProperty(String propertyId, Aggregator.Type aggregatorType) {
        Aggregator aggregator = aggregatorType.newAggregator();
        for (OrgNode node : getAllNodes()) {
            IProperty property = node.getProperty(propertyId);
            if (property == null || property.getIdentity().getType() != IPropertyIdentity.Type.NUMBER) {
                continue;
            }
            aggregator.appendValue(new  Double( property .getValue()));
        }
        Number value = (Number) aggregator.computeAggregateValue();
        return (value == null) ? 0.0 : value.doubleValue();
    }

	public boolean isAreaOfInfluence() {
		return isAreaOfInfluence;
	}

	public void setIsAreaOfInfluence(boolean isAreaOfInfluence) {
		this.isAreaOfInfluence = isAreaOfInfluence;
	}

	/**
	 * Float.equals treats NaN as equal to NaN, unlike ==, and NaN < .5 is false, so the equals
	 * test is what catches a NaN size. Sizes below 0.5 give 0.5 and other sizes are quartered, so
	 * 8 gives 2.0 and 1 gives 0.25.
	 */
	public float getAreaRadius() {
        Float val = (float) this.getViewableSize();
        if (val.equals(Float.NaN) || val < .5) {
            return .5f;
        }
        else {
            return val/4f;
        }
	}

    @Override
    public String toString() {
    	return this.getLabel();
    }

}
