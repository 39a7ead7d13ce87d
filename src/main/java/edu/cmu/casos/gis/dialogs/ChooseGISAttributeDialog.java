/*
 * Lets the user pick a GIS coordinate type and, for each cue that type defines, the node property
 * that supplies it, then hands the result to the parent configuration dialog. initialize builds a
 * combo of the enum's labels and a CardLayout panel with one card per type; each card holds one
 * property combo per cue, and attributesMap keeps those combos per type under the same label
 * string that names the card. Choosing a type shows its card; Finish rebuilds the type from the
 * selected label, reads the combos in cue order, and adds a GISAttribute to the parent only when
 * every combo has a real choice. The CARTESIAN card also carries four extent fields that are
 * passed to the parent's configuration after the attribute is added.
 */
package edu.cmu.casos.gis.dialogs;

import edu.cmu.casos.gis.util.GISAttribute;
import edu.cmu.casos.gis.util.GISAttributeType;
import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.metamatrix.Nodeset;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ChooseGISAttributeDialog extends CasosDialog {

    protected JComboBox attributeType;
    private final Nodeset selectedNodeset;
    /**
     * Property-name list shared by every property combo, built once on first use with a
     * placeholder at index 0.
     */
    private String[] names = null;
    ConfigureLocationsDialog parentWizard;
    /**
     * The four extent fields are only created while building the CARTESIAN card in initialize, and
     * stay null otherwise.
     */
    private JFormattedTextField maxX;
    private JFormattedTextField minX;
    private JFormattedTextField maxY;
    private JFormattedTextField minY;
    private JComboBox nodeAttributes;

    public ChooseGISAttributeDialog(ConfigureLocationsDialog frame, Nodeset nodeset) {
        super(frame, true, frame.preferences);
        this.selectedNodeset = nodeset;
        this.parentWizard = frame;
        initialize();
        // The dialog is shown at the end of construction, so creating it is enough to display it,
        // and initialize has to be complete before this call.
        this.setVisible(true);
    }

    public void initialize() {
        setLayout(new BorderLayout());
        JPanel northPanel = new JPanel();
        northPanel.setLayout(new BorderLayout());
        northPanel.add(new JLabel("<html>Select the appropriate type for this GIS coordinate.<html>"), BorderLayout.NORTH);

        GISAttributeType[] gisAttrTypes = GISAttributeType.values();
        // One slot more than the enum so index 0 can hold the placeholder; with three constants
        // the array has four entries and constant i sits at i + 1.
        String[] attrTypeLabels = new String[gisAttrTypes.length + 1];
        attrTypeLabels[0] = "<Select Coordinate Type>";
        for (int i = 0; i < gisAttrTypes.length; i++) {
            attrTypeLabels[i + 1] = gisAttrTypes[i].toString();
        }
        attributeType = new JComboBox(attrTypeLabels);
        northPanel.add(attributeType, BorderLayout.CENTER);
        final HashMap<String, ArrayList<JComboBox>> attributesMap = new HashMap<String, ArrayList<JComboBox>>();

        final JPanel centerPanel = new JPanel();
        final CardLayout cl = new CardLayout();
        centerPanel.setLayout(cl);
        // The placeholder gets an empty card under its own label, so selecting it again blanks the
        // center area.
        centerPanel.add(new JPanel(), attrTypeLabels[0]);
        for (GISAttributeType attrType : gisAttrTypes) {
            String[] attrCues = attrType.getAttributeCues();
            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
            ArrayList<JComboBox> comboBoxes = new ArrayList<JComboBox>();
            // Keyed by the same toString label used for the card and the combo item, which is what
            // lets Finish find the combos for the chosen type.
            attributesMap.put(attrType.toString(), comboBoxes);
            for (String cue : attrCues) {
                JPanel p = new JPanel();
                JLabel label = new JLabel("Select node attribute for " + cue);
                JComboBox combo = createNodeAttributesComboBox();
                p.add(label);
                p.add(combo);
                comboBoxes.add(combo);
                panel.add(p);
            }
            if(attrType == GISAttributeType.CARTESIAN) {
                JPanel extentPanel = new JPanel();
                JLabel maxXL = new JLabel("Set Max X");
                maxX = edu.cmu.casos.gui.CasosNumberFormat.createFormattedTextField(8.0);
                JLabel minXL = new JLabel("Set Min X");
                minX = edu.cmu.casos.gui.CasosNumberFormat.createFormattedTextField(8.0);
                JLabel maxYL = new JLabel("Set Max Y");
                maxY = edu.cmu.casos.gui.CasosNumberFormat.createFormattedTextField(8.0);
                JLabel minYL = new JLabel("Set Min Y");
                minY = edu.cmu.casos.gui.CasosNumberFormat.createFormattedTextField(8.0);
                extentPanel.add(maxXL);
                extentPanel.add(maxX);
                extentPanel.add(minXL);
                extentPanel.add(minX);
                extentPanel.add(maxYL);
                extentPanel.add(maxY);
                extentPanel.add(minYL);
                extentPanel.add(minY);
                panel.add(extentPanel);
            }
            centerPanel.add(panel, attrType.toString());
        }

        attributeType.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent evt) {
                // Selecting a new item also fires a DESELECTED event for the old one, so only the
                // SELECTED event switches the card.
                if (evt.getStateChange() != ItemEvent.SELECTED) {
                    return;
                }

                String itemName = evt.getItem().toString();
                cl.show(centerPanel, itemName);
            }
        });

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(new JButton(new AbstractAction("Cancel") {

            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        }));

        buttonPanel.add(new JButton(new AbstractAction("Finish") {

            public void actionPerformed(ActionEvent e) {
                // valueOf matches the enum constant's name, so this lookup relies on each
                // constant's toString being equal to its name.
                GISAttributeType attrType = GISAttributeType.valueOf((String) attributeType.getSelectedItem());

                GISAttributeType[] gisAttrTypes = GISAttributeType.values();
                int index = -1;
                for (int i = 0; i < gisAttrTypes.length; i++) {
                    if (attrType == gisAttrTypes[i]) {
                        index = i;
                        break;
                    }
                }

                if (index < 0) {
                    return;
                }

                ArrayList<JComboBox> comboBoxes = attributesMap.get(attrType.toString());
                String[] attributes = new String[comboBoxes.size()];
                for (int i = 0; i < comboBoxes.size(); i++) {
                    attributes[i] = comboBoxes.get(i).getSelectedItem().toString();

                    // Index 0 is the placeholder; if any cue is left unset the dialog closes
                    // without adding anything, so a partly filled attribute is never passed on.
                    if (comboBoxes.get(i).getSelectedIndex() == 0) {
                        dispose();
                        return;
                    }
                }
                // The attribute names follow the order of the type's cues, because the combos were
                // created and stored in that order.
                GISAttribute att = new GISAttribute(attrType, attributes);
                parentWizard.addAttribute(att);
                if(attrType == GISAttributeType.CARTESIAN) {
                    // Runs after the attribute has been added, so a failure in the extent step
                    // leaves the attribute in place.
                    setCartesianExtent();
                }
                dispose();
            }
        }));

        add(northPanel, BorderLayout.NORTH);
        add(centerPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    public JComboBox createNodeAttributesComboBox() {
        if (names == null) {
            // Read only once; properties added to the nodeset later do not appear in combos made
            // afterwards. With properties a and b, names becomes [placeholder, a, b], so selected
            // index 1 means a.
            List<String> propertyNames = selectedNodeset.getNodePropertyNames();
            names = new String[propertyNames.size() + 1];
            names[0] = "<Select the desired node attribute>";
            int index = 1;
            for (String name : propertyNames) {
                names[index] = name;
                index++;
            }
        }
        return new JComboBox(names);
    }

    protected void setDefaultBounds() {
        // Places the dialog at the screen origin, 300 wide and 400 high.
        this.setBounds(0, 0, 300, 400);
    }

    private void setCartesianExtent() {
        try {
            if(maxX.getText() != null && minX.getText() != null && maxY.getText() != null && minY.getText() != null) {
                // The values go to the configuration in the order max X, min X, max Y, min Y; a
                // value that is not a Double makes its cast throw before the call, and the
                // exception is only printed.
                parentWizard.getConfiguration().setCartesianExtent((Double)maxX.getValue(),(Double)minX.getValue(),(Double)maxY.getValue(),(Double)minY.getValue());
            }
        } catch(Exception ex) {
        ex.printStackTrace();
        }
    }
}
