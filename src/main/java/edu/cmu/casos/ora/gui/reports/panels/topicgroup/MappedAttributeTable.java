/*
 * Shows a two-column table that pairs each topic group attribute with a node attribute chosen from
 * a shared combo box. initialize must run before getMapping. It builds the model with one row per
 * attribute, installs the combo as the editor of the second column and preselects the candidate
 * whose id matches each attribute's default id. getMapping then reads the rows back into a map
 * from attribute constant name to chosen property id.
 */
package edu.cmu.casos.ora.gui.reports.panels.topicgroup;

import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class MappedAttributeTable extends JPanel {
	/**
	 * Every cell gets the tooltip of its row's attribute, read from the first model column, so
	 * that column must always hold ITopicGroupAttribute values.
	 */
	private JTable     table = new JTable() {
		@Override
		public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
			JComponent component = (JComponent) super.prepareRenderer(renderer, row, column);
			component.setToolTipText(((ITopicGroupAttribute) getModel().getValueAt(row, Column.DOMAIN_ATTRIBUTE.ordinal())).getToolTipText());
			return component;
		}
	};
	private JComboBox<Object> rangeComboBox = new JComboBox<Object>();

	public MappedAttributeTable() {
		super(new BorderLayout());
		TableUtils.setDefaultSettings(table);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	/**
	 * Initialize the table with a set of topic group attributes and a set of candidate nodeset attributes (property identities),
	 * preselecting for each topic group attribute the nodeset attribute with its default mapped id.
	 *
	 * @param topicGroupAttributes
	 * @param nodesetAttributes
	 */
	public void initialize(ITopicGroupAttribute[] topicGroupAttributes, Collection<IPropertyIdentity> nodesetAttributes) {
		// Only the second column can be edited; the attribute column stays fixed.
		DefaultTableModel tableModel   = new DefaultTableModel() {
			public boolean isCellEditable(int row, int column) {
				return column == Column.RANGE_ATTRIBUTE.ordinal();
			}
		};
		// The placeholder text in column 1 is overwritten for every row by the preselection loop
		// below.
		Object[][]        data = new Object[topicGroupAttributes.length][2];
		for (int index = 0; index < data.length; index++) {
			data[index][0] = topicGroupAttributes[index];
			data[index][1] = "Select...";
		}

		tableModel.setDataVector(data, new String[] {Column.DOMAIN_ATTRIBUTE.label, Column.RANGE_ATTRIBUTE.label});
		table.setModel(tableModel);

		// create the expandable combo box
		TableUtils.createComboBoxColumn(table, Column.RANGE_ATTRIBUTE.ordinal(), rangeComboBox, nodesetAttributes.toArray());
		ComboBoxUtils.populateWithSelect(rangeComboBox, nodesetAttributes);

		// create mapping from id to object
		Map<String, IPropertyIdentity>     nodesetAttributesMap        = new HashMap<String, IPropertyIdentity>();
		for (IPropertyIdentity propertyIdentity : nodesetAttributes) {
			nodesetAttributesMap.put(propertyIdentity.getId(), propertyIdentity);
		}

		// prepopulate attribute table with most-likely attribute
		int row = 0;
		for (ITopicGroupAttribute topicGroupAttribute : topicGroupAttributes) {
			tableModel.setValueAt(nodesetAttributesMap.get(topicGroupAttribute.getDefaultMappedPropertyId()), row++, 1);
		}

	}

	/**
	 * Get attribute mapping. The returned map is user friendly with (TopicGroupAttributeName,NodeAttributeName) combinations.
	 */
	public Map<String, String> getMapping() {
		Map<String, String>      mapping = new HashMap<String, String>();
		DefaultTableModel tableModel = (DefaultTableModel) table.getModel();

		// Rows with no chosen attribute are left out, so the map may be smaller than the row
		// count; for example, POWER_ANGER mapped to a property with id "poweranger" adds
		// "POWER_ANGER" -> "poweranger".
		for (int row = 0; row < tableModel.getRowCount(); row++) {
			ITopicGroupAttribute        topicGroupAttributes = (ITopicGroupAttribute)        tableModel.getValueAt(row, Column.DOMAIN_ATTRIBUTE.ordinal());
			IPropertyIdentity nodeAttribute = (IPropertyIdentity) tableModel.getValueAt(row, Column.RANGE_ATTRIBUTE.ordinal());
			if (nodeAttribute != null) {
				mapping.put(topicGroupAttributes.name(), nodeAttribute.getId());
			}
		}

		return mapping;
	}

	/**
	 * Ordinals double as model column indexes (0 and 1), so the constant order must match the
	 * column order used in initialize.
	 */
	enum Column {
		DOMAIN_ATTRIBUTE("Characteristic"),
		RANGE_ATTRIBUTE("Attribute to use:"),
		;

		final String label;

		Column(String label) {
			this.label = label;
		}
	}

	/**
	 * Standalone demo: loads a DyNetML file and maps the agent attributes against the agent
	 * nodeset's CATEGORY_NUMBER properties.
	 */
	public static void main(String[] args) throws Exception {
		JFrame frame = new JFrame("Test");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		WindowUtils.setNativeLookAndFeel();

		MetaMatrix matrix = DynetmlImporter.readFileAsMetaMatrix("d:/software company/softco.xml");

		MappedAttributeTable table = new MappedAttributeTable();
		table.initialize(AgentAttributes.values(), matrix.getNodeset("agent").getNodePropertyIdentities(IPropertyIdentity.Type.CATEGORY_NUMBER));
		frame.add(table, BorderLayout.CENTER);

		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);

	}

}
