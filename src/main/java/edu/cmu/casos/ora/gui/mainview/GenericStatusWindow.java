package edu.cmu.casos.ora.gui.mainview;

import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrixPropertyElement;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.ISource;
import edu.cmu.casos.metamatrix.interfaces.ISourceContainer;
import edu.cmu.casos.ora.gui.matrixeditor.ToolTips;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.dialogs.AbstractStatusWindow;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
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

/**
 * Dialog that displays status information for a meta-matrix element.
 * @param <Element> the type of element displayed
 */
public class GenericStatusWindow<Element extends MetaMatrixPropertyElement> extends CasosDialog
{
    /**
     * Null when no element is displayed.
     */
    private MetaMatrixPropertyElement metaElement;
    private AbstractStatusWindow.ITabbedPanel subPanel;

    public GenericStatusWindow(final JFrame oraFrame, final PreferencesModel prefs) {
        super(oraFrame, prefs);
        // The tabbed panel must exist before doReset. At construction no element is set, so only
        // the title is filled.
        initUI();
        doReset();
    }

    public void reset() {
        // Only the reference is cleared; title and tabs keep their content until the next doReset.
        metaElement = null;
    }

    /**
     * Displays the status information for metaElement.
     * @param metaElement the element to display
     */
    public void displayElement(final Element metaElement) {
        this.metaElement = metaElement;
        // Tabs are rebuilt for the new element before the dialog is shown.
        doReset();
        setVisible(true);
    }

    /**
     * Sets the default bounds of this dialog.
     * @see edu.cmu.casos.gui.dialogs.CasosDialog#setDefaultBounds()
	 */
    @Override
    protected void setDefaultBounds() {
        final int x = 224;
        final int y = 291;
        final int height = 400;
        final int width = 300;
        this.setBounds(x, y, width, height);
    }


    private void setTitle() {
        if (getElement() != null) {
            this.setTitle("Status: " + getElement().toString());
        } else {
            this.setTitle("Status: No Element Selected");
        }
    }


    /**
     * Creates the tabbed panel in this dialog.   Override method in
     * subclass to change the default implementation.
     * @return the tabbed panel in this dialog
     */
    protected GenericStatusTabbedPane createTabbedPanel() {
        // This is called from the constructor through initUI. An override therefore runs before
        // the subclass's own fields are initialized.
        return new GenericStatusTabbedPane();
    }


    /**
     * Builds the user interface of this dialog.
     */
    private void initUI() {
        subPanel = createTabbedPanel();
        subPanel.setVisible(true);
        JComponent component = subPanel.getComponent();
        getContentPane().setLayout(new java.awt.BorderLayout());
        getContentPane().add(component, java.awt.BorderLayout.CENTER);
        getContentPane().add(createButtonPanel(), java.awt.BorderLayout.SOUTH);
    }


    /**
     * Creates the button panel.
     * @return the button panel.
     */
    private JButton createButtonPanel() {
         JButton button = new JButton("Clear Attributes");
         button.addActionListener(new ActionListener() {
             public void actionPerformed(final ActionEvent event) {
                 MetaMatrixPropertyElement element = getElement();
                 // Removes every property of the displayed element, then rebuilds the tabs to show
                 // the empty table.
                 element.clearProperties();
                 doReset();
             }
         });
         return button;
    }


    /**
     * Resets the title and, if an element is set, the tabbed panel.
     */
    protected void doReset() {
        setTitle();
        // Without an element, the tabs are not rebuilt; GenericStatusTabbedPane.reset needs a
        // non-null element.
        if (subPanel != null && getElement() != null) {
            subPanel.reset();
            repaint();
        }
    }


    /**
     * Gets the displayed element.
     * @return the displayed element or null if none is set.
     */
    private MetaMatrixPropertyElement getElement() {
        return metaElement;
    }


    /**
     * Builds the attribute table.
     * @param propertyContainer object with property values
     * @return the attribute table.
     */
    protected JTable getAttributesTable(final IPropertyContainer propertyContainer) {
        DefaultTableModel model = new DefaultTableModel() {
            // Only the Value column is editable, matched by header name so the rule does not
            // depend on column order.
            public boolean isCellEditable(final int row, final int column) {
                if (getColumnName(column).equalsIgnoreCase("Value")) {
                    return true;
                } else {
                    return false;
                }
            }
        };

        model.addColumn("Name");
        model.addColumn("Type");
        model.addColumn("Value");

        // The raw cast gives a typed view of the returned collection for iteration.
        Collection<IProperty> properties = (Collection<IProperty>) (Collection) propertyContainer.getProperties();
        Iterator<IProperty> it = properties.iterator();
        while (it.hasNext()) {
            IProperty property = it.next();
            String name = property.getName();

            // Skip displaying the alias property.
            if (name.equalsIgnoreCase(ToolTips.ALIAS_PROPERTY)) {
                continue;
            }
            Collection<String> values = (Collection<String>) (Collection) property.getValues();
            Iterator<String> iValue = values.iterator();
            // Each value gets its own row, so a multi-valued property appears on several rows with
            // the same name. Cell positions follow the order in which the columns were added.
            while (iValue.hasNext()) {
                String[] row = new String[model.getColumnCount()];
                row[0] = property.getName();
                row[1] = property.getIdentity().getType().toString();
                row[2] = iValue.next();
                model.addRow(row);
            }
        }
        // The listener is registered after the rows are filled, so the addRow calls above are not
        // written back to the container.
        model.addTableModelListener(new TableModelListener() {
            public void tableChanged(final TableModelEvent event) {
                DefaultTableModel model = (DefaultTableModel) event.getSource();
                int columnIndex = event.getColumn();
                // Event rows are model indices, so sorting the view through the row sorter does
                // not misdirect the write.
                int row = event.getFirstRow();
                if (model.getColumnName(columnIndex).equalsIgnoreCase("Value")) {
                    String value = model.getValueAt(row, columnIndex).toString();
                    // Need to find name.
                    for (int i=0; i < model.getColumnCount(); i++) {
                        if (model.getColumnName(i).equalsIgnoreCase("Name")) {
                            columnIndex = i;
                        }
                    }

                    String nodeName = model.getValueAt(row, columnIndex).toString();
                    // The rows of the property named in the same model row hold its values in
                    // order, so the edited row's place among them picks the one value to replace;
                    // the others are kept.
                    int valueIndex = 0;
                    for (int r = 0; r < row; r++) {
                        if (nodeName.equals(model.getValueAt(r, columnIndex))) {
                            valueIndex++;
                        }
                    }
                    IProperty property = propertyContainer.getProperty(nodeName);
                    List<String> values = new ArrayList<String>(property.getValues());
                    values.set(valueIndex, value);
                    property.clearValues();
                    for (String v : values) {
                        property.addValue(v);
                    }
                }
            }
        });
        JTable table = new JTable(model);
        // Sorting affects only the view; model rows keep their insertion order.
        table.setAutoCreateRowSorter(true);
        return table;
    }


    /**
     * Builds the sources table.
     * @param sourceContainer object contain sources
     * @return the sources table.
     */
    public JTable getSourcesTable(final ISourceContainer sourceContainer) {
        DefaultTableModel model = new DefaultTableModel();
        model.addColumn("Name");

        Collection<ISource> sources = (Collection<ISource>) (Collection) sourceContainer.getSources();
        for (ISource source : sources) {
          Object[] row = new Object[1];
          row[0] = source.getId();
          model.addRow(row);
        }

        JTable table = new JTable(model);
        table.setAutoCreateRowSorter(true);
        return table;
    }

    /**
     * @param table the table supported by the scroll pane
     * @return the scroll pane supported by the table
     */
    protected JScrollPane buildScrollPane(final JTable table) {
        JScrollPane scrollPane = WindowUtils.alignLeft(new JScrollPane(table));
        scrollPane.setVerticalScrollBarPolicy(
                    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        LineBorder blackline = new LineBorder(Color.gray);
        scrollPane.setBorder(blackline);
        return scrollPane;
    }


    /**
     * Panel displayed in the Status window.
     */
    public class GenericStatusTabbedPane extends JTabbedPane implements AbstractStatusWindow.ITabbedPanel {

        @Override
        public void reset() {
            // All tabs are rebuilt on each reset. The Sources tab is added only when the element
            // is an ISourceContainer.
            removeAll();
            MetaMatrixPropertyElement element = getElement();

            JScrollPane attributesScrollPane = buildScrollPane(getAttributesTable(element));
            JScrollPane sourcesScrollPane = null;

            if (element instanceof ISourceContainer) {
                ISourceContainer container = (ISourceContainer) element;
                sourcesScrollPane = buildScrollPane(getSourcesTable(container));
            }
            addTab("Attributes", attributesScrollPane);
            if (sourcesScrollPane != null) {
                addTab("Sources", sourcesScrollPane);
            }
        }

        @Override
        public JComponent getComponent() {
            return this;
        }

        @Override
        public void selectURIComponent() {
        }
    }
}
