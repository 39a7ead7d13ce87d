/*
 * Reads TAVI threat and rendezvous XML event files and turns them into time-stamped deltas on a
 * dynamic meta-network. That network starts from a keyframe holding person, threat, rendezvous and
 * location nodesets. read parses either every xml file in one directory or a given list of files,
 * sorts the events by date, and fills an add delta at each event's date; events sharing a date
 * share one delta. A rendezvous with a duration can also get a remove delta. Each add delta is
 * applied to finalMetaMatrix, a running snapshot, so a later rendezvous can find the person behind
 * its threat and add inferred links.
 */
package edu.cmu.casos.dataimport.parsers;

import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DeltaNetwork;
import edu.cmu.casos.metamatrix.DeltaNode;
import edu.cmu.casos.metamatrix.DeltaNodeset;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.KeyframeFactory;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.util.trace;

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
 * Subclass that imports the Rendezvous and Threat event XML files and converts them to a
 * Dynamic MetaMatrix network.
 */
public class GraphImporterTAVI extends AbstractGraphImporter
{
    /**
     * Month/day/year with a 12-hour clock and an AM/PM marker, parsed with English AM/PM markers.
     */
    static final String RENDEZVOUS_DATE_FORMAT_PATTERN = "MM'/'dd'/'yyyy' 'hh':'mm':'ss' 'aa";
    /**
     * Example: "03/14/2010 02:05:09 PM" parses to 14:05:09 on that day in the default time zone;
     * the US locale makes the AM/PM markers English whatever the platform locale.
     */
    static final SimpleDateFormat RENDEZVOUS_DATE_FORMAT = new SimpleDateFormat(RENDEZVOUS_DATE_FORMAT_PATTERN, Locale.US);
    
    /**
     * Node class ids and types; threats and rendezvous share the Event type but live in separate
     * nodesets, so their ids never collide.
     */
    static final String PERSON_ID = "Person";
    static final String PERSON_TYPE = NodesetType.Agent.toString();
    static final String THREAT_ID = "Threat";
    static final String THREAT_TYPE = NodesetType.Event.toString();
    static final String RENDEZVOUS_ID = "Rendezvous";
    static final String RENDEZVOUS_TYPE = NodesetType.Event.toString();
    static final String LOCATION_ID = "Location";
    static final String LOCATION_TYPE = NodesetType.Location.toString();
    
    /**
     * Graph ids take the form "<source> x <target>", e.g. THREAT_PERSON_ID is "Threat x Person";
     * the same strings name the graphs in the initial keyframe and in every delta.
     */
    static final String PERSON_PERSON_ID =      PERSON_ID + " x " + PERSON_ID;
    static final String THREAT_LOCATION_ID =    THREAT_ID + " x " + LOCATION_ID;
    static final String THREAT_PERSON_ID =      THREAT_ID + " x " + PERSON_ID;
    static final String PERSON_RENDEZVOUS_ID =  PERSON_ID + " x " + RENDEZVOUS_ID;
    static final String PERSON_LOCATION_ID =    PERSON_ID + " x " + LOCATION_ID;
    static final String RENDEZVOUS_THREAT_ID =  RENDEZVOUS_ID + " x " + THREAT_ID;
    static final String RENDEZVOUS_LOCATION_ID= RENDEZVOUS_ID + " x " + LOCATION_ID;
    
    /**
     * Receives every delta created by this importer, through getOrCreateDelta.
     */
    private DynamicMetaNetwork dynamicMetaMatrix;
    /**
     * Snapshot at the network's last date; each add delta is applied to it in event order, so it
     * reflects all events processed so far and answers getThreatOrgNodes.
     */
    private MetaMatrix finalMetaMatrix;
    private final KeyframeFactory keyframeFactory = new KeyframeFactory();
    /**
     * Reused for the end-of-rendezvous date arithmetic, so its time is overwritten on each call.
     */
    private final Calendar calendar = GregorianCalendar.getInstance();
    /**
     * Cleared at the start of each parseFiles call and refilled in date order.
     */
    private final List<TaviEvent> threatRendezvousList = new ArrayList<TaviEvent>();
    /**
     * Off by default; when on, a rendezvous with a non-zero duration also gets a delta that
     * removes its inferred links at the end time.
     */
    private boolean createRemoveDeltas = false;


    /**
     * Starts from a fresh network whose only keyframe has the empty nodesets and graphs.
     */
    public GraphImporterTAVI() {
        super();
        initialize(createDynamicMetaMatrix());
    }

    /**
     * Imports into an existing network; the snapshot is taken at that network's last date, so its
     * threats can be matched by later rendezvous files.
     */
    public GraphImporterTAVI(final DynamicMetaNetwork dynamicMetaMatrix) {
        super();
        initialize(dynamicMetaMatrix);
    }

    private void initialize(final DynamicMetaNetwork dynamicMetaMatrix) {
        this.dynamicMetaMatrix = dynamicMetaMatrix;
        finalMetaMatrix = this.dynamicMetaMatrix.createMetaMatrix(this.dynamicMetaMatrix.getLastDate());
    }

    public boolean isCreateRemoveDeltas() {
        return createRemoveDeltas;
    }

    public void setCreateRemoveDeltas(boolean createRemoveDeltas) {
        this.createRemoveDeltas = createRemoveDeltas;
    }

    /**
     * One argument is taken as a directory; any other count, including none, is taken as a list of
     * file paths.
     */
    @Override
    public void read(String... fn) throws Exception
    {
        if (fn.length == 1) {
            addResult(parseDirectory(fn[0]));
        } else
            addResult(parseFiles(fn));
    }

    /**
     * Throws if the path is not a directory.
     */
    private DynamicMetaNetwork parseDirectory(final String directoryName) throws IOException
    {
        final File dir = new File(directoryName);
        if (!dir.isDirectory()) throw new IOException("Please specify a directory that contains the TAVI files to import.");
        final String[] fileNames = dir.list(new FilenameFilter() {
                                   public boolean accept(File dir, String name) {
                                       // Match is case-sensitive and needs no dot, so "a.XML" is
                                       // skipped and "foo_xml" is taken.
                                       return name.endsWith("xml");
                                   }
                               });
        // resolve the listed names against the directory
        if (fileNames != null) {
            for (int i = 0; i < fileNames.length; i++) {
                fileNames[i] = new File(dir, fileNames[i]).getPath();
            }
        }
        // File.list returns null on an I/O error; parseFiles then returns the network unchanged.
        return parseFiles(fileNames);
    }

    private DynamicMetaNetwork parseFiles(final String[] fileNames)
    {
        threatRendezvousList.clear();
        if (fileNames != null) {
            createRendezvousAndThreatMap(fileNames);
            // Deltas are built only after all files are read and sorted, so threats are processed
            // before rendezvous that come later in time.
            createDeltas();
        }
        return dynamicMetaMatrix;
    }

    private void createRendezvousAndThreatMap(String[] fileNames)
    {
        // External general and parameter entities are turned off, so a document's entity
        // declarations cannot pull in outside files or URLs.
        final SAXBuilder sax = new SAXBuilder();
        sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
        sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        for (int i = 0; i < fileNames.length; i++) {
            final String fileName = fileNames[i];
            try {
                final Document doc = sax.build(fileName);
                final Element root = doc.getRootElement();
                // Root names match case-insensitively; any other root is reported and skipped.
                if (root.getName().equalsIgnoreCase("threatEvent")) {
                    final Threat threat = new Threat(root);
                    threatRendezvousList.add(threat);
                } else if (root.getName().equalsIgnoreCase("rendezvousEvent")) {
                    final Rendezvous rendezvous = new Rendezvous(root);
                    threatRendezvousList.add(rendezvous);
                } else {
                    System.out.println("Ignoring file: " + fileName);
                }
            } catch (Exception ex) {
                // A file that fails to parse or lacks a required element is logged and skipped;
                // the remaining files are still read.
                trace.out("Error reading file " + fileName + ": " + ex);
            }
        }
        // Chronological order matters: getThreatOrgNodes can only find a threat whose delta has
        // already been applied to finalMetaMatrix.
        Collections.sort(threatRendezvousList, new Comparator<TaviEvent>() {
            public int compare(TaviEvent event1, TaviEvent event2)
            {
                return MetaDateUtils.METADATE_COMPARATOR.compare(event1.eventDate, event2.eventDate);
            }
        });
    }

    /**
     * Walks the sorted events, builds each one's delta and applies it to the snapshot; an
     * exception is printed and the loop moves on to the next event.
     */
    private void createDeltas()
    {
        for (Object o : threatRendezvousList) {
            try {
                DeltaMetaNetwork delta = null;
                if (o instanceof Threat) {
                    delta = createThreatDelta((Threat) o);
                } else if (o instanceof Rendezvous) {
                    delta = createRendezvousDelta((Rendezvous) o);
                    // The remove delta is registered in dynamicMetaMatrix by getOrCreateDelta but
                    // is not applied to finalMetaMatrix here; its return value is not used.
                    createRendezvousRemoveDelta((Rendezvous) o);
                }
                // Applying every add delta keeps finalMetaMatrix current for the inferred-link
                // lookups of later rendezvous.
                keyframeFactory.applyDelta(finalMetaMatrix, delta);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private Element getChildElement(final Element parent, final String childName) throws Exception
    {
        return getChildElement(parent, childName, true);
    }

    /**
     * The child is looked up in the parent's namespace, so documents with a default namespace
     * still match. A missing required child throws, and a missing optional one returns null.
     */
    private Element getChildElement(final Element parent, final String childName, final boolean required) throws Exception
    {
        final Element child = parent.getChild(childName, parent.getNamespace());
        if (child == null && required) throw new Exception("Element " + parent.getName() + " has no child called " + childName);
        return child;
    }

    /**
     * The nodesets and graphs are added to the keyframe only if all of them are created; a
     * duplicate exception is printed and leaves the network without a keyframe.
     */
    private DynamicMetaNetwork createDynamicMetaMatrix()
    {
        final DynamicMetaNetwork dynamicMetaMatrix = new DynamicMetaNetwork();

        dynamicMetaMatrix.setId("TAVI");
        dynamicMetaMatrix.setMetaMatrixEmulation(false);
        final MetaMatrix metaMatrix = new MetaMatrix("Initial");
        //create the initial nodesets
        try {
            final Nodeset personNodeset = metaMatrix.createNodeset(PERSON_ID, PERSON_TYPE,0);
            final Nodeset threatNodeset = metaMatrix.createNodeset(THREAT_ID, THREAT_TYPE,0);
            final Nodeset rendezvousNodeset = metaMatrix.createNodeset(RENDEZVOUS_ID, RENDEZVOUS_TYPE,0);
            final Nodeset locationNodeset = metaMatrix.createNodeset(LOCATION_ID, LOCATION_TYPE,0);

            //now create the networks
            metaMatrix.createGraph(PERSON_PERSON_ID, personNodeset, personNodeset);
            metaMatrix.createGraph(PERSON_LOCATION_ID, personNodeset, locationNodeset);
            metaMatrix.createGraph(PERSON_RENDEZVOUS_ID, personNodeset, rendezvousNodeset);
            metaMatrix.createGraph(THREAT_LOCATION_ID, threatNodeset, locationNodeset);
            metaMatrix.createGraph(THREAT_PERSON_ID, threatNodeset, personNodeset);
            metaMatrix.createGraph(RENDEZVOUS_LOCATION_ID, rendezvousNodeset, locationNodeset);
            metaMatrix.createGraph(RENDEZVOUS_THREAT_ID, rendezvousNodeset, threatNodeset);

            dynamicMetaMatrix.addKeyframe(metaMatrix);
        } catch (DuplicateNodesetException ex) {
            ex.printStackTrace();
        } catch (DuplicateGraphException ex) {
            ex.printStackTrace();
        }

        return dynamicMetaMatrix;
    }

    /**
     *
     * @param date the date of the delta to find
     * @return the delta belonging to the date, or if not present a new one with the given date
     */
    DeltaMetaNetwork getOrCreateDelta(Date date) throws Exception
    {
        // Two events with the same timestamp reuse one delta; the later setId call then overwrites
        // its id.
        if (dynamicMetaMatrix.isDeltaDate(date)) return (DeltaMetaNetwork) dynamicMetaMatrix.getDeltaMetaNetwork(date);
        else {
            final DeltaMetaNetwork delta = new DeltaMetaNetwork(null, dynamicMetaMatrix);
            delta.setDate(date);
            if (!dynamicMetaMatrix.addDelta(delta)) throw new Exception("Could not create a delta with the date: " + date.toString());
            return delta;
        }
    }

    /**
     * Adds the threat, its person and camera location, then links threat to person, threat to
     * location and person to location, each with weight "1.0".
     */
    private DeltaMetaNetwork createThreatDelta(final Threat threat) throws Exception
    {
        final DeltaMetaNetwork delta = getOrCreateDelta(threat.eventDate);
        // Id prefix "T" marks a threat delta, followed by the delta's date string.
        delta.setId("T " + MetaDateUtils.createDateString(delta.getDate()));

        final DeltaNodeset threatNodeset = delta.getOrCreateNodeClass(THREAT_ID, THREAT_TYPE, DynamicOperation.ADD);
        final DeltaNodeset personNodeset = delta.getOrCreateNodeClass(PERSON_ID, PERSON_TYPE, DynamicOperation.ADD);
        final DeltaNodeset locationNodeset = delta.getOrCreateNodeClass(LOCATION_ID, LOCATION_TYPE, DynamicOperation.ADD);

        //create the threat node
        final DeltaNode threatNode = delta.getOrCreateNode(threatNodeset, threat.eventId, DynamicOperation.ADD);
        // The rule type is stored as a categorical text property on the threat node.
        delta.createProperty(threatNode, "Rule Type", IPropertyIdentity.Type.CATEGORY_TEXT, threat.ruleType, DynamicOperation.ADD);

        //create the person node
        final DeltaNode personNode = createPersonNode(delta, personNodeset, threat);

        final DeltaNode locationNode = delta.getOrCreateNode(locationNodeset, threat.cameraLocation, DynamicOperation.ADD);

        delta.createLink(delta.getOrCreateNetwork(THREAT_PERSON_ID, threatNodeset, personNodeset, DynamicOperation.ADD),
                         threatNode, personNode, "1.0", DynamicOperation.ADD);
        delta.createLink(delta.getOrCreateNetwork(THREAT_LOCATION_ID, threatNodeset, locationNodeset, DynamicOperation.ADD),
                         threatNode, locationNode, "1.0", DynamicOperation.ADD);
        delta.createLink(delta.getOrCreateNetwork(PERSON_LOCATION_ID, personNodeset, locationNodeset, DynamicOperation.ADD),
                         personNode, locationNode, "1.0", DynamicOperation.ADD);

        return delta;
    }


    /**
     * Adds the rendezvous node, links it to its threat, its location and its person, and then adds
     * the inferred links.
     */
    private DeltaMetaNetwork createRendezvousDelta(final Rendezvous rendezvous) throws Exception
    {
        // A threat not linked to exactly one person throws before any delta is created or filled.
        getThreatOrgNodes(rendezvous.threatEventId);
        final DeltaMetaNetwork delta = getOrCreateDelta(rendezvous.eventDate);
        // Id prefix "R" marks a rendezvous delta.
        delta.setId("R " + MetaDateUtils.createDateString(delta.getDate()));

        final DeltaNodeset threatNodeset = delta.getOrCreateNodeClass(THREAT_ID, THREAT_TYPE, DynamicOperation.ADD);
        final DeltaNodeset personNodeset = delta.getOrCreateNodeClass(PERSON_ID, PERSON_TYPE, DynamicOperation.ADD);
        final DeltaNodeset locationNodeset = delta.getOrCreateNodeClass(LOCATION_ID, LOCATION_TYPE, DynamicOperation.ADD);
        final DeltaNodeset rendezvousNodeset = delta.getOrCreateNodeClass(RENDEZVOUS_ID, RENDEZVOUS_TYPE, DynamicOperation.ADD);

        //create the rendezvous node
        final DeltaNode rendezvousNode = delta.getOrCreateNode(rendezvousNodeset, rendezvous.eventId, DynamicOperation.ADD);
        delta.createProperty(rendezvousNode, "Rule Type", IPropertyIdentity.Type.CATEGORY_TEXT, rendezvous.ruleType, DynamicOperation.ADD);

        //create the threat node
        final DeltaNode threatNode = delta.getOrCreateNode(threatNodeset, rendezvous.threatEventId, DynamicOperation.ADD);

        //create the person node
        final DeltaNode personNode = createPersonNode(delta,  personNodeset, rendezvous);

        final DeltaNode locationNode = delta.getOrCreateNode(locationNodeset, rendezvous.cameraLocation, DynamicOperation.ADD);

        delta.createLink(delta.getOrCreateNetwork(RENDEZVOUS_THREAT_ID, rendezvousNodeset, threatNodeset, DynamicOperation.ADD),
                         rendezvousNode, threatNode, "1.0", DynamicOperation.ADD);
        delta.createLink(delta.getOrCreateNetwork(RENDEZVOUS_LOCATION_ID, rendezvousNodeset, locationNodeset, DynamicOperation.ADD),
                         rendezvousNode, locationNode, "1.0", DynamicOperation.ADD);
        delta.createLink(delta.getOrCreateNetwork(PERSON_RENDEZVOUS_ID, personNodeset, rendezvousNodeset, DynamicOperation.ADD),
                         personNode, rendezvousNode, "1.0", DynamicOperation.ADD);

        createRendezvousDeltaInferredLinks(rendezvous, delta,
                                           personNodeset, locationNodeset,
                                           threatNode, personNode, locationNode, DynamicOperation.ADD);

        return delta;
    }

    /**
     * Node id is the datasource-number::datasource key; e.g. DatasourceNbr "42" and Datasource "X"
     * give id "42::X" and title "X (42)".
     */
    private DeltaNode createPersonNode(final DeltaMetaNetwork delta, final DeltaNodeset personNodeset, final TaviEvent taviEvent)
    {
        final DeltaNode personNode = delta.getOrCreateNode(personNodeset, taviEvent.personId, DynamicOperation.ADD);
        personNode.setTitle(taviEvent.personDatasource + " (" + taviEvent.personDatasourceNumber + ")");
        delta.createProperty(personNode, "datasourceNbr", IPropertyIdentity.Type.TEXT, taviEvent.personDatasourceNumber, DynamicOperation.ADD);
        delta.createProperty(personNode, "datasource", IPropertyIdentity.Type.TEXT, taviEvent.personDatasource, DynamicOperation.ADD);
        return personNode;
    }

    /**
     * Rendezvous events have a duration after which two people are no longer together. This creates a delta
     * at the date that the rendezvous ends, which removes the inferred links of the rendezvous.
     *
     * @param rendezvous the rendezvous to read from
     * @return a delta meta matrix depicting the day and time that the rendezvous has stopped. If
     * isCreateRemoveDeltas() is false or the duration is 0, this method will return null
     */
    private DeltaMetaNetwork createRendezvousRemoveDelta(final Rendezvous rendezvous) throws Exception
    {
        // Returns null when the flag is off or the duration is zero; createDeltas ignores the
        // result either way.
        if (!isCreateRemoveDeltas()) return null;
        if( rendezvous.duration == 0 ) return null;
        calendar.setTime(rendezvous.eventDate);
        // Duration is in milliseconds, e.g. 10:00:00 plus 90000 gives 10:01:30. The int cast keeps
        // only the low 32 bits, so values past Integer.MAX_VALUE (about 24.8 days) wrap.
        calendar.add(Calendar.MILLISECOND, (int) rendezvous.duration);
        final DeltaMetaNetwork delta = getOrCreateDelta(calendar.getTime());
        // Id prefix "X" marks a remove delta.
        delta.setId("X " + MetaDateUtils.createDateString(delta.getDate()));

        // Nodesets and nodes use MODIFY because they already exist; only the links passed on with
        // REMOVE change.
        final DeltaNodeset threatNodeset = delta.getOrCreateNodeClass(THREAT_ID, THREAT_TYPE, DynamicOperation.MODIFY);
        final DeltaNodeset personNodeset = delta.getOrCreateNodeClass(PERSON_ID, PERSON_TYPE, DynamicOperation.MODIFY);
        final DeltaNodeset locationNodeset = delta.getOrCreateNodeClass(LOCATION_ID, LOCATION_TYPE, DynamicOperation.MODIFY);

        createRendezvousDeltaInferredLinks(rendezvous, delta,
                                           personNodeset, locationNodeset,
                                           delta.getOrCreateNode(threatNodeset, rendezvous.threatEventId, DynamicOperation.MODIFY), // threatNode
                                           delta.getOrCreateNode(personNodeset, rendezvous.personId, DynamicOperation.MODIFY), // personNode,
                                           delta.getOrCreateNode(locationNodeset, rendezvous.cameraLocation, DynamicOperation.MODIFY), // locationNode
                                           DynamicOperation.REMOVE);
        return delta;
    }


    /**
     * Links the rendezvous person to the location, then, if the threat has a person in the
     * snapshot, links that person to the location and to the rendezvous person. The operation
     * argument picks add or remove for these three links; the networks themselves always use
     * MODIFY.
     */
    void createRendezvousDeltaInferredLinks(final Rendezvous rendezvous,
                                            final DeltaMetaNetwork delta,
                                            final DeltaNodeset personNodeset,
                                            final DeltaNodeset locationNodeset,
                                            final DeltaNode threatNode,
                                            final DeltaNode personNode,
                                            final DeltaNode locationNode,
                                            final DynamicOperation operation) throws Exception
    {
        final DeltaNetwork personLocationNetwork = delta.getOrCreateNetwork(PERSON_LOCATION_ID, personNodeset, locationNodeset, DynamicOperation.MODIFY);
        delta.createLink(personLocationNetwork, personNode, locationNode, "1.0", operation); //create inferred link between people and location based on a rendezvous
        // A threat not linked to exactly one person throws, and createDeltas skips the event. A
        // threat missing from finalMetaMatrix has no person, so no inferred links are made.
        final ThreatOrgNodes threatOrgNodes = getThreatOrgNodes(threatNode.getId());
        if (threatOrgNodes.person == null) return;
        final DeltaNode inferredPersonNode = delta.getOrCreateNode(personNodeset, threatOrgNodes.person.getId(), DynamicOperation.MODIFY);
        delta.createLink(personLocationNetwork, inferredPersonNode, locationNode, "1.0", operation); //create inferred link between threat person and location
        // Direction is threat person to rendezvous person in the Person x Person graph.
        delta.createLink(delta.getOrCreateNetwork(PERSON_PERSON_ID, personNodeset, personNodeset, DynamicOperation.MODIFY),
                         inferredPersonNode, personNode, "1.0", operation); //create inferred link between threat person and rendezvous person
    }

    /**
     *
     * @param threatId the id of the threat in the <b>final</b> meta matrix
     * @return the threat OrgNode and the person OrgNode connected to it in the final MetaMatrix
     * @throws Exception if the threat is not connected to exactly one person
     */
    ThreatOrgNodes getThreatOrgNodes(String threatId) throws Exception
    {
        final ThreatOrgNodes threatOrgNodes = new ThreatOrgNodes();
        threatOrgNodes.threat = finalMetaMatrix.getNode(THREAT_ID, threatId);
        // An unknown threat returns with both fields null, and a missing Threat x Person graph
        // leaves person null, so callers skip the inferred links.
        if (threatOrgNodes.threat == null) return threatOrgNodes;
        final Graph threatPersonGraph = finalMetaMatrix.getGraph(THREAT_PERSON_ID);
        if (threatPersonGraph == null) return threatOrgNodes;
        final Set personNodes = threatPersonGraph.getOutgoingNeighbors(threatOrgNodes.threat);
        // Zero or several linked persons throw; exactly one is taken as the threat's person.
        if (personNodes.size() != 1) throw new Exception("Unexpected number of Persons connected to the Threat " + threatId + " = " + personNodes.size());
        threatOrgNodes.person = (OrgNode) personNodes.iterator().next();
        return threatOrgNodes;
    }

    /**
     * Result holder for getThreatOrgNodes; either field may be null.
     */
    class ThreatOrgNodes
    {
        OrgNode threat;
        OrgNode person;
    }

    /**
     * Gets or creates the delta at the event date, sets an "R" id and ensures the threat, person
     * and location nodesets exist with ADD; it adds no nodes or links.
     */
    void createRemoveRendezvousDelta(final Rendezvous rendezvous) throws Exception
    {
        final DeltaMetaNetwork delta = getOrCreateDelta(rendezvous.eventDate);
        delta.setId("R " + MetaDateUtils.createDateString(delta.getDate()));

        delta.getOrCreateNodeClass(THREAT_ID, THREAT_TYPE, DynamicOperation.ADD);
        delta.getOrCreateNodeClass(PERSON_ID, PERSON_TYPE, DynamicOperation.ADD);
        delta.getOrCreateNodeClass(LOCATION_ID, LOCATION_TYPE, DynamicOperation.ADD);
    }

    /**
     * Empty or null text and text that does not fit the pattern both give null rather than
     * throwing; SimpleDateFormat.parse reads from the start and ignores any trailing text.
     */
    Date parseDate(final String dateText)
    {
        Date date = null;
        if (dateText != null && !dateText.isEmpty()) {
            try {
                date = RENDEZVOUS_DATE_FORMAT.parse(dateText);
            } catch (ParseException ex) {
                date = null;
            }
        }
        return date;
    }

    /**
     * Joins the two parts with "::", e.g. ("7", "Feed") gives "7::Feed"; the same pair always
     * gives the same person id, so events about one person merge into one node.
     */
    public static String createPersonUniqueIdentifer(String datasourceNbr, String datasource)
    {
        return datasourceNbr + "::" + datasource;
    }

    /**
     * Fields shared by both event kinds; subclasses fill eventId and eventDate, and this class
     * fills the person fields.
     */
    class TaviEvent  implements Comparable<Date> {
        String personDatasourceNumber;
        String personDatasource;
        String personId;
        String eventId; // unique identifier for this Threat,Rendezvous,
        Date eventDate;  // threat date or rendezvous date

        void parse(final Element root) throws Exception
        {
            // Person, DatasourceNbr and Datasource are required; a missing one throws and the
            // whole file is skipped.
            final Element personElement = getChildElement(root, "Person");
            personDatasourceNumber = getChildElement(personElement, "DatasourceNbr").getValue();
            personDatasource = getChildElement(personElement, "Datasource").getValue();
            personId = createPersonUniqueIdentifer(personDatasourceNumber, personDatasource);
        }

        /**
         * Orders an event against a bare date; the sort in createRendezvousAndThreatMap uses its
         * own comparator over eventDate instead.
         */
        public int compareTo(final Date o)
        {
            return eventDate.compareTo(o);
        }
    }

    // read from a <rendezvousEvent> document
    class Rendezvous extends TaviEvent
    {
        String threatEventId;
        String ruleType;
        String cameraLocation;
        /**
         * Milliseconds, read from the optional Duration element.
         */
        long duration = 0; //if 0, then the duration is unknown

        Rendezvous()
        {
        }

        Rendezvous(final Element root) throws Exception
        {
            // Calls the overriding parse, which reads the person fields first through super.parse.
            parse(root);
        }

        void parse(final Element root) throws Exception
        {
            super.parse(root);
            threatEventId = getChildElement(root, "ThreatEventId").getValue();
            eventId = getChildElement(root, "RendezvousEventId").getValue();
            eventDate = parseDate(getChildElement(root, "RendezvousEventDate").getValue());
            final Element ruleElement = getChildElement(root, "Rule");
            ruleType = getChildElement(ruleElement, "Type").getValue();
            final Element durationElement = getChildElement(root, "Duration", false);
            // Non-numeric text throws NumberFormatException, which causes the file to be skipped.
            if (durationElement != null) duration = Long.parseLong(durationElement.getValue());
            final Element cameraElement = getChildElement(root, "Camera");
            cameraLocation = getChildElement(cameraElement, "Location").getValue();
        }

    }

    // read from a <threatEvent> document
    class Threat extends TaviEvent
    {
        String ruleType;
        String cameraLocation;

        Threat()
        {
        }

        Threat(final Element root) throws Exception
        {
            super();
            // Fills all fields from the threatEvent root; any missing required element throws.
            parse(root);
        }

        void parse(final Element root) throws Exception
        {
            super.parse(root);
            eventId = getChildElement(root, "ThreatEventId").getValue();
            // A date that fails to parse leaves eventDate null rather than throwing.
            eventDate = parseDate(getChildElement(root, "EventDate").getValue());
            final Element ruleElement = getChildElement(root, "Rule");
            ruleType = getChildElement(ruleElement, "Type").getValue();
            final Element cameraElement = getChildElement(root, "Camera");
            cameraLocation = getChildElement(cameraElement, "Location").getValue();
        }
    }



}
