package edu.cmu.casos.ora.gui.matrixeditor.panel.attributes;

import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A configurable JPanel to gather the inputs for an operation.
 *
 */
public class OperationInputPanel extends JPanel {
	protected JComboBox<IPropertyIdentity> firstSelector = new JComboBox<IPropertyIdentity>();
	protected JComboBox<IPropertyIdentity> secondSelector = new JComboBox<IPropertyIdentity>();

	// Multi-selector
	protected CheckboxItemSelector<IPropertyIdentity> multiSelector = new CheckboxItemSelector<>();

	/**
	 * Makes an empty instance. Requires initialize to be called before display.
	 */
	public OperationInputPanel() {
		super(new BorderLayout(5, 5));
	}

	/**
	 * Can be called again: it clears the old layout and refills all selectors, whichever ones the
	 * description then shows.
	 */
	public void initialize(List<IPropertyIdentity> identities, OperationInputDescription description) {
		super.removeAll();

        ComboBoxUtils.populate(firstSelector, identities);
		ComboBoxUtils.populate(secondSelector, identities);

		// Multilist selector
		multiSelector.initialize(identities);

        switch (description) {
            case UNARY:
                WindowUtils.VerticalBoxPanel labelPanel = new WindowUtils.VerticalBoxPanel();
                labelPanel.alignLeft("Select an attribute:");
                labelPanel.alignLeft(firstSelector);
                add(labelPanel, BorderLayout.NORTH);
                break;
            case BINARY:
                WindowUtils.VerticalFormPanel selectorPanel = new WindowUtils.VerticalFormPanel(5, 5, 0.5, 0.5);
                selectorPanel.addRow("First attribute:", "Second attribute:");
                selectorPanel.addRow(firstSelector, secondSelector);
                add(selectorPanel, BorderLayout.NORTH);
                break;
			case MULTI:
				add(new JLabel("Select one or more attributes:"), BorderLayout.NORTH);
				add(multiSelector, BorderLayout.CENTER);

				break;
        }
		// The panel is laid out again and repainted so a replaced layout is shown.
		revalidate();
		repaint();
	}

	/**
	 * Retrieve the set of inputs specified by the user.
	 *
	 * @return The set of selected input IPropertyIdentity to form the basis for this operation.
	 */
	public InputIdentities getSelectedIdentities() {
		InputIdentities identities = new InputIdentities();
		identities.first = (IPropertyIdentity) firstSelector.getSelectedItem();
		identities.second = (IPropertyIdentity) secondSelector.getSelectedItem();
		identities.multi = multiSelector.getSelectedItems();
		return identities;
	}
}
