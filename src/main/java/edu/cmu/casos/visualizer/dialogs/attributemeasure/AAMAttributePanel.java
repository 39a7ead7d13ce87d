/*
 * A padded panel that holds one attribute combo box at the top of a border layout, with an
 * optional log-scale checkbox below it. The combo starts with a notice that no number attributes
 * were found. populate replaces that notice with a placeholder followed by the given names. When
 * the panel is built with an AdvancedGeneralPanel, each selection is classified by the parent
 * matrix's property type and reported back to that parent.
 */
package edu.cmu.casos.visualizer.dialogs.attributemeasure;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class AAMAttributePanel extends JPanel {
	private AdvancedGeneralPanel parent;
	private JComboBox<String> comboBox;
	private String select = "<Select an Attribute>";
	private String startMessage = "<No Number Attributes Found>";
	private JCheckBox logCheck = new JCheckBox("Use Log Scale");
	private boolean allowLog = false;

	/**
	 * Builds the panel without the log checkbox.
	 */
	public AAMAttributePanel(JPanel parent) {
		this(parent, false);
	}
	/**
	 * This constructor does not store the given panel and adds no selection listener, so callers
	 * read the choice through getAttribute and isLogarithmic.
	 */
	public AAMAttributePanel(JPanel parent, boolean allowLog) {
		this.setLayout(new BorderLayout());
		this.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

		comboBox = new JComboBox<String>();
		comboBox.addItem(startMessage);

		this.allowLog = allowLog;

		
		WindowUtils.VerticalBoxPanel attributeMeasurePanel = new WindowUtils.VerticalBoxPanel();
		attributeMeasurePanel.alignLeft(comboBox);
		if (this.allowLog) {
			attributeMeasurePanel.alignLeft(logCheck);
		}
		

		this.add(attributeMeasurePanel, BorderLayout.NORTH);
	}
	public AAMAttributePanel(AdvancedGeneralPanel parent) {
		this.setLayout(new BorderLayout());
		this.parent = parent;
		this.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

		comboBox = new JComboBox<String>();
		comboBox.addItem(startMessage);
		
		comboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				Object selected = comboBox.getSelectedItem();
				if (selected instanceof String) {
					String propName = (String)selected;
					// Until a matrix is set on the parent, selections are not reported.
					if (parent.getMatrix() == null) {
						return;
					}
					IPropertyIdentity nodeProperty = parent.getMatrix().getNodesetPropertyIdentity(propName);
					// Only non-text attributes keep the attribute combo enabled
					if (nodeProperty != null) {
						IPropertyIdentity.Type type = nodeProperty.getType();
						if (type == IPropertyIdentity.Type.CATEGORY_TEXT ||
								type == IPropertyIdentity.Type.DATE ||
								type == IPropertyIdentity.Type.TEXT ||
								type == IPropertyIdentity.Type.URI) {
							parent.setAttributeComboEnabled(false);
							parent.propertiesChanged(selected.toString(), true);
						} else {
							parent.setAttributeComboEnabled(true);
							parent.propertiesChanged(selected.toString(), false);
						}
					} else {
						// A name with no property identity, such as either placeholder string, is
						// handled the same way as a text attribute.
						parent.setAttributeComboEnabled(false);
						parent.propertiesChanged(selected.toString(), true);
					}
				}
			}
		});

		
		WindowUtils.VerticalBoxPanel attributeMeasurePanel = new WindowUtils.VerticalBoxPanel();
		attributeMeasurePanel.alignLeft(comboBox);

		this.add(attributeMeasurePanel, BorderLayout.NORTH);
	}
	/**
	 * Returns false when the checkbox was not allowed, even though the checkbox object always
	 * exists.
	 */
	public boolean isLogarithmic() {
		if (allowLog)
			return logCheck.isSelected();
		else {
			return false;
		}
	}

	/**
	 * Returns the text that is shown, which can be one of the two placeholder strings rather than
	 * an attribute name.
	 */
	public String getAttribute() {
		return comboBox.getSelectedItem().toString();
	}

	public void populate(List<String> attributes) {
		// An empty list keeps the current items, so the no-attributes notice stays. Otherwise [a,
		// b] produces the items placeholder, a, b.
		if (attributes.size() == 0){
			return;
		}
		comboBox.removeAllItems();
		comboBox.addItem(select);
		for (String item : attributes) {
			comboBox.addItem(item);
		}
	}

}
