/*
 * Swing panel holding the inputs for one string operation: the attribute selectors inherited from
 * OperationInputPanel, a delimiter field and a split-part combo box. initialize must be called
 * again whenever the attribute list or the operation changes, because it rebuilds the layout. The
 * getters then read the user's current choices.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.attributes;

import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public class StringOperationInputPanel extends OperationInputPanel {
    private JTextField delimiterControl = new JTextField();
    private JComboBox<StringController.SplitPart> splitSelector = ComboBoxUtils.createToolTipComboBox(StringController.SplitPart.values());

    public StringOperationInputPanel() {
    }

    public void initialize(List<IPropertyIdentity> propertyIdentities, StringController.StringOperation op) {
        // Removes the previous form so that switching operations does not stack layouts.
        // COPY_NODE_ID has no case below, so the panel stays empty for it.
        super.removeAll();

        ComboBoxUtils.populate(firstSelector, propertyIdentities);
        ComboBoxUtils.populate(secondSelector, propertyIdentities);
        multiSelector.initialize(propertyIdentities);

        switch (op) {
            case CONCATENATE:
                // In TableLayout terms, each attribute selector takes half of the space left over,
                // and the delimiter field between them keeps its preferred width.
                WindowUtils.VerticalFormPanel formPanel = new WindowUtils.VerticalFormPanel(5, 5, 0.50, TableLayout.PREFERRED, 0.50);
                formPanel.addRow("First attribute:", "Delimiter:", "Second attribute:");
                formPanel.addRow(firstSelector, delimiterControl, secondSelector);

                add(formPanel, BorderLayout.NORTH);
                break;

            case SPLIT:
                formPanel = new WindowUtils.VerticalFormPanel(5, 5, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED);
                formPanel.addRow("Select an attribute:", "Delimiter:", "Split part:");
                formPanel.addRow(firstSelector, delimiterControl, splitSelector);

                add(formPanel, BorderLayout.NORTH);
                break;
        }

        // Components were swapped while the panel may already be showing, so layout and painting
        // have to be redone.
        revalidate();
        repaint();
    }

    public StringController.SplitPart getSplitPart() {
        return (StringController.SplitPart) splitSelector.getSelectedItem();
    }

    /**
     * The text is returned exactly as typed, without trimming, and runSplit passes it to
     * String.split as a regular expression.
     */
    public String getDelimiter() {
        return delimiterControl.getText();
    }
}
