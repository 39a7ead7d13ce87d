/*
 * Lists the weakly connected components of one graph as table rows that the user can tick, and
 * returns the ticked components. populate hands the graph to GraphComponents.create, which runs
 * the "weakComponentMembers" measure and groups nodes by the component id that the measure gives
 * each node. ComponentTableModel then wraps each group in an unticked row. MemberTableCellEditor
 * draws the members cell and lets the user open it as a combo box. The search field and the table
 * share the same GraphComponents, which maps each node id back to its group.
 */
package edu.cmu.casos.ora.gui.reports.panels.components;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.gui.controls.DocumentTimerDecorator;
import edu.cmu.casos.gui.controls.labeled.LabeledComponent;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.SplitButton;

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
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * This class finds the weakly connected components of a graph.
 * This does not compute the largest component's membership list.
 * Instead, this class lists out ALL connected components and allows the user to select a table row (component) holding the members the user would like to select.
 *
 */
public class GraphComponentSelector extends JPanel {

    /**
     * One group of nodes; create fills only members, so representative and title stay null unless
     * set elsewhere.
     */
    public static class GraphComponent {
        public List<OrgNode> members = new ArrayList<>();
        public OrgNode representative;
        public String title;
        GraphComponent() {
        }
    }

    /**
     * Holds the result of the last create: componentList keeps components in the order they were
     * first met while scanning nodes, and componentMap finds a node's component by its id.
     */
    public static class GraphComponents {
        private final List<GraphComponent> componentList = new ArrayList<>();
        private final Map<String, GraphComponent> componentMap = new HashMap<>();

        /**
         * Keeps the graph from the last create; reset does not clear it.
         */
        private Graph graph;

        public GraphComponents() {
        }

        public Graph getGraph() {
            return graph;
        }

        /**
         * Empties both collections but leaves graph in place.
         */
        public void reset() {
            componentList.clear();
            componentMap.clear();
        }

        /**
         * Returns the live list rather than a copy, so a later create or reset changes what
         * callers hold.
         */
        public List<GraphComponent> getComponentList() {
            return componentList;
        }

        public GraphComponent getComponent(String nodeId) {
            return componentMap.get(nodeId);
        }

        /**
         * Rebuilds both collections from scratch, so nothing from an earlier graph survives.
         */
        public void create(Graph gph) {
            graph = gph;
            componentList.clear();
            componentMap.clear();
            // Local to this call; it maps the measure's integer component id to the component
            // built for it, so each id yields one GraphComponent.
            Map<Integer, GraphComponent> componentIdMap = new HashMap<>();

            // The measure gives one value per source node. If it fails, both collections stay
            // empty. For example, values {0, 0, 1, 0} give two components: the first holds nodes
            // 0, 1 and 3, the second holds node 2.
            Algorithms.MeasureValue members = Measures.computeGraphMeasure(gph, "weakComponentMembers");
            if (members.success) {
                Nodeset sourceNodeset = gph.getSourceNodeset();
                float[] values = members.getNodeLevelValues();
                for (int i = 0; i < values.length; i++) {
                    // The cast truncates the float value, and index i is taken as the node's index
                    // in the source nodeset.
                    int componentId = (int) values[i];
                    GraphComponent component = componentIdMap.get(componentId);
                    if (component == null) {
                        component = new GraphComponent();
                        componentIdMap.put(componentId, component);
                        componentList.add(component);
                    }
                    component.members.add(sourceNodeset.getNode(i));
                    // If two nodes share an id, the later one's component replaces the earlier
                    // mapping.
                    componentMap.put(sourceNodeset.getNode(i).getId(), component);
                }
            }
        }
    }

    /**
     * Shared by populate, which fills it, and the search listener, which reads it.
     */
    private final GraphComponents graphComponents = new GraphComponents();

    private JTable table = new JTable();
    private SplitButton selectButton = new SplitButton("Select");
    private SplitButton clearButton = new SplitButton("Clear");
    private JScrollPane tablePane;
    private JPanel selectorPanel = new JPanel();
    private JPanel toolPanel = new JPanel();
    private JTextField searchField = new JTextField();
    /**
     * A single instance serves as both editor and renderer for the members column.
     */
    private MemberTableCellEditor memberEditor = new MemberTableCellEditor();

    public GraphComponentSelector() {
        createControls();
    }

    public void reset() {
        graphComponents.reset();
    }
    /**
     * Each call installs a new model, so earlier ticks are lost. The members column gets its
     * editor and renderer after setModel because JTable rebuilds its columns from a new model by
     * default.
     */
    public void populate(Graph gph) {
        graphComponents.create(gph);
        ComponentTableModel model = new ComponentTableModel(graphComponents.getComponentList());
        table.setModel(model);
        TableColumn memberColumn = table.getColumnModel().getColumn(ComponentTableModel.MEMBERS_COLUMN);
        memberColumn.setCellEditor(memberEditor);
        memberColumn.setCellRenderer(memberEditor);
    }

    /**
     * Needs populate to have run first, since it casts the table's model to ComponentTableModel.
     * The result is a fresh list, so callers may change it.
     */
    public List<GraphComponent> getSelectedComponents() {
        return new ArrayList<>(((ComponentTableModel)table.getModel()).getSelectedComponents());
    }

    /**
     * The table pane and selector panel must exist before they are added, which is why the create
     * calls come first.
     */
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
    protected void createToolPanel() {
        toolPanel.add(new LabeledComponent("Find the component for node:", searchField));
        // Look up the node's component as the search text changes.
        DocumentTimerDecorator.decorate(searchField.getDocument(), new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The text must match a node id exactly. With no match, or before populate,
                // nothing happens.
                String nodeId = searchField.getText();
                GraphComponent component = graphComponents.getComponent(nodeId);
                if (component != null) {
                    highlightTableComponent(component);
                }
            }
        });
    }

    /**
     * Does nothing here; a subclass can override it to show the found component in the table.
     */
    protected void highlightTableComponent(GraphComponent component) {
    }

    protected void createSelectorPanel() {
        selectorPanel.add(selectButton);
        selectorPanel.add(clearButton);
    }

    /**
     * Shows a members cell as a label and edits it as a combo box filled with that component's
     * nodes.
     */
    class MemberTableCellEditor extends DefaultCellEditor implements TableCellRenderer {
        private final JLabel rendererComponent = new JLabel("Click to see members...");

        public MemberTableCellEditor() {
            super(new JComboBox());
        }
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // The combo box given to the constructor is reused and refilled with the row's member
            // list on every edit.
            JComboBox comp = (JComboBox)getComponent();
            ComboBoxUtils.populate(comp, (List<OrgNode>)value);
            return comp;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The value is the members list, so the label shows the list's string form once the
            // first cell is painted.
            rendererComponent.setText(value.toString());
            return rendererComponent;
        }
    }

    /**
     * Wraps each GraphComponent with a tick flag that starts false; rows follow the order of the
     * component list.
     */
    private class ComponentTableModel extends AbstractTableModel {
        /**
         * The column index constants are shared by getValueAt, getColumnName, getColumnClass and
         * isCellEditable.
         */
        static final int CHECKBOX_COLUMN = 0;
        static final int SIZE_COLUMN = 1;
        static final int MEMBERS_COLUMN = 2;
        static final int TITLE_COLUMN = 3;

        class ComponentSelectable {
            private final GraphComponent component;
            private boolean selected;
            ComponentSelectable(GraphComponent component) {
                this.component = component;
                this.selected = false;
            }
        }
        private final List<ComponentSelectable> componentList = new ArrayList<>();
        ComponentTableModel(List<GraphComponent> components) {
            for (GraphComponent component : components) {
                componentList.add(new ComponentSelectable(component));
            }
        }
        public void removeRow(int row) {
            componentList.remove(row);
            fireTableRowsDeleted(row, row);
        }
        public void clear() {
            componentList.clear();
            fireTableDataChanged();
        }

        /**
         * Collects ticked components in row order; with no ticks it returns an empty list.
         */
        public List<GraphComponent> getSelectedComponents() {
            List<GraphComponent> selectedComponents = new ArrayList<>();
            for (ComponentSelectable componentSelectable : componentList) {
                if (componentSelectable.selected) {
                    selectedComponents.add(componentSelectable.component);
                }
            }
            return selectedComponents;
        }

        @Override
        public int getRowCount() {
            return componentList.size();
        }

        @Override
        public int getColumnCount() {
            // Since three columns are reported, JTable builds columns only for indexes 0 to 2.
            return 3;
        }

        @Override
        public String getColumnName(int column) {
            String name = "";
            if (column == CHECKBOX_COLUMN) {
                name = "Include";
            } else if (column == SIZE_COLUMN) {
                name = "Size";
            } else if (column == MEMBERS_COLUMN) {
                name = "Members";
            } else if (column == TITLE_COLUMN) {
                name = "Title";
            }
            return name;
        }

        @Override
        public Object getValueAt(int row, int column) {
            ComponentSelectable componentSelectable = componentList.get(row);
            if (column == CHECKBOX_COLUMN) {
                return componentSelectable.selected;
            } else if (column == SIZE_COLUMN) {
                return componentSelectable.component.members.size();
            } else if (column == MEMBERS_COLUMN) {
                return componentSelectable.component.members;
            } else if (column == TITLE_COLUMN) {
                return componentSelectable.component.title;
            }
            return null;
        }

        @Override
        public Class<?> getColumnClass(int column) {
            if (column == CHECKBOX_COLUMN) {
                // Reporting Boolean makes JTable draw column 0 as a checkbox and edit it as one.
                return Boolean.class;
            } else if (column == SIZE_COLUMN) {
                return String.class;
            } else if (column == MEMBERS_COLUMN) {
                return String.class;
            }
            return String.class;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // The members column is editable only so that a click opens the combo box; setValueAt
            // keeps nothing for it.
            return (column == CHECKBOX_COLUMN || column == MEMBERS_COLUMN);
        }

        @Override
        public void setValueAt(Object object, int row, int column) {
            // Ignores rows past the end of the list, for example after removeRow or clear has
            // shrunk it.
            if (row >= getRowCount()) {
                return;
            }
            ComponentSelectable componentSelectable = componentList.get(row);
            if (column == CHECKBOX_COLUMN) {
                // Only the checkbox column stores its value; other columns still fire an update
                // but keep nothing.
                componentSelectable.selected = (Boolean) object;
            }
            fireTableCellUpdated(row, column);
        }
    }

    /**
     * Manual test: loads a dataset, shows its first graph's components, and prints the member
     * count of each ticked component when the button is clicked.
     */
    public static void main(String [] args) throws Exception {
        JFrame testFrame = new JFrame("GraphComponentSelector Test");
        testFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        WindowUtils.setNativeLookAndFeel();
        final GraphComponentSelector componentSelector = new GraphComponentSelector();
        componentSelector.populate(DynetmlImporter.readFileAsMetaMatrix("d:/embassy/data/embassy.xml").getGraph(0));
        JButton listButton = new JButton("click to list selected components");
        listButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                for (GraphComponent component : componentSelector.getSelectedComponents()) {
                    System.out.println(component.members.size());
                }
            }
        });
        testFrame.setLayout(new BorderLayout());
        testFrame.add(componentSelector, BorderLayout.CENTER);
        testFrame.add(listButton, BorderLayout.SOUTH);
        testFrame.setSize(300, 200);
        testFrame.setLocationRelativeTo(null);
        testFrame.setVisible(true);

    }
}
