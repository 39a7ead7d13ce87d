/*
 * Groups a graph's nodes into weak components and shows them as table rows with an include
 * checkbox, a size and a dropdown of members. populate runs GraphComponents.create on the graph,
 * then installs a fresh ComponentTableModel and puts the shared member editor and renderer on the
 * members column. getSelectedComponents reads the checked rows back from the current model, so
 * populate must run first; until then the table holds the default model JTable creates, and the
 * cast fails. Text typed in the search field is looked up as a node id, and a match is passed to
 * highlightTableComponent.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

import edu.cmu.casos.OraUI.mainview.datasets.view.composer.SplitButton;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.DocumentTimerDecorator;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.Measures;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class GraphComponentSelector extends JPanel  {
	/**
	 * Kept across populate calls; create clears and refills it, so searches always look in the
	 * most recently populated graph.
	 */
	private final GraphComponents graphComponents = new GraphComponents();

	private JTable table = new JTable();
	private SplitButton selectButton = new SplitButton("Select");
	private SplitButton clearButton = new SplitButton("Clear");
	private JScrollPane tablePane; //Put the JTable in a scroll pane.

	private JPanel selectorPanel = new JPanel();
	private JPanel toolPanel = new JPanel();
	private JTextField searchField = new JTextField();

	public GraphComponentSelector() {
		// Field initializers, memberEditor included, have already run even though it is declared
		// below, because Java runs all of them before the constructor body.
		createControls();
	}

	/**
	 * One instance serves as both editor and renderer for every row, since each row only needs a
	 * combo box or a label filled from that row's member list.
	 */
	private MemberTableCellEditor memberEditor = new MemberTableCellEditor();

	/** Populate a table with components */
	public void populate(Graph graph) {
		graphComponents.create(graph);

		ComponentTableModel model = new ComponentTableModel(graphComponents.getComponentList());
		// setModel rebuilds the table's columns from the new model, which discards any editor or
		// renderer set earlier, so both are reattached after each call.
		table.setModel(model);
		TableColumn memberColumn = table.getColumnModel().getColumn(ComponentTableModel.MEMBERS_COLUMN);
		memberColumn.setCellEditor(memberEditor);
		memberColumn.setCellRenderer(memberEditor);
	}

	public List<GraphComponent> getSelectedComponents() {
		ComponentTableModel model = (ComponentTableModel) table.getModel();

		// Empty when nothing is checked; otherwise the components in row order.
		return new ArrayList<GraphComponent>(model.getSelectedComponents());
	}

	/** Create the controls for this panel. */
	protected void createControls() {
		setLayout(new BorderLayout());
		createTablePanel();
		createToolPanel();
		createSelectorPanel();
		add(tablePane, BorderLayout.CENTER);
		add(selectorPanel, BorderLayout.SOUTH);
	}

	private void createTablePanel() {
		tablePane = new JScrollPane(table);
	}

	/** The tool panel contains search, etc that values that operate on the panel rather than the selection. */
	protected void createToolPanel() {
		toolPanel.add(new LabeledComponent("Find the component for node:", searchField));

		// The listener looks up the field's whole text as an exact node id; text matching no node
		// does nothing.
		DocumentTimerDecorator.decorate(searchField.getDocument(), new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent le) {
				String term = searchField.getText();
				GraphComponent component = graphComponents.getComponent(term);
				if (component != null) {
					highlightTableComponent(component);
				}
			}
		});
	}

	/** Highlight a component in the table; does nothing by default. */
	protected void highlightTableComponent(GraphComponent component) {
	}

	protected void createSelectorPanel() {
		selectorPanel.add(selectButton);
		selectorPanel.add(clearButton);
	}

	////////////////////////////////// inner classes //////////////////////////////////////////

	/** represents information about a weak component in the graph. */
	public static class GraphComponent {
		public List<OrgNode> members = new ArrayList<OrgNode>();
		public OrgNode representative;
		public String title;

		GraphComponent() {
		}

	}

	/** Holds a collection of reusable graph components. */
	public static class GraphComponents {
		private Graph graph;

		// list of all components.
		private final List<GraphComponent> componentList = new ArrayList<GraphComponent>();
		// map of all components by node id.
		private final Map<String, GraphComponent> componentMap = new HashMap<String, GraphComponent>();

		public Graph getGraph() {
			return graph;
		}

		public List<GraphComponent> getComponentList() {
			return componentList;
		}

		public GraphComponent getComponent(String nodeId) {
			return componentMap.get(nodeId);
		}

		/**
		 * Replaces any earlier result: both collections are cleared first, so if the measure fails
		 * they stay empty. Example: node-level values {0, 1, 0} make component 0 with nodes 0 and
		 * 2 and component 1 with node 1, listed in the order their numbers first appear.
		 */
		public void create(Graph graph) {
			this.graph = graph;
			componentList.clear();
			componentMap.clear();

			// components by weak component number
			Map<Integer, GraphComponent> weakComponentMembers = new HashMap<Integer, GraphComponent>();

			// compute the weak component number of each node.
			Algorithms.MeasureValue value = Measures.computeGraphMeasure(graph, "weakComponentMembers");
			// create components and add them.
			if (value.success) {
				// Value i is taken to belong to node i of the source nodeset, so the two must be
				// in the same order.
				Nodeset nodeset = graph.getSourceNodeClass();
				float[] compids = value.getNodeLevelValues();
				for (int i = 0; i < compids.length; i++) {
					// The measure returns component numbers as floats; the cast turns them back
					// into integer map keys.
					int compid = (int) compids[i];
					GraphComponent comp = weakComponentMembers.get(compid);
					if (comp == null) {
						comp = new GraphComponent();
						weakComponentMembers.put(compid, comp);
						componentList.add(comp);
					}
					comp.members.add(nodeset.getNode(i));
					// Each node id maps to its component; if two nodes share an id, the later one
					// wins.
					componentMap.put(nodeset.getNode(i).getId(), comp);
				}
			}
		}

	}



	/** Organize the data for the table: a list of components,  with selection information. */
	private class ComponentTableModel extends AbstractTableModel {

		/**
		 * Column indices shared by getValueAt, setValueAt, getColumnName and populate's lookup of
		 * the members column.
		 */
		static final int CHECKBOX_COLUMN = 0;
		static final int SIZE_COLUMN = 1;
		static final int MEMBERS_COLUMN = 2;
		static final int TITLE_COLUMN = 3;

		private final List<ComponentSelectable> componentList = new ArrayList<ComponentSelectable>();

		ComponentTableModel(List<GraphComponent> components) {
			for (GraphComponent component : components) {
				componentList.add(new ComponentSelectable(component));
			}
		}

		public void removeRow(int row){
			componentList.remove(row);
			// Firing the deletion event lets the JTable drop that row and renumber the ones after
			// it.
			fireTableRowsDeleted(row, row);
		}

		public void clear() {
			componentList.clear();
			fireTableDataChanged();
		}

		public List<GraphComponent> getSelectedComponents() {
			List<GraphComponent> list = new ArrayList<GraphComponent>();
			for (ComponentSelectable component : componentList) {
				if (component.selected) {
					list.add(component.component);
				}
			}
			return list;
		}
		//  TableModel ================================================================
		@Override
		public int getRowCount() {
			return componentList.size();
		}

		@Override
		public int getColumnCount() {
			// With a count of 3 the table shows only Include, Size and Members; TITLE_COLUMN at
			// index 3 is never asked for.
			return 3;
		}

		@Override
		public String getColumnName(int column) {
			String name="";
			if( column == CHECKBOX_COLUMN ) {
				name = "Include";
			} else if( column == SIZE_COLUMN ) {
				name = "Size";
			} else if( column == MEMBERS_COLUMN ) {
				name = "Members";
			} else if( column == TITLE_COLUMN ) {
				name = "Title";
			}
			return name;
		}

		@Override
		public Object getValueAt(int row, int column) {
			ComponentSelectable componentSelectable = componentList.get(row);
			if( column == CHECKBOX_COLUMN ) {
				// Together with Boolean.class from getColumnClass, this boxed value makes the
				// JTable draw and edit the cell as a checkbox.
				return componentSelectable.selected;
			} else if( column == SIZE_COLUMN ) {
				return componentSelectable.component.members.size();
			} else if( column == MEMBERS_COLUMN ) {
				// Hands over the component's own member list, which the editor casts to
				// List<OrgNode> and the renderer shows through its toString.
				return componentSelectable.component.members;
			} else if( column == TITLE_COLUMN ) {
				return componentSelectable.component.title;
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int column) {
			if( column == CHECKBOX_COLUMN ) {
				return Boolean.class;
			} else if( column == SIZE_COLUMN ) {
				return String.class;
			} else if( column == MEMBERS_COLUMN ) {
				return String.class;
			}
			return String.class;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// The members column is editable only so its dropdown can open; setValueAt stores
			// nothing for that column, so picking a member leaves the model unchanged.
			return column == CHECKBOX_COLUMN || column == MEMBERS_COLUMN;
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			// A value arriving for a row that is no longer in the list is dropped here, for
			// example one removed by removeRow or clear.
			if( row >= getRowCount() ) return; // ignore rows past the end of the list
			ComponentSelectable componentSelectable = componentList.get(row);
			if( column == CHECKBOX_COLUMN ) {
				// Only the checkbox column changes state; the update event below is still fired
				// for any column.
				componentSelectable.selected = (Boolean) value;
			} 
			fireTableCellUpdated(row, column);
		}

		////////////////////////////////// private classes //////////////////////////////////////////
		// graph component with selection information.
		class ComponentSelectable {
			private final GraphComponent component;
			private boolean selected;  

			ComponentSelectable(GraphComponent component) {
				this.component = component;
				this.selected = false;
			}
		}

	}


	//// set up the table cell editor.
	class MemberTableCellEditor extends DefaultCellEditor implements TableCellRenderer {
		/**
		 * Its starting text is replaced every time a cell is rendered.
		 */
		private final JLabel rendererComponent = new JLabel("Click to see members...");

		public MemberTableCellEditor() {
			// DefaultCellEditor ends editing when an item is chosen in the combo box, and the
			// chosen value then reaches setValueAt, which ignores it for this column.
			super(new JComboBox());
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			JComboBox combo = ((JComboBox)getComponent());
			// The same combo box is reused for every row, so the previous row's members are
			// removed before this row's are added.
			combo.removeAllItems();
			List<OrgNode> members = (List<OrgNode>)value;
			for (OrgNode node : members) {
				combo.addItem(node);
			}
			return combo;
		}
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus,
				int row, int column) {
			rendererComponent.setText(value.toString());
			return rendererComponent;
		}
	}

	//////////////////////////////////////////////////////////////////////
	// test code.
	//////////////////////////////////////////////////////////////////////
	public static void main(String[] args) throws Exception {
		// A manual test: it loads a meta-matrix file, shows the selector for its first graph and
		// prints the member count of each checked component when the button is pressed.
		JFrame frame = new JFrame("GraphComponentSelector Test");
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		WindowUtils.setNativeLookAndFeel();

		final GraphComponentSelector componentSelector = new GraphComponentSelector();
		Graph graph = MetaMatrixFactory.readFile("d:/embassy/data/embassy.xml").getGraph(0);
		componentSelector.populate(graph);

		JButton button = new JButton("click to list selected components");
		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				List<GraphComponent> components = componentSelector.getSelectedComponents();
				for( GraphComponent component: components) {
					System.out.println(component.members.size());
				}
			}

		});

		frame.setLayout(new BorderLayout());
		frame.add(componentSelector, BorderLayout.CENTER);
		frame.add(button, BorderLayout.SOUTH);

		frame.setSize(300,200);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

}
