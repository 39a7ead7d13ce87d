/*
 * Lets the user choose JSON fields to turn into custom attributes on tweet nodes and on agent
 * nodes, with one JsonAttributeTable per tab. initialize samples a JSON file and drops
 * search-metadata and retweet fields. It strips a leading statuses[] prefix and hands the same
 * field list to both tables. getCustomAttributes turns each selected row into a
 * TwitterCustomAttributeJson tagged with its nodeset, listing tweet rows before agent rows.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.twitter;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.dataimport.json.DiscoverJsonFields;
import edu.cmu.casos.dataimport.json.JsonField;
import edu.cmu.casos.dataimport.twitter.TwitterCustomAttribute;
import edu.cmu.casos.dataimport.twitter.TwitterCustomAttributeJson;
import edu.cmu.casos.dataimport.twitter.TwitterNodeset;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JsonAttributePanel extends JPanel {
    public JTabbedPane tabbedPane = new JTabbedPane();
    public JsonAttributeTable tweetNodeTable;
    public JsonAttributeTable agentNodeTable;

    public JsonAttributePanel() {
        super(new BorderLayout());

        this.add(WindowUtils.wrapLeft("Choose a nodeset and the attributes to create from the JSON fields."), BorderLayout.NORTH);

        tweetNodeTable = new JsonAttributeTable();
        tweetNodeTable.createControls();
        tweetNodeTable.layoutControls();

        agentNodeTable = new JsonAttributeTable();
        agentNodeTable.createControls();
        agentNodeTable.layoutControls();

        tabbedPane.addTab("Tweet Nodes", tweetNodeTable);
        tabbedPane.addTab("Agent Nodes", agentNodeTable);

        add(tabbedPane, BorderLayout.CENTER);
    }

    /**
     * Uses only the first match: startAfter("statuses[].user.name", "statuses[].") gives
     * "user.name", and a source without the phrase comes back unchanged.
     */
    String startAfter(String source, String phrase) {
        int pos = source.indexOf(phrase);
        return (pos < 0 ? source : source.substring(pos+phrase.length()));
    }

    public void initialize(String jsonFile) {
        DiscoverJsonFields jsonreader = new DiscoverJsonFields();
        try {
            jsonreader.readByLine(jsonFile, 50);
            List<JsonField> jsonFields = new ArrayList<JsonField>();
            for (JsonField field : jsonreader.getJsonFields()) {
                final String id = field.getId();
                // Search metadata and any path through a retweeted status are left out of the
                // offered fields.
                if (id.startsWith("search_metadata.") || id.contains("retweeted_status")) {
                    continue;
                }
                final String id2 = startAfter(id, "statuses[].");
                // Each field is rebuilt from the shortened id alone, so the tables see only the
                // id.
                jsonFields.add(new JsonField(id2));
            }

            tweetNodeTable.initialize(jsonFields);
            agentNodeTable.initialize(jsonFields);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Appends one attribute per selected row, taking the attribute's id and value type from the
     * row and its source JSON field from the row's value field.
     */
    void populateMap(JsonAttributeTableModel model, List<TwitterCustomAttribute> map, TwitterNodeset nodeset) {
        for (int i=0; i<model.getRowCount(); ++i) {
            if (!model.isSelected(i)) {
                continue;
            }

            PropertyIdentity identity = new PropertyIdentity(model.getId(i), model.getValueType(i));
            TwitterCustomAttributeJson customAttr = new TwitterCustomAttributeJson(nodeset, identity);
            customAttr.jsonField = new JsonField(model.getValueField(i));
            map.add(customAttr);
        }
    }

    public List<TwitterCustomAttribute> getCustomAttributes() {
        ArrayList<TwitterCustomAttribute> customAttributes = new ArrayList<TwitterCustomAttribute>();

        populateMap(tweetNodeTable.getModel(), customAttributes, TwitterNodeset.TWEET);
        populateMap(agentNodeTable.getModel(), customAttributes, TwitterNodeset.AGENT);

        return customAttributes;
    }

    public boolean validateControlState() {
        // The && short-circuits, so when the agent table fails, the tweet table is not checked.
        return agentNodeTable.validateControlState() && tweetNodeTable.validateControlState();
    }

    /**
     * Immutable holder for an attribute's nodeset, type, id and single-valued flag; toString
     * returns the property id for display.
     */
    class EnumAttribute implements EnumUtility.IEnumAttribute {
        final EnumUtility.IEnumNodeset nodeset;
        final IPropertyIdentity.Type attributeType;
        final String attributeId;
        final boolean singleValued;

        EnumAttribute(EnumUtility.IEnumNodeset nodeset, IPropertyIdentity.Type attributeType, String attributeId, boolean singleValued) {
            this.nodeset = nodeset;
            this.attributeType = attributeType;
            this.attributeId = attributeId;
            this.singleValued = singleValued;
        }
        @Override public EnumUtility.IEnumNodeset getNodeset() {
            return nodeset;
        }
        @Override public IPropertyIdentity.Type getType() {
            return attributeType;
        }
        @Override public String getPropertyId() {
            return attributeId;
        }
        @Override public String toString() { return getPropertyId(); }

        @Override public boolean isSingleValued() { return singleValued; }

    }
}
