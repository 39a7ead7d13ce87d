package edu.cmu.casos.metamatrix.dynetml;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that keeps a stack of the recognized open tags and sends each start and end tag to
 * the matching load or end hook, which subclasses implement. Tags it doesn't recognize never go on
 * the stack.
 */
public abstract class AbstractDynetmlHandler extends DefaultHandler implements ErrorHandler {

	protected static final String EMPTY_STRING = "";
	// Tags
	private final Map<String,DynetmlElement> dynetmlTagMap = new HashMap<>();
	/**
	 * Only tags found in dynetmlTagMap are pushed here. Each push in startElement is matched by a
	 * pop in endElement, so the stack mirrors the nesting of recognized elements.
	 */
	private List<DynetmlElement> currentTagStack = new ArrayList<>();
	// Tags that contain Properties
	// Nested properties will be parsed with a get*Tag() call to find the innermost container
	protected EnumSet<DynetmlElement> propertyIdentityContainerTags = EnumSet.of(
			DynetmlElement.TAG_METANETWORK,
			DynetmlElement.TAG_NODESET,
			DynetmlElement.TAG_NETWORK);
	protected EnumSet<DynetmlElement> propertyContainerTags  = EnumSet.of(
			DynetmlElement.TAG_DYNAMICMETANETWORK,
			DynetmlElement.TAG_METANETWORK,
			DynetmlElement.TAG_SOURCE,
			DynetmlElement.TAG_NODE,
			DynetmlElement.TAG_NODESET,
			DynetmlElement.TAG_NETWORK,
			DynetmlElement.TAG_LINK);
	protected EnumSet<DynetmlElement> sourceContainerTags  = EnumSet.of(
			DynetmlElement.TAG_METANETWORK,
			DynetmlElement.TAG_NODE,
			DynetmlElement.TAG_NODESET,
			DynetmlElement.TAG_NETWORK,
			DynetmlElement.TAG_LINK);
	protected EnumSet<DynetmlElement> measureContainerTags  = EnumSet.of(
			DynetmlElement.TAG_METANETWORK,
			DynetmlElement.TAG_NODE,
			DynetmlElement.TAG_NODESET,
			DynetmlElement.TAG_NETWORK);

	private boolean cancelled = false;
	private String filename = "";
	private IMetaMatrixFilter filter = new MetaMatrixFilter();

	/**
	 * Constructor
	 * @param filename
	 */
	public AbstractDynetmlHandler(String filename) {
		super();
		this.setFilename(filename);

		// creating the mappings between tag names and enum values
		for (DynetmlElement element : DynetmlElement.values()) {
			for (String elementName: element.getElementNames()){
				// Every alias maps to the same enum value, so "MetaMatrix" and "MetaNetwork" both
				// resolve to TAG_METANETWORK. If two constants shared a name, the later one in
				// values() order would win.
				dynetmlTagMap.put(elementName, element);
			}
		}
	}

	/**
	 * Set the filename of the file being read
	 * @param filename
	 */
	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * Get the filename being read
	 * @return the name of the file being read
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * Retrieves the filter that selects what data elements get created
	 * @return Returns the filter.
	 */
	public IMetaMatrixFilter getFilter() {
		return filter;
	}

	/**
	 * Defines which elements should be excluded from the generation
	 * @param filter The filter to set.
	 */
	public void setFilter(IMetaMatrixFilter filter) {
		this.filter = filter;
	}

	/**
	 * Allows the running parse to be stopped
	 */
	public void cancel() {
		cancelled = true;
	}

	/**
	 * Tests whether this parse is cancelled
	 * @return true for cancelled, false otherwise.
	 */
	public boolean isCancelled() {
		return cancelled;
	}

	protected DynetmlElement getCurrentTag() {
		// Returns null before the first recognized tag opens and after the last one closes.
		return currentTagStack.isEmpty() ? null : currentTagStack.get(currentTagStack.size()-1);
	}

	protected List<DynetmlElement> getCurrentTagStack() {
		return currentTagStack;
	}

	/**
	 * Returns the innermost open XML tag that can hold property identities
	 * (metanetwork, nodeset or network).
	 * If no such tag is open then returns null.
	 * @return Tag representing the current property identity container
	 */
	protected DynetmlElement getPropertyIdentityContainerTag() {
		return getNearestAncestorTag(propertyIdentityContainerTags);
	}

	protected DynetmlElement getSourceContainerTag() {
		return getNearestAncestorTag(sourceContainerTags);
	}

	/**
	 * Returns the innermost open XML tag that can hold properties.
	 * If no such tag is open then returns null.
	 * @return Tag representing the current property container
	 */
	protected DynetmlElement getPropertyContainerTag() {
		return getNearestAncestorTag(propertyContainerTags);
	}


	protected DynetmlElement getMeasureContainerTag() {
		return getNearestAncestorTag(measureContainerTags);
	}

	/**
	 * Searches from the top of the stack down, so the innermost matching tag wins. For the stack
	 * [METANETWORK, NODESET, NODE, PROPERTY], a search of propertyContainerTags returns NODE.
	 */
	private DynetmlElement getNearestAncestorTag(EnumSet<DynetmlElement> tags) {

		// find the most recent tag contained in the given set
		for (int i = currentTagStack.size()-1; i >= 0; i--) {
			DynetmlElement tag = currentTagStack.get(i);
			if (tags.contains(tag)) {
				return tag;
			}
		}
		return null;
	}

	protected abstract void loadMetaMatrix(Attributes attributes);
	protected abstract void loadSource(Attributes attributes) throws SAXException;
	protected abstract void loadPropertyIdentity(Attributes attributes) throws SAXException;
	protected abstract void loadProperty(Attributes attributes) throws SAXException;
	protected abstract void loadNodeSet(Attributes attributes) throws DuplicateNodesetException, SAXException;
	protected abstract void loadNode(Attributes attributes) throws SAXException;
	protected abstract void loadGraph(Attributes attributes) throws DuplicateGraphException, SAXException;
	protected abstract void loadEdge(Attributes attributes) throws SAXException;
	protected abstract void loadMeasure(Attributes attributes) throws SAXException;
	protected abstract void endMetaMatrix();
	protected abstract void endSource();
	protected abstract void endNodeset();
	protected abstract void endNode();
	protected abstract void endGraph();
	protected abstract void endEdge();
	protected abstract void endMeasure();

	/**
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 * {@inheritDoc}
	 */
	@Override
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (isCancelled()) {
			// Parsing is stopped by throwing at the next start tag, so a cancel only takes effect
			// when the parser reaches another element.
			throw MetaMatrixSax.CANCEL_EXCEPTION;
		}
		// The lookup uses localName, not qName, so a namespace prefix on a tag does not stop it
		// being recognized.
		DynetmlElement element = dynetmlTagMap.get(localName);

		// is this tag is a tag that we recognize for loading?
		if (element == null) {
			return;
		}
		// The tag is pushed before its load hook runs, so inside the hook getCurrentTag() returns
		// this tag and the container lookups can return it.
		currentTagStack.add(element);
		try {
			switch(element) {
			case TAG_METANETWORK:
				loadMetaMatrix(attributes);
				break;
			case TAG_PROPERTY:
				loadProperty(attributes);
				break;
			case TAG_SOURCE:
				loadSource(attributes);
				break;
			case TAG_NODESET:
				loadNodeSet(attributes);
				break;
			case TAG_NODE:
				loadNode(attributes);
				break;
			case TAG_NETWORK:
				loadGraph(attributes);
				break;
			case TAG_LINK:
				loadEdge(attributes);
				break;
			case TAG_PROPERTY_IDENTITY:
				loadPropertyIdentity(attributes);
				break;
			case TAG_MEASURE:
				loadMeasure(attributes);
				break;
			default:
			}
		} catch (DuplicateNodesetException | DuplicateGraphException e) {
			// The duplicate exceptions are wrapped because startElement may only throw
			// SAXException.
			throw (new SAXException(e));
		}

	}

	@Override
	public void endElement(String namespaceURI, String localName, String elementName) throws SAXException {
		DynetmlElement element = dynetmlTagMap.get(localName);
		// is this tag is a tag that we recognize for loading?
		if (element == null) {
			return;
		}

		// The end hooks run while the tag is still on the stack, so they can still read it as the
		// current tag. It is popped only afterwards.
		switch(element) {
		case TAG_METANETWORK:
			endMetaMatrix();
			break;
		case TAG_NODESET:
			endNodeset();
			break;
		case TAG_SOURCE:
			endSource();
			break;
		case TAG_NODE:
			endNode();
			break;
		case TAG_NETWORK:
			endGraph();
			break;
		case TAG_LINK:
			endEdge();
			break;
		case TAG_MEASURE:
			endMeasure();
			break;
		case TAG_PROPERTY_IDENTITY:
			break;
		default:
		}

		// Clear from current tag stack
		if (currentTagStack.size() > 0) {
			currentTagStack.remove(currentTagStack.size()-1);
		}
	}


	/**
	 * Load an attribute that may not be there.
	 *
	 * @param attributes
	 * @param attribute
	 * @return the trimmed value, or an empty string if the attribute is missing
	 */
	protected String safeGetValue(Attributes attributes, String attribute) {
		String value = attributes.getValue(attribute);
		return ( (value == null) ? EMPTY_STRING : value.trim());
	}

	/**
	 * The elements are tried in order and the first non-empty trimmed value is returned. A present
	 * but blank attribute counts as missing. If every attribute is missing, the result is the
	 * empty string.
	 */
	protected String safeGetValue(Attributes attributes, DynetmlElement... elements) {
		String result = EMPTY_STRING;
		for (int i = 0; i < elements.length && result.isEmpty(); i++){
			result = safeGetValue(attributes,elements[i].getElementName());
		}
		return result;
	}

	protected Boolean safeGetBooleanValue(Attributes attributes, DynetmlElement element, boolean defaultValue) {
		String result = safeGetValue(attributes, element );

		// A missing or blank attribute gives defaultValue. Any text other than "true", ignoring
		// case, gives false.
		return result.isEmpty() ? defaultValue : Boolean.parseBoolean(result);
	}

	protected IPropertyIdentity.Type safeGetTypeValue(Attributes attributes, DynetmlElement element, IPropertyIdentity.Type defaultValue) {
		String result = safeGetValue(attributes, element );

		return result.isEmpty() ? defaultValue  : IPropertyIdentity.Type.fromString(result);
	}


	protected void assertNotNull(Object object, String error) throws SAXException {
			if (object == null) {
				throw new SAXException(error);
			}
	}

	protected void assertNotEmpty(String string, String error) throws SAXException {
		if ( (string == null) || string.isEmpty()) {
			throw new SAXException(error);
		}
	}

	/**
	 * A non-empty date takes precedence over timePeriod. If both are missing, an empty string is
	 * passed to parseTimePeriod.
	 */
	protected MetaDate parseDateOrTimePeriod(Attributes attributes) {
		String timePeriod = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_TIMEPERIOD);
		String date = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_DATE);
		if(date.isEmpty()){
			return MetaDateUtils.parseTimePeriod(timePeriod);
		}
		else {
			return MetaDateUtils.parseDate(date);
		}
	}

}
