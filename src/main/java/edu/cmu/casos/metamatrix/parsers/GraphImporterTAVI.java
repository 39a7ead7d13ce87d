/*
 * Imports TAVI XML event files into a dynamic meta-network of persons, threats, rendezvous and
 * locations. read picks a directory or a file list, and each file's root element is parsed into a
 * Threat or a Rendezvous. The events are sorted by date, and each becomes a dated delta on the
 * dynamic network. Each delta is also applied at once to finalMetaMatrix, a running snapshot that
 * later rendezvous query for the person already linked to their threat. A threat must therefore be
 * processed before any rendezvous that cites it. When enabled, a second delta removes a
 * rendezvous's inferred links once its duration has passed.
 */
package edu.cmu.casos.metamatrix.parsers;

import edu.cmu.casos.Utils.trace;
import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DeltaNetwork;
import edu.cmu.casos.metamatrix.DeltaNode;
import edu.cmu.casos.metamatrix.DeltaNodeset;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.KeyframeFactory;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Holds one dynamic network and one running snapshot per instance, so repeated read calls add to
 * the same network rather than starting a new one.
 */
public class GraphImporterTAVI extends GraphImporter {
	/**
	 * Twelve-hour clock with an AM/PM marker in US locale, so "03/15/2010 02:30:00 PM" parses to
	 * 14:30 on that day.
	 */
	static final String RENDEZVOUS_DATE_FORMAT_PATTERN = "MM'/'dd'/'yyyy' 'hh':'mm':'ss' 'aa";
	static final SimpleDateFormat RENDEZVOUS_DATE_FORMAT = new SimpleDateFormat(RENDEZVOUS_DATE_FORMAT_PATTERN, Locale.US);

	/**
	 * These ids name the nodesets in the base keyframe and are used again by every delta lookup,
	 * so the two uses must stay identical.
	 */
	static final String PERSON_ID = "Person";
	static final String PERSON_TYPE = NodesetType.Agent.toString();
	static final String THREAT_ID = "Threat";
	/**
	 * Threat and Rendezvous share the Event type and are told apart only by their nodeset ids.
	 */
	static final String THREAT_TYPE = NodesetType.Event.toString();
	static final String RENDEZVOUS_ID = "Rendezvous";
	static final String RENDEZVOUS_TYPE = NodesetType.Event.toString();
	static final String LOCATION_ID = "Location";
	static final String LOCATION_TYPE = NodesetType.Location.toString();

	/**
	 * Graph ids, created in the base keyframe and looked up again by id in deltas and in
	 * getThreatOrgNodes.
	 */
	static final String PERSON_PERSON_ID = "Person x Person";
	static final String THREAT_LOCATION_ID = "Threat x Location";
	static final String THREAT_PERSON_ID = "Threat x Person";
	static final String PERSON_RENDEZVOUS_ID = "Person x Rendezvous";
	static final String RENDEZVOUS_THREAT_ID = "Rendezvous x Threat";
	static final String RENDEZVOUS_LOCATION_ID = "Rendezvous x Location";
	static final String PERSON_LOCATION_ID = "Person x Location";

	/**
	 * The target network that every created delta is added to.
	 */
	private DynamicMetaNetwork dynamicMetaMatrix;
	/**
	 * Snapshot at the network's last date, updated as each event delta is applied, so
	 * threat-to-person links are visible to later rendezvous.
	 */
	private MetaMatrix finalMetaMatrix;
	private final KeyframeFactory keyframeFactory = new KeyframeFactory();
	/**
	 * Shared calendar, reset with setTime before each use in createRendezvousRemoveDelta.
	 */
	private final Calendar calendar = GregorianCalendar.getInstance();

	/**
	 * Threat and Rendezvous objects for the current parse only, sorted by event date before deltas
	 * are built.
	 */
	private final List<TaviEvent> threatRendezvousList = new ArrayList<TaviEvent>();

	/**
	 * Off by default, so no removal deltas are made unless a caller enables it.
	 */
	private boolean createRemoveDeltas = false;

	public GraphImporterTAVI() {
		// Builds a fresh network with the base keyframe that holds the four nodesets and seven
		// graphs.
		initialize(createDynamicMetaMatrix());
	}

	public GraphImporterTAVI(DynamicMetaNetwork dmn) {
		initialize(dmn);
	}

	/**
	 * Must run before any parsing, because getThreatOrgNodes and createDeltas read
	 * finalMetaMatrix.
	 */
	private void initialize(DynamicMetaNetwork dmn) {
		dynamicMetaMatrix = dmn;
		
		//create the last Keyframe.
		finalMetaMatrix = dynamicMetaMatrix.createMetaMatrix(dynamicMetaMatrix.getLastDate());
	}

	/**
	 * @return the createRemoveDeltas
	 */
	public boolean isCreateRemoveDeltas() {
		return createRemoveDeltas;
	}

	/**
	 * @param createRemoveDeltas
	 *            the createRemoveDeltas to set
	 */
	public void setCreateRemoveDeltas(boolean createRemoveDeltas) {
		this.createRemoveDeltas = createRemoveDeltas;
	}

	/**
	 * A single argument is taken as a directory; zero or several are taken as individual file
	 * paths.
	 */
	public void read(String... file) throws Exception {
		if (file.length == 1) {
			//a directory
			addResult(parseDirectory(file[0]));
		} else {
			addResult(parseFiles(file));
		}
	}

	/**
	 * Parses the xml files listed in the given directory.
	 */
	private DynamicMetaNetwork parseDirectory(String fileDirectory) throws IOException {
		// A missing path also fails isDirectory, so it gets the same IOException.
		File dir = new File(fileDirectory);
		if (!dir.isDirectory()) {
			throw new IOException("Please specify a directory that contains the TAVI files to import.");
		}
		// dir.list returns bare names, not full paths, so each name is joined with the directory
		// before parsing.
		String[] files = dir.list(new FilenameFilter() {
			// The test is a case-sensitive suffix match on the bare name, with no dot required.
			public boolean accept(File dir, String name) {
				// accept only xml files
				return name.endsWith("xml");
			}
		});
		// dir.list can return null, and parseFiles then does nothing.
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				files[i] = new File(dir, files[i]).getPath();
			}
		}
		return parseFiles(files);
	}

	/**
	 * @param files
	 *            list of TAVI files to be parsed
	 * @return DynamicMetaMatrix
	 */
	private DynamicMetaNetwork parseFiles(String[] files) {
		// Clearing drops events from an earlier read, so they are not turned into deltas twice.
		threatRendezvousList.clear();
		if (files != null) {
			createRendezvousAndThreatMap(files);
			createDeltas();
		}
		return dynamicMetaMatrix;
	}

	/**
	 * Create the threatRendezvousList - a List of TaviEvent objects (could be a
	 * Threat or Rendezvous) to be later sorted and used to create Deltas.
	 * 
	 * @param files
	 *            TAVI files to read
	 */
	private void createRendezvousAndThreatMap(String[] files) {
		// One builder is reused for every file in the loop.
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities or DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		for (int i = 0; i < files.length; i++) {
			String filename = files[i];
			// A file that fails to parse, or lacks a required element, is logged and skipped; the
			// remaining files are still read.
			try {
				Document document = builder.build(filename);
				Element root = document.getRootElement();
				// Root names are matched ignoring case, so "ThreatEvent" and "threatevent" both
				// count.
				if (root.getName().equalsIgnoreCase("threatEvent")) {
					Threat threat = new Threat(root);
					threatRendezvousList.add(threat);
				} else if (root.getName().equalsIgnoreCase("rendezvousEvent")) {
					Rendezvous rendezvous = new Rendezvous(root);
					threatRendezvousList.add(rendezvous);
				} else {
					System.out.println("Ignoring file: " + filename);
				}
			} catch (Exception e) {
				trace.out("Error reading file " + filename + ": " + e);
			}
		}
		// Collections.sort is stable, so events with equal dates keep the order their files were
		// listed in.
		Collections.sort(threatRendezvousList, new Comparator<TaviEvent>() {
			public int compare(TaviEvent te1, TaviEvent te2) {
				return MetaDateUtils.METADATE_COMPARATOR.compare(te1.eventDate, te2.eventDate);
			}
		});
	}

	/**
	 * Iterate over the threatRendezvousList and convert to deltas.
	 */
	private void createDeltas() {
		// Events are handled in date order, so a threat dated before a rendezvous is already in
		// finalMetaMatrix when that rendezvous looks up its person.
		for (Object o : threatRendezvousList) {
			// An exception in one event is printed and skipped, and later events still run.
			try {
				DeltaMetaNetwork dmm = null;
				if (o instanceof Threat) {
					dmm = createThreatDelta((Threat) o);
				} else if (o instanceof Rendezvous) {
					dmm = createRendezvousDelta((Rendezvous) o);
					// The removal delta is only registered in the dynamic network under its later
					// date; it is not applied to finalMetaMatrix here.
					createRendezvousRemoveDelta((Rendezvous) o);
				}

				//apply delta after creation so can run inference on the graphs.
				keyframeFactory.applyDelta(finalMetaMatrix, dmm);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private Element getChildElement(Element root, String name) throws Exception {
		return getChildElement(root, name, true);
	}

	/**
	 * Looks the child up in the parent's own namespace, so documents with a default namespace
	 * still match. With throwException false, a missing child comes back as null.
	 */
	private Element getChildElement(Element root, String name, boolean throwException) throws Exception {
		Element childElement = root.getChild(name, root.getNamespace());
		if (childElement == null && throwException) {
			throw new Exception("Element " + root.getName() + " has no child called " + name);
		}
		return childElement;
	}

	private DynamicMetaNetwork createDynamicMetaMatrix() {
		// The network gets the id "TAVI", and the keyframe built below is added as its first
		// keyframe.
		DynamicMetaNetwork dmm = new DynamicMetaNetwork();
		dmm.setId("TAVI");
		dmm.setMetaMatrixEmulation(false);

		// The base keyframe defines every nodeset and graph the deltas use; the counts of 0 mean
		// each nodeset starts empty.
		MetaMatrix base = new MetaMatrix("Initial");
		try {

			Nodeset personNs = base.createNodeset(PERSON_ID, PERSON_TYPE, 0);
			Nodeset threatNs = base.createNodeset(THREAT_ID, THREAT_TYPE, 0);
			Nodeset rendezvousNs = base.createNodeset(RENDEZVOUS_ID, RENDEZVOUS_TYPE, 0);
			Nodeset locationNs = base.createNodeset(LOCATION_ID, LOCATION_TYPE, 0);
			base.createGraph(PERSON_PERSON_ID, personNs, personNs);
			base.createGraph(PERSON_LOCATION_ID, personNs, locationNs);
			base.createGraph(PERSON_RENDEZVOUS_ID, personNs, rendezvousNs);
			base.createGraph(THREAT_LOCATION_ID, threatNs, locationNs);
			base.createGraph(THREAT_PERSON_ID, threatNs, personNs);
			base.createGraph(RENDEZVOUS_LOCATION_ID, rendezvousNs, locationNs);
			base.createGraph(RENDEZVOUS_THREAT_ID, rendezvousNs, threatNs);
			dmm.addKeyframe(base);
		} catch (DuplicateNodesetException e) {
			e.printStackTrace();
		} catch (DuplicateGraphException e) {
			e.printStackTrace();
		}
		return dmm;
	}

	/**
	 * @param eventDate
	 *            - this is the time that a TAVI event occured
	 * @return the associated delta for the param.
	 * @throws Exception
	 */
	DeltaMetaNetwork getOrCreateDelta(Date eventDate) throws Exception {
		// Events with exactly the same timestamp share one delta, so their nodes and links are
		// merged. Each later setId call overwrites the id.
		if (dynamicMetaMatrix.isDeltaDate(eventDate)) {
			return (DeltaMetaNetwork) dynamicMetaMatrix.getDeltaMetaNetwork(eventDate);
		}
		DeltaMetaNetwork delta = new DeltaMetaNetwork(null, dynamicMetaMatrix);
		delta.setDate(eventDate);

		// A false result from addDelta becomes an exception, which createDeltas prints and skips.
		if (dynamicMetaMatrix.addDelta(delta) == false) {
			throw new Exception("Could not create a delta with the date: " + eventDate.toString());
		}
		return delta;
	}

	private DeltaMetaNetwork createThreatDelta(Threat threat) throws Exception {
		DeltaMetaNetwork dmm = getOrCreateDelta(threat.eventDate);
		// The "T" prefix marks a threat delta; a rendezvous or removal at the same date will
		// replace it with "R" or "X".
		dmm.setId("T " + MetaMatrixFactory.createDateString(dmm.getDate()));

		DeltaNodeset threatClass = dmm.getOrCreateNodeClass(THREAT_ID, THREAT_TYPE, DynamicOperation.ADD);
		DeltaNodeset personClass = dmm.getOrCreateNodeClass(PERSON_ID, PERSON_TYPE, DynamicOperation.ADD);
		DeltaNodeset locClass = dmm.getOrCreateNodeClass(LOCATION_ID, LOCATION_TYPE, DynamicOperation.ADD);

		//create threat
		DeltaNode threatNode = dmm.getOrCreateNode(threatClass, threat.eventId, DynamicOperation.ADD);
		dmm.createProperty(threatNode, "Rule Type", IPropertyIdentity.Type.CATEGORY_TEXT, threat.ruleType, DynamicOperation.ADD);
		//create person
		DeltaNode person = createPersonNode(dmm, personClass, threat);

		//create location
		DeltaNode loc = dmm.getOrCreateNode(locClass, threat.cameraLocation, DynamicOperation.ADD);

		//create edges		
		DeltaNetwork threatPersonDn = dmm.getOrCreateNetwork(THREAT_PERSON_ID, threatClass, personClass, DynamicOperation.ADD);
		// Three unit-weight links are added, tying the threat to its person and location and the
		// person to that location.
		dmm.createLink(threatPersonDn, threatNode, person, "1.0", DynamicOperation.ADD);

		DeltaNetwork threatLocDn = dmm.getOrCreateNetwork(THREAT_LOCATION_ID, threatClass, locClass, DynamicOperation.ADD);
		dmm.createLink(threatLocDn, threatNode, loc, "1.0", DynamicOperation.ADD);

		DeltaNetwork personLocDn = dmm.getOrCreateNetwork(PERSON_LOCATION_ID, personClass, locClass, DynamicOperation.ADD);
		dmm.createLink(personLocDn, person, loc, "1.0", DynamicOperation.ADD);

		return dmm;
	}

	private DeltaMetaNetwork createRendezvousDelta(Rendezvous rendezvous) throws Exception {
		// A threat not linked to exactly one person throws before any delta is created or filled.
		getThreatOrgNodes(rendezvous.threatEventId);
		// A rendezvous whose threat is not yet in finalMetaMatrix passes the check above with null
		// nodes, so only its direct links and the person-to-location link are made.
		DeltaMetaNetwork dmm = getOrCreateDelta(rendezvous.eventDate);
		dmm.setId("R " + MetaMatrixFactory.createDateString(dmm.getDate()));
		DeltaNodeset threatClass = dmm.getOrCreateNodeClass(THREAT_ID, THREAT_TYPE, DynamicOperation.ADD);
		DeltaNodeset personClass = dmm.getOrCreateNodeClass(PERSON_ID, PERSON_TYPE, DynamicOperation.ADD);
		DeltaNodeset locClass = dmm.getOrCreateNodeClass(LOCATION_ID, LOCATION_TYPE, DynamicOperation.ADD);
		DeltaNodeset rendezvousClass = dmm.getOrCreateNodeClass(RENDEZVOUS_ID, RENDEZVOUS_TYPE, DynamicOperation.ADD);

		//create rendezvous
		DeltaNode rendezvousNode = dmm.getOrCreateNode(rendezvousClass, rendezvous.eventId, DynamicOperation.ADD);
		dmm.createProperty(rendezvousNode, "Rule Type", IPropertyIdentity.Type.CATEGORY_TEXT, rendezvous.ruleType, DynamicOperation.ADD);
		//create threat
		DeltaNode threatNode = dmm.getOrCreateNode(threatClass, rendezvous.threatEventId, DynamicOperation.ADD);
		//create person
		DeltaNode personNode = createPersonNode(dmm, personClass, rendezvous);
		//create location
		DeltaNode locNode = dmm.getOrCreateNode(locClass, rendezvous.cameraLocation, DynamicOperation.ADD);

		//create edges
		DeltaNetwork rendezvousThreatDn = dmm.getOrCreateNetwork(RENDEZVOUS_THREAT_ID, rendezvousClass, threatClass, DynamicOperation.ADD);
		// Direct links connect the rendezvous to its threat, its camera location and its person.
		dmm.createLink(rendezvousThreatDn, rendezvousNode, threatNode, "1.0", DynamicOperation.ADD);
		DeltaNetwork rendezvousLocDn = dmm.getOrCreateNetwork(RENDEZVOUS_LOCATION_ID, rendezvousClass, locClass, DynamicOperation.ADD);
		dmm.createLink(rendezvousLocDn, rendezvousNode, locNode, "1.0", DynamicOperation.ADD);
		DeltaNetwork personRendezvousDn = dmm.getOrCreateNetwork(PERSON_RENDEZVOUS_ID, personClass, rendezvousClass, DynamicOperation.ADD);
		dmm.createLink(personRendezvousDn, personNode, rendezvousNode, "1.0", DynamicOperation.ADD);

		//create the inferred links.
		createRendezvousDeltaInferredLinks(rendezvous, dmm, personClass, locClass, threatNode, personNode, locNode, DynamicOperation.ADD);

		return dmm;
	}

	private DeltaNode createPersonNode(DeltaMetaNetwork dmm, DeltaNodeset personClass, TaviEvent taviEvent) {
		// The node id is the datasource key, so for DatasourceNbr "42" and Datasource "X" the id
		// is "42::X" and the title is "X (42)". Events about the same person reuse one node.
		DeltaNode personNode = dmm.getOrCreateNode(personClass, taviEvent.personId, DynamicOperation.ADD);
		personNode.setTitle(taviEvent.personDatasource + " (" + taviEvent.personDatasourceNumber + ")");
		dmm.createProperty(personNode, "datasourceNbr", IPropertyIdentity.Type.TEXT, taviEvent.personDatasourceNumber, DynamicOperation.ADD);
		dmm.createProperty(personNode, "datasource", IPropertyIdentity.Type.TEXT, taviEvent.personDatasource, DynamicOperation.ADD);
		return personNode;
	}

	private DeltaMetaNetwork createRendezvousRemoveDelta(Rendezvous rendezvous) throws Exception {
		// When the flag is off, nothing is created and null is returned.
		if (!isCreateRemoveDeltas()) {
			return null;
		}

		DeltaMetaNetwork dmm = null;

		// A missing Duration element leaves duration at 0, so no removal delta is made.
		if (rendezvous.duration == 0) {
			return dmm;
		}

		//get the date the rendezvous must be removed.
		calendar.setTime(rendezvous.eventDate);
		// The removal date is the event date plus duration in milliseconds; an event at 10:00:00
		// with duration 5000 gives a delta at 10:00:05.
		calendar.add(Calendar.MILLISECOND, (int) rendezvous.duration);
		//get the associated delta with this event date.
		dmm = getOrCreateDelta(calendar.getTime());
		dmm.setId("X " + MetaMatrixFactory.createDateString(dmm.getDate()));

		// Nodesets and nodes use MODIFY because they already exist; only the links below are
		// marked REMOVE.
		DeltaNodeset threatClass = dmm.getOrCreateNodeClass(THREAT_ID, THREAT_TYPE, DynamicOperation.MODIFY);
		DeltaNodeset personClass = dmm.getOrCreateNodeClass(PERSON_ID, PERSON_TYPE, DynamicOperation.MODIFY);
		DeltaNodeset locClass = dmm.getOrCreateNodeClass(LOCATION_ID, LOCATION_TYPE, DynamicOperation.MODIFY);

		DeltaNode threatNode = dmm.getOrCreateNode(threatClass, rendezvous.threatEventId, DynamicOperation.MODIFY);
		// Uses the stored person id directly, without resetting the title and properties as
		// createPersonNode does.
		DeltaNode personNode = dmm.getOrCreateNode(personClass, rendezvous.personId, DynamicOperation.MODIFY);
		DeltaNode locNode = dmm.getOrCreateNode(locClass, rendezvous.cameraLocation, DynamicOperation.MODIFY);

		//create the inferred links.
		createRendezvousDeltaInferredLinks(rendezvous, dmm, personClass, locClass, threatNode, personNode, locNode, DynamicOperation.REMOVE);

		return dmm;
	}

	/**
	 * @param rendezvous
	 *            - rendezvous object
	 * @param dmm
	 *            - delta
	 * @param personClass
	 * @param locClass
	 * @param threatNode
	 * @param personNode
	 * @param locNode
	 * @param op
	 *            - operation applied to the created links
	 * @throws Exception
	 */
	void createRendezvousDeltaInferredLinks(Rendezvous rendezvous, DeltaMetaNetwork dmm, DeltaNodeset personClass, DeltaNodeset locClass, DeltaNode threatNode,
			DeltaNode personNode, DeltaNode locNode, DynamicOperation op) throws Exception {

		//Person to Location link (Person x Location) 
		DeltaNetwork link = dmm.getOrCreateNetwork(PERSON_LOCATION_ID, personClass, locClass, DynamicOperation.MODIFY);
		// This link goes from the rendezvous person to the camera location and always carries the
		// given op.
		dmm.createLink(link, personNode, locNode, "1.0", op);

		//Person associated with the Threat (Threat x Person) to Location link (Person x Location)
		ThreatOrgNodes threatOrgNodes = getThreatOrgNodes(threatNode.getId());
		// The threat's person is null if the threat is not in finalMetaMatrix or the Threat x
		// Person graph is missing. The two links that depend on it are then skipped.
		if (threatOrgNodes.person == null) {
			return;
		}
		// The threat's person is taken from the snapshot by id, and a node with that id is used in
		// this delta.
		DeltaNode threatPersonNode = dmm.getOrCreateNode(personClass, threatOrgNodes.person.getId(), DynamicOperation.MODIFY);
		dmm.createLink(link, threatPersonNode, locNode, "1.0", op);

		//Person associated with threat to person that the Rendezvous occured with. (Person x Person)
		DeltaNetwork link2 = dmm.getOrCreateNetwork(PERSON_PERSON_ID, personClass, personClass, DynamicOperation.MODIFY);
		// Links the person seen at the threat to the person seen at the rendezvous, with the same
		// op.
		dmm.createLink(link2, threatPersonNode, personNode, "1.0", op);
	}

	/**
	 * Reads only finalMetaMatrix, so it sees threats whose deltas have already been applied and
	 * not threats later in the sorted list.
	 */
	ThreatOrgNodes getThreatOrgNodes(String threatNodeId) throws Exception {
		ThreatOrgNodes threatOrgNodes = new ThreatOrgNodes();
		// A threat id that is not found leaves both fields null, and no exception is thrown.
		threatOrgNodes.threat = finalMetaMatrix.getNode(THREAT_ID, threatNodeId);
		if (threatOrgNodes.threat != null) {
			Graph tpg = finalMetaMatrix.getGraph(THREAT_PERSON_ID);
			if (tpg != null) {
				Set<OrgNode> p = tpg.getOutgoingNeighbors(threatOrgNodes.threat);
				//exactly one person is expected per threat.
				if (p.size() != 1) {
					// Zero or several persons both fail here.
					throw new Exception("Unexpected number of Persons connected to the Threat " + threatNodeId + " = " + p.size());
				}
				threatOrgNodes.person = p.iterator().next();
			}
		}
		return threatOrgNodes;
	}

	/**
	 * @param rendezvous
	 *            - rendezvous object
	 * @throws Exception
	 */
	void createRemoveRendezvousDelta(Rendezvous rendezvous) throws Exception {
		DeltaMetaNetwork dmm = getOrCreateDelta(rendezvous.eventDate);
		dmm.setId("R " + MetaMatrixFactory.createDateString(dmm.getDate()));

		dmm.getOrCreateNodeClass(THREAT_ID, THREAT_TYPE, DynamicOperation.ADD);
		dmm.getOrCreateNodeClass(PERSON_ID, PERSON_TYPE, DynamicOperation.ADD);
		dmm.getOrCreateNodeClass(LOCATION_ID, LOCATION_TYPE, DynamicOperation.ADD);
	}

	/**
	 * @param dateString
	 * @return the parsed date, or null if it is empty or cannot be parsed
	 */
	Date parseDate(String dateString) {
		Date date = null;
		// Null and empty strings return null without trying to parse.
		if (dateString != null && !dateString.isEmpty()) {
			try {
				// Text that does not match the pattern leaves the date null.
				date = RENDEZVOUS_DATE_FORMAT.parse(dateString);
			} catch (ParseException ignore) {
			}
		}
		return date;
	}

	/**
	 * Unique id that should provide a unique instance of a person.
	 * 
	 * @param datasourceNbr
	 * @param datasource
	 * @return
	 */
	public static String createPersonUniqueIdentifer(String datasourceNbr, String datasource) {
		// Plain concatenation, so a null part appears as "null" in the id.
		return datasourceNbr + "::" + datasource;
	}

	/**
	 * Result of getThreatOrgNodes; either field may be null.
	 */
	class ThreatOrgNodes {
		OrgNode threat;
		OrgNode person;
	}

	/**
	 * These inner classes are not static, so parsing can call the importer's getChildElement and
	 * parseDate.
	 */
	class Rendezvous extends TaviEvent {
		String threatEventId;
		String ruleType;
		String cameraLocation;
		/**
		 * Milliseconds; 0 means no removal delta.
		 */
		long duration = 0L;

		Rendezvous() {
		}

		Rendezvous(Element element) throws Exception {
			parse(element);
		}

		/**
		 * The shared Person fields are read first, then the rendezvous fields. Any missing
		 * required element throws and the file is skipped.
		 */
		void parse(Element element) throws Exception {
			super.parse(element);

			Element threatEventIdE = getChildElement(element, "ThreatEventId");
			threatEventId = threatEventIdE.getValue();

			Element rendezvousIdE = getChildElement(element, "RendezvousEventId");
			// The rendezvous id becomes the node id of the rendezvous.
			eventId = rendezvousIdE.getValue();

			Element eventDateE = getChildElement(element, "RendezvousEventDate");
			// The date comes from RendezvousEventDate; an unparsable value leaves it null.
			eventDate = parseDate(eventDateE.getValue());

			//rule
			Element ruleE = getChildElement(element, "Rule");
			Element ruleTypeE = getChildElement(ruleE, "Type");
			ruleType = ruleTypeE.getValue();

			//duration
			Element durationE = getChildElement(element, "Duration", false);
			if (durationE != null) {
				duration = Long.parseLong(durationE.getValue());
			}

			//camera
			Element cameraE = getChildElement(element, "Camera");
			Element locE = getChildElement(cameraE, "Location");
			cameraLocation = locE.getValue();
		}
	}

	class Threat extends TaviEvent {
		String ruleType;
		String cameraLocation;

		Threat() {
		}

		Threat(Element element) throws Exception {
			parse(element);
		}

		/**
		 * Reads ThreatEventId and EventDate; a rendezvous reads RendezvousEventDate instead.
		 */
		void parse(Element element) throws Exception {
			super.parse(element);

			Element eventIdE = getChildElement(element, "ThreatEventId");
			eventId = eventIdE.getValue();

			Element eventDateE = getChildElement(element, "EventDate");
			eventDate = parseDate(eventDateE.getValue());

			//rule
			Element ruleE = getChildElement(element, "Rule");
			Element ruleTypeE = getChildElement(ruleE, "Type");
			ruleType = ruleTypeE.getValue();

			//camera
			Element cameraE = getChildElement(element, "Camera");
			Element locE = getChildElement(cameraE, "Location");
			cameraLocation = locE.getValue();
		}
	}

	/**
	 * Holds the Person fields common to both event kinds.
	 */
	class TaviEvent implements Comparable<Date> {
		String personDatasourceNumber;
		String personDatasource;
		String personId;
		String eventId;
		Date eventDate;

		/**
		 * Both Person children are required, and personId is built from them.
		 */
		void parse(Element element) throws Exception {
			Element personE = getChildElement(element, "Person");
			Element datasourceNbrE = getChildElement(personE, "DatasourceNbr");
			personDatasourceNumber = datasourceNbrE.getValue();
			Element datasourceE = getChildElement(personE, "Datasource");
			personDatasource = datasourceE.getValue();
			personId = createPersonUniqueIdentifer(personDatasourceNumber, personDatasource);
		}

		/**
		 * Compares this event's date with a bare Date; the list sort uses its own comparator on
		 * eventDate.
		 */
		public int compareTo(final Date eventDate2) {
			return eventDate.compareTo(eventDate2);
		}
	}
}
