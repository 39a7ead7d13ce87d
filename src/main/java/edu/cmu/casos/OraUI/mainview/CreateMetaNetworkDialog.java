package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.OraUI.importcsvtable.model.Column;
import edu.cmu.casos.OraUI.importcsvtable.model.ColumnListModel;
import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.OraUI.importcsvtable.model.HeaderListModel;
import edu.cmu.casos.OraUI.importcsvtable.view.CreatePanel;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.metamatrix.AsciiLowercase;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EtchedBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * This dialog allows a user to create a new meta-network with nodesets and
 * networks.
 *
 */
public class CreateMetaNetworkDialog extends OkayCancelCasosDialog {
	private static final String INSTRUCTIONS = "<html>Use this dialog to create a new meta-network. It can be blank, or "
			+ "select the nodesets and networks to create. The new meta-network will be added to the Meta-Network-Manager.";

	private Panel panel;

	public CreateMetaNetworkDialog(JFrame parent, PreferencesModel prefsModel) {
		super(parent, true, prefsModel);
		setTitle("Create New Meta-Network");
		createControls();
		layoutControls();
	}

	public Panel getControlPanel() {
		return panel;
	}

	private void createControls() {
		panel = new Panel(this);
		setOkayButtonText("Create");
		setValidateListener(new ValidateListener() {
			public boolean validate() {
				return panel.validateUserSelections();
			}
		});
	}

	private void layoutControls() {
		Box northPanel = Box.createVerticalBox();
		northPanel.add(WindowUtils.alignLeft(INSTRUCTIONS));
		northPanel.add(Box.createVerticalStrut(20));
		setNorthComponent(northPanel);

		setCenterComponent(panel);
	}

	@Override
	protected void setDefaultBounds() {
		setBounds(0, 0, 450, 600);
	}

	/**
	 * Panel holding the meta-network name, nodeset and network controls.
	 *
	 */
	public static class Panel extends JPanel {
		private final Component parent;
		private JTextField idField;
		private CreateNodesetPanel createNodesetPanel;
		private CreateGraphPanel createGraphPanel;
		private JCheckBox launchVisualizerCheckbox;

		/**
		 * Constructor for the Panel object
		 *
		 * @param parent component used as the parent of message dialogs
		 */
		public Panel(Component parent) {
			this.parent = parent;
			createControls();
			layoutControls();
		}

		/**
		 * Gets the id attribute of the Panel object
		 *
		 * @return The id value
		 */
		public String getId() {
			return idField.getText();
		}

		/**
		 * Gets the nodesetList attribute of the Panel object
		 *
		 * @return The nodesetList value
		 */
		public List<Column> getNodesetList() {
			return createNodesetPanel.getColumnList();
		}

		/**
		 * Gets the graphList attribute of the Panel object
		 *
		 * @return The graphList value
		 */
		public List<GraphInfo> getGraphList() {
			return createGraphPanel.getObjects();
		}

		/**
		 * Gets the visualize attribute of the Panel object
		 *
		 * @return The visualize value
		 */
		public boolean isVisualize() {
			return launchVisualizerCheckbox.isSelected();
		}

		/**
		 * Creates the meta-network from the user selections.
		 *
		 * @return the new meta-network, or null if it could not be created
		 */
		public MetaMatrix createMetaMatrix() {

			// The meta-network is built in two passes: every nodeset first, then every network,
			// because each network looks up its source and target nodesets by name in the
			// meta-network being built.
			MetaMatrix mm = new MetaMatrix(getId());

			// create all nodesets
			for (Column column : getNodesetList()) {
				try {
					// Nodeset names come from the same controls that validateUserSelections checks
					// case-insensitively, so a duplicate here means the checks were skipped or the
					// two comparisons differ.
					mm.createNodeset(column.getNodesetName(), column.getNodesetType(), column.getNodesetSize());
				} catch (DuplicateNodesetException e) {
					JOptionPane.showMessageDialog(parent,
							"The following nodeset was specified twice: " + column.getNodesetName(),
							"Create Error", JOptionPane.ERROR_MESSAGE);
					// Returning null abandons the partly built meta-network; callers must treat
					// null as "nothing created" and not add it anywhere.
					return null;
				}
			}

			// create all graphs and connect
			for (GraphInfo gi : getGraphList()) {
				try {
					// The source and target names were chosen from combo boxes filled from the
					// nodeset list, so each lookup is expected to find a nodeset created in the
					// first pass.
					if (mm.getNodeset(gi.sourceId) == null || mm.getNodeset(gi.targetId) == null) {
						JOptionPane.showMessageDialog(parent,
								"The following network could not be created: " + gi.id,
								"Create Error", JOptionPane.ERROR_MESSAGE);
						return null;
					}
					mm.createGraph(
							gi.id,
							mm.getNodeset(gi.sourceId),
							mm.getNodeset(gi.targetId));
				} catch (DuplicateGraphException e) {
					JOptionPane.showMessageDialog(parent,
							"The following network could not be created: " + gi.id,
							"Create Error", JOptionPane.ERROR_MESSAGE);
					return null;
				}
			}
			return mm;
		}

		/**
		 * Validate user selections.
		 *
		 * @return true if user selections are valid
		 */
		public boolean validateUserSelections() {

			// validate nodeset list
			if (!createNodesetPanel.validateUserSelections()) {
				// Nodesets are checked before networks, so the user is told about nodeset problems
				// first; only the first problem found is reported.
				return false;
			}

			// validate graph list
			if (!createGraphPanel.validateUserSelections()) {
				return false;
			}

			// require a id
			String id = getId();
			// The name is not trimmed, so a name of only spaces passes this check.
			if (id.isEmpty()) {
				JOptionPane.showMessageDialog(
						parent,
						"The meta-network name cannot be blank.",
						"Input Error",
						JOptionPane.ERROR_MESSAGE);
				idField.requestDefaultFocus();
				return false;
			}

			return true;
		}

		private void createControls() {
			idField = new JTextField();
			launchVisualizerCheckbox = new JCheckBox("<html><b>Check</b> to visualize the meta-network");
			createNodesetPanel = new CreateNodesetPanel();
			// The graph panel takes the nodeset panel as its column source so its source and
			// target combo boxes can offer the nodesets defined in Step 2.
			createGraphPanel = new CreateGraphPanel(createNodesetPanel);

			// generate default network names from the selected source and target nodesets
			javax.swing.table.TableModel tableModel = createGraphPanel.getTableModel();
			// The listener fills in a network name from the source and target cells whenever the
			// table changes, so the column indexes passed here must match those used by the table
			// model below.
			tableModel.addTableModelListener(
					edu.cmu.casos.OraUI.importcsvtable.view.CreateGraphPanel.createDefaultGraphIdListener(
							tableModel,
							CreateGraphPanel.SOURCE_COLUMN,
							CreateGraphPanel.TARGET_COLUMN,
							CreateGraphPanel.ID_COLUMN,
							new edu.cmu.casos.OraUI.importcsvtable.view.CreateGraphPanel.GraphIdGenerator()));

		}

		private void layoutControls() {
			setLayout(new BorderLayout());

			Box nodesetLayoutBox = Box.createVerticalBox();
			nodesetLayoutBox.add(
					WindowUtils.alignLeft("<html><b>Step 1:</b> Specify a meta-network name:"));
			nodesetLayoutBox.add(Box.createVerticalStrut(3));
			nodesetLayoutBox.add(WindowUtils.alignLeft(idField));
			nodesetLayoutBox.add(Box.createVerticalStrut(10));
			nodesetLayoutBox.add(WindowUtils.alignLeft("<html><b>Step 2:</b> Create each nodeset class and name:"));
			nodesetLayoutBox.add(Box.createVerticalStrut(3));
			nodesetLayoutBox.add(WindowUtils.alignLeft(createNodesetPanel));
			nodesetLayoutBox.add(Box.createVerticalStrut(10));

			Box graphLayoutBox = Box.createVerticalBox();
			graphLayoutBox.add(
					WindowUtils.alignLeft("<html><b>Step 3:</b> Define networks that link nodesets:"));
			graphLayoutBox.add(Box.createVerticalStrut(3));
			graphLayoutBox.add(WindowUtils.alignLeft(createGraphPanel));
			graphLayoutBox.add(Box.createVerticalStrut(10));
			graphLayoutBox.add(WindowUtils.alignLeft(launchVisualizerCheckbox));

			add(nodesetLayoutBox, BorderLayout.NORTH);
			add(graphLayoutBox, BorderLayout.CENTER);
		}
	}


	/**
	 * Panel used to define the various graphs (i.e. edges) between nodesets
	 *
	 */
	static class CreateGraphPanel extends CreatePanel<GraphInfo> {
		/* column indexes */
		private static int
				SOURCE_COLUMN = 0,
				TARGET_COLUMN = 1,
				ID_COLUMN = 2,
				REMOVE_COLUMN = 3;

		/**
		 * Constructor for the CreateGraphPanel object
		 *
		 * @param columnListModel source of the nodeset columns
		 */
		public CreateGraphPanel(ColumnListModel columnListModel) {
			super(columnListModel);
		}

		public TableModel getTableModel() {
			return (TableModel) table.getModel();
		}

		/**
		 * Validate user selections.
		 *
		 * @return true if user selections are valid
		 */
		boolean validateUserSelections() {
			// create a set to validate graph IDs
			Set<String> idSet = new TreeSet<String>(AsciiLowercase.STRING_COMPARATOR);

			// validate each graph ID
			for (GraphInfo graphInfo : getObjects()) {
				// require a graph ID
				if (graphInfo.id == null || graphInfo.id.isEmpty()) {
					JOptionPane.showMessageDialog(
							CreateGraphPanel.this,
							"Each network must have a name.",
							"Network Error",
							JOptionPane.INFORMATION_MESSAGE);
					return false;
				} else if (idSet.contains(graphInfo.id)) {
					// require a unique ID for each graph
					JOptionPane.showMessageDialog(
							CreateGraphPanel.this,
							"<html>Each network must have a unique name.<br>This name is repeated: " + graphInfo.id,
							"Network Error",
							JOptionPane.INFORMATION_MESSAGE);
					return false;
				} else {
					// add id to set
					idSet.add(graphInfo.id);
				}

				// require a source and target node class
				if (null == graphInfo.sourceId || null == graphInfo.targetId) {
					JOptionPane.showMessageDialog(
							CreateGraphPanel.this,
							"Each network must have a source and target nodeset.",
							"Network Error",
							JOptionPane.INFORMATION_MESSAGE);
					return false;
				}
			}

			return true;
		}

		/**
		 * @see CreatePanel#populate(java.util.List)
		 */
		@Override
		public void populate(List<Column> columns) {
			List<Column> nodesetColumns = getNodesetColumns(columns);

			// source
			TableColumn tableColumn = table.getColumnModel().getColumn(SOURCE_COLUMN);
			JComboBox comboBox = createColumnComboBox(nodesetColumns);
			tableColumn.setCellEditor(new DefaultCellEditor(comboBox));
			tableColumn.setCellRenderer(new ColumnComboboxRenderer(nodesetColumns));

			// target
			tableColumn = table.getColumnModel().getColumn(TARGET_COLUMN);
			comboBox = createColumnComboBox(nodesetColumns);
			tableColumn.setCellEditor(new DefaultCellEditor(comboBox));
			tableColumn.setCellRenderer(new ColumnComboboxRenderer(nodesetColumns));

			// delete button
			TableUtils.ButtonDeleteColumn deleteColumn = new TableUtils.ButtonDeleteColumn(table, REMOVE_COLUMN);
			deleteColumn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// The delete button is an editor inside the row, so the row being edited is
					// the row whose button was pressed.
					removeObject(table.getEditingRow());
				}
			});
		}

		/**
		 * @see CreatePanel#createObject()
		 */
		@Override
		public GraphInfo createObject() {
			return new GraphInfo();
		}

		/**
		 * @see CreatePanel#createTableModel()
		 */
		@Override
		public javax.swing.table.TableModel createTableModel() {
			return new TableModel();
		}

		class TableModel extends AbstractTableModel {
			/**
			 * @see javax.swing.table.TableModel#getColumnName(int)
			 */
			public String getColumnName(int column) {
				String name = "";
				if (column == SOURCE_COLUMN) {
					name = "Source Nodeset Name";
				}
				if (column == TARGET_COLUMN) {
					name = "Target Nodeset Name";
				}
				if (column == ID_COLUMN) {
					name = "Network Name";
				}
				return name;
			}

			/**
			 * @see javax.swing.table.TableModel#getRowCount()
			 */
			public int getRowCount() {
				return objects.size();
			}

			/**
			 * @see javax.swing.table.TableModel#getColumnCount()
			 */
			public int getColumnCount() {
				// Four columns, counting the remove-button column at index 3, which has no header
				// name and no value.
				return 4;
			}

			/**
			 * @see javax.swing.table.TableModel#getValueAt(int, int)
			 */
			public Object getValueAt(int row, int column) {
				GraphInfo graph = objects.get(row);
				if (column == SOURCE_COLUMN) {
					return graph.sourceId;
				}
				if (column == TARGET_COLUMN) {
					return graph.targetId;
				}
				if (column == ID_COLUMN) {
					return graph.id;
				}
				return null;
			}

			/**
			 * @see javax.swing.table.TableModel#isCellEditable(int, int)
			 */
			public boolean isCellEditable(int row, int column) {
				return true;
			}


			/**
			 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
			 */
			public void setValueAt(Object newValue, int row, int column) {
				// Edits can arrive for a row that was just removed while its cell was still being
				// edited; those are ignored.
				if (row >= objects.size()) {
					return;
				}
				// This is a reference comparison, so only the exact placeholder string instance
				// given by the combo box becomes null; an equal string built elsewhere would be
				// kept.
				if (newValue == "<Select...>") {
					newValue = null;
				}
				GraphInfo graph = objects.get(row);
				if (column == SOURCE_COLUMN) {
					graph.sourceId = (String) newValue;
				}
				if (column == TARGET_COLUMN) {
					graph.targetId = (String) newValue;
				}
				if (column == ID_COLUMN) {
					graph.id = (String) newValue;
				}
				fireTableCellUpdated(row, column);
			}
		}

	}

	/**
	 * Panel used to define the various nodesets in the meta-network
	 *
	 */
	static class CreateNodesetPanel extends JPanel implements ColumnListModel {
		private List<CreateNodesetControl> createNodesetControlList = new ArrayList<CreateNodesetControl>();
		private Box nodesetControlListBox;
		private ActionListener deleteButtonListener;
		private JButton newButton;
		private JButton clearButton;

		/**
		 * Constructor for the CreateNodesetPanel object
		 */
		CreateNodesetPanel() {
			super(new BorderLayout());
			createControls();
			layoutControls();
		}

		/**
		 * Gets the columnList attribute of the CreateNodesetPanel object
		 *
		 * @return The columnList value
		 */
		public List<Column> getColumnList() {
			List<Column> columnList = new ArrayList<Column>();
			int columnIndex = 0;


			// for each control in the create panel, create a node column object
			for (CreateNodesetControl control : createNodesetControlList) {
				Column column = new Column();


				// Header indexes follow the current control order starting at 0, so they change
				// after a nodeset is removed or the list is cleared.
				column.setHeader(new Header(columnIndex++, control.getId()));
				column.setNode(true);
				column.setNodesetSize(control.getNumberOfNodes());
				column.setNodesetName(control.getId());
				column.setNodesetType(control.getType());
				columnList.add(column);
			}
			return columnList;
		}

		void createControls() {
			newButton = new JButton("New");
			newButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					addNew();
				}
			});
			clearButton = new JButton("Clear");
			clearButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					clear();
				}
			});
			deleteButtonListener = new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					removeControl(event.getSource());
				}
			};
			nodesetControlListBox = Box.createHorizontalBox();
		}

		/**
		 * Validate user selections.
		 *
		 * @return true if user selections are valid
		 */
		boolean validateUserSelections() {
			// create a set to validate nodeset IDs
			Set<String> idSet = new TreeSet<String>(AsciiLowercase.STRING_COMPARATOR);

			// validate each nodeset ID
			for (CreateNodesetControl createNodesetControl : createNodesetControlList) {
				// require a nodeset ID
				String nodesetId = createNodesetControl.getId();
				if (nodesetId.isEmpty()) {
					JOptionPane.showMessageDialog(
							CreateNodesetPanel.this,
							"Each nodeset must have a name.",
							"Nodeset Error",
							JOptionPane.INFORMATION_MESSAGE);
					return false;
				} else if (idSet.contains(nodesetId)) {
					// require a unique ID for each nodeset
					JOptionPane.showMessageDialog(
							CreateNodesetPanel.this,
							"<html>Each nodeset must have a unique name.<br>This name is repeated: " + nodesetId,
							"Nodeset Error",
							JOptionPane.INFORMATION_MESSAGE);
					return false;
				} else {
					// add id to set
					idSet.add(nodesetId);
				}
			}

			return true;
		}

		protected void clear() {
			createNodesetControlList.clear();
			updateControls();
		}

		protected void addNew() {
			CreateNodesetControl createNodesetControl = new CreateNodesetControl();
			createNodesetControl.getButton().addActionListener(deleteButtonListener);
			createNodesetControlList.add(createNodesetControl);
			updateControls();
		}

		/**
		 * Removes the control whose delete button was pressed.
		 *
		 * @param sender the delete button
		 */
		void removeControl(Object sender) {
			// The loop stops right after removing, so the list is never iterated further after it
			// has been changed.
			for (CreateNodesetControl control : createNodesetControlList) {
				if (control.getButton() == sender) {
					createNodesetControlList.remove(control);
					break;
				}
			}
			updateControls();
		}

		void layoutControls() {

			JScrollPane scrollPane = new JScrollPane(WindowUtils.wrapLeft(nodesetControlListBox));
			WindowUtils.setOpaqueRecursive(scrollPane, false);
			scrollPane.setPreferredSize(new Dimension(10, 110));
			add(scrollPane, BorderLayout.NORTH);

			Box box = Box.createHorizontalBox();
			box.add(newButton);
			box.add(clearButton);
			add(WindowUtils.wrapLeft(box));

		}

		void updateControls() {
			// The whole row of controls is rebuilt from the list after every add, remove or clear,
			// so the list is the only place that holds the order of the nodesets.
			nodesetControlListBox.removeAll();
			for (CreateNodesetControl control : createNodesetControlList) {
				control.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
				nodesetControlListBox.add(control);
			}
			revalidate();
			repaint();
		}

	}

	/**
	 * Nodeset control with a button to remove it.
	 *
	 */
	static class CreateNodesetControl extends RandomGraphDialog.NewNodesetControl {
		static final String[] NODESET_TYPES = HeaderListModel.getNodesetTypesWithSelect();
		JButton deleteButton;

		/**
		 * Constructor for the CreateNodesetControl object
		 */
		CreateNodesetControl() {
			// The type list includes a select entry, so a new control starts with no real class
			// chosen.
			super(NODESET_TYPES, true);
			setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
			setTypeLabel("Class:");
			setIdLabel("Name:");
			// Node counts range from 0 to 1,000,000 in steps of 1 and start at 0, so an empty
			// nodeset is allowed.
			sizeSpinner.setModel(new SpinnerNumberModel(
					0, 0, 1000000, 1));
		}

		/**
		 * @see RandomGraphDialog.NewNodesetControl#createControls()
		 */
		public void createControls() {
			// The base constructor is expected to call this override, so the delete button exists
			// before layoutControls adds it.
			super.createControls();
			deleteButton = new JButton("   Remove   ");
		}

		/**
		 * @see RandomGraphDialog.NewNodesetControl#layoutControls()
		 */
		public void layoutControls() {
			super.layoutControls();
			add(" ", deleteButton);
		}

		/**
		 * Gets the button attribute of the CreateNodesetControl object
		 *
		 * @return The button value
		 */
		JButton getButton() {
			return deleteButton;
		}
	}

	/**
	 * Source nodeset, target nodeset and name of a network to create.
	 *
	 */
	public static class GraphInfo {
		public String sourceId;
		public String targetId;
		public String id;
	}
}
