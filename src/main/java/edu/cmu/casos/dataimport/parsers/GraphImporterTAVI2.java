/*
 * Turns TAVI entity identification XML files into a dynamic meta-network of people linked to the
 * places they were seen. read gathers files, and parseFiles runs two passes in order.
 * createMessageList parses every file into an EntityIdMessage, fills the audio-to-face map and
 * sorts the messages by time. createDeltas then turns each message into a dated delta that adds a
 * person, a location with coordinates and a person-location link, and applies it to
 * finalMetaMatrix. Because every file is parsed before any delta is built, an audio-to-face
 * pairing from any message can shape person ids for earlier ones. The static similarity methods
 * score node pairs and write them into an undirected graph.
 */
package edu.cmu.casos.dataimport.parsers;

import edu.cmu.casos.measures.incremental.IncrementalStatistics;
import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DeltaNode;
import edu.cmu.casos.metamatrix.DeltaNodeset;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.DynamicMetaMatrixWriter;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.KeyframeFactory;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Reads TAVI entity identification messages into a dynamic meta-network
 * of people linked to the locations where they were seen.
 */
public class GraphImporterTAVI2 extends AbstractGraphImporter {

	/**
	 * HH is the 24-hour field, so hours 0 to 23 are read as written.
	 * The shared instance is not thread-safe.
	 */
	final static String DATE_FORMAT_PATTERN = "yyyy'-'MM'-'dd'T'HH':'mm':'ss";
	final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(DATE_FORMAT_PATTERN);

	/**
	 * Nodeset and network ids shared by createDynamicMetaMatrix and createDelta, so deltas target
	 * the nodesets and graph the initial keyframe made.
	 */
	final static String PERSON_ID = "Person";
	final static String PERSON_TYPE = NodesetType.Agent.toString();
	final static String LOCATION_ID = "Location";
	final static String LOCATION_TYPE = NodesetType.Location.toString();
	final static String PERSON_LOCATION_ID = "Person x Location";

	/**
	 * Network returned by every read; deltas from each read accumulate in it.
	 */
	private DynamicMetaNetwork dynamicMetaMatrix;
	/**
	 * Snapshot of the network at its last date, built once in initialize; each delta is applied to
	 * it through keyframeFactory as messages are processed.
	 */
	private MetaMatrix finalMetaMatrix;
	private final KeyframeFactory keyframeFactory = new KeyframeFactory();
	/**
	 * Cleared at the start of each parseFiles, so a second read does not replay earlier messages.
	 */
	private final List<EntityIdMessage> entityIdMessageList = new ArrayList<EntityIdMessage>();
	/**
	 * Maps an audio id to the face id seen with it in the same message; it is never cleared, so
	 * pairings persist across reads, and a later file overwrites an earlier pairing for the same
	 * audio id.
	 */
	private final Map<String, String> audioToFaceIdMap = new HashMap<String, String>();

	
	public GraphImporterTAVI2() {
		this.initialize(createDynamicMetaMatrix());
	}

	public GraphImporterTAVI2(DynamicMetaNetwork dynamicMetaMatrix) {
		this.initialize(dynamicMetaMatrix);
	}

	/**
	 * Both constructors end here, so finalMetaMatrix always reflects the network that the deltas
	 * will be added to.
	 */
	private void initialize(DynamicMetaNetwork dynamicMetaMatrix) {
		this.dynamicMetaMatrix = dynamicMetaMatrix;
		this.finalMetaMatrix = this.dynamicMetaMatrix.createMetaMatrix(this.dynamicMetaMatrix.getLastDate());
	}
	
	@Override
	public void read(String ... paths) throws Exception {
		final List<File> files = new ArrayList<File>();

		for (final String path : paths) {
			final File file = new File(path);
			if (file.isDirectory()) {
				files.addAll(this.getFilesFromDirectory(path));
			} else {
				files.add(file);
			}
		}
		super.addResult(parseFiles(files));
	}
	
	/**
	 * The filter is a case-sensitive suffix test with no dot, so "data.xml" and "dataxml" both
	 * match while "data.XML" does not.
	 */
	private List<File> getFilesFromDirectory(String path) throws IOException {
		final File parentDirectory = new File(path);
		if (!parentDirectory.isDirectory()) {
			throw new IOException("Please specify a directory that contains the TAVI files to import.");
		}

		final FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith("xml");
			}
		};

		final List<File> files = new ArrayList<File>();
		for (final File fileInDir : parentDirectory.listFiles(filter)) {
			files.add(fileInDir);
		}
		return files;
	}

	/**
	 * A null list leaves the network unchanged; otherwise messages must be fully collected and
	 * sorted before deltas are made.
	 */
	private DynamicMetaNetwork parseFiles(final List<File> xmlFiles) {
		entityIdMessageList.clear();
		if (xmlFiles != null) {
			createMessageList(xmlFiles);
			createDeltas();
		}
		
		return dynamicMetaMatrix;
	}

	
	/**
	 * The three parser features turn off external general and parameter entities and the loading
	 * of external DTDs. Any exception in one file, including a missing required element, is
	 * printed and only that file is skipped. Files whose root is not EntityIdentMessage, compared
	 * ignoring case, are reported and skipped.
	 */
	private void createMessageList(List<File> xmlFiles) {
		final SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		for (final File xmlFile : xmlFiles) {
			final String path = xmlFile.getAbsolutePath();
			try {
				final Document doc = builder.build(path);
				final Element rootElement = doc.getRootElement();
				if (rootElement.getName().equalsIgnoreCase("EntityIdentMessage")) {
					final EntityIdMessage entityIdMessage = new EntityIdMessage(rootElement);
					if (entityIdMessage.getAudioId() != null && entityIdMessage.getFaceId() != null) {
						this.audioToFaceIdMap.put(entityIdMessage.getAudioId(), entityIdMessage.getFaceId());
					}
					this.entityIdMessageList.add(entityIdMessage);
				} else {
					System.out.println("Ignoring file: " + path);
				}
			} catch (Exception err) {
				err.printStackTrace();
				System.out.println("Error reading file " + path + ": " + err);
			}
		}
		// Sort by increasing date
		Collections.sort(entityIdMessageList, new Comparator<EntityIdMessage> () {
			@Override
			public int compare(EntityIdMessage left, EntityIdMessage right) {
				return MetaDateUtils.METADATE_COMPARATOR.compare(left.date, right.date);
			}

		});
	}

	/**
	 * Messages run in sorted date order, so deltas reach finalMetaMatrix chronologically. An
	 * exception in one message is printed and the loop moves on.
	 */
	private void createDeltas()	{
		for (final EntityIdMessage message : this.entityIdMessageList) {
			try {
				DeltaMetaNetwork delta = createDelta(message);
				if (delta != null) {
					this.keyframeFactory.applyDelta(this.finalMetaMatrix, delta);
				}
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
	}
		
	/**
	 * Messages with the same timestamp share one delta through getOrCreateDelta; getOrCreate calls
	 * keep repeated nodesets, nodes and networks from duplicating. The location id joins latitude
	 * and longitude, so identical coordinates reuse one Location node, and each link has weight
	 * "1.0".
	 */
	private DeltaMetaNetwork createDelta(EntityIdMessage message) throws Exception {
		final DeltaMetaNetwork delta = getOrCreateDelta(message.getDate());
		delta.setId(MetaDateUtils.createDateString(delta.getDate()));
		
		final DeltaNodeset people = delta.getOrCreateNodeClass(PERSON_ID, PERSON_TYPE, DynamicOperation.ADD);
		final DeltaNodeset locations = delta.getOrCreateNodeClass(LOCATION_ID, LOCATION_TYPE, DynamicOperation.ADD);

		final DeltaNode person = this.createPersonNode(delta, people, message);
		if (person == null) {
			return delta;
		}
		final DeltaNode location = delta.getOrCreateNode(locations, message.getLocationId(), DynamicOperation.ADD); 
		
		delta.createProperty(location, "latitude", IPropertyIdentity.Type.NUMBER, message.latitude.toString(), DynamicOperation.ADD);
		delta.createProperty(location, "longitude", IPropertyIdentity.Type.NUMBER, message.longitude.toString(), DynamicOperation.ADD);

		delta.createLink(delta.getOrCreateNetwork(PERSON_LOCATION_ID, people, locations, DynamicOperation.ADD), person, location, "1.0", DynamicOperation.ADD);
		return delta;
	}

	private static Element getChildElement(Element element, String childName) throws Exception {
		return getChildElement(element, childName, true);
	}
	/**
	 * With fail true a missing child throws, so the whole message is rejected; with fail false the
	 * caller gets null.
	 */
	private static Element getChildElement(Element element, String childName, boolean fail) throws Exception {
		final Element childElement = element.getChild(childName);
		if (childElement == null  &&  fail) {
			throw new Exception("Element " + element.getName() + " has no child called " + childName);
		}
		return childElement;
	}

	/**
	 * Just calls getChildElement(element, childName).getValue() but
	 * returns null if the element value is an empty string or "0"
	 */
	private static String getChildValue(Element element, String childName) throws Exception {
		// The child element itself must exist, since getChildElement is called with fail true;
		// only its text may be empty or "0". For example "0" and "" both give null, while "00" is
		// kept.
		final String value = getChildElement(element, childName).getValue();
		return value != null  &&  !value.isEmpty()  &&  !value.equalsIgnoreCase("0")? value : null;
	}
	
	/**
	 * Seeds the network with an "Initial" keyframe holding empty Person and Location nodesets and
	 * the Person x Location graph, so later deltas add to names that already exist.
	 */
	private DynamicMetaNetwork createDynamicMetaMatrix() {
		DynamicMetaNetwork returnVal = new DynamicMetaNetwork();
		returnVal.setId("TAVI-2");
		returnVal.setMetaMatrixEmulation(false);
		MetaMatrix metaMatrix = new MetaMatrix("Initial");
		try {
			Nodeset peopleNs = metaMatrix.createNodeset(PERSON_ID, PERSON_TYPE, 0);
			Nodeset locationNs = metaMatrix.createNodeset(LOCATION_ID, LOCATION_TYPE, 0);
			metaMatrix.createGraph(PERSON_LOCATION_ID, peopleNs, locationNs);
			returnVal.addKeyframe(metaMatrix);
		} catch (DuplicateNodesetException err) {
			err.printStackTrace();
		} catch (DuplicateGraphException err) {
			err.printStackTrace();
		}
		return returnVal;
	}

	/**
	 * A date already holding a delta returns that delta; otherwise a new one is dated and
	 * registered. If addDelta refuses it, an exception rejects the message.
	 */
	private DeltaMetaNetwork getOrCreateDelta(Date date) throws Exception {
		if (this.dynamicMetaMatrix.isDeltaDate(date)) {
			return (DeltaMetaNetwork)this.dynamicMetaMatrix.getDeltaMetaNetwork(date);
		}
		DeltaMetaNetwork delta = new DeltaMetaNetwork(null, this.dynamicMetaMatrix);
		delta.setDate(date);
		if (this.dynamicMetaMatrix.addDelta(delta)) {
			return delta;
		}
		throw new Exception("Could not create a delta with the date: " + date.toString());
	}
			
	/**
	 * Creates a Person node. Its id is the watch list number, else the face id,
	 * else the face id known for the audio id, else the audio id, else the
	 * biometric track id.
	 */
	private DeltaNode createPersonNode(DeltaMetaNetwork delta, DeltaNodeset nodeset, EntityIdMessage message) {
		// The "Biometric " and "Audio " prefixes keep fallback ids apart from watch-list and face
		// ids. For example, audio id "A7" becomes "F3" when an earlier-parsed message paired A7
		// with F3, and "Audio A7" otherwise.
		String id = message.getWatchListNumber();
		if (id == null) {
			id = message.getFaceId();
			if (id == null) {
				String audioId = message.getAudioId();
				if (audioId == null) {
					id = "Biometric " + message.getBiometrics().getInternalTrackId();
				} else {
					final String faceId = this.audioToFaceIdMap.get(audioId);
					if (faceId != null) {
						id = faceId;
					} else {
						id = "Audio " + audioId;
					}
				}
			}
		}

		final DeltaNode node = delta.getOrCreateNode(nodeset, id, DynamicOperation.ADD);
		node.setTitle(message.getEntityName());
		// Only attributes with confidence strictly above 0.5 become properties; an entry at
		// exactly 0.5 is dropped.
		for (Map.Entry<String, Biometrics.Entry> entry : message.getBiometrics().getAttributeMap()) {
			if (entry.getValue().confidence > 0.5) {
				delta.createProperty(node, entry.getKey(), entry.getValue().type, entry.getValue().value, DynamicOperation.ADD);
			}
		}
		return node;
	}

	/**
	 * Holds the fields read from one EntityIdentMessage root. The constructor parses at once, so
	 * any exception from parse rejects the whole file.
	 */
	private class EntityIdMessage implements Comparable<Date> {
		Integer messageId; //MessageID
		String sensorId; //SensorID
		Date date;	//Time
		Float latitude, longitude; //Location
		String entityName; //EntityFeatures.EntityName
		String audioId, faceId, watchListNumber;
		Biometrics biometrics;
	
		EntityIdMessage(final Element element) throws Exception {
			this.parse(element);
		}
		
		/**
		 * Time, MessageID, Location with Latitude and Longitude, and EntityFeatures are required.
		 * Float.parseFloat throws when getChildValue returns null, so an empty or "0" coordinate
		 * also rejects the message.
		 */
		void parse(final Element element) throws Exception {
			this.date = GraphImporterTAVI2.this.parseDate(GraphImporterTAVI2.getChildValue(element, "Time"));
			this.messageId = Integer.parseInt(GraphImporterTAVI2.getChildElement(element, "MessageID").getValue());
			this.sensorId = GraphImporterTAVI2.getChildValue(element, "SensorID");
			final Element location = GraphImporterTAVI2.getChildElement(element, "Location");
			this.latitude = Float.parseFloat(GraphImporterTAVI2.getChildValue(location, "Latitude"));
			this.longitude = Float.parseFloat(GraphImporterTAVI2.getChildValue(location, "Longitude"));
			final Element entity = GraphImporterTAVI2.getChildElement(element, "EntityFeatures");
			this.entityName = GraphImporterTAVI2.getChildValue(entity, "EntityName");
			this.biometrics = new Biometrics(entity.getChild("Biometrics"));

			this.parseAudioId(entity);
			this.parseFaceId(entity);
			this.parseWatchListNumber(entity);
		}

		public Biometrics getBiometrics() {
			return this.biometrics;
		}

		/**
		 * Falls back to FacialRecognitionInfo only when the gait number is empty or "0"; that
		 * element must then exist. Since parseFaceId uses the same SubjectNumber, the watch-list
		 * number and face id can be equal.
		 */
		private void parseWatchListNumber(final Element entity) throws Exception {
			final Element gaitRecog = GraphImporterTAVI2.getChildElement(entity, "GaitRecognitionString");
			this.watchListNumber = GraphImporterTAVI2.getChildValue(gaitRecog, "GaitSubjectNumber");
			if (this.watchListNumber == null) {
				final Element facialRecogInfo = GraphImporterTAVI2.getChildElement(entity, "FacialRecognitionInfo");
				this.watchListNumber = GraphImporterTAVI2.getChildValue(facialRecogInfo, "SubjectNumber");
			}
		}

		/**
		 * Each fallback step requires its element to be present even though its value may be
		 * empty, so a missing FacialRecognitionInfo or LinkedIdent throws once an earlier source
		 * is empty.
		 */
		private void parseFaceId(final Element entity) throws Exception {
			final Element audioVideoAssociation = GraphImporterTAVI2.getChildElement(entity, "AudioVideoAssociation");
			this.faceId = GraphImporterTAVI2.getChildValue(audioVideoAssociation, "SubjectID");
			if (this.faceId == null) {
				final Element facialRecogInfo = GraphImporterTAVI2.getChildElement(entity, "FacialRecognitionInfo");
				this.faceId = GraphImporterTAVI2.getChildValue(facialRecogInfo, "SubjectNumber");
			}
			if (this.faceId == null) {
				final Element linkedIdent = GraphImporterTAVI2.getChildElement(entity, "LinkedIdent");
				this.faceId = GraphImporterTAVI2.getChildValue(linkedIdent, "FaceUniqueEntityID");
			}
		}

		/**
		 * Same fallback shape as parseFaceId: AudioVideoAssociation, then AudioPrint, then
		 * LinkedIdent, each element required only if reached.
		 */
		private void parseAudioId(final Element entity) throws Exception {
			final Element audioVideoAssociation = GraphImporterTAVI2.getChildElement(entity, "AudioVideoAssociation");
			this.audioId = GraphImporterTAVI2.getChildValue(audioVideoAssociation, "AudioID");
			if (this.audioId == null) {
				final Element audioPrint = GraphImporterTAVI2.getChildElement(entity, "AudioPrint");
				this.audioId = GraphImporterTAVI2.getChildValue(audioPrint, "SubjectNumber");
			}
			if (this.audioId == null) {
				final Element linkedIdent = GraphImporterTAVI2.getChildElement(entity, "LinkedIdent");
				this.audioId = GraphImporterTAVI2.getChildValue(linkedIdent, "AudioUniqueEntityID");
			}
		}

		public String getEntityName() {
			return this.entityName;
		}
		
		/**
		 * Float.toString output joined by a space, e.g. 40.44 and -79.94 give "40.44 -79.94".
		 */
		public String getLocationId() {
			return this.latitude.toString() + " " + this.longitude.toString();
		}
	
		public Date getDate() {
			return this.date;
		}

		public String getFaceId() {
			return this.faceId;
		}

		public String getAudioId() {
			return this.audioId;
		}

		public String getWatchListNumber() {
			return this.watchListNumber;
		}
		
		@Override
		public int compareTo(Date other) {
			return this.date.compareTo(other);
		}	
	}
	
	/**
	 * Collects biometric attributes that have a matching confidence element, keyed by name in a
	 * TreeMap; the sorted keys are what similarity's merge walk relies on.
	 */
	class Biometrics {
		private Integer internalTrackId;
		private final Map<String, Entry> attributeMap;

		public Biometrics(Element element) throws NumberFormatException, Exception {
			this.attributeMap = new TreeMap<String, GraphImporterTAVI2.Biometrics.Entry>();
			this.parse(element);
		}
		
		public Integer getInternalTrackId()	{
			return this.internalTrackId;
		}

		public Set<Map.Entry<String, Entry>> getAttributeMap() {
			return this.attributeMap.entrySet();
		}

		private void parse(Element element) throws NumberFormatException, Exception {
			// Confidence elements are only read alongside their attribute. InternalTrackID must
			// parse as an Integer or the message fails. Other attributes need a sibling named name
			// + "Confidence" and a value other than empty, "0" or "unknown", compared ignoring
			// case. A repeated name reuses one entry, so the last one wins.
			for (@SuppressWarnings("unchecked") final Iterator<Element> it = element.getChildren().iterator(); it.hasNext();) {
				final Element child = it.next();
				if (isConfidenceChild(child)) {
					continue;
				}

				final String childName = child.getName();
				if (childName.equalsIgnoreCase("InternalTrackID")) {
					this.internalTrackId = Integer.valueOf(child.getValue());
					continue;
				}

				final Element confidenceChild = element.getChild(child.getName() + "Confidence");
				if (confidenceChild == null) {
					continue;
				}
				final String value = child.getValue();
				if (value == null  ||  value.isEmpty()  ||  value.equalsIgnoreCase("0")  ||  value.equalsIgnoreCase("unknown")) {
					continue;
				}

				final Entry entry = getOrCreateEntry(childName);
				entry.type = this.getTypeOfBiometric(childName);
				entry.value = value;
				entry.confidence = Float.valueOf(confidenceChild.getValue());
			}
			
			if (internalTrackId == null) {
				return;
			}
		}
	
		/**
		 * Case-sensitive substring test: "EstimatedAge" or "HeightCm" become NUMBER, everything
		 * else CATEGORY_TEXT.
		 */
		private IPropertyIdentity.Type getTypeOfBiometric(String type) {
			if (type.contains("Age")  ||  type.contains("Height")  ||  type.contains("Weight")) {
				return IPropertyIdentity.Type.NUMBER;
			}
			return IPropertyIdentity.Type.CATEGORY_TEXT;
		}
		
		private boolean isConfidenceChild(final Element child) {
			return child.getName().endsWith("Confidence");
		}

		/**
		 * Computes the similarity between two Biometrics objects.
		 * It only compares attributes of the same name, weighted by their confidences.
		 */
		public float similarity(Biometrics that)	{
			// Merge-walks both sorted key sets, advancing the side whose key is smaller, and
			// scores only keys present in both.
			float retval = 0;
			final Iterator<Map.Entry<String, Entry>> thisIt = this.attributeMap.entrySet().iterator();
			final Iterator<Map.Entry<String, Entry>> thatIt = that.attributeMap.entrySet().iterator();
			Map.Entry<String, Entry> thisEntry = null, thatEntry = null;
			while ((thisEntry != null  ||  thisIt.hasNext())  &&  (thatEntry != null  ||  thatIt.hasNext())) {
				if (thisEntry == null)
					thisEntry = thisIt.next();
				if (thatEntry == null)
					thatEntry = thatIt.next();
				
				final int compareValue = thisEntry.getKey().compareTo(thatEntry.getKey());
				if (compareValue > 0)	{
					thatEntry = null;
				} else if (compareValue < 0)	{
					thisEntry = null;
				} else {
					final Entry thisAttribute = thisEntry.getValue();
					final Entry thatAttribute = thatEntry.getValue();
					Float thisValue, thatValue;
					try {
						thisValue = Float.valueOf(thisAttribute.value);
						thatValue = Float.valueOf(thatAttribute.value);
						// Relative error against this side's value; a zero value on this side
						// scores nothing. For example 180 versus 171 with confidences 0.8 and 0.9
						// gives error 0.05 and adds 0.95 times 0.72, which is 0.684.
						final float error = Math.abs(thisValue == 0? 1 : (thatValue - thisValue) / thisValue);
						if (error < 1) {
							retval += (1 - error) * (thisAttribute.confidence * thatAttribute.confidence);
						}
					} catch (NumberFormatException err) {
						// Reached when either value is not a number; equal text ignoring case adds
						// the full confidence product.
						if (thisAttribute.value.equalsIgnoreCase(thatAttribute.value))	{
							retval += thisAttribute.confidence * thatAttribute.confidence;
						}
					}
					thisEntry = null;
					thatEntry = null;
				}
			}
			return retval;
		}

		
		private Entry getOrCreateEntry(String name) {
			Entry entry = this.attributeMap.get(name);
			if (entry == null) {
				entry = new Entry();
				this.attributeMap.put(name, entry);
			}
			return entry;
		}
	
		/**
		 * One attribute's property type, text value and confidence; confidence starts at 0 until
		 * parse sets it.
		 */
		class Entry {
			IPropertyIdentity.Type type;
			String value;
			Float confidence = 0F;
		}
	}
	
	/**
	 * Empty or null text gives a null date rather than an exception.
	 */
	private Date parseDate(final String dateText) throws ParseException {
		Date date = null;
		if (dateText != null && !dateText.isEmpty()) {
			date = DATE_FORMAT.parse(dateText);
		}
		return date;
	}

	/**
	 * Reads a directory, writes it as DynetML, then rebuilds the last-date meta-network, adds the
	 * similarity graph to a nodeset and writes that out.
	 */
	public static void main(String[] args)	{
		final String path = "D:\\tavi2\\June 24 data set\\progeny\\node3";
		GraphImporterTAVI2 reader = new GraphImporterTAVI2();
		try {
			reader.read(path);
			final DynamicMetaNetwork dynamicMetaMatrix = reader.getFirstResult();
			DynamicMetaMatrixWriter.toDynetML(dynamicMetaMatrix, new File("d:/tavi2/output.xml"));
			System.out.println("Completed");
 			final MetaMatrix lastMetaMatrix = dynamicMetaMatrix.createMetaMatrix(dynamicMetaMatrix.getLastDate());
 			similarity(lastMetaMatrix.getNodeset("person"));
 			lastMetaMatrix.writeToFile(new File("d:/tavi2/output-last-similarity.xml"));
 		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	
	@SuppressWarnings("unchecked")
	public static float similarity(IPropertyContainer left, IPropertyContainer right) {
		float score = 0;
		for (final IPropertyIdentity propertyIdentity : (Collection<IPropertyIdentity>) (Collection) left.getPropertyIdentityContainer().getPropertyIdentities()) {
			final IProperty leftProperty = left.getProperty(propertyIdentity);
			final IProperty rightProperty = right.getProperty(propertyIdentity);
			if (leftProperty == null  ||  rightProperty == null) {
				continue;
			}

	        if (propertyIdentity.getType() == IPropertyIdentity.Type.NUMBER) {
				score += similarityNumerical(leftProperty, rightProperty);
	        } else {
				score += similarityText(leftProperty, rightProperty);
	        }
		}
		return score;
	}

	@SuppressWarnings("unchecked")
	public static float similarityNumerical(final IProperty left, final IProperty right)	{
		IncrementalStatistics statsLeft = new IncrementalStatistics();
		IncrementalStatistics statsRight = new IncrementalStatistics();
		for (final String value : (List<String>) (List) left.getValues()) {
			statsLeft.add(Float.valueOf(value));
		}
		for (final String value : (List<String>) (List) right.getValues()) {
			statsRight.add(Float.valueOf(value));
		}
		final double averageLeft = statsLeft.getAverage();
		final double averageRight = statsRight.getAverage();
		final double error = 1 - (averageLeft == 0.0? 1.0: Math.min(1.0, Math.abs(((averageRight - averageLeft) / averageLeft))));
		return (float)error; 
	}

	/**
	 * Size of the intersection of the two value sets divided by the size of their union. For
	 * example {a, b} and {b, c} give 1/3; two empty sets give 0/0, which is NaN.
	 */
	public static float similarityText(IProperty left, IProperty right) {
		final Set<String> union = new HashSet<String>();
		union.addAll(left.getValues());
		union.addAll(right.getValues());
		float unionSize = union.size();
		union.clear();
		union.addAll(left.getValues());
		union.retainAll(right.getValues());
		return (union.size() / unionSize);
	}

	/**
	 * The inner loop only takes j below i, so each unordered pair is scored once and no node is
	 * paired with itself. Only positive scores become edges, and NaN is not positive.
	 */
	public static void similarity(Nodeset nodeset) throws Exception {
		final Graph graph = nodeset.getMetaMatrix().createGraph("similarity", nodeset, nodeset);
		graph.setDirected(false);
		for (int i = 0;i < nodeset.getSize();i++) {
			for (int j = 0;j < i;j++) {
				final OrgNode left = nodeset.getNode(i);
				final OrgNode right = nodeset.getNode(j);
				final float similarity = similarity(left, right);
				if (similarity > 0) {
					graph.createEdge(left, right, similarity);
				}
			}
		}
	}
}
