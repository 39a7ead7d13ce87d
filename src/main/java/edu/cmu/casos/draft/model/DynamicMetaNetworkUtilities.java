/*
 * Builds lists of the graphs, the node sets, or the attributes of one node set in a dynamic
 * meta-network, each paired with the dates on which it is valid. The ranged entry points walk the
 * network's date list in order up to an end date. For each date, a dispatcher sends either that
 * date's delta or its keyframe matrix to a handler that updates one shared result list. Keyframe
 * handlers add or extend the items in the full matrix; delta handlers add or extend the items the
 * delta names, and carry forward unmentioned items that were valid at the previous date. The
 * isUpdated flag marks what the current date touched and is cleared between dates, and most date
 * checks use reference equality against the list's own Date instances.
 */
package edu.cmu.casos.draft.model;

import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DeltaNode;
import edu.cmu.casos.metamatrix.DeltaProperty;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IDeltaLink;
import edu.cmu.casos.metamatrix.interfaces.IDeltaMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IDeltaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IDeltaNode;
import edu.cmu.casos.metamatrix.interfaces.IDeltaNodeset;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.INetwork;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DynamicMetaNetworkUtilities {
	/**
	 * Result record for one node set: its id and type are set once, from the delta or keyframe
	 * node set that first introduces it, and the inherited date list grows while it stays valid.
	 */
	public static class DynamicNetworkNodeSet extends DynamicNetworkStat {
		private String nodeSetID;
		private String type;

		public String getNodeSetID() {
			return nodeSetID;
		}

		public String getType() {
			return type;
		}
	}

	/**
	 * Result record for one attribute id of a node set. Besides the dates, it keeps a use count:
	 * adds raise it, delta removals lower it, and a keyframe that leaves the attribute untouched
	 * resets it to zero; a delta lacking the node set only carries forward attributes whose count
	 * is positive.
	 */
	public static class DynamicNetworkAttribute extends DynamicNetworkStat {
		private String attribute;

		public String getAttribute()
		{
			return attribute;
		}


		private int useCount;

		public DynamicNetworkAttribute() {
			resetUseCount();
		}

		public int getUseCount()
		{
			return useCount;
		}

		/**
		 * Raises the count on every call, even when the superclass skips a date that is already
		 * last. So one property on three nodes of a keyframe gives one date and a count of 3. A
		 * negative count jumps straight to 1.
		 */
		@Override
		public void addValidDate(Date d)
		{
			super.addValidDate(d);
			if (useCount < 0)
				useCount = 1;
			else
				useCount++;
		}

		/**
		 * Extends the dates for a keep-alive without counting a new use; it still marks the record
		 * updated when the date is added.
		 */
		public void addValidDateNoUseIncrement(Date d)
		{
			super.addValidDate(d);
		}

		/**
		 * Marks the record updated although no date is added, so the keep-alive pass after the
		 * current node skips it at this date.
		 */
		public void decrementUseCount()
		{
			useCount--;
			setIsUpdated(true);
		}

		public void resetUseCount()
		{
			useCount = 0;
		}

	}

	public static class DynamicNetworkGraph extends DynamicNetworkStat {
		private INetwork graph;

		public INetwork getGraph()
		{
			return graph;
		}
	}

	/**
	 * Shared base for the result records: an ordered date list, plus a flag that is set when a
	 * date is added and cleared by the range walkers between dates. It is private, but its public
	 * methods are reachable through the public subclasses.
	 */
	private static class DynamicNetworkStat {
		private boolean isUpdated = false;

		/**
		 * getValidDates returns this list itself, not a copy.
		 */
		protected List<Date> dates = new ArrayList<Date>();

		public DynamicNetworkStat()
		{
			reset();
		}

		public boolean isUpdated() {
			return isUpdated;
		}

		public void setIsUpdated(boolean isUpdated) {
			this.isUpdated = isUpdated;
		}

		public void reset() {
			isUpdated = false;
		}

		public List<Date> getValidDates()
		{
			return dates;
		}

		/**
		 * Appends d unless it is the same instance as the last stored date, so a repeated call for
		 * one date adds nothing and leaves the flag alone; an equal but distinct Date is still
		 * appended. The handlers give each record its first date when they create it, so the list
		 * is not empty afterwards.
		 */
		public void addValidDate(Date d)
		{
			if (getValidDates().size() < 1 || getValidDates().get(getValidDates().size()-1) != d)
			{
				dates.add(d);
				setIsUpdated(true);
			}
		}
	}

	/**
	 * Covers the whole timeline, using the last entry of the date list as the inclusive end; the
	 * list must hold at least one date, since index size - 1 is read.
	 */
	public static List<DynamicNetworkGraph> getAllGraphs(DynamicMetaNetwork dmn)
	{
		if (dmn == null)
			return null;

		List<Date> dates = dmn.getAllDatesList();
		return getAllGraphs(dmn, dates.get(dates.size() - 1), true);
	}

	/**
	 * Feeds each date in list order into one shared list, clearing flags after every date before
	 * the end so the next delta can tell which records it touched; the end date's flags stay set
	 * for the caller. The end is matched by reference: if no entry is that instance, every date is
	 * processed and all flags end cleared.
	 */
	public static List<DynamicNetworkGraph> getAllGraphs(DynamicMetaNetwork dmn, Date end, boolean inclusive)
	{
		if (dmn == null)
			return null;

		List<DynamicNetworkGraph> graphs = new ArrayList<DynamicNetworkGraph>();
		List<Date> dates = dmn.getAllDatesList();
		for (int i = 0; i < dates.size(); i++)
		{
			Date d = dates.get(i);
			if (d == end && !inclusive)
				break;
			else if (d == end && inclusive)
			{
				DynamicMetaNetworkUtilities.getAllGraphs(dmn, d, graphs);
				break;
			}
			else
			{
				DynamicMetaNetworkUtilities.getAllGraphs(dmn, d, graphs);
				for (DynamicNetworkGraph g : graphs)
					g.reset();
			}
		}
		return graphs;
	}

	/**
	 * Processes only date d into a fresh list, so a delta here finds nothing tracked and carries
	 * nothing forward.
	 */
	public static List<DynamicNetworkGraph> getAllGraphs(DynamicMetaNetwork dmn, Date d)
	{
		if (dmn == null)
			return null;

		List<DynamicNetworkGraph> graphs = new ArrayList<DynamicNetworkGraph>();
		DynamicMetaNetworkUtilities.getAllGraphs(dmn, d, graphs);
		return graphs;
	}

	/**
	 * Chooses the delta handler or the keyframe handler for d; a date that is neither adds
	 * nothing.
	 */
	private static void getAllGraphs(DynamicMetaNetwork dmn, Date d, List<DynamicNetworkGraph> graphs) {
		if (dmn == null)
			return;

		if (dmn.isDeltaDate(d))
		{
			DeltaMetaNetwork deltaMN = (DeltaMetaNetwork) dmn.getDeltaMetaNetwork(d);
			getAllGraphs(deltaMN, dmn, graphs);
		}
		else if (dmn.isKeyframeDate(d))
		{
			MetaMatrix m = dmn.getKeyframeMetaNetwork(d);
			getAllGraphs(m, dmn, d, graphs);
		}
	}


	/**
	 * Returns the graphs named by this one delta, each dated with the delta's date.
	 */
	public static List<DynamicNetworkGraph> getAllGraphs(
			IDeltaMetaNetwork deltaMN, DynamicMetaNetwork dmn)
	{
		if ((deltaMN == null) || (dmn == null))
		{
			return null;
		}

		List<DynamicNetworkGraph> graphs = new ArrayList<DynamicNetworkGraph>();
		getAllGraphs(deltaMN, dmn, graphs);
		return graphs;
	}

	private static void getAllGraphs(
			IDeltaMetaNetwork deltaMN, DynamicMetaNetwork dmn, List<DynamicNetworkGraph> graphs)
	{
		if ((deltaMN == null) || (graphs == null))
		{
			return;
		}

		List<? extends INetwork> deltaGraphs = deltaMN.getNetworks();
		for (INetwork deltaG : deltaGraphs)
		{
			if (deltaG == null)
				continue;

			boolean match = false;

			// Ids match case-insensitively: a tracked graph gains the delta's date, and an
			// unmatched one becomes a new record starting at that date.
			for (DynamicNetworkGraph dng : graphs)
			{
				if (dng.graph.getId().equalsIgnoreCase(deltaG.getId()))
				{
					dng.addValidDate(deltaMN.getDate());
					match = true;
					break;
				}
			}

			if (!match)
			{
				DynamicNetworkGraph graph = new DynamicNetworkGraph();
				graph.graph = deltaG;
				graph.addValidDate(deltaMN.getDate());
				graphs.add(graph);
			}
		}

		List<Date> dmnDates = dmn.getAllDatesList();

		// Second pass, over records this delta left untouched. Example: with dates [k0, d1] and a
		// graph whose dates are [k0], the graph is absent from d1, d1 sits at index 1, and k0 is
		// the entry at index 0, so the dates become [k0, d1].
		for (DynamicNetworkGraph dng : graphs)
		{
			if (dng.isUpdated())
				continue;

			boolean match = false;

			for (INetwork deltaG : deltaGraphs)
			{
				// Ids here are compared with ==, not with the case-insensitive match of the first
				// pass.
				if (dng.graph.getId() == deltaG.getId())
				{
					match = true;
					break;
				}
			}

			if (!match)
			{
				int dateIdx = dmnDates.indexOf(deltaMN.getDate());
				// Carry the graph forward only when its last valid date is the date just before
				// this delta's position in the dynamic network's date list; comparison is by
				// reference, so that date must be the same instance stored in that list.
				if (dateIdx > 0 && dng.getValidDates().get(dng.getValidDates().size() - 1) == dmnDates.get(dateIdx - 1))
					dng.addValidDate(deltaMN.getDate());
			}
		}
	}

	/**
	 * Keyframe handler: a tracked graph missing from this keyframe gets no date for d, so its date
	 * list stops growing.
	 */
	private static void getAllGraphs(MetaMatrix m, DynamicMetaNetwork dmn,
			Date d, List<DynamicNetworkGraph> graphs) {
		if ((m == null) || (dmn == null))
			return;

		List<Graph> mGraphs = m.getGraphList();

		// First extend graphs already tracked that appear in this keyframe, then add the keyframe
		// graphs not yet tracked; both matches compare ids case-insensitively.
		for (DynamicNetworkGraph dg : graphs)
		{
			for (Graph g : mGraphs)
			{
				if (g.getId().equalsIgnoreCase(dg.graph.getId()))
				{
					dg.addValidDate(d);
					break;
				}
			}
		}

		for (Graph g : mGraphs)
		{
			boolean match = false;
			for (DynamicNetworkGraph dg : graphs)
			{
				if (g.getId().equalsIgnoreCase(dg.graph.getId()))
				{
					match = true;
					break;
				}
			}

			if (!match)
			{
				DynamicNetworkGraph dg = new DynamicNetworkGraph();
				dg.graph = g;
				dg.addValidDate(d);
				graphs.add(dg);
			}
		}
	}

	/**
	 * Same whole-timeline walk as the graph version, over node sets; it needs a non-empty date
	 * list.
	 */
	public static List<DynamicNetworkNodeSet> getAllNodeSets(DynamicMetaNetwork dmn) {
		if (dmn == null)
			return null;

		List<Date> dates = dmn.getAllDatesList();
		return getAllNodeSets(dmn, dates.get(dates.size() - 1), true);
	}

	public static List<DynamicNetworkNodeSet> getAllNodeSets(DynamicMetaNetwork dmn, Date end, boolean inclusive)
	{
		if (dmn == null)
			return null;

		List<DynamicNetworkNodeSet> nodeSets = new ArrayList<DynamicNetworkNodeSet>();
		List<Date> dates = dmn.getAllDatesList();
		for (int i = 0; i < dates.size(); i++)
		{
			Date d = dates.get(i);
			if (d == end && !inclusive)
				break;
			else if (d == end && inclusive)
			{
				DynamicMetaNetworkUtilities.getAllNodeSets(dmn, d, nodeSets);
				break;
			}
			else
			{
				DynamicMetaNetworkUtilities.getAllNodeSets(dmn, d, nodeSets);
				for (DynamicNetworkNodeSet nodeset : nodeSets)
					nodeset.reset();
			}
		}
		return nodeSets;
	}

	public static List<DynamicNetworkNodeSet> getAllNodeSets(DynamicMetaNetwork dmn, Date d)
	{
		if (dmn == null)
			return null;

		List<DynamicNetworkNodeSet> nodesets = new ArrayList<DynamicNetworkNodeSet>();
		DynamicMetaNetworkUtilities.getAllNodeSets(dmn, d, nodesets);
		return nodesets;
	}

	private static void getAllNodeSets(DynamicMetaNetwork dmn, Date d, List<DynamicNetworkNodeSet> nodesets) {
		if (dmn == null)
			return;

		if (dmn.isDeltaDate(d))
		{
			DeltaMetaNetwork deltaMN = (DeltaMetaNetwork) dmn.getDeltaMetaNetwork(d);
			getAllNodeSets(deltaMN, dmn, nodesets);
		}
		else if (dmn.isKeyframeDate(d))
		{
			MetaMatrix m = dmn.getKeyframeMetaNetwork(d);
			getAllNodeSets(m, dmn, d, nodesets);
		}
	}

	public static List<DynamicNetworkNodeSet> getAllNodeSets(
			IDeltaMetaNetwork deltaMN, DynamicMetaNetwork dmn)
	{
		if ((deltaMN == null) || (dmn == null))
		{
			return null;
		}

		List<DynamicNetworkNodeSet> nodesets = new ArrayList<DynamicNetworkNodeSet>();
		getAllNodeSets(deltaMN, dmn, nodesets);
		return nodesets;
	}

	private static void getAllNodeSets(
			IDeltaMetaNetwork deltaMN, DynamicMetaNetwork dmn, List<DynamicNetworkNodeSet> nodesets)
	{
		if ((deltaMN == null) || (nodesets == null))
		{
			return;
		}

		List<? extends IDeltaNodeset> deltaNodeSets = deltaMN.getNodesets();
		for (IDeltaNodeset deltaNC : deltaNodeSets)
		{
			if (deltaNC == null)
				continue;

			boolean match = false;

			// A tracked node set whose delta entry is a REMOVE gets no date, yet counts as
			// matched. The carry-forward pass below then skips it too, so its dates end at the
			// previous date. An unmatched entry is added as new, whatever its operation.
			for (DynamicNetworkNodeSet dns : nodesets)
			{
				if (deltaNC.getId().equalsIgnoreCase(dns.nodeSetID))
				{
					if (deltaNC.getOperation() != DynamicOperation.REMOVE)
						dns.addValidDate(deltaMN.getDate());
					match = true;
					break;
				}
			}

			if (!match)
			{
				DynamicNetworkNodeSet ns = new DynamicNetworkNodeSet();
				ns.nodeSetID = deltaNC.getId();
				ns.type = deltaNC.getType();
				ns.addValidDate(deltaMN.getDate());
				nodesets.add(ns);
			}
		}

		List<Date> dmnDates = dmn.getAllDatesList();

		// This pass checks every record, touched or not, matching ids case-insensitively against
		// the delta's node sets.
		for (DynamicNetworkNodeSet dns : nodesets)
		{
			boolean match = false;

			for (IDeltaNodeset deltaNC : deltaNodeSets)
			{
				if (deltaNC.getId().equalsIgnoreCase(dns.nodeSetID))
				{
					match = true;
					break;
				}
			}

			if (!match)
			{
				int dateIdx = dmnDates.indexOf(deltaMN.getDate());
				// Node sets missing from this delta are carried forward only if their last valid
				// date is the date just before this delta's date in the dynamic network's list.
				if (dateIdx > 0 && dns.getValidDates().get(dns.getValidDates().size() - 1) == dmnDates.get(dateIdx - 1))
					dns.addValidDate(deltaMN.getDate());
			}
		}
	}

	/**
	 * Keyframe handler for node sets: id and type come from the matrix node set when it is first
	 * seen; tracked node sets absent here get no date.
	 */
	private static void getAllNodeSets(MetaMatrix m, DynamicMetaNetwork dmn,
			Date d, List<DynamicNetworkNodeSet> nodesets) {
		if ((m == null) || (dmn == null))
			return;

		List<Nodeset> nodesetList = m.getNodesets();

		for (DynamicNetworkNodeSet dnsTemp : nodesets)
		{
			for (Nodeset nsTemp : nodesetList)
			{
				if (nsTemp.getId().equalsIgnoreCase(dnsTemp.nodeSetID))
				{
					dnsTemp.addValidDate(d);
					break;
				}
			}
		}

		for (Nodeset nsTemp : nodesetList)
		{
			boolean match = false;
			for (DynamicNetworkNodeSet dnsTemp : nodesets)
			{
				if (nsTemp.getId().equalsIgnoreCase(dnsTemp.nodeSetID))
				{
					match = true;
					break;
				}
			}

			if (!match)
			{
				DynamicNetworkNodeSet newNs = new DynamicNetworkNodeSet();
				newNs.nodeSetID = nsTemp.getId();
				newNs.type = nsTemp.getType();
				newNs.addValidDate(d);
				nodesets.add(newNs);
			}
		}
	}


	/**
	 * Rejects a null or empty id before reading the last date; the ranged overloads pass the id
	 * through, and the handlers ignore a null or empty one.
	 */
	public static List<DynamicNetworkAttribute> getAllNodeSetAttributes(
			DynamicMetaNetwork dmn, String nodeSetID) {
		if ((dmn == null) || (nodeSetID == null) || (nodeSetID.isEmpty()))
			return null;

		List<Date> dates = dmn.getAllDatesList();
		return getAllNodeSetAttributes(dmn, nodeSetID, dates.get(dates.size() - 1), true);
	}

	public static List<DynamicNetworkAttribute> getAllNodeSetAttributes(
			DynamicMetaNetwork dmn, String nodeSetID, Date end, boolean inclusive)
	{
		if (dmn == null)
			return null;

		List<DynamicNetworkAttribute> attributes = new ArrayList<DynamicNetworkAttribute>();
		List<Date> dates = dmn.getAllDatesList();
		for (int i = 0; i < dates.size(); i++)
		{
			Date d = dates.get(i);
			if (d == end && !inclusive)
				break;
			else if (d == end && inclusive)
			{
				DynamicMetaNetworkUtilities.getAllNodeSetAttributes(dmn, nodeSetID, d, attributes);
				break;
			}
			else
			{
				DynamicMetaNetworkUtilities.getAllNodeSetAttributes(dmn, nodeSetID, d, attributes);
				for (DynamicNetworkAttribute attr : attributes)
					attr.reset();
			}
		}
		return attributes;
	}

	public static List<DynamicNetworkAttribute> getAllNodeSetAttributes(
			DynamicMetaNetwork dmn, String nodeSetID, Date d)
	{
		if (dmn == null)
			return null;

		List<DynamicNetworkAttribute> attributes = new ArrayList<DynamicNetworkAttribute>();
		DynamicMetaNetworkUtilities.getAllNodeSetAttributes(dmn, nodeSetID, d, attributes);
		return attributes;
	}

	/**
	 * Chooses the delta or keyframe attribute handler for d; a date that is neither adds nothing.
	 */
	private static void getAllNodeSetAttributes(
			DynamicMetaNetwork dmn, String nodeSetID, Date d, List<DynamicNetworkAttribute> attributes) {
		if (dmn == null)
			return;

		if (dmn.isDeltaDate(d))
		{
			DeltaMetaNetwork deltaMN = (DeltaMetaNetwork) dmn.getDeltaMetaNetwork(d);
			getAllNodeSetAttributes(deltaMN, dmn, nodeSetID, attributes);
		}
		else if (dmn.isKeyframeDate(d))
		{
			MetaMatrix m = dmn.getKeyframeMetaNetwork(d);
			getAllNodeSetAttributes(m, dmn, nodeSetID, d, attributes);
		}
	}

	/**
	 * Handles one delta into a fresh list, so only the properties on that delta's nodes of the
	 * named node set appear, each from this date.
	 */
	public static List<DynamicNetworkAttribute> getAllNodeSetAttributes(
			IDeltaMetaNetwork deltaMN,
			DynamicMetaNetwork dmn, String nodeSetToSearch)
	{
		if ((deltaMN == null) || (dmn == null))
		{
			return null;
		}

		List<DynamicNetworkAttribute> returnAttrs = new ArrayList<DynamicNetworkAttribute>();
		getAllNodeSetAttributes(deltaMN, dmn, nodeSetToSearch, returnAttrs);
		return returnAttrs;
	}

	private static void getAllNodeSetAttributes(
			IDeltaMetaNetwork deltaMN,
			DynamicMetaNetwork dmn, String nodeSetToSearch, List<DynamicNetworkAttribute> returnAttrs)
	{
		if ((deltaMN == null) || (returnAttrs == null) || (nodeSetToSearch == null) || (nodeSetToSearch.isEmpty()))
		{
			return;
		}

		// Finds the delta node set by case-insensitive id, skipping null entries; it stays null if
		// none matches.
		IDeltaNodeset deltaNS = null;
		List<? extends IDeltaNodeset> deltaNodeSetList = deltaMN.getNodesets();

		for (IDeltaNodeset temp : deltaNodeSetList)
		{
			if ((temp != null) && (temp.getId().equalsIgnoreCase(nodeSetToSearch)))
			{
				deltaNS = temp;
				break;
			}
		}

		List<Date> dmnDates = dmn.getAllDatesList();
		// indexOf matches the delta's date with Date.equals, so matrixDate is the list's own
		// instance at that position. prevDate, the entry before it, is what the reference checks
		// below compare against; for the first date it is null. A date that is not in the list
		// gives index -1, and get throws.
		Date matrixDate = dmnDates.get(dmnDates.indexOf(deltaMN.getDate()));
		int matrixDateIdx = dmnDates.indexOf(matrixDate);
		Date prevDate = (matrixDateIdx > 0) ? dmnDates.get(matrixDateIdx - 1) : null;

		// Example of the absent case: an attribute with dates [k0] and count 3, where k0 is
		// prevDate, becomes [k0, d1] with count 4, because addValidDate also raises the count.
		// Attributes that a keyframe reset to zero stop here.
		if (deltaNS == null)
		{
			System.out.println("Node set " + nodeSetToSearch + " not found in this delta");
			// keep the attributes alive
			for (DynamicNetworkAttribute dna : returnAttrs)
			{
				// When the node set is absent from the delta, only attributes whose last date is
				// the previous date and that still have a positive use count are extended to this
				// date.
				if ((dna.getValidDates().get(dna.getValidDates().size()-1) == prevDate))
					if (dna.getUseCount() > 0)
						dna.addValidDate(deltaMN.getDate());
			}
			return;
		}

		for (Object node : deltaNS.getNodes())
		{
			// Assumes every node in the delta node class is a DeltaNode;
			// any other type fails the cast.
			for (IProperty iProperty : ((DeltaNode) node).getProperties())
			{
				DeltaProperty property = (DeltaProperty) iProperty;
				// The DeltaProperty overload of findAttribute is chosen, as it matches the
				// argument's declared type exactly.
				DynamicNetworkAttribute stat = findAttribute(property, returnAttrs);
				// A new attribute starts with this date and a use count of 1, whatever the
				// property's operation.
				if (stat == null)
				{
					// not found, brand new so add it
					stat = new DynamicNetworkAttribute();
					stat.attribute = property.getIdentity().getId();
					stat.addValidDate(deltaMN.getDate());
					returnAttrs.add(stat);
				}
				else
				{
					// ADD raises the count and, once per date, adds the date; REMOVE lowers the
					// count and marks the record updated without a date.
					if (property.getOperation() == DynamicOperation.ADD)
					{
						stat.addValidDate(deltaMN.getDate());
					}
					else if (property.getOperation() == DynamicOperation.REMOVE)
					{
						stat.decrementUseCount();
					}
				}
			}
			// if the operation wasn't add/remove we don't care
			for (DynamicNetworkAttribute dna : returnAttrs)
			{
				// This pass sits inside the node loop, so it runs after each node. An attribute
				// that the first node leaves untouched, and that was last valid at prevDate, is
				// extended here; that marks it updated and keeps later passes off it. If the delta
				// node set has no nodes, nothing is carried forward.
				if ((dna.isUpdated()) || (dna.getValidDates().get(dna.getValidDates().size()-1) != prevDate))
					continue;
				// keep the attribute alive
				dna.addValidDateNoUseIncrement(deltaMN.getDate());
			}
		}

	}

	/**
	 * Keyframe handler for attributes: each occurrence of a property on a node of the named node
	 * set raises that attribute's count, while the date is stored once per attribute. If the node
	 * set is missing, the list is left unchanged.
	 */
	private static void getAllNodeSetAttributes(MetaMatrix m, DynamicMetaNetwork dmn, String nodeSetToSearch, Date d, List<DynamicNetworkAttribute> returnAttrs) {
		if ((m == null) || (dmn == null) || (nodeSetToSearch == null) || (nodeSetToSearch.isEmpty()))
			return;

		List<Nodeset> nodesetList = m.getNodesets();

		Nodeset matrixNS = null;

		for (Nodeset nodesetTemp : nodesetList)
		{
			if (nodesetTemp.getId().equalsIgnoreCase(nodeSetToSearch))
			{
				matrixNS = nodesetTemp;
				break;
			}
		}

		if (matrixNS == null)
			return;

		List<OrgNode> nodes = matrixNS.getNodeList();

		for (OrgNode node : nodes)
		{
			for (IProperty property : node.getProperties())
			{
				String propName = property.getIdentity().getId();
				System.out.println("Searching matrix for prop " + propName);
				boolean found = false;
				for (DynamicNetworkAttribute dna : returnAttrs)
				{
					if (propName.equalsIgnoreCase(dna.attribute))
					{
						found = true;
						dna.addValidDate(d);
						break;
					}
				}

				if (!found)
				{
					DynamicNetworkAttribute dna = new DynamicNetworkAttribute();
					dna.attribute = propName;
					dna.addValidDate(d);
					returnAttrs.add(dna);
				}
			}
		}

		// Attributes this keyframe did not touch get a count of zero, so a later delta lacking the
		// node set will not carry them forward.
		for (DynamicNetworkAttribute existingAtt : returnAttrs)
		{
			if (!existingAtt.isUpdated())
			{
				// resets the use count
				existingAtt.resetUseCount();
			}
		}
	}

	/**
	 * Returns the first record whose attribute equals the identity's id, ignoring case; null for
	 * null inputs or no match.
	 */
	private static DynamicNetworkAttribute findAttribute(IPropertyIdentity ident, List<DynamicNetworkAttribute> returnAttrs)
	{
		if ((ident == null) || (returnAttrs == null))
			return null;

		for (DynamicNetworkAttribute temp : returnAttrs)
			if (ident.getId().equalsIgnoreCase(temp.attribute))
				return temp;

		return null;
	}

	/**
	 * Same lookup, keyed by the property's identity id; this is the overload the delta handler
	 * calls.
	 */
	private static DynamicNetworkAttribute findAttribute(DeltaProperty propIdent, List<DynamicNetworkAttribute> returnAttrs)
	{
		if ((propIdent == null) || (returnAttrs == null))
			return null;

		for (DynamicNetworkAttribute temp : returnAttrs)
			if (propIdent.getIdentity().getId().equalsIgnoreCase(temp.attribute))
				return temp;

		return null;
	}

}
