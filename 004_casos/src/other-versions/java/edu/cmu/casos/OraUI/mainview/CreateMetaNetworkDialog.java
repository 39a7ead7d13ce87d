/*
 * A modal dialog that collects a meta-network ID, a list of node classes (type, ID and size) and a
 * list of networks that link those node classes, then builds a MetaMatrix from them. The dialog's
 * Create button is gated by Panel.validateUserSelections through the validate listener. The
 * MetaMatrix is built separately, by calling createMetaMatrix on the panel returned from
 * getControlPanel. The node-class panel also serves as the ColumnListModel for the network table,
 * so both sections share the same list of node-class controls. createMetaMatrix builds every node
 * class first, then each network between node classes looked up by name, and returns null after an
 * error message on the first duplicate.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.OraUI.importcsvtable.model.Column;
import edu.cmu.casos.OraUI.importcsvtable.model.ColumnListModel;
import edu.cmu.casos.OraUI.importcsvtable.model.Header;
import edu.cmu.casos.OraUI.importcsvtable.model.HeaderListModel;
import edu.cmu.casos.OraUI.importcsvtable.view.CreatePanel;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.dialogs.OkayCancelCasosDialog;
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

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EtchedBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class CreateMetaNetworkDialog extends OkayCancelCasosDialog {

	private static final String INSTRUCTIONS = "<html>Use this dialog to create a new meta-network. It can be blank, or select the node classes and networks to create. The new meta-network will be added to the Meta-Network-Manager.";

	private Panel panel;

	public CreateMetaNetworkDialog(JFrame parent, PreferencesModel preferencesModel) {
		super(parent, true, preferencesModel);
		setTitle("Create New Meta-Network");
		createControls();
		layoutControls();
	}

	public Panel getControlPanel() {
		return this.panel;
	}

	private void createControls() {
		panel = new Panel(this);
		setOkayButtonText("Create");
		// Validation is delegated to the panel, so the ID, node-class and network checks all run
		// from this one listener.
		setValidateListener(new OkayCancelCasosDialog.ValidateListener() {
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
		this.setBounds(0, 0, 450, 600);
	}

	public static class Panel extends JPanel {
		private final Component parent;
		private JTextField idField;
		private CreateNodesetPanel createNodesetPanel;
		private CreateGraphPanel createGraphPanel;
		private JCheckBox launchVisualizerCheckbox;

		public Panel(Component parent) {
			this.parent = parent;
			createControls();
			layoutControls();
		}

		public String getId() {
			return idField.getText();
		}

		public List<Column> getNodesetList() {
			return createNodesetPanel.getColumnList();
		}

		public List<GraphInfo> getGraphList() {
			return createGraphPanel.getObjects();
		}

		@SuppressWarnings("unused")
		public boolean isVisualize() {
			return launchVisualizerCheckbox.isSelected();
		}

		/**
		 * Node classes must be created before networks, because each network looks up its source
		 * and target node classes by name in the same MetaMatrix. On the first duplicate node
		 * class or network, an error is shown, the partly filled MetaMatrix is dropped and null is
		 * returned.
		 */
		public MetaMatrix createMetaMatrix() {
			MetaMatrix metaMatrix = new MetaMatrix(getId());
			for(Column nodeset: getNodesetList()) {
				try {
					metaMatrix.createNodeset(nodeset.getNodesetName(), nodeset.getNodesetType(), nodeset.getNodesetSize());
				} catch (DuplicateNodesetException e1) {
					JOptionPane.showMessageDialog(parent, "The following node class was specified twice: " + nodeset.getNodesetName(), "Create Error", JOptionPane.ERROR_MESSAGE);
					return null;
				}
			}
			// sourceId and targetId hold node-class names chosen in the network table. They come
			// from the same IDs that were used as nodeset names in the loop above.
			for(GraphInfo graphInfo: getGraphList()) {
				try {
					metaMatrix.createGraph(graphInfo.id, metaMatrix.getNodeset(graphInfo.sourceId), metaMatrix.getNodeset(graphInfo.targetId));
				} catch (DuplicateGraphException e) {
					JOptionPane.showMessageDialog(parent, "The following network could not be created: " + graphInfo.id, "Create Error", JOptionPane.ERROR_MESSAGE);
					return null;
				}
			}
			return metaMatrix;
		}

		/**
		 * Checks run in a fixed order: node classes, then networks, then the meta-network ID. The
		 * first failure shows a single message and returns false. Duplicate node-class IDs are not
		 * caught here; they are only reported later by createMetaMatrix.
		 */
		public boolean validateUserSelections() {
			if(!createNodesetPanel.validateUserSelections()) return false;
			if(!createGraphPanel.validateUserSelections()) return false;

			if(getId().isEmpty()) {
				JOptionPane.showMessageDialog(parent, "The meta-network ID cannot be blank.", "Input Error", JOptionPane.ERROR_MESSAGE);
				idField.requestDefaultFocus();
				return false;
			}
			return true;
		}

		private void createControls() {
			this.idField = new JTextField();
			launchVisualizerCheckbox = new JCheckBox("<html><b>Check</b> to visualize the meta-network");
			createNodesetPanel = new CreateNodesetPanel();
			// The network panel receives the node-class panel as its ColumnListModel, so its
			// source and target choices come from the node-class controls.
			createGraphPanel = new CreateGraphPanel(createNodesetPanel);
			final javax.swing.table.TableModel graphTableModel = createGraphPanel.getTableModel();
			// Registers a listener built by the import view's CreateGraphPanel, passing this
			// table's source, target and ID column indexes and a GraphIdGenerator.
			graphTableModel.addTableModelListener(edu.cmu.casos.OraUI.importcsvtable.view.CreateGraphPanel.createDefaultGraphIdListener(graphTableModel, CreateGraphPanel.SOURCE_COLUMN, CreateGraphPanel.TARGET_COLUMN, CreateGraphPanel.ID_COLUMN, new edu.cmu.casos.OraUI.importcsvtable.view.CreateGraphPanel.GraphIdGenerator()));
		}

		private void layoutControls() {
			this.setLayout(new BorderLayout());
			Box northPanel = Box.createVerticalBox();
			northPanel.add(WindowUtils.alignLeft("<html><b>Step 1:</b> Specify a meta-network ID:"));
			northPanel.add(Box.createVerticalStrut(3));
			northPanel.add(WindowUtils.alignLeft(idField));
			northPanel.add(Box.createVerticalStrut(10));
			northPanel.add(WindowUtils.alignLeft("<html><b>Step 2:</b> Create each node class type and ID:"));
			northPanel.add(Box.createVerticalStrut(3));
			northPanel.add(WindowUtils.alignLeft(createNodesetPanel));
			northPanel.add(Box.createVerticalStrut(10));

			Box centerPanel = Box.createVerticalBox();
			centerPanel.add(WindowUtils.alignLeft("<html><b>Step 3:</b> Define networks that link node classes:"));
			centerPanel.add(Box.createVerticalStrut(3));
			centerPanel.add(WindowUtils.alignLeft(createGraphPanel));
			centerPanel.add(Box.createVerticalStrut(10));
			centerPanel.add(WindowUtils.alignLeft(launchVisualizerCheckbox));
			this.add(northPanel, BorderLayout.NORTH);
			this.add(centerPanel, BorderLayout.CENTER);
		}

	}

	/**
	 * Table of GraphInfo rows, one per network. The four index constants fix the column positions
	 * that the model, the renderers and the remove button all rely on.
	 */
	static class CreateGraphPanel extends CreatePanel<GraphInfo> {
		private static int SOURCE_COLUMN = 0;
		private static int TARGET_COLUMN = 1;
		private static int ID_COLUMN = 2;
		private static int REMOVE_COLUMN = 3;

		public CreateGraphPanel(ColumnListModel columnListModel) {
			super(columnListModel);
		}

		public TableModel getTableModel() {
			return (TableModel) this.table.getModel();
		}

		/**
		 * Stops at the first row that is missing its ID, or its source or target. A row set to the
		 * "<Select...>" placeholder counts as missing, because setValueAt stores it as null.
		 */
		boolean validateUserSelections() {
			for(GraphInfo graphInfo: getObjects()) {
				if(graphInfo.id == null || graphInfo.id.isEmpty()) {
					JOptionPane.showMessageDialog(this, "Each network must have an ID.", "Network Error", JOptionPane.INFORMATION_MESSAGE);
					return false;
				}
				if(graphInfo.sourceId == null || graphInfo.targetId == null) {
					JOptionPane.showMessageDialog(this, "Each network must have a source and target node class.", "Network Error", JOptionPane.INFORMATION_MESSAGE);
					return false;
				}
			}
			return true;
		}

		/**
		 * The source and target columns both get a combo editor and a matching renderer built from
		 * the same node-class list. The remove column gets a button that deletes the table's
		 * current editing row.
		 */
		@SuppressWarnings("unchecked")
		public
		void populate(List<Column> columnList) {
			final List columnIdList = getNodesetColumns(columnList);

			final TableColumn sourceIdColumn = table.getColumnModel().getColumn(SOURCE_COLUMN);
			sourceIdColumn.setCellEditor(new DefaultCellEditor(createColumnComboBox(columnIdList)));
			sourceIdColumn.setCellRenderer(new ColumnComboboxRenderer(columnIdList));

			final TableColumn targetColumn = table.getColumnModel().getColumn(TARGET_COLUMN);
			targetColumn.setCellEditor(new DefaultCellEditor(createColumnComboBox(columnIdList)));
			targetColumn.setCellRenderer(new ColumnComboboxRenderer(columnIdList));

			new ButtonDeleteColumn(this.table, REMOVE_COLUMN).addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent action) {
					removeObject(table.getEditingRow());
				}
			});
		}

		public GraphInfo createObject() {
			return new GraphInfo();
		}

		public javax.swing.table.TableModel createTableModel() {
			return new TableModel();
		}

		/**
		 * Reads and writes the panel's GraphInfo list in place. Column 3, the remove column, has
		 * an empty header and a null value.
		 */
		class TableModel extends AbstractTableModel {

			public String getColumnName(int columnIndex) {
				String s = "";
				if (columnIndex == SOURCE_COLUMN) {
					s = "Source IDs";
				}
				if (columnIndex == TARGET_COLUMN) {
					s = "Target IDs";
				}
				if (columnIndex == ID_COLUMN) {
					s = "Network ID";
				}
				return s;
			}

			public int getRowCount() {
				return objects.size();
			}

			public int getColumnCount() {
				return 4;
			}

			public Object getValueAt(int row, int column) {
				GraphInfo info = objects.get(row);
				if (column == SOURCE_COLUMN) {
					return info.sourceId;
				}
				if (column == TARGET_COLUMN) {
					return info.targetId;
				}
				if (column == ID_COLUMN) {
					return info.id;
				}
				return null;
			}

			/**
			 * Every cell is editable, including the remove column that holds the button.
			 */
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return true;
			}

			public void setValueAt(Object aValue, int row, int column) {
				// A row index at or past the end of the list is ignored instead of throwing.
				if (row >= objects.size()) {
					return;
				}
				// The placeholder choice is stored as null, so validateUserSelections reports that
				// the source or target is unset.
				if (aValue == "<Select...>") {
					aValue = null;
				}
				// The value is cast to String for each of the three data columns.
				GraphInfo info = objects.get(row);
				if (column == SOURCE_COLUMN) {
					info.sourceId = (String) aValue;
				}
				if (column == TARGET_COLUMN) {
					info.targetId = (String) aValue;
				}
				if (column == ID_COLUMN) {
					info.id = (String) aValue;
				}
				fireTableCellUpdated(row, column);
			}
		}

	}

	/**
	 * Keeps the node-class controls in a list and rebuilds the horizontal box from that list after
	 * every add, remove or clear. It also serves the list to the network table as Column objects.
	 */
	static class CreateNodesetPanel extends JPanel implements ColumnListModel {
		private List<CreateNodesetControl> createNodesetControlList = new ArrayList<CreateNodesetControl>();
		private Box nodesetControlListBox;
		private ActionListener deleteButtonListener;
		private JButton newButton;
		private JButton clearButton;

		CreateNodesetPanel() {
			super(new BorderLayout());
			createControls();
			layoutControls();
		}

		/**
		 * Builds fresh Column objects on every call, with header indexes numbered in list order.
		 * For example, controls with IDs "agent" and "task" give headers (0, "agent") and (1,
		 * "task"). Both are marked as node columns, and each uses its ID as the nodeset name.
		 */
		public List<Column> getColumnList() {
			List<Column> list = new ArrayList<Column>();
			int index = 0;
			for(CreateNodesetControl createNodesetControl: createNodesetControlList) {
				Column column = new Column();
				column.setHeader(new Header(index++, createNodesetControl.getId()));
				column.setNode(true);
				column.setNodesetSize(createNodesetControl.getNumberOfNodes());
				column.setNodesetName(createNodesetControl.getId());
				column.setNodesetType(createNodesetControl.getType());
				list.add(column);
			}
			return list;
		}

		void createControls() {
			newButton = new JButton("New");
			newButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addNew();
				}
			});
			clearButton = new JButton("Clear");
			clearButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					clear();
				}
			});
			// One listener serves every Remove button; removeControl finds the owning control by
			// comparing the event source with each control's button.
			deleteButtonListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					removeControl(e.getSource());
				}
			};
			this.nodesetControlListBox = Box.createHorizontalBox();
		}

		/**
		 * Only an empty ID is rejected here; the type and size are not checked.
		 */
		boolean validateUserSelections() {
			for(CreateNodesetControl create: createNodesetControlList) {
				if(create.getId().isEmpty()) {
					JOptionPane.showMessageDialog(this, "Each node class must have an ID.", "Node Class Error", JOptionPane.INFORMATION_MESSAGE);
					create.requestDefaultFocus();
					return false;
				}
			}
			return true;
		}

		protected void clear() {
			this.createNodesetControlList.clear();
			updateControls();
		}

		protected void addNew() {
			CreateNodesetControl control = new CreateNodesetControl();
			control.getButton().addActionListener(deleteButtonListener);
			this.createNodesetControlList.add(control);
			updateControls();
			control.requestDefaultFocus();
		}

		/**
		 * Removes the first control whose button fired the event. The break is needed because
		 * removing from the list inside a for-each would throw ConcurrentModificationException on
		 * the next step.
		 */
		void removeControl(Object source) {
			for(CreateNodesetControl control: createNodesetControlList) {
				if(control.getButton() == source) {
					createNodesetControlList.remove(control);
					break;
				}
			}
			updateControls();
		}

		void layoutControls() {
			JScrollPane scrollPane = new JScrollPane(WindowUtils.wrapLeft(nodesetControlListBox));
			WindowUtils.setOpaqueRecursive(scrollPane, false);
			// The preferred height of 110 fixes the scroll area for the horizontal row of
			// controls. The small width leaves the real width to the BorderLayout.
			scrollPane.setPreferredSize(new Dimension(10, 110));
			add(scrollPane, BorderLayout.NORTH);
			Box buttonBox = Box.createHorizontalBox();
			buttonBox.add(newButton);
			buttonBox.add(clearButton);
			add(WindowUtils.wrapLeft(buttonBox));
		}

		/**
		 * Clears the box and re-adds each control in list order. revalidate and repaint make the
		 * added or removed controls show on screen.
		 */
		void updateControls() {
			this.nodesetControlListBox.removeAll();
			for(CreateNodesetControl control: createNodesetControlList) {
				control.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
				nodesetControlListBox.add(control);
			}
			revalidate();
			repaint();
		}

	}

	/**
	 * A node-class editor from RandomGraphDialog with a Remove button added. Its type choices come
	 * from HeaderListModel and include a select entry.
	 */
	static class CreateNodesetControl extends RandomGraphDialog.NewNodesetControl {
		static final String[] NODESET_TYPES = HeaderListModel.getNodesetTypesWithSelect();

		JButton deleteButton;

		CreateNodesetControl() {
			super(NODESET_TYPES, true);
			setTypeLabel("Type:");
			setIdLabel("ID:");
			// The size spinner starts at 0 and allows 0 to 1,000,000 in steps of 1, so a node
			// class may be created with no nodes.
			sizeSpinner.setModel(new SpinnerNumberModel(0, 0, 1000000, 1));
		}

		public void createControls() {
			super.createControls();
			deleteButton = new JButton("   Remove   ");
			deleteButton.setPreferredSize(new Dimension(100, 23));
		}

		/**
		 * The Remove button is placed after the parent's type, ID and size fields.
		 */
		public void layoutControls() {
			super.layoutControls();
			add(" ", deleteButton);
		}

		JButton getButton() {
			return deleteButton;
		}

	}

	/**
	 * Each field stays null until its table cell is set. sourceId and targetId are node-class
	 * names, and id is the new network's name.
	 */
	public static class GraphInfo {
		public String sourceId;
		public String targetId;
		public String id;
	}

}
