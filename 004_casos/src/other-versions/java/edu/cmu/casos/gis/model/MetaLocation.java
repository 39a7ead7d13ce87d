/*
 * Groups the OrgNodes that fall at one place on the map into a single viewable node tied to a
 * LocationNetwork. Location nodes added through addLocation feed a bounding envelope and running
 * coordinate sums, which give the geometric and weighted centres and, with shape, the matching
 * rule in isSameLocation. Member nodes added through addOrgNode are bucketed by container id and
 * linked to the owning node in a region network; labels, colours, majority type, measures and
 * property aggregates read these buckets. Only getMeasure caches, keyed by measure id and
 * aggregator type.
 */
package edu.cmu.casos.gis.model;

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
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.NewMeasure;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.Property;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.visualizer.Defaults;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

/**
 * A MetaLocation  represents one or more locations.
 */
public class MetaLocation extends SimpleViewableNode {
	private final ArrayList<OrgNode> locations;

	/**
	 * Maps a container id to the nodes from that container, in insertion order; addOrgNode fills
	 * it and contains, getLabel and the aggregates read it.
	 */
	private final HashMap<String, ArrayList<OrgNode>> nodeMap;

	/**
	 * Index 0 holds x and index 1 holds y, summed over the centres of the location envelopes.
	 */
	private final float[] sum, sumSquares;
	private String cachedMeasureId;
	private Aggregator.Type cachedMeasureType;
	private double cachedMeasure;

	private final Envelope env;

	private final boolean customTitleToggle = true;

	/**
	 * Left null by the constructor; isSameLocation matches by geometry only when this is POINT or
	 * POLYGON.
	 */
	public LocationShape shape;

	int numOrgNodes;

	private LocationNetwork locationNetwork;

	public MetaLocation( LocationNetwork locationNetwork, OrgNode orgNode) {
		super(orgNode);
		assert orgNode != null;
		this.locationNetwork = locationNetwork;
		
		shape = null;
		locations = new ArrayList<OrgNode>();
		nodeMap = new HashMap<String, ArrayList<OrgNode>>();

		sum = new float[2];
		sumSquares = new float[2];

		env = new Envelope();

		Arrays.fill(sum, 0.0f);
		Arrays.fill(sumSquares, 0.0f);

		numOrgNodes = 0;
	}

	public void addLocation(OrgNode node) {

		locations.add(node);

		// Update the envelope based on the node.
		Geometry geom = locationNetwork.getOrgNodeLocation(node);
		// The network must have a geometry for the node, otherwise this call throws a
		// NullPointerException.
		Envelope nodeEnv = geom.getEnvelopeInternal();
		env.expandToInclude(nodeEnv);

		// The sums add the centre of the node's own envelope.
		Coordinate nodeCentre = nodeEnv.centre();
		// Example: locations at (0,0), (0,0) and (3,3) give sums (3,3), so getWeightedCenter
		// returns (1,1), while the envelope spans 0 to 3 and getGeometricCenter returns (1.5,1.5).
		sum[0] += nodeCentre.x;
		sum[1] += nodeCentre.y;
		sumSquares[0] += nodeCentre.x * nodeCentre.x;
		sumSquares[1] += nodeCentre.y * nodeCentre.y;
	}

	/**
	 * this will return the total size of all nodes in all nodesets
	 * 
	 * @return the number of nodes
	 */
	public int getSize() {
		int totalSize = 0;
		for (ArrayList<OrgNode> nodeset : nodeMap.values())
			totalSize += nodeset.size();
		return totalSize;
	}

	public void addOrgNode(OrgNode node) {
		// does this nodeset exists?
		String nodeKey = node.getContainer().getId();
		ArrayList<OrgNode> nodeset = nodeMap.get(nodeKey);
		if (nodeset == null) {
			nodeset = new ArrayList();
			nodeMap.put(nodeKey, nodeset);
		}
		// Adding the same node again appends it again and counts it again.
		nodeset.add(node);
		numOrgNodes++;

		// Each added node also gets a weight-1 edge from this location's node in a network named
		// region-- plus the container id, created on first use between the two containers.
		Graph graph = getOrgNode().getMetaMatrix().getOrCreateNetwork("region--" + nodeKey, getOrgNode().getContainer(), node.getContainer());
		graph.addEdge(new Edge(graph, getOrgNode(), node, 1));

	}

	public boolean isSameLocation(OrgNode node) {
		if (contains(node)) {
			return true;
		}
		Geometry nodeGeom = locationNetwork.getOrgNodeLocation(node);

		if (nodeGeom != null) {
			Envelope geomEnv = nodeGeom.getEnvelopeInternal();
			// Membership is checked first; then POINT needs an identical bounding box, POLYGON
			// accepts any box that overlaps this one, and other shapes or a missing geometry give
			// false.
			if (shape == LocationShape.POINT) {
				return env.equals(geomEnv);
			} else if (shape == LocationShape.POLYGON) {
				return (env.contains(geomEnv) || env.intersects(geomEnv));
			}
		}
		return false;

	}

	public boolean contains(OrgNode other) {
		// nodesets are keyed by container id (see addOrgNode)
		String containerKey = other.getContainer().getId();
		ArrayList<OrgNode> nodeset = nodeMap.get(containerKey);
		if (nodeset == null) {
			return false;
		} else {
			return nodeset.contains(other);
		}

	}

	/**
	 * return the convex hull of the locations
	 */
	public Geometry getConvexHull() {
		ArrayList<Coordinate> coords = new ArrayList<Coordinate>();
		for (OrgNode orgnode : locations) {
			Geometry nodeGeom = locationNetwork.getOrgNodeLocation(orgnode);
			// A point contributes its one coordinate and any other geometry all of its vertices,
			// and the hull is taken over that point cloud.
			if (nodeGeom instanceof Point)
				coords.add(((Point) nodeGeom).getCoordinate());
			else
				for (Coordinate coord : nodeGeom.getCoordinates())
					coords.add(coord);
		}
		Coordinate[] empty = {};
		MultiPoint mp = GeometryUtilities.factory.createMultiPoint(coords.toArray(empty));
		return mp.convexHull();
	}

	public Set<String> getNodesetIDs() {
		return nodeMap.keySet();
	}

	/**
	 * @return return a representative center of the MetaLocation
	 */
	public float[] getCenter() {
		return getWeightedCenter();
	}

	/**
	 * @return the geometric center of the multiple locations in the MetaLOcation
	 */
	public float[] getGeometricCenter() {
		return new float[] { (float) env.centre().x, (float) env.centre().y };
	}

	/**
	 * @return the weighted center of the multiple locations in the MetaLOcation
	 */
	public float[] getWeightedCenter() {
		float[] wCenter = new float[sum.length];
		for (int i = 0; i < sum.length; i++) {
			// With no locations this divides zero by zero and the floats become NaN.
			wCenter[i] = sum[i] / locations.size();
		}
		return wCenter;
	}

	public Color getColor() {
		if (getViewableColor() == null) {
			return getDefaultColor();
		}
		return getViewableColor();
	}

	/**
	 * this will return the "default" label for the MetaLocationNode, based on
	 * the OrgNodes present.
	 */
	public String getLabel() {
		String label = "";
		for (String key : nodeMap.keySet()) {
			ArrayList<OrgNode> nodeset = nodeMap.get(key);
			// Each nodeset adds its key's first letter in parentheses, then either its key and
			// count when it holds more than two nodes, or the titles of its one or two nodes; an
			// agent set of three gives " (a) agent (3); ". Order follows HashMap iteration.
			label += " (" + key.charAt(0) + ") ";
			if (nodeset.size() > 2) {
				label += key + " (" + nodeset.size() + "); ";
			} else {
				for (int i = 0; i < nodeset.size(); i++) {
					final OrgNode node = nodeset.get(i);
					label += (node.getTitle());
					label += "; ";
				}
			}
		}
		return label;
	}

	public ArrayList<OrgNode> getAllNodes() {

		ArrayList<OrgNode> list = new ArrayList<OrgNode>();
		for (String key : nodeMap.keySet()) {
			ArrayList<OrgNode> nodeset = nodeMap.get(key);
			list.addAll(nodeset);
		}
		return list;
	}

	/**
	 * @return the number of nodesets inside this MetaLocation
	 */
	public int getNAllNodes() {
		// Counts nodesets, not nodes; getSize gives the node total.
		return nodeMap.size();
	}
	
	public ArrayList<OrgNode> getLocations() {
		return locations;
	}

	public ArrayList<OrgNode> getNodeset(String id) {
		return nodeMap.get(id);
	}

	

	public static void main(String[] args) {
		// Builds an STR tree of four entries with node capacity 4, two carrying null items,
		// queries it with an unbounded envelope printing null! for each null item visited, then
		// prints how the unbounded and unit envelopes relate.
		Envelope env1 = new Envelope(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);

		Envelope env2 = new Envelope(0.0, 1.0, 0.0, 1.0);

		STRtree tree = new STRtree(4);
		tree.insert(env1, null);
		tree.insert(env1, null);
		tree.insert(env2, null);
		tree.insert(env2, new Integer(1));
		tree.build();

		System.out.println(tree.size() + " object in the tree");

		tree.query(env1, new ItemVisitor() {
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
		return env;
	}

	/**
	 * this will return a default color based on the types present.
	 */
	public Color getDefaultColor() {
		return Defaults.getColorForType(getMajorityType());
	}

	/**
	 * this will return the NODESET with the majority of entries inside this MetaLocation
	 */
	public String getMajorityType() {
		String type = null;
		int size = -1;

		HashMap<String, Integer> typeMap = new HashMap();
		for (ArrayList<OrgNode> nodeset : nodeMap.values()) {
			// Each nodeset's size is stored under its container's type, so nodesets sharing a type
			// replace rather than add to each other's count; the largest count wins, ties go to
			// the type iterated first, and with no nodesets the result is null.
			typeMap.put(nodeset.get(0).getContainer().getType(), nodeset.size());
		}

		for (String t : typeMap.keySet()) {
			int numTypes = typeMap.get(t);
			if (numTypes > size) {
				size = numTypes;
				type = t;
			}
		}
		return type;
	}

	/**
	 * this will return the OrgNode this MetaLocation was created for.
	 */
	@Override
	public OrgNode getOrgNode() {
		return orgNode;
	}

	/**
	 * The cached value is reused only for the same measure id and aggregator type.
	 */
	public double getMeasure(String measure, Aggregator.Type type) {

		// The cache holds a single entry, so asking for a different measure or aggregator type
		// recomputes and replaces it.
		if (measure.equals(cachedMeasureId) && type == cachedMeasureType)
			return cachedMeasure;

		Aggregator aggregator = type.newAggregator();
		ArrayList<OrgNode> orgnodes = getAllNodes();
		for (OrgNode locNode : orgnodes) {
			NewMeasure measureObj = locNode.getNewMeasure(measure);
			// Nodes lacking the measure are skipped rather than counted as zero.
			if (measureObj == null)
				continue;
			double val = measureObj.getValue();
			aggregator.appendValue(val);
		}
		cachedMeasureId = measure;
		cachedMeasureType = type;
		cachedMeasure = ((Number) aggregator.computeAggregateValue()).doubleValue();
		return cachedMeasure;
	}

	public Color getNodeColor(IViewModel viewmodel) {
		if (viewmodel == null)
			return null;
		// Each member node's colour comes from the view model and the colour with the most votes
		// among them is returned; a null view model gives null.
		ArrayList<OrgNode> nodes = getAllNodes();
		Color[] colors = new Color[nodes.size()];

		// let's get em
		for (int i = 0; i < nodes.size(); i++) {
			colors[i] = viewmodel.getValue(ViewProperty.NODE_COLOR, nodes.get(i));
		}

		// select the majority color
		return ColorAggregator.MOST_VOTES.computeAggregateValue(colors);
	}

	public Color updateNodeColor(IViewModel viewmodel) {
		Color clr = getNodeColor(viewmodel);
		// Stores the voted colour as the viewable colour, which getColor prefers over the
		// type-based default.
		setViewableColor(clr);
		return clr;
	}

	public double getProperty(String propName, Aggregator.Type type) {
		Aggregator aggregator = type.newAggregator();
		ArrayList<OrgNode> orgnodes = getAllNodes();
		for (OrgNode locNode : orgnodes) {
			Property prop = locNode.getProperty(propName);
			// Only NUMBER-typed properties are fed to the aggregator; others are skipped.
			if (prop.getIdentity().getType() == IPropertyIdentity.Type.NUMBER) {
				aggregator.appendValue(new Double(prop.getValue()));
			}
		}
		return ((Number) aggregator.computeAggregateValue()).doubleValue();
	}

	public enum LocationShape {
		POINT, CIRCLE, POLYGON, RECTANGLE
	}
}
