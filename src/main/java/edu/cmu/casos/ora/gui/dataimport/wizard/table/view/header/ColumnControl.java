/*
 * Shows one table column's header name, a combo box of column types and a card panel holding one
 * sub-control per type, so picking a type shows the matching card. The type-to-control map is
 * filled once in the constructor and feeds both the cards and the combo items, which keeps them in
 * step. getColumn asks the selected card to build a script column from the current header.
 * setColumn goes the other way: it selects the column's type and copies the saved settings into
 * that card's widgets.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.table.view.header;

import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.dataimport.table.schema.SchemaColumnType;
import edu.cmu.casos.dataimport.table.script.TableImportScript;
import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * ColumnControl.
 * Gui elements used to get properties for the nth column.
 */
public class ColumnControl extends JPanel {
	private Header header;
	private JLabel headerLabel;
	private JComboBox<SchemaColumnType> typeSelector;
	private JPanel panel = new JPanel(new BorderLayout());
	private CardLayout cardLayout = new CardLayout();
	/**
	 * EnumMap iterates in SchemaColumnType declaration order, not insertion order, so cards and
	 * combo items follow the enum order.
	 */
	private Map<SchemaColumnType, AbstractColumnControl> controlMap = new EnumMap<>(SchemaColumnType.class);

	public ColumnControl(Header header, boolean hasTextParsing) {
		super(new BorderLayout());
		this.header = header;
		createControls(hasTextParsing);
		layoutControls();
	}

	protected void createControls(boolean hasTextParsing) {
		controlMap.put(SchemaColumnType.NODE, new NodeColumnControl());
		controlMap.put(SchemaColumnType.NODE_DELIMITED, new NodeDelimitedColumnControl());
		controlMap.put(SchemaColumnType.DATE, new DateColumnControl());
		controlMap.put(SchemaColumnType.ATTRIBUTE_VALUE, new AttributeColumnControl());
		controlMap.put(SchemaColumnType.GENERAL, new GeneralColumnControl());
		// NODE_TEXT gets a card and a combo item only when text parsing is available, so callers
		// must not assume every type has a control.
		if (hasTextParsing) {
			controlMap.put(SchemaColumnType.NODE_TEXT, new NodeTextColumnControl());
		}

		panel.setLayout(cardLayout);
		for (Map.Entry<SchemaColumnType, AbstractColumnControl> entry : controlMap.entrySet()) {
			// Each card is named by its enum name, which is the same key the item listener uses to
			// show it.
			panel.add(entry.getValue(), entry.getKey().name());
		}

		// The header and its name must be non-null here, because the name is upper-cased for the
		// bold label.
		headerLabel = new JLabel("<html><b>" + header.getName().toUpperCase() + "</b> column contains:");
		typeSelector = new JComboBox<>(controlMap.keySet().toArray(new SchemaColumnType[controlMap.size()]));
		typeSelector.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event) {
				// A selection change fires DESELECTED for the old item and SELECTED for the new
				// one; only SELECTED switches the card, while the tooltip follows the current
				// selection on both.
				if (event.getStateChange() == ItemEvent.SELECTED) {
					cardLayout.show(panel, getSelectedColumnType().name());
				}
				typeSelector.setToolTipText(getSelectedColumnType().getDescription());
			}
		});
		// Index 0 is the type whose card was added first, which CardLayout shows initially, so the
		// selector and the visible card start out matching.
		typeSelector.setSelectedIndex(0);
	}

	protected void layoutControls() {
		WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
		panel.alignLeft(headerLabel);
		panel.strut(3);

		// The selector and the card panel are indented by 5 under the label.
		panel.alignLeft(this.typeSelector, 5);
		panel.strut(3);

		panel.alignLeft(this.panel, 5);
		add(panel, BorderLayout.NORTH);
	}


	/**
	 * Change the column type for this control.
	 * @param type
	 */
	public void setSelectedColumnType(SchemaColumnType type) {
		// The combo box is not editable, so a type that is not among its items, such as NODE_TEXT
		// without text parsing, leaves the current selection unchanged.
		typeSelector.setSelectedItem(type);
	}

	/**
	 * Get the currently selected type.
	 * @return
	 */
	public SchemaColumnType getSelectedColumnType() {
		// A selected index of -1 gives null here.
		return typeSelector.getItemAt(typeSelector.getSelectedIndex());
	}

	/**
	 * Get the header of this column.
	 * @return
	 */
	public Header getHeader() {
		return header;
	}

	/**
	 * Set the header
	 * @param header
	 */
	public void setHeader(Header header) {
		this.header = header;
	}

	/**
	 * Build the properties needed to create a column.
	 * @return
	 */
	public TableImportScript.Column getColumn() {
		// The current header is pushed into the card just before building, so a header replaced
		// through setHeader reaches the built column.
		AbstractColumnControl control = controlMap.get(getSelectedColumnType());
		control.setHeader(header);
		return control.getColumn();
	}

	/**
	 * Set the column control from a script column.
	 * @param column
	 */
	public void setColumn(TableImportScript.Column column) {
		SchemaColumnType type = column.getType();
		// Selecting the type also fires the item listener, which brings this type's card to the
		// front.
		typeSelector.setSelectedItem(type);
		AbstractColumnControl control = controlMap.get(type);

		switch (column.getType()) {
			case NODE:
				initialize((TableImportScript.NodeColumn) column, (NodeColumnControl) control);
				break;
			case ATTRIBUTE_VALUE:
				initialize((TableImportScript.AttributeValueColumn) column, (AttributeColumnControl) control);
				break;
			case DATE:
				initialize((TableImportScript.DateColumn) column, (DateColumnControl) control);
				break;
			case NODE_TEXT:
				initialize((TableImportScript.NodeTextColumn) column, (NodeTextColumnControl) control);
				break;
			case NODE_DELIMITED:
				initialize((TableImportScript.NodeDelimitedColumn) column, (NodeDelimitedColumnControl) control);
				break;
			// GENERAL and any other type fall here; they have no widget settings to restore.
			default:
				break;
		}
	}

	/**
	 * Initialize the controls for a node column.
	 * @param column
	 * @param control
	 */
	public void initialize(TableImportScript.NodeColumn column, NodeColumnControl control) {
		control.setNodesetType(column.nodesetType);
		control.setNodesetId(column.nodesetId);
		control.setMakeUnique(column.makeUnique);
	}

	/**
	 * Initialize the control for delimited node column.
	 * @param column
	 * @param control
	 */
	private void initialize(TableImportScript.NodeDelimitedColumn column, NodeDelimitedColumnControl control) {
		control.setNodesetId(column.nodesetId);
		control.setNodesetType(column.nodesetType);
		control.setDelimiters(column.delimiters);
	}

	/**
	 * Initialize for a attribute value column.
	 * @param column
	 * @param control
	 */
	public void initialize(TableImportScript.AttributeValueColumn column, AttributeColumnControl control) {
	}

	/**
	 * Initialize  for text column.
	 * @param column
	 * @param control
	 */
	public void initialize(TableImportScript.NodeTextColumn column, NodeTextColumnControl control) {
	}

	/**
	 * Initialize  for a date column.
	 * @param column
	 * @param control
	 */
	public void initialize(TableImportScript.DateColumn column, DateColumnControl control) {
		// The column's dateInfo must be non-null; its type is set before its format string.
		control.setDateType(column.dateInfo.getDateType());
		control.setDateFormatString(column.dateInfo.getDateFormatString());
	}

	/**
	 * Demo dialog with two controls side by side: only the first, built with text parsing, offers
	 * NODE_TEXT.
	 */
	public static void main(String[] args) throws Exception {
		// Swing components are built on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				WindowUtils.setNativeLookAndFeel();
				JDialog dialog = new JDialog();
				dialog.setBounds(0, 0, 400, 400);
				dialog.setLocationRelativeTo(null);
				Header header = new Header(0, "Source");
				ColumnControl control = new ColumnControl(header, true);
				Header targetHeader = new Header(0, "Target");
				ColumnControl control2 = new ColumnControl(targetHeader, false);
				WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
				panel.alignLeft(control, control2);
				dialog.setContentPane(panel);
				dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
				dialog.setVisible(true);
			}
		});
	}
}
