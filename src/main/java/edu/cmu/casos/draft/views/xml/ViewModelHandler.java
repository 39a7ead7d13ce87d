/*
 * Turns a view-model XML document, fed to it by a SAX parser, into lists of LocalRule objects
 * grouped by ViewProperty. A property element such as nodecolor sets activeProperty. Inside it, a
 * ruleclass element starts a rule, its property children collect name/value attribute maps in
 * activeAttributes, and a map element with entry children fills bigMap with string keys and
 * values. When the ruleclass closes, endRule picks a builder by rule id, converts bigMap into
 * typed tables, appends the rule to viewMapTemp under the active property and resets the per-rule
 * state. Callers read getViewMapTemp and getMeasuresToRun once the parse is done.
 */
package edu.cmu.casos.draft.views.xml;

import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.draft.views.viewmodel.rules.IRule;
import edu.cmu.casos.draft.views.viewmodel.rules.LocalRule;
import edu.cmu.casos.draft.views.viewmodel.rules.NodeVisibilityRules;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * viewMapTemp and measuresToRun only grow, so reusing one instance for a second document adds its
 * rules and measures to those of the first.
 */
public class ViewModelHandler extends DefaultHandler implements ErrorHandler {

    /**
     * The tag constants are lower case because both element callbacks lower-case the qualified
     * name before the switch, which makes matching case-insensitive; NodeColor and NODECOLOR both
     * hit nodeColorTag.
     */
    public static final String metanetworkTag = "metanetwork";
    public static final String nodeColorTag = "nodecolor";
    public static final String nodeSizeTag = "nodesize";
    public static final String linkColorTag = "linkcolor";
    public static final String linkSizeTag = "linksize";
    public static final String nodeVisibilityTag = "nodevisibility";
    public static final String linkVisibilityTag = "linkvisibility";
    // Subtags for rules
    public static final String startRuleTag = "ruleclass";
    public static final String propertyTag = "property";
    public static final String listTag = "list";
    public static final String mapTag = "map";
    public static final String entryTag = "entry";
    String filename = "";
    /**
     * Property whose rules are being read: set by a property open tag, reset to null by its close
     * tag, and used as the key when a finished rule is filed.
     */
    private ViewProperty activeProperty = null;
    /**
     * One attribute map per property element of the current rule. initializeRule creates it and
     * endRule nulls it, so a property element outside a ruleclass has no list to add to.
     */
    private Collection<Map<String, String>> activeAttributes;
    /**
     * Id of the current ruleclass element, which endRule compares case-insensitively to choose a
     * builder.
     */
    private String activeRuleID;
    /**
     * Raw key/value strings of the current rule's map element, converted to typed tables only when
     * the rule ends.
     */
    private Map<String, String> bigMap;
    private String bigMapName;

    /**
     * Rules built so far, kept per property in the order their ruleclass elements closed.
     */
    private Map<ViewProperty, List<IRule>> viewMapTemp = new HashMap<>();
    /**
     * One entry per numerical-measure rule, repeats included; the importer computes each of them
     * before it installs the rules.
     */
    private List<String> measuresToRun = new ArrayList<>();

    public Map<ViewProperty, List<IRule>> getViewMapTemp() {
        return viewMapTemp;
    }

    public List<String> getMeasuresToRun() {
        return measuresToRun;
    }

    public ViewModelHandler(String filename) {
        super();
        this.filename = filename;
    }

    /**
     * Errors, fatal errors and warnings delivered here are dropped without rethrowing. Through
     * ViewModelImporter.parse, the reader's error handler is the separate ErrorProcessor instead.
     */
    public void error(SAXParseException e) throws SAXException {
    }

    public void fatalError(SAXParseException e) throws SAXException {
    }

    public void warning(SAXParseException e) throws SAXException {
    }

    /** Main start element processor. */
    @Override
    public void startElement(
            String namespaceURI, String localName, String qualifiedName, Attributes attrs)
            throws SAXException {
        super.startElement(namespaceURI, localName, qualifiedName, attrs);
        // Lower-casing lets mixed-case element names match the lower-case constants.
        String tag = qualifiedName.toLowerCase();
        switch (tag) {
            // The root element and list elements carry nothing to store.
            case metanetworkTag:
                break;
            case nodeColorTag:
                this.activeProperty = ViewProperty.NODE_COLOR;
                break;
            case nodeSizeTag:
                this.activeProperty = ViewProperty.NODE_SIZE;
                break;
            case linkColorTag:
                this.activeProperty = ViewProperty.EDGE_COLOR;
                break;
            // linksize selects EDGE_WIDTH.
            case linkSizeTag:
                this.activeProperty = ViewProperty.EDGE_WIDTH;
                break;
            case nodeVisibilityTag:
                this.activeProperty = ViewProperty.NODE_VISIBILITY;
                break;
            case linkVisibilityTag:
                this.activeProperty = ViewProperty.EDGE_VISIBILITY;
                break;
            case propertyTag:
                parseProperty(namespaceURI, localName, qualifiedName, attrs);
                break;
            case startRuleTag:
                initializeRule(attrs);
                break;
            case listTag:
                break;
            case mapTag:
                initializeBigMap(attrs);
                break;
            case entryTag:
                addToBigMap(attrs);
                break;
            // Any other tag is reported on standard output and otherwise ignored, so an unknown
            // element never stops the parse.
            default:
                System.out.println("Unhandled tag " + tag);
                break;
        }
    }

    /**
     * Takes the key and value by attribute position, first then second, not by attribute name, so
     * attribute order matters. For entry key="2.5" value="10" the map gets "2.5" -> "10". A
     * repeated key replaces the earlier value. A map element must come first, because bigMap is
     * created by initializeBigMap.
     */
    private void addToBigMap(Attributes attributes) {
        String key = attributes.getValue(0);
        String value = attributes.getValue(1);
        bigMap.put(key, value);
    }

    /**
     * Records the id attribute, matched case-insensitively, as the map name (the last id wins). It
     * then starts an empty bigMap, which discards any entries from an earlier map element of the
     * same rule.
     */
    private void initializeBigMap(Attributes attributes) {
        for (int i = 0; i < attributes.getLength(); i++) {
            String type = attributes.getLocalName(i);
            String value = attributes.getValue(i);
            if (type.equalsIgnoreCase("id")) {
                bigMapName = value;
            }
        }
        bigMap = new HashMap<String, String>();
    }

    /**
     * Starts a fresh attribute list for the rule. activeRuleID changes only when an id attribute
     * is present; otherwise it keeps its previous value.
     */
    private void initializeRule(Attributes attributes) {
        activeAttributes = new ArrayList<>();
        for (int i = 0; i < attributes.getLength(); i++) {
            String type = attributes.getLocalName(i);
            String value = attributes.getValue(i);
            if (type.equalsIgnoreCase("id")) {
                activeRuleID = value;
            }
        }
    }

    /**
     * Copies every attribute of one property element into its own map, keyed by local name, so
     * that the rule builders can later look up its id and value. For property id="measurename"
     * value="degree" the map is {id=measurename, value=degree}. It adds to activeAttributes, which
     * exists only after initializeRule.
     */
    private void parseProperty(
            String uri, String localName, String qName, org.xml.sax.Attributes attributes) {
        int length = attributes.getLength();
        Map<String, String> propertyMap = new HashMap<>();
        for (int i = 0; i < length; ++i) {
            propertyMap.put(attributes.getLocalName(i), attributes.getValue(i));
        }
        activeAttributes.add(propertyMap);
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qualifiedName)
            throws SAXException {
        super.endElement(namespaceURI, localName, qualifiedName);
        String tag = qualifiedName.toLowerCase();
        switch (tag) {
            // These elements end with no state to undo; their data is consumed only when the
            // enclosing ruleclass closes.
            case metanetworkTag:
            case propertyTag:
            case listTag:
            case mapTag:
            case entryTag:
                break;
            // Closing a property element clears activeProperty, so a later rule outside any
            // property element is filed under a null key.
            case nodeColorTag:
                this.activeProperty = null;
                break;
            case nodeSizeTag:
                this.activeProperty = null;
                break;
            case linkColorTag:
                this.activeProperty = null;
                break;
            case linkSizeTag:
                this.activeProperty = null;
                break;
            case nodeVisibilityTag:
                this.activeProperty = null;
                break;
            case linkVisibilityTag:
                this.activeProperty = null;
                break;
            // The rule is built on the closing tag, after all its property, map and entry children
            // have been collected.
            case startRuleTag:
                endRule();
                break;
            default:
                System.out.println("Unhandled tag " + tag);
                break;
        }
    }

    /**
     * Builds a rule that maps a measure's value to a size, color or visibility. It first finds the
     * property map whose id is "measurename" and takes its value, the last such map winning. It
     * then converts bigMap according to activeProperty and reads an optional failstate default.
     * The measure name is recorded even when the active property produces no rule.
     */
    private void handleGenericNumberMeasureRule() {
        String measureName = null;
        // First, get measure name.
        for (Map<String, String> m : activeAttributes) {
            String key = "";
            String value = "";
            for (Entry<String, String> entry : m.entrySet()) {
                if (entry.getKey().equalsIgnoreCase("id")) {
                    key = entry.getValue();
                } else if (entry.getKey().equalsIgnoreCase("value")) {
                    value = entry.getValue();
                }
            }
            if (key.equalsIgnoreCase("measurename")) {
                measureName = value;
            }
        }
        // A missing name is only reported; rules are still built with a null name, and the null
        // also goes into measuresToRun.
        if (measureName == null) {
            // key for measure not found
            System.err.println("parse error");
        }

        // Size table: keys are parsed as floats and values as doubles, sorted by key, and
        // failstate gives the default, otherwise 0.0. Map {"1":"4","5":"12"} with failstate "2"
        // gives {1.0=4.0, 5.0=12.0} and default 2.0.
        if (this.activeProperty == ViewProperty.NODE_SIZE) {
            TreeMap<Float, Double> map = transformMapToSizeNumber(bigMap);
            double defaultDouble = 0.0;
            for (Map<String, String> m : activeAttributes) {
                String key = "";
                String value = "";
                for (Entry<String, String> entry : m.entrySet()) {
                    if (entry.getKey().equalsIgnoreCase("id")) {
                        key = entry.getValue();
                    } else if (entry.getKey().equalsIgnoreCase("value")) {
                        value = entry.getValue();
                    }
                }
                if (key.equalsIgnoreCase("failstate")) {
                    defaultDouble = Double.parseDouble(value);
                }
            }

            LocalRule localRule = GenericRules.createByNumericalMeasureRule(map, measureName, defaultDouble);
            // Get-or-create, then put back, so several rules for one property accumulate in order.
            List<IRule> list = viewMapTemp.get(this.activeProperty);
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(localRule);
            viewMapTemp.put(this.activeProperty, list);

        }

        // Color table: values use the Color.toString text read by parseString. The default is gray
        // unless failstate names another color.
        if (this.activeProperty == ViewProperty.NODE_COLOR) {
            TreeMap<Float, Color> map = transformMapToMeasureColor(bigMap);
            Color defaultColor = Color.gray;
            for (Map<String, String> m : activeAttributes) {
                String key = "";
                String value = "";
                for (Entry<String, String> entry : m.entrySet()) {
                    if (entry.getKey().equalsIgnoreCase("id")) {
                        key = entry.getValue();
                    } else if (entry.getKey().equalsIgnoreCase("value")) {
                        value = entry.getValue();
                    }
                }
                if (key.equalsIgnoreCase("failstate")) {
                    defaultColor = parseString(value);
                }
            }

            LocalRule localRule = GenericRules.createByNumericalMeasureRule(map, measureName, defaultColor);
            List<IRule> list = viewMapTemp.get(this.activeProperty);
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(localRule);
            viewMapTemp.put(this.activeProperty, list);

        }
        // The visibility table uses false as its default and reads no failstate property. Active
        // properties other than these three get no rule from this method.
        if (this.activeProperty == ViewProperty.NODE_VISIBILITY) {
            LocalRule localRule = GenericRules.createByNumericalMeasureRule(transformMapToMeasureBoolean(bigMap), measureName, false);
            List<IRule> list = viewMapTemp.get(this.activeProperty);
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(localRule);
            viewMapTemp.put(this.activeProperty, list);

        }

        // keep track of the measures that needed computing for this rule.
        measuresToRun.add(measureName);

    }

    /**
     * Reads the text produced by Color.toString, such as java.awt.Color[r=10,g=20,b=30]. Stripping
     * the bracket and the class prefix leaves r=10,g=20,b=30. Each comma part drops its first two
     * characters (letter and '='), and the letter picks the channel, giving new Color(10, 20, 30).
     * A channel that never appears stays 0; a number outside 0 to 255 makes the Color constructor
     * throw IllegalArgumentException.
     */
    private Color parseString(String colorString) {
        colorString = colorString.replace("]", "");
        colorString = colorString.replace("java.awt.Color[", "");
        String[] split = colorString.split(",");
        int r = 0;
        int g = 0;
        int b = 0;
        for (String set : split) {
            // Each part must start with a one-letter channel and '='; a part shorter than two
            // characters makes substring throw.
            String value = set.substring(2, set.length());
            if (set.charAt(0) == 'r') {
                r = Integer.parseInt(value);
            } else if (set.charAt(0) == 'g') {
                g = Integer.parseInt(value);

            } else if (set.charAt(0) == 'b') {
                b = Integer.parseInt(value);

            }
        }
        return new Color(r, g, b);

    }

    /**
     * Transforms a single map of Strings to another map of <Float,Boolean>
     *
     * @param map map of visibility data
     * @return visibility map of data
     */
    private TreeMap<Float, Boolean> transformMapToMeasureBoolean(
            Map<String, String> map) {
        // Boolean.parseBoolean gives true only for "true" in any case, so every other value
        // becomes false. The key "null" (any case) is left out; any other non-numeric key makes
        // Float.parseFloat throw NumberFormatException. The TreeMap orders entries by measure
        // value, and each pair is echoed to standard output.
        TreeMap<Float, Boolean> transform = new TreeMap<>();
        for (Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String stringSize = entry.getValue();
            Boolean size = null;
            size = Boolean.parseBoolean(stringSize);
            if (!key.equalsIgnoreCase("null")) {
                Float measureValue = Float.parseFloat(key);
                System.out.println(measureValue + "," + size);
                transform.put(measureValue, size);
            }
        }
        return transform;
    }

    /**
     * Transforms a single map of Strings to another map of <Float,Color>
     *
     * @param map map of paint data
     * @return paint map of data
     */
    private TreeMap<Float, Color> transformMapToMeasureColor(
            Map<String, String> map) {
        TreeMap<Float, Color> transform = new TreeMap<>();
        for (Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String stringSize = entry.getValue();
            Color size = null;
            // parseString runs before the null-key check, so even the skipped "null" entry must
            // hold color text it can parse.
            size = parseString(stringSize);
            if (!key.equalsIgnoreCase("null")) {
                Float measureValue = Float.parseFloat(key);
                System.out.println(measureValue + "," + size);
                transform.put(measureValue, size);
            }
        }
        return transform;
    }

    /**
     * Transforms a single map of Strings to another map of <String,Color>
     *
     * @param map map of paint data
     * @return paint map of data
     */
    private Map<String, Color> transformMapToAttributeColor(
            Map<String, String> map) {
        // Keys stay strings so that property values are matched as text. The text "null" becomes a
        // real null key, which HashMap accepts, rather than being dropped as in the float-keyed
        // tables.
        Map<String, Color> transform = new HashMap<>();
        for (Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String stringSize = entry.getValue();
            Color value = parseString(stringSize);
            if (key.equalsIgnoreCase("null")) {
                key = null;
            }
            transform.put(key, value);
        }
        return transform;
    }

    /**
     * Transforms a single map of Strings to another map of <String,Double>
     *
     * @param map map of size data
     * @return size map of data
     */
    private Map<String, Double> transformMapToAttributeSize(
            Map<String, String> map) {
        // Keys are handled as in the color version, and values must parse as doubles;
        // {"small":"2","null":"1"} becomes {small=2.0, null=1.0}.
        Map<String, Double> transform = new HashMap<>();
        for (Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String stringSize = entry.getValue();
            Double size = Double.parseDouble(stringSize);
            if (key.equalsIgnoreCase("null")) {
                key = null;
            }
            transform.put(key, size);
        }
        return transform;
    }

    /**
     * Transforms a single map of Strings to another map of <Float,Double>
     *
     * @param map map of size data
     * @return size map of data
     */
    private TreeMap<Float, Double> transformMapToSizeNumber(
            Map<String, String> map) {
        // Works like the boolean version but with double values. Double.parseDouble runs before
        // the "null" check, so that entry's value must be numeric too.
        TreeMap<Float, Double> transform = new TreeMap<>();
        for (Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String stringSize = entry.getValue();
            Double size = null;
            size = Double.parseDouble(stringSize);
            if (!key.equalsIgnoreCase("null")) {
                Float measureValue = Float.parseFloat(key);
                System.out.println(measureValue + "," + size);
                transform.put(measureValue, size);
            }
        }
        return transform;
    }

    /**
     * Needs no properties and no map: it files a hide-isolates rule under whichever property
     * element encloses the ruleclass.
     */
    private void handleIsolatesRule() {
        LocalRule localRule = NodeVisibilityRules.createHideIsolateRule();
        List<IRule> list = viewMapTemp.get(this.activeProperty);
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(localRule);
        viewMapTemp.put(this.activeProperty, list);
    }

    /**
     * Builds a rule from a numeric node property. The value of the property map whose id is
     * "propertyname" names the property, and bigMap becomes a float-keyed size or color table.
     * Unlike the measure rule, it sets no default and records no measure. Active properties other
     * than node size and node color produce nothing.
     */
    private void handleGenericRuleByNumberProperty() {
        String propertyName = null;
        for (Map<String, String> m : activeAttributes) {
            String key = "";
            String value = "";
            for (Entry<String, String> entry : m.entrySet()) {
                if (entry.getKey().equalsIgnoreCase("id")) {
                    key = entry.getValue();
                } else if (entry.getKey().equalsIgnoreCase("value")) {
                    value = entry.getValue();
                }
            }
            if (key.equalsIgnoreCase("propertyname")) {
                propertyName = value;
            }
        }
        if (propertyName == null) {
            // key for property not found
            System.err.println("parse error");
        }

        if (this.activeProperty == ViewProperty.NODE_SIZE) {

            LocalRule localRule = GenericRules.createByPropertyNumericalRule(transformMapToSizeNumber(bigMap), propertyName);
            List<IRule> list = viewMapTemp.get(this.activeProperty);
            if (list == null) {
                list = new ArrayList<IRule>();
            }
            list.add(localRule);
            viewMapTemp.put(this.activeProperty, list);

        }

        if (this.activeProperty == ViewProperty.NODE_COLOR) {

            LocalRule localRule = GenericRules.createByPropertyNumericalRule(transformMapToMeasureColor(bigMap), propertyName);
            List<IRule> list = viewMapTemp.get(this.activeProperty);
            if (list == null) {
                list = new ArrayList<IRule>();
            }
            list.add(localRule);
            viewMapTemp.put(this.activeProperty, list);

        }
    }

    /**
     * Uses the same name lookup as the numerical version, but bigMap stays keyed by string, so
     * values are matched as text; node size gets doubles and node color gets colors.
     */
    private void handleGenericRuleByValueProperty() {
        String propertyName = null;
        for (Map<String, String> m : activeAttributes) {
            String key = "";
            String value = "";
            for (Entry<String, String> entry : m.entrySet()) {
                if (entry.getKey().equalsIgnoreCase("id")) {
                    key = entry.getValue();
                } else if (entry.getKey().equalsIgnoreCase("value")) {
                    value = entry.getValue();
                }
            }
            if (key.equalsIgnoreCase("propertyname")) {
                propertyName = value;
            }
        }
        if (propertyName == null) {
            // key for property not found
            System.err.println("parse error");
        }

        if (this.activeProperty == ViewProperty.NODE_SIZE) {

            LocalRule localRule = GenericRules.createByPropertyRule(transformMapToAttributeSize(bigMap), propertyName);
            List<IRule> list = viewMapTemp.get(this.activeProperty);
            if (list == null) {
                list = new ArrayList<IRule>();
            }
            list.add(localRule);
            viewMapTemp.put(this.activeProperty, list);

        }

        if (this.activeProperty == ViewProperty.NODE_COLOR) {

            LocalRule localRule = GenericRules.createByPropertyRule(transformMapToAttributeColor(bigMap), propertyName);
            List<IRule> list = viewMapTemp.get(this.activeProperty);
            if (list == null) {
                list = new ArrayList<IRule>();
            }
            list.add(localRule);
            viewMapTemp.put(this.activeProperty, list);

        }
    }

    /**
     * Dispatches on the rule id, matched case-insensitively. An unknown id builds nothing, but the
     * per-rule state is reset either way.
     */
    private void endRule() {
        if (this.activeRuleID.equalsIgnoreCase("GenericRuleByNumbericalMeasure")) {
            handleGenericNumberMeasureRule();
        } else if (this.activeRuleID.equalsIgnoreCase("NodeVisibilityByIsolates")) {
            handleIsolatesRule();
        } else if (this.activeRuleID.equalsIgnoreCase("GenericRuleByProperty")) {
            handleGenericRuleByValueProperty();
        } else if (this.activeRuleID.equalsIgnoreCase("GenericRuleByNumericalProperty")) {
            handleGenericRuleByNumberProperty();
        }
        // The builders copied what they needed out of the attribute maps and bigMap into new
        // tables, so clearing these leaves the built rules unchanged. The next ruleclass then
        // starts from empty state.
        if (activeAttributes != null) {
            activeAttributes.clear();
        }
        activeAttributes = null;
        activeRuleID = null;
        if (bigMap != null) {
            bigMap.keySet();
            bigMap.clear();
        }
        bigMap = null;
        bigMapName = null;
    }

}
