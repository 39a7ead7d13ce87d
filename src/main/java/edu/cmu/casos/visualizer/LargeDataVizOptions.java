/*
 * Shows a modal dialog offering ways to trim a large meta-network before it is visualized, and
 * reports the choices in a LargeDataParams object. showLargeDataVizOptions first compares the node
 * and link counts with fixed thresholds and returns early for small networks. Otherwise it builds
 * checkboxes, two number spinners and a NetworkSelectionPanel of the matrix's graphs, stacks them
 * inside a JOptionPane, blocks until the dialog closes, then copies each control's state into the
 * result. getTextField is a separate helper for reaching a spinner's editable field.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.visualizer.dialogs.NetworkSelectionPanel;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * This class defines the optional information for parsing large networks
 *
 */
public class LargeDataVizOptions {
    private static String title = "Display Options for Large Networks";

    // Returns the text field of a spinner's default editor, or null for other editor types
    public static JFormattedTextField getTextField(JSpinner spinner) {
        JComponent editor = spinner.getEditor();
        // Only JSpinner.DefaultEditor and its subclasses expose a text field. Any other editor
        // produces a stderr message and a null result, which callers must check.
        if (editor instanceof JSpinner.DefaultEditor) {
            return ((JSpinner.DefaultEditor) editor).getTextField();
        } else {
            System.err.println("Unexpected editor type: "
                    + spinner.getEditor().getClass()
                    + " isn't a descendant of DefaultEditor");
            return null;
        }
    }

    /**
     * Shows Large Data Visualization Options
     * @param frame
     * @param warnCancel
     * @param numNodes
     * @param numArcs
     * @param matrix
     * @return
     */
    public static LargeDataParams showLargeDataVizOptions(JFrame frame, boolean warnCancel, int numNodes, long numArcs, MetaMatrix matrix) {
        long arcThreshold = 10000;
        long nodeThreshold = 5000;
        // The dialog is skipped only when both counts are under their limits; exceeding either one
        // shows it. For example, 234 nodes with 14523 links shows the dialog because 14523 is not
        // below 10000, while 4999 nodes with 9999 links returns a result with tooSmall set and
        // every other field at its default.
        if (numArcs < arcThreshold && numNodes < nodeThreshold) {
            LargeDataParams params = new LargeDataParams();
            params.tooSmall = true;
            return params;
        }

        String message = "<html>"
                + "The network you are displaying has " + (numNodes) + " nodes and " + (numArcs) + " links.<br>"
                + "For networks with more than " + nodeThreshold + " entities<BR>"
                + " and/or more than " + arcThreshold + " links, display might be very slow.  "
                + "<BR>Consider these options to parse down the meta-network <br>before loading to improve performance.<br><br>";

        Object[] optionValues;
        // With warnCancel false the only button is "Continue", so null can then come back only if
        // the user closes the window.
        if (!warnCancel) {
            optionValues = new Object[]{"Continue"};
        } else {
            optionValues = new Object[]{"Cancel", "Continue"};
        }

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

        // Create components
        final SpinnerNumberModel arcWeightModel = new SpinnerNumberModel(1.0, -10000.0, 10000.0, 0.2); //starting value, min, max, step
        // The arc weight spinner starts at 1.0 and steps by 0.2 between -10000 and 10000. Both
        // models are built from double arguments, which is what lets their values be cast to
        // Double when the result is read.
        JSpinner arcWeightSpinner = new JSpinner(arcWeightModel);
        arcWeightSpinner.setMaximumSize(new Dimension(20, 20));

        final SpinnerNumberModel componentSizeModel = new SpinnerNumberModel(1.0, 0.0, 10000.0, 1.0); //starting value, min, max, step
        JSpinner componentSizeSpinner = new JSpinner(componentSizeModel);
        componentSizeSpinner.setMaximumSize(new Dimension(20, 20));

        JCheckBox removeArcsBox = new JCheckBox("Remove links with weight less than or equal to");
        JCheckBox removeComponentsBox = new JCheckBox("Remove components of size less than or equal to");
        JCheckBox removePendantsBox = new JCheckBox("Remove pendants");
        JCheckBox hideLabelsBox = new JCheckBox("Hide labels");
        JCheckBox hideArcsBox = new JCheckBox("Hide links");

        JCheckBox saveBox = new JCheckBox("Save as new meta-network in ORA");

        final NetworkSelectionPanel nsp = new NetworkSelectionPanel();
        nsp.update(matrix, null, "Network Selection");
        // This single listener is attached to the panel and to each of its checkboxes, and it
        // opens the network selection popup on a right-button click or release.
        MouseListener ml = new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent mouseEvent) {
                if (SwingUtilities.isRightMouseButton(mouseEvent)) {
                    // Pops up the network selection menu
                    nsp.showPopup(mouseEvent);
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
            }

            @Override
            public void mouseReleased(MouseEvent mouseEvent) {
                if (SwingUtilities.isRightMouseButton(mouseEvent)) {
                    // Pops up the network selection menu
                    nsp.showPopup(mouseEvent);
                }

            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }
        };
        nsp.addMouseListener(ml);
        nsp.addMouseListenerToCheckboxes(ml);
        JScrollPane scrollPane = new JScrollPane(nsp);
        scrollPane.setSize(new Dimension(2000, 200));
        // Minimum and maximum height are both 150, which pins the list's height while its width
        // may stretch up to 2000 inside the horizontal box.
        scrollPane.setMaximumSize(new Dimension(2000, 150));
        scrollPane.setMinimumSize(new Dimension(2000, 150));
        scrollPane.setPreferredSize(new Dimension(350, 150));
        scrollPane.setBorder(new TitledBorder("Select networks to load"));
        WindowUtils.setOpaqueRecursive(scrollPane, false);

        // Build horizontal boxes
        Box b1 = Box.createHorizontalBox();
        b1.add(removeArcsBox);
        b1.add(Box.createHorizontalStrut(5));
        b1.add(arcWeightSpinner);
        b1.add(Box.createHorizontalGlue());

        Box b2 = Box.createHorizontalBox();
        b2.add(scrollPane);
        b2.add(Box.createHorizontalGlue());

        Box b3 = Box.createHorizontalBox();
        b3.add(removeComponentsBox);
        b3.add(Box.createHorizontalStrut(5));
        b3.add(componentSizeSpinner);
        b3.add(Box.createHorizontalGlue());

        Box b6 = Box.createHorizontalBox();
        b6.add(removePendantsBox);
        b6.add(Box.createHorizontalGlue());

        Box b4 = Box.createHorizontalBox();
        b4.add(hideLabelsBox);
        b4.add(Box.createHorizontalGlue());

        Box b5 = Box.createHorizontalBox();
        b5.add(hideArcsBox);
        b5.add(Box.createHorizontalGlue());

        Box b7 = Box.createHorizontalBox();
        b7.add(saveBox);
        b7.add(Box.createHorizontalGlue());

        // Rows stack top to bottom in the order added, with 20-pixel gaps around the middle group.
        contentPanel.add(b1);
        contentPanel.add(b2);
        contentPanel.add(Box.createVerticalStrut(20));
        contentPanel.add(b3);
        contentPanel.add(b4);
        contentPanel.add(b5);
        contentPanel.add(Box.createVerticalStrut(20));
        contentPanel.add(b7);

        JOptionPane pane = new JOptionPane();
        pane.setMessage(new Object[]{message, contentPanel});
        pane.setMessageType(JOptionPane.PLAIN_MESSAGE);
        pane.setOptionType(JOptionPane.DEFAULT_OPTION);
        pane.setOptions(optionValues);
        pane.setInitialSelectionValue(optionValues[0]);
        // createDialog returns a modal dialog, so setVisible(true) blocks here. Afterwards
        // pane.getValue() holds the clicked button's label, or null if the window was closed
        // without choosing.
        pane.createDialog(frame, title).setVisible(true);

        Object value = pane.getValue();
        // Either null or "Cancel" makes the method return null, so callers must tell this apart
        // from the tooSmall result, which is never null.
        if (value == null || value.equals("Cancel")) {
            return null;
        }

        LargeDataParams params = new LargeDataParams();
        params.removeComponents = removeComponentsBox.isSelected();
        params.removeLinks = removeArcsBox.isSelected();
        params.removePendants = removePendantsBox.isSelected();
        params.hideLabels = hideLabelsBox.isSelected();
        params.hideLinks = hideArcsBox.isSelected();
        params.save = saveBox.isSelected();
        params.allowedGraphs = nsp.getSelectedItems();
        // The spinner value is truncated to an int for componentLimit, so 3.0 becomes 3, while
        // linkLimit keeps the full double, such as 0.6.
        params.componentLimit = ((Double) componentSizeSpinner.getValue()).intValue();
        params.linkLimit = ((Double) arcWeightSpinner.getValue());
        return params;
    }

    /**
     * Demonstration entry point that opens the dialog with no parent frame and sample counts of
     * 234 nodes and 14523 links, printing any failure to load the sample file.
     */
    public static void main(String args[]) {
        new DynamicMetaNetwork("Blank");
        try {
            showLargeDataVizOptions(null, true, 234, 14523L,
                    DynetmlImporter.readFile("C:\\Users\\example\\Desktop\\ORA - Data\\tanzania_4_2006.xml").getMetaMatrix());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static class LargeDataParams {

        /**
         * The limits default to -1 and -99 and each flag to false; all of these stay unchanged in
         * the tooSmall result, where allowedGraphs also remains null.
         */
        boolean removeComponents = false;
        int componentLimit = -1;
        boolean removeLinks = false;
        double linkLimit = -99;
        boolean removePendants = false;
        boolean hideLinks = false;
        boolean hideLabels = false;
        List<Graph> allowedGraphs;
        boolean save = false;
        boolean tooSmall = false;
    }
}
