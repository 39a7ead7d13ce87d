/*
 * Imports vessel data from delimited text files into trail and meta-matrix models. importMovements
 * turns each movement row into a Segment between two port nodes and adds it to the vessel's Trail.
 * importCV and importLRF turn registry rows into vessel nodes of a MetaMatrix, linked to ports,
 * organizations, accounts or capabilities. All three name vessels as "name (call sign)", so a
 * vessel created by one import is found again by the others, and the onlyIfVesselExistsInMatrix
 * flag relies on this. attachOpportunisticProperties copies chosen columns onto nodes, using
 * tables that map column headers to Property entries.
 */
package edu.cmu.casos.loom;

import edu.cmu.casos.loom.model.Segment;
import edu.cmu.casos.loom.model.Trail;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.util.WorkQueue;
import edu.cmu.casos.util.trace;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class SingaporeCSVImport
{
	

	/**
	 * Reads only the first twelve characters, as year, month, day, hour and minute, and ignores
	 * anything after them.
	 */
	public static Date importDate(String readLineString)
	{
		// A null result makes importMovements skip the row, but a null argument fails here with
		// NullPointerException.
		if (readLineString.length() < 12)
			return null;

		// expected form starts with YYYYMMDDHHmm

		Calendar cal = new GregorianCalendar();

		// A non-digit in these positions throws NumberFormatException, which importMovements does
		// not catch, so one such value ends the whole import.
		int year = Integer.parseInt(readLineString.substring(0, 4));
		int month = Integer.parseInt(readLineString.substring(4, 6));
		int day = Integer.parseInt(readLineString.substring(6, 8));
		int hour = Integer.parseInt(readLineString.substring(8, 10));
		int min = Integer.parseInt(readLineString.substring(10, 12));

		// Calendar months count from zero, so characters 4-5 holding 07 become month 6. Seconds
		// and milliseconds are never set, so they keep the values of the current time at the call.
		cal.set(year, month - 1, day, hour, min);

		return cal.getTime();
	}

	/**
	 * Builds a fresh TrailSet over the given nodesets, or over new Vessel and Port nodesets when
	 * they are null. startDate and endDate, when not null, keep only segments that lie wholly
	 * inside that window.
	 */
	public static TrailSet importMovements(String mmTailoredValueMovements,
			char delim, Nodeset vessels, Nodeset ports,
			Date startDate, Date endDate, WorkQueue wQueue)
	throws FileNotFoundException, IOException
	{
		// Each map goes from a CSV column header to the property name and type written on the
		// vessel node.
		HashMap<String, Property> movementProperties = new HashMap<String, Property>();
		HashMap<String, Property> vesselProperties = new HashMap<String, Property>();

		vesselProperties.put("vslRecID_n", new Property("record_id","string", ""));
		vesselProperties.put("vslTy_c", new Property("type","string", ""));
		vesselProperties.put("vslGT_q", new Property("gross tonnage","double", ""));
		vesselProperties.put("vslLen_q", new Property("LOA","double", ""));
		vesselProperties.put("vslFlag_c", new Property("flag","string", ""));

		movementProperties.put("mvTy_c", new Property("type","string", ""));
		movementProperties.put("mvDft_q", new Property("draft","double", ""));

		if (vessels == null)
			vessels = new Nodeset("Vessel", NodesetType.Resource);
		if (ports == null)
			ports = new Nodeset("Port", NodesetType.Location);

		TrailSet trailSet = new TrailSet("Movements", vessels, ports);

		CSVMapReader reader = new CSVMapReader(new FileReader(
				mmTailoredValueMovements), delim, true);
		// Incremented before each row is used, so the first row reports "2 Segments".
		int i = 1;

		java.util.Map<String, String> rec;

		while ((rec = reader.readMap()) != null)
		{
			i++;
			String vesselName = rec.get("vsl_m");
			String callSign = rec.get("vslCallSign_n");
			// If a column is missing from the record, string concatenation writes the text null
			// into the node name.
			OrgNode vessel = vessels.getOrCreateNode(vesselName + " (" + callSign + ")");
			// Runs before the date checks, so rows later dropped by the filters still set vessel
			// properties.
			attachOpportunisticProperties(vessel, rec, vesselProperties);

			String locAttrFrom = "locnFr_c";
			String locAttrTo = "locnTo_c";

			OrgNode fromPort = ports.getOrCreateNode(rec.get(locAttrFrom));
			OrgNode toPort = ports.getOrCreateNode(rec.get(locAttrTo));

			String startDateAttr = "mvStm_dt";
			String endDateAttr = "mvEtm_dt";

			Date segStart = importDate(rec.get(startDateAttr));
			Date segEnd = importDate(rec.get(endDateAttr));

			// Example: a segment running from hour 10 to hour 12 is dropped if startDate is hour
			// 11, because its start comes before the window.
			if (segStart == null || segEnd == null)
				continue;
			if (segStart.compareTo(segEnd) > 0)
				continue;
			if (startDate != null && segStart.compareTo(startDate) < 0)
				continue;
			if (endDate != null && segEnd.compareTo(endDate) > 0)
				continue;
			// Any exception from building or adding the segment drops only that row.
			try
			{
				Segment segment = new Segment(vessel, fromPort, segStart, toPort, segEnd);
				if (wQueue != null)
					wQueue.setProgress("" + i + " Segments");
				// vessels are resources, but their movements are stored
				// as trails in the movements trailset
				Trail path = trailSet.getOrCreateTrail(vessel);
				// Type and draft are set on the vessel node, not on the segment, so each later row
				// for the vessel sets them again.
				attachOpportunisticProperties(vessel, rec, movementProperties);
				path.addSegment(segment);
			} catch (Exception e)
			{
				// records that cannot form a segment are skipped
			}

		}

		// remove trails that have no points
		for (Trail t : trailSet.getTrails())
		{
			// A trail with no points would otherwise still be listed for a vessel whose rows were
			// all dropped.
			if (t.getPointMap().size() == 0)
				trailSet.remove(t);
		}

		return trailSet;
	}

	/**
	 * Copies each listed column that is present and non-empty onto the node, naming and typing the
	 * property from its Property entry.
	 */
	private static <eType extends IPropertyContainer> void attachOpportunisticProperties(
			eType ev, java.util.Map<String, String> rec,
			HashMap<String, Property> propList)
	{
		String currField;
		for (String csvField : propList.keySet())
		{
			currField = rec.get(csvField);
			// A missing column ends the whole call. HashMap iteration order is unspecified, so
			// which other columns were already copied is not fixed.
			if (currField == null)
			{
				trace.out("Field not found: " + csvField);
				return;
			}
			// Empty values are skipped, so they leave any value set by an earlier row in place.
			if (currField.length() > 0)
			{
				//throw in an attribute with this. 
				Property p = propList.get(csvField);
				// The type strings must match a constant name of IPropertyIdentity.Type, because
				// valueOf throws IllegalArgumentException otherwise.
				ev.getOrCreateProperty(p.getName(),
						IPropertyIdentity.Type.valueOf(p.getType()), true)
						.setValue(currField);
			}
		}
	}

	/**
	 * Adds one vessel per row to mm, or to a new MetaMatrix when mm is null. Non-empty owner,
	 * registration port, agent, license owner and account columns each become an edge from the
	 * vessel to a node of the matching nodeset.
	 */
	public static MetaMatrix importCV(String BT_CV_FileName,
			char delim, MetaMatrix mm, boolean onlyIfVesselExistsInMatrix, WorkQueue wQueue) throws IOException
	{
		HashMap<String, Property> vesselProperties = new HashMap<String, Property>();

		vesselProperties.put("B-VSL-ID", new Property("record_id","string", ""));
		vesselProperties.put("B-TYPE", new Property("type","string", ""));
		vesselProperties.put("B-GROSS-TONNAGE", new Property("gross tonnage","double", ""));
		vesselProperties.put("B-LOA", new Property("LOS","double", ""));
		vesselProperties.put("B-FLAG", new Property("flag","string", ""));
		vesselProperties.put("B-PHY-STATUS", new Property("phy status","string", ""));
		vesselProperties.put("B-LICENCE-NO", new Property("license","string", ""));
		vesselProperties.put("B-CRAFT-TYPE", new Property("craft type","string", ""));
		vesselProperties.put("B-DT-DELICENCED", new Property("delicensed date","string", ""));
		vesselProperties.put("B-LICENCE-VALID-TILL", new Property("license expiration","string", ""));
		vesselProperties.put("B-NRT", new Property("NRT","string", ""));
		vesselProperties.put("B-DWT", new Property("DWT","string", ""));
		vesselProperties.put("B-BEAM", new Property("beam width","string", ""));
		vesselProperties.put("B-CHARTERER", new Property("charterer","string", ""));

		//linked attrs
		String ownerAttrName = "B-DECLARED-OWNER";
		String accountAttrName = "B-ACCOUNT-NO";
		String agentAttrName = "B-AGENT-NAME";
		HashMap<String, Property> agentProperties = new HashMap<String, Property>();
		agentProperties.put("B-AGENT-ADDRESS", new Property("address","string", ""));
		agentProperties.put("B-AGENT-TEL", new Property("telephone","string", ""));

		String licenseOwnerAttr = "B-LICENCE-OWNER";
		HashMap<String, Property> licenseOwnerProps = new HashMap<String, Property>();
		licenseOwnerProps.put("B-LICENCE-OWNER-ADDRESS", new Property("address","string", ""));
		licenseOwnerProps.put("B-LICENCE-OWNER-TEL", new Property("telephone","string", ""));

		String regPortCode = "B-REGISTRATION-PORT-CODE"; 

		if (mm == null)
			mm = new MetaMatrix("Singapore");

		// The getOrCreate calls reuse existing nodesets and networks, so repeated imports into one
		// matrix add to the same graphs.
		Nodeset vesselNodeset = mm.getOrCreateNodeset("Vessel", "resource");
		Nodeset portNodeset = mm.getOrCreateNodeset("Port", "location");
		Nodeset companyNodeset = mm.getOrCreateNodeset("Organization", "organization");
		Nodeset accountNodeset = mm.getOrCreateNodeset("Account", "knowledge");

		Graph regGraph = mm.getOrCreateNetwork("registeredAt", vesselNodeset, portNodeset);
		Graph ownedGraph = mm.getOrCreateNetwork("ownedBy", vesselNodeset, companyNodeset);
		Graph agentGraph = mm.getOrCreateNetwork("hasAgent", vesselNodeset, companyNodeset);
		Graph licenseGraph = mm.getOrCreateNetwork("licenseOwnedBy", vesselNodeset, companyNodeset);
		Graph acctGraph = mm.getOrCreateNetwork("hasAccount", vesselNodeset, accountNodeset);

		CSVMapReader cvReader = new CSVMapReader(new FileReader(BT_CV_FileName), delim, true);

		String currName;
		String callSign;
		String currField;

		int i = 0;

		java.util.Map<String, String> rec;

		while ((rec = cvReader.readMap()) != null)
		{
			currName = rec.get("B-SL-NAME");
			callSign = rec.get("BCALLSIGN");
			currName = currName + " (" + callSign + ")";

			// The count includes rows skipped by the filter below, so the final trace reports rows
			// read, not vessels kept.
			if (wQueue != null)
				wQueue.setProgress("" + i + " CV entries");
			i++;

			// Only names already present, for example from importMovements, pass this check. The
			// match needs exactly the same name and call sign.
			if (onlyIfVesselExistsInMatrix && vesselNodeset.getNode(currName) == null)
				continue;
			OrgNode vessel = vesselNodeset.getOrCreateNode(currName);
			attachOpportunisticProperties(vessel, rec, vesselProperties);

			// check owner
			currField = rec.get(ownerAttrName).trim();
			// Owners, agents and license owners share the Organization nodeset, so one company
			// named in several roles is one node with several kinds of edge.
			if (currField.length() > 0)
			{
				OrgNode owner = companyNodeset.getOrCreateNode(currField);
				ownedGraph.createEdge(vessel, owner);
			}

			// check reg port...
			currField = rec.get(regPortCode);
			if (currField.length() > 0)
			{
				OrgNode port = portNodeset.getOrCreateNode(currField);
				regGraph.createEdge(vessel, port);
			}

			// check agentName
			currField = rec.get(agentAttrName).trim();
			// An agent value equal to this fixed string is treated like an empty one and gets no
			// node.
			if (currField.length() > 0 && !currField.equals("82404879821C4491C146DF0DFB4EF0FB"))
			{
				OrgNode agent = companyNodeset.getOrCreateNode(currField);
				attachOpportunisticProperties(agent, rec, agentProperties);

				agentGraph.createEdge(vessel, agent);
			}

			currField = rec.get(licenseOwnerAttr).trim();
			if (currField.length() > 0)
			{
				OrgNode licenseAgent = companyNodeset.getOrCreateNode(currField);
				attachOpportunisticProperties(licenseAgent, rec,
						licenseOwnerProps);

				licenseGraph.createEdge(vessel, licenseAgent);
			}

			currField = rec.get(accountAttrName).trim();
			if (currField.length() > 0)
			{
				OrgNode account = accountNodeset.getOrCreateNode(currField);
				acctGraph.createEdge(vessel, account);
			}
		}

		trace.out("Singapore CV: Imported " + i + " ships.");

		return mm;
	}
	
	/**
	 * Adds status and type properties and capability edges to vessels. With
	 * onlyIfVesselExistsInMatrix set, it only updates vessels whose "name (call sign)" already
	 * exists in mm.
	 */
	public static MetaMatrix importLRF(String BT_LRF_FileName,
			char delim, MetaMatrix mm, boolean onlyIfVesselExistsInMatrix, WorkQueue wQueue) throws IOException
	{
		HashMap<String, Property> vesselProps = new HashMap<String, Property>();
		vesselProps.put("LRNO", new Property("LR_id", "string", ""));
		vesselProps.put("OFFNUMBER", new Property("off_number","string", ""));
		vesselProps.put("SHIPSTAT", new Property("status","double", ""));
		vesselProps.put("FlagDecode", new Property("flag","string", ""));
		vesselProps.put("InitBasicDecodeAB", new Property("role","string", ""));
		vesselProps.put("StatCodeSubTypeDecode", new Property("subtype","string", ""));

		if (mm == null)
			mm = new MetaMatrix("Singapore");

		Nodeset vNS = mm.getOrCreateNodeset("Vessel", "resource");
		Nodeset capabilities = mm.getOrCreateNodeset("Capability",
				"knowledge");
		Graph vesselCap = mm.getOrCreateNetwork("capableOf", vNS,
				capabilities);

		CSVMapReader reader = new CSVMapReader(new FileReader(
				BT_LRF_FileName), delim, true);

		java.util.Map<String, String> rec;
		String currName;
		int i = 0;
		OrgNode node;
		// Name columns are tried in order until one matches an existing node. With the single
		// entry here, the loop makes one lookup.
		String[] objName_attrs = { "CURRNAME" };
		String callSign;

		while ((rec = reader.readMap()) != null)
		{
			callSign = rec.get("CALLSIGN");
			node = null;

			for (String objNameAttrName : objName_attrs)
			{
				currName = rec.get(objNameAttrName);
				currName = currName + " (" + callSign + ")";
				node = vNS.getNode(currName);
				if (node != null)
					break; // found a matching name
			}

			// Without a match, the vessel is created from CURRNAME unless the flag restricts the
			// import to known vessels.
			if (node == null)
			{
				if (onlyIfVesselExistsInMatrix)
					continue;
				else
				{
					currName = rec.get("CURRNAME");
					node = vNS
					.getOrCreateNode(currName
							+ " (" + callSign + ")");
				}
			}
			// Unlike importCV, this counts only rows that passed the filter.
			i++;
			if (wQueue != null)
				wQueue.setProgress("" + i + " LRF entries");

			attachOpportunisticProperties(node, rec, vesselProps);
			// Each non-empty subtype column among the five adds a capableOf edge to a shared
			// Capability node. A trimmed value that matches an existing capability reuses that
			// node.
			String[] subTypeCapabilityAttrs = {"SubType1Decode","SubType2Decode", "SubType3Decode", "SubType4Decode", "SubType5Decode"};

			for (String subTypeCapabilattyAttr : subTypeCapabilityAttrs)
			{
				currName = rec.get(subTypeCapabilattyAttr).trim();
				if (currName.length() > 0)
				{
					OrgNode sub = capabilities.getOrCreateNode(currName);

					vesselCap.createEdge(node, sub);
				}
			}
		}
		trace.out("Singapore LRF: Imported " + i + " ships.");

		return mm;
	}

	/**
	 * Ties a property name to a type string that attachOpportunisticProperties passes to
	 * IPropertyIdentity.Type.valueOf. The value field is not read by this importer.
	 */
	public static class Property
	{
		String name;
		String type;
		String value;

		Property()
		{
			super();

		}

		Property(String name, String type, String value)

		{
			super();
			this.name = name;
			this.type = type;
			this.value = value;
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public String getType()
		{
			return type;
		}

		public void setType(String type)
		{
			this.type = type;
		}

		public String getValue()
		{
			return value;
		}

		public void setValue(String value)
		{
			this.value = value;
		}
	}

}
