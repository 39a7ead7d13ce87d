/*
 * Converts input profiles between XML files and NetMapperProfile objects. Reading parses the file
 * with a plain DOM builder, sorts each Field element into origin, text, author or date by its Use
 * attribute, and builds a Twitter JSON profile. For any other type it builds a CSV profile that
 * also takes the Delimiter attribute. Writing goes the other way through T2NXMLFileCreator with
 * the same element and attribute names, so a written profile reads back into the same fields. Both
 * directions print and swallow errors, returning null or false.
 */
package edu.cmu.casos.textToNetworkWizard;

import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperCSVProfile;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperJSONTwitterProfile;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperProfile;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperProfileType;
import edu.cmu.casos.textToNetworkWizard.gui.T2NProfileField;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads and writes input profiles (which fields of a CSV or JSON file hold the id, text, author
 * and date) as XML: a Profile element with Name, Type and Delimiter attributes and one Field
 * element per field (Use = Origin, Text, Author or Date; Parents = the "|"-joined parent names).
 */
public class T2NProfileParser {

    /**
     * Reading and writing share these Use values. On read, a Field whose Use matches none of them
     * is ignored.
     */
    private static final String ORIGIN = "Origin", TEXT = "Text", AUTHOR = "Author", DATE = "Date";

    /** Returns null when the file cannot be read as a profile. */
    public NetMapperProfile ParseProfile(File file, boolean systemProfile) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
            // When getType finds no type for this attribute, the file is rejected and null is
            // returned.
            NetMapperProfileType type = NetMapperProfileType.getType(root.getAttribute("Type"));
            if (type == null) {
                return null;
            }
            T2NProfileField origin = null;
            List<T2NProfileField> text = new ArrayList<T2NProfileField>();
            List<T2NProfileField> author = new ArrayList<T2NProfileField>();
            List<T2NProfileField> date = new ArrayList<T2NProfileField>();
            // getElementsByTagName searches all descendants, so Field elements at any depth are
            // collected, in document order.
            NodeList fields = root.getElementsByTagName("Field");
            for (int i = 0; i < fields.getLength(); i++) {
                Element element = (Element) fields.item(i);
                String parents = element.getAttribute("Parents");
                T2NProfileField field = new T2NProfileField(element.getTextContent(),
                        parents.isEmpty() ? null : Arrays.asList(parents.split("\\|")));
                String use = element.getAttribute("Use");
                if (ORIGIN.equals(use)) {
                    // Only one origin is kept. If several Fields have Use Origin, the last one in
                    // document order wins.
                    origin = field;
                } else if (TEXT.equals(use)) {
                    text.add(field);
                } else if (AUTHOR.equals(use)) {
                    author.add(field);
                } else if (DATE.equals(use)) {
                    date.add(field);
                }
            }
            String name = root.getAttribute("Name");
            if (type == NetMapperProfileType.JSON_TWITTER) {
                return new NetMapperJSONTwitterProfile(name, type, origin, text, author, date, systemProfile, file);
            }
            // Every type other than JSON_TWITTER becomes a CSV profile. A missing Delimiter
            // attribute reaches the constructor as an empty string.
            return new NetMapperCSVProfile(root.getAttribute("Delimiter"), name, type, origin, text, author, date,
                    systemProfile, file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Writes the profile to its file; false when it cannot be written. */
    public boolean writeProfile(NetMapperProfile profile) {
        try {
            T2NXMLFileCreator creator = new T2NXMLFileCreator(profile.getFile().getAbsolutePath());
            Integer root = creator.addRoot("Profile");
            creator.addAttribute(root, "Name", profile.getName());
            creator.addAttribute(root, "Type", profile.getType().getTagName());
            // Left out when null. Reading the file back then gives an empty delimiter, not null.
            if (profile.getDelimiter() != null) {
                creator.addAttribute(root, "Delimiter", profile.getDelimiter());
            }
            if (profile.getOrigin() != null) {
                addField(creator, root, ORIGIN, profile.getOrigin());
            }
            // Within each use the fields keep their order, and the reader preserves that order in
            // its lists.
            addFields(creator, root, TEXT, profile.getTextFields());
            addFields(creator, root, AUTHOR, profile.getAuthorFields());
            addFields(creator, root, DATE, profile.getDateFields());
            return creator.writeFile();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void addFields(T2NXMLFileCreator creator, Integer root, String use, Collection<T2NProfileField> fields)
            throws Exception {
        // A null collection writes nothing, the same as an empty one.
        if (fields != null) {
            for (T2NProfileField field : fields) {
                addField(creator, root, use, field);
            }
        }
    }

    private void addField(T2NXMLFileCreator creator, Integer root, String use, T2NProfileField field) throws Exception {
        // The field's id becomes the element text, which the reader gets back with getTextContent.
        Integer element = creator.addTextElement(root, "Field", field.getID());
        creator.addAttribute(element, "Use", use);
        if (field.getParents() != null) {
            // Parent names must not contain "|", because the reader splits on it.
            creator.addAttribute(element, "Parents", String.join("|", field.getParents()));
        }
    }
}
