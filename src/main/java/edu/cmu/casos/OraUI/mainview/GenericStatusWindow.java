/*
 * Shows the properties of one selected element in a dialog. An Attributes tab lists each attribute
 * value as a row. A Sources tab, added only for elements that are also source containers, lists
 * each source against every property identity. displayElement stores the element, then doReset
 * retitles the dialog and has the tabbed panel rebuild both tables from the current element. The
 * constructor builds the panel before its first doReset, which then only sets the placeholder
 * title because no element is stored yet. Edits to an attribute's value cell are written straight
 * back into the matching property.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.OraUI.MatrixEditor.ToolTips;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrixPropertyElement;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.ISource;
import edu.cmu.casos.metamatrix.interfaces.ISourceContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.visualizer.dialogs.AbstractStatusWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

public class GenericStatusWindow<Element extends MetaMatrixPropertyElement> extends CasosDialog {

    /**
     * The element being shown; null until displayElement is first called, and read by both the
     * title and the tab rebuild through getElement.
     */
    private MetaMatrixPropertyElement metaElement;
    private AbstractStatusWindow.ITabbedPanel subPanel;

    public GenericStatusWindow(JFrame parent, PreferencesModel preferencesModel) {
        super(parent, preferencesModel);
        initUI();
        doReset();

    }

    /**
     * The element is stored before resetting, since doReset and the tab panel's reset both read it
     * through getElement.
     */
    public void displayElement(Element element) {
        this.metaElement = element;
        doReset();
        setVisible(true);
    }

    @Override
    protected void setDefaultBounds() {
        setBounds(224, 291, 300, 400);
    }

    /**
     * This no-argument overload picks the title from the stored element and passes it to the
     * inherited setTitle(String).
     */
    private void setTitle() {
        if (getElement() != null) {
            setTitle("Status: " + getElement().toString());
        }
        else {
            setTitle("Status: No Element Selected");
        }
    }

    public class GenericStatusTabbedPane extends JTabbedPane
        implements AbstractStatusWindow.ITabbedPanel {

        @Override
        public JComponent getComponent() {
            return this;
        }

        @Override
        public void reset() {
            // Tabs are rebuilt from scratch on every reset, so repeated displayElement calls never
            // stack old tabs.
            this.removeAll(); // Clear all components

            MetaMatrixPropertyElement element = getElement();

            JScrollPane attribPane = buildScrollPane(getAttributesTable(element));
            JScrollPane sourcePane = null;
            // getSourcesTable casts its argument to ISourceContainer, so it is only called behind
            // this check.
            if (element instanceof ISourceContainer) {
                sourcePane = buildScrollPane(getSourcesTable(element));
            }

            // Add panels
            this.addTab("Attributes", attribPane);
            if (sourcePane != null) {
                this.addTab("Sources", sourcePane);
            }
        }


        @Override
        public void selectURIComponent() {
        }
    }

    /**
     * Called from the constructor through initUI, so a subclass overriding it cannot rely on its
     * own fields being initialized yet.
     */
    protected GenericStatusTabbedPane createTabbedPanel() {
        return new GenericStatusTabbedPane();
    }

    private void initUI() {
        subPanel = createTabbedPanel();
        subPanel.setVisible(true);
        JComponent component = subPanel.getComponent();
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(component, BorderLayout.CENTER);
        getContentPane().add(generateAttributeButton(), BorderLayout.SOUTH);

    }

    private JButton generateAttributeButton() {
        JButton attribButton = new JButton("Create Attribute");
        attribButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
            }
        });
        return attribButton;
    }

    protected void doReset() {
        setTitle();

        // The tabs are only rebuilt when an element is stored, so with no element the panel keeps
        // what it showed before, which is nothing right after construction.
        if (subPanel != null && getElement() != null) {
            subPanel.reset();
            repaint();
        }
    }

    private MetaMatrixPropertyElement getElement() {
        return this.metaElement;
    }

    /**
     * Builds a three-column table of Name, Type and Value with one row per value of each property,
     * skipping the alias property; a property with values [a, b] gives two rows. Only the Value
     * column is editable.
     */
    final protected JTable getAttributesTable(final IPropertyContainer propertyContainer) {
        // Build Table Model
        DefaultTableModel tableModel = new DefaultTableModel() {
            @Override
            public boolean isCellEditable(int row, int column) {
                //  only make the "value" column editable
                String columnName = getColumnName(column);
                if (columnName.equalsIgnoreCase("Value")) {
                    return true;
                }
                else {
                    return false;
                }
            }

            ;
        };
        tableModel.addColumn("Name");
        tableModel.addColumn("Type");
        tableModel.addColumn("Value");

        // Add rows
        for (IProperty property : propertyContainer.getProperties()) {
            if (property.getName().equalsIgnoreCase(ToolTips.ALIAS_PROPERTY)) {
                continue;
            }
            for (String value : property.getValues()) {
                String[] rowData = new String[tableModel.getColumnCount()];
                rowData[0] = property.getName();
                rowData[1] = property.getIdentity().getType().toString();
                rowData[2] = value;
                tableModel.addRow(rowData);
            }
        }

        // Write edited values back to the properties
        TableModelListener tableListener = new TableModelListener() {
            // On an edit it finds the Name column, reads the property name from the edited row,
            // and rebuilds that property's values with only one entry replaced.
            @Override
            public void tableChanged(TableModelEvent tme) {
                DefaultTableModel tableModel = (DefaultTableModel) tme.getSource();
                int row = tme.getFirstRow();
                int valueColumn = tme.getColumn();
                // Make sure we only change the "Value" column
                if (tableModel.getColumnName(valueColumn).equalsIgnoreCase("Value")) {
                    String newValue = tableModel.getValueAt(row, valueColumn).toString();
                    // Find associated property
                    for (int i = 0; i < tableModel.getColumnCount(); i++) {
                        if (tableModel.getColumnName(i).equalsIgnoreCase("Name")) {
                            valueColumn = i;
                        }
                    }
                    String propertyName = tableModel.getValueAt(row, valueColumn).toString();
                    // The rows of a property hold its values in order, so the edited row's place
                    // among them picks the one value to replace; the others are kept.
                    int valueIndex = 0;
                    // For model rows color=red, size=3, color=blue, editing row 2 counts one
                    // earlier color row, so valueIndex is 1 and blue is replaced. Event rows are
                    // model indices, so the count holds even while the row sorter reorders the
                    // view.
                    for (int r = 0; r < row; r++) {
                        if (propertyName.equals(tableModel.getValueAt(r, valueColumn))) {
                            valueIndex++;
                        }
                    }
                    IProperty property = propertyContainer.getProperty(propertyName);
                    List<String> values = new ArrayList<String>(property.getValues());
                    values.set(valueIndex, newValue);
                    // The values are cleared and re-added in their original order, so the property
                    // ends up with the edited list.
                    property.clearValues();
                    for (String value : values) {
                        property.addValue(value);
                    }
                }
            }
        };
        // The listener is attached only after the rows are added, so filling the model does not
        // trigger write-backs.
        tableModel.addTableModelListener(tableListener);


        // Build table
        JTable table = new JTable(tableModel);
        table.setAutoCreateRowSorter(true);
        return table;
    }

    /**
     * Builds one column per property identity after Name, and one row per source. Each row holds
     * the source's id, then, for each identity, the source's property value, left empty when the
     * source has no such property. The identities are iterated twice and must come back in the
     * same order for values to land under the right column. The argument must be a source
     * container.
     */
    final public JTable getSourcesTable(MetaMatrixPropertyElement container) {
        // Build Table Model;
        DefaultTableModel tableModel = new DefaultTableModel();
        tableModel.addColumn("Name");
        // Build columns from property identities
        for (IPropertyIdentity id : container.getPropertyIdentityContainer().getPropertyIdentities()) {
            tableModel.addColumn(id.getId());
        }
        // Add rows for each
        for (ISource source : ((ISourceContainer) container).getSources()) {
            Object[] sourceData = new Object[1 + tableModel.getColumnCount()];

            sourceData[0] = source.getId();
            int columnIndex = 1;
            for (IPropertyIdentity id : container.getPropertyIdentityContainer().getPropertyIdentities()) {
                IProperty property = source.getProperty(id);
                if (property != null) {
                    sourceData[columnIndex] = property.getValue();
                }
                columnIndex++;
            }
            tableModel.addRow(sourceData);
        }

        // Build table
        JTable table = new JTable(tableModel);
        table.setAutoCreateRowSorter(true);
        return table;
    }

    /**
     * Wraps a table with a vertical scroll bar shown only when needed and a gray line border.
     */
    final protected JScrollPane buildScrollPane(JTable table) {
        JScrollPane scrollPane = WindowUtils.alignLeft(new JScrollPane(table));
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setBorder(new LineBorder(Color.gray));
        return scrollPane;
    }
}
