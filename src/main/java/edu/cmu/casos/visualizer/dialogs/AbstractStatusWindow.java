/*
 * Builds a detail dialog for one selected network element: a fixed-height info panel at the top, a
 * tabbed panel supplied by a subclass, and an "always show" checkbox at the bottom. Callers pass
 * either a data element or a visualizer element, which subclasses map to a data element. Either
 * path stores the element and runs doReset, which refreshes the title, tabs and info panel and
 * opens the window when auto-open is selected. The auto-open choice is kept in the preferences
 * model under a key built from the runtime class name. Helper builders produce the attribute,
 * measure, source and URI views that subclasses place in their tabs, and attribute edits made
 * there are written back to the element's properties followed by a change event.
 */
package edu.cmu.casos.visualizer.dialogs;

import com.jidesoft.popup.JidePopup;

import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.gui.util.PropertyUtils;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixElement;
import edu.cmu.casos.metamatrix.MetaMatrixPropertyElement;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixPropertyElement;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.ISource;
import edu.cmu.casos.metamatrix.interfaces.ISourceContainer;
import edu.cmu.casos.ora.gui.controller.BrowserLauncher;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.matrixeditor.ToolTips;
import edu.cmu.casos.util.MeasureContainer;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * AbstractStatusWindow is the base class for the window that appears in the visualizer window when a node in the network visualization is selected.
 * The window displays general information as well as a tabbed panel.
 *
 * @param <Element>  The class of the element in the data model the information is about
 */
public abstract class AbstractStatusWindow<Element extends MetaMatrixElement, VisualizerElement> extends CasosDialog {
    /**
     * The data element whose details are shown; null until one is displayed, and doReset skips the
     * tab and info refresh while it is null.
     */
    private Element element;
    /**
     * The visualizer-side object for the element, or null when the window was opened through
     * displayElement; getMeasuresTable uses it as the lookup key.
     */
    private VisualizerElement visualizerElement;
    private JPanel topPanel;
    /**
     * Tab container created once by createTabbedPanel in initUI and reset on every doReset that
     * has an element.
     */
    protected ITabbedPanel subPanel;
    private static final String PREFERENCES_AUTO_OPEN = "AutoOpen";
    protected JFrame frame;
    /**
     * Filled by subclasses in resetInfoPanel; initUI pins it to the top of the window at a fixed
     * 125-pixel height.
     */
    protected JPanel infoPanel = new JPanel();
    private JCheckBox alwaysShowCheckBox;
    /**
     * Only seeds the checkbox's initial state; after construction the checkbox selection is the
     * live setting.
     */
    private boolean autoOpen;
    private final PreferencesModel preferencesModel;
    protected JButton addAttributeButton;
    /**
     * Rebuilt by addAttributesClicked on every Add Attribute click.
     */
    protected JidePopup attributePopup;

    public AbstractStatusWindow(JFrame frame, PreferencesModel preferencesModel) {
        super(frame, preferencesModel);
        this.preferencesModel = preferencesModel;
        // The key depends on the runtime subclass, so each kind of status window keeps its own
        // auto-open preference.
        String key = this.getAutoOpenKey();

        // A NullPointerException from the lookup is treated as a missing preference: the value is
        // stored as true and read back, so windows auto-open by default.
        try {
            this.autoOpen = preferencesModel.getBooleanValue(key);
        } catch (NullPointerException e) {
            preferencesModel.setBooleanValue(key, true);
            this.autoOpen = preferencesModel.getBooleanValue(key);
        }

        this.frame = frame;
        // initUI must run before doReset, because doReset reads the checkbox and subPanel that
        // initUI creates. Both call abstract methods before subclass field initializers have run,
        // so implementations of setTitle, createTabbedPanel and getSelectedInstructions must not
        // depend on subclass fields.
        this.initUI();
        this.doReset();
    }

    @Override
    public void dispose() {
        // Drops references to the shown element and owner frame once the dialog is disposed.
        super.dispose();
        element = null;
        visualizerElement = null;
        frame = null;
    }

    /***
     * Displays the current data network information for a meta-network node
     */
    public void displayElement(Element element) {
        setElement(element);
        // The visualizer element is cleared so measure lookups do not use one left over from an
        // earlier selection.
        setVisualizerElement(null);
        doReset();
        // Shown whether or not auto-open is selected; doReset on its own opens the window only
        // when the checkbox is on.
        setVisible(true);
    }

    public void displayVisualizerElement(VisualizerElement visualizerElement) {
        // The subclass maps the visualizer object to its data element, so both fields describe the
        // same selection before the refresh.
        setElement(getElement(visualizerElement));
        setVisualizerElement(visualizerElement);
        doReset();
        setVisible(true);
    }

    protected Element getElement() {
        return element;
    }

    protected void setElement(Element element) {
        this.element = element;
    }

    protected VisualizerElement getVisualizerElement() {
        return visualizerElement;
    }

    protected void setVisualizerElement(VisualizerElement visualizerElement) {
        this.visualizerElement = visualizerElement;
    }

    protected abstract String getInstructions();

    protected abstract String getSelectedInstructions();

    protected abstract ITabbedPanel createTabbedPanel();

    protected abstract Element getElement(VisualizerElement visualizerElement);

    protected abstract void setTitle();

    protected abstract OraController getOraController();

    protected abstract void resetInfoPanel();

    protected abstract JScrollPane createGeneralInfoPanel(Element element);

    private void initUI() {
        this.topPanel = new JPanel();
        int margin = 5;
        // The checkbox label comes from the subclass.
        this.alwaysShowCheckBox = new JCheckBox(getSelectedInstructions());
        this.alwaysShowCheckBox.setSelected(this.autoOpen);
        // Each toggle is written straight to the preferences, so the choice carries over to later
        // windows of the same class.
        this.alwaysShowCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean selected = ((JCheckBox) e.getSource()).isSelected();
                preferencesModel.setBooleanValue(getAutoOpenKey(), selected);
            }
        });
        this.subPanel = this.createTabbedPanel();
        this.subPanel.setVisible(true);
        JComponent panels = this.subPanel.getComponent();
        this.topPanel.add(this.infoPanel);
        this.topPanel.add(this.alwaysShowCheckBox);
        this.topPanel.add(panels);
        SpringLayout layout = new SpringLayout();
        this.topPanel.setLayout(layout);
        // The info panel hangs from the top with its bottom fixed 125 pixels below its top. The
        // checkbox sits on the bottom edge, and the tab panel stretches between them, ending 10
        // pixels above the checkbox. All three span the width less the 5-pixel margins.
        layout.putConstraint("North", this.infoPanel, margin, "North", this.topPanel);
        layout.putConstraint("East", this.infoPanel, -margin, "East", this.topPanel);
        layout.putConstraint("West", this.infoPanel, margin, "West", this.topPanel);
        layout.putConstraint("South", this.infoPanel, 125, "North", this.infoPanel);
        layout.putConstraint("South", this.alwaysShowCheckBox, -margin, "South", this.topPanel);
        layout.putConstraint("East", this.alwaysShowCheckBox, -margin, "East", this.topPanel);
        layout.putConstraint("West", this.alwaysShowCheckBox, margin, "West", this.topPanel);
        layout.putConstraint("South", panels, -10, "North", this.alwaysShowCheckBox);
        layout.putConstraint("East", panels, -margin, "East", this.topPanel);
        layout.putConstraint("West", panels, margin, "West", this.topPanel);
        layout.putConstraint("North", panels, margin, "South", this.infoPanel);
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(this.topPanel, "Center");
    }

    protected void setDefaultBounds() {
        // Fixed default position with a 300 by 400 size.
        this.setBounds(224, 291, 300, 400);
    }

    /***
     * Reset the fields listed in the window based on the current data model information selected by the user
     */
    protected void doReset() {
        // The title is refreshed even with no element, which is the case during construction.
        this.setTitle();
        // Content refresh needs both the tab panel and an element; with either one null only the
        // title changes.
        if (this.subPanel != null && this.element != null) {
            this.subPanel.reset();
            this.resetInfoPanel();
            this.repaint();
        }

        if (this.shouldShowNow()) {
            this.setVisible(true);
        }

    }

    private String getAutoOpenKey() {
        // For a subclass named a.b.StatusWindow the key is a.b.StatusWindow.AutoOpen.
        return this.getClass().getName() + "." + "AutoOpen";
    }

    /**
     * Updates the checkbox and the stored preference together; setSelected does not fire the
     * checkbox's action listener, so the preference is written here as well.
     */
    public void setAlwaysShow(boolean alwaysShow) {
        this.alwaysShowCheckBox.setSelected(alwaysShow);
        this.preferencesModel.setBooleanValue(this.getAutoOpenKey(), alwaysShow);
    }

    private boolean shouldShowNow() {
        // True only when an element is set, the checkbox is selected and the window is hidden, so
        // doReset never re-shows a window that is already open.
        return this.element != null && this.getAlwaysShow() && !this.isVisible();
    }

    private boolean getAlwaysShow() {
        return this.alwaysShowCheckBox.isSelected();
    }

    /**
     * Builds one row per URI, with a label at the left and a Launch button at the right; each row
     * is anchored 5 pixels below the previous row's button, so rows stack in list order. An empty
     * list yields an empty panel.
     */
    protected JPanel getURISubPanel(List<String> uris) {
        JPanel component = new JPanel();
        SpringLayout layout = new SpringLayout();
        component.setLayout(layout);
        JLabel prev = null;
        JButton previousButton = null;
        Iterator uriIterator = uris.iterator();

        while (true) {
            while (uriIterator.hasNext()) {
                final String url = (String) uriIterator.next();
                JLabel label;
                // URLs longer than 35 characters are cut to their first 35 and suffixed with
                // "...", so a 50-character URL shows as 38 characters; the tooltip always holds
                // the full URL.
                if (url.length() > 35) {
                    String uriOutString = url.substring(0, 35);
                    String uriDisplayString = uriOutString + "...";
                    label = new JLabel(uriDisplayString);
                } else {
                    label = new JLabel(url);
                }

                label.setToolTipText(url);
                JButton uriButton = new JButton("Launch");
                uriButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            // A launch failure is reported in an error dialog owned by this
                            // window.
                            BrowserLauncher.openURL(url);
                        } catch (IOException ex) {
                            JOptionPane.showMessageDialog(AbstractStatusWindow.this, "Could not find the URL: " + url, "Missing URL", JOptionPane.ERROR_MESSAGE);
                        }

                    }
                });
                component.add(label);
                component.add(uriButton);
                // The first row is anchored to the panel top, and later rows to the bottom of the
                // previous button.
                if (prev == null) {
                    layout.putConstraint("West", label, 5, "West", component);
                    layout.putConstraint("North", label, 5, "North", component);
                    layout.putConstraint("East", uriButton, -5, "East", component);
                    layout.putConstraint("North", uriButton, 5, "North", component);
                } else {
                    layout.putConstraint("West", label, 5, "West", component);
                    layout.putConstraint("North", label, 5, "South", previousButton);
                    layout.putConstraint("East", uriButton, -5, "East", component);
                    layout.putConstraint("North", uriButton, 5, "South", previousButton);
                }

                prev = label;
                previousButton = uriButton;
            }

            return component;
        }
    }

    /**
     * Builds, without showing, a one-row popup for adding or overwriting an attribute: a combo of
     * known identities between two placeholder entries, a type combo, a value field and an add
     * button. The caller shows it.
     */
    protected void addAttributesClicked(final IMetaMatrixPropertyElement propertyContainer, Collection<IPropertyIdentity> propertyIdentities) {
        this.attributePopup = new JidePopup();
        this.attributePopup.setMovable(false);
        this.attributePopup.getContentPane().setLayout(new BorderLayout());
        JPanel popupPanel = new JPanel();
        // The controls are laid out in one row.
        popupPanel.setLayout(new BoxLayout(popupPanel, BoxLayout.X_AXIS));
        // The placeholders are compared by reference in the add handler, so choosing either one
        // does nothing.
        final PropertyIdentity selectAnAttribute = new PropertyIdentity("<Select an Attribute ID>");
        final PropertyIdentity enterNewAttribute = new PropertyIdentity("<Enter new Attribute ID>");
        List<Object> attributes = new ArrayList();
        attributes.add(selectAnAttribute);
        attributes.addAll(propertyIdentities);
        attributes.add(enterNewAttribute);
        final JComboBox criteria = new JComboBox(attributes.toArray());
        final JComboBox types = new JComboBox(IPropertyIdentity.Type.values());
        criteria.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object o = criteria.getSelectedItem();
                // Text typed into the editable combo comes back as a String naming a new identity,
                // so only then is a type choice enabled.
                types.setEnabled(o instanceof String);
            }
        });
        criteria.setEditable(true);
        final JTextField textField = new JTextField(25);
        JButton addButton = new JButton("Add Attribute");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object criteriaItem = criteria.getSelectedItem();
                IPropertyIdentity identity = null;
                // An existing identity is used as is; typed text becomes a new identity with the
                // chosen type.
                if (criteriaItem instanceof IPropertyIdentity) {
                    identity = (IPropertyIdentity) criteriaItem;
                } else if (criteriaItem instanceof String) {
                    String criteriaString = criteriaItem.toString();
                    IPropertyIdentity.Type value = (IPropertyIdentity.Type) types.getSelectedItem();
                    identity = new PropertyIdentity(criteriaString, value);
                }

                if (identity != selectAnAttribute && identity != enterNewAttribute) {
                    // A new attribute is added with the field's text as its value; an existing one
                    // has all its values replaced by that single text value.
                    IProperty property = propertyContainer.getProperty(identity);
                    if (property == null) {
                        propertyContainer.addProperty(identity, textField.getText());
                        // For new attributes the change event is fired on the container element
                        // when it is a MetaMatrixPropertyElement, whereas overwrites fire it on
                        // propertyContainer itself.
                        if (propertyContainer.getContainer() instanceof MetaMatrixPropertyElement) {
                            ((MetaMatrixPropertyElement) propertyContainer.getContainer()).fireChangeEvent();
                        }
                    } else {
                        property.clearValues();
                        property.addValue(textField.getText());
                        propertyContainer.fireChangeEvent();
                    }

                    // Closing the popup and running doReset rebuilds the tabs so the table shows
                    // the new value.
                    AbstractStatusWindow.this.attributePopup.hidePopup();
                    AbstractStatusWindow.this.doReset();
                }

            }
        });
        popupPanel.add(criteria);
        popupPanel.add(types);
        popupPanel.add(new JLabel("Value:"));
        popupPanel.add(WindowUtils.alignLeft(textField));
        popupPanel.add(Box.createHorizontalStrut(5));
        popupPanel.add(addButton);
        this.attributePopup.getContentPane().add(new JScrollPane(popupPanel), "Center");
        this.attributePopup.setDefaultFocusComponent(popupPanel);
    }

    /**
     * Places the attribute table above a 25-pixel strip that holds a 150-pixel-wide Add Attribute
     * button at the right edge.
     */
    protected JPanel getAttributesPanel(final IMetaMatrixPropertyElement propertyContainer, final Collection<IPropertyIdentity> propertyIdentities) {
        JScrollPane pane = this.buildScrollPane(this.getAttributesTable(propertyContainer));
        JPanel component = new JPanel();
        SpringLayout layout = new SpringLayout();
        component.setLayout(layout);
        this.addAttributeButton = new JButton("Add Attribute");
        this.addAttributeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Each click builds a fresh popup for the current container, anchors it to the
                // button and then toggles its visibility.
                AbstractStatusWindow.this.addAttributesClicked(propertyContainer, propertyIdentities);
                AbstractStatusWindow.this.attributePopup.updateUI();
                AbstractStatusWindow.this.attributePopup.setOwner(AbstractStatusWindow.this.addAttributeButton);
                AbstractStatusWindow.this.attributePopup.setResizable(false);
                AbstractStatusWindow.this.attributePopup.setMovable(true);
                if (AbstractStatusWindow.this.attributePopup.isPopupVisible()) {
                    AbstractStatusWindow.this.attributePopup.hidePopup();
                } else {
                    AbstractStatusWindow.this.attributePopup.showPopup();
                }

            }
        });
        component.add(pane);
        component.add(this.addAttributeButton);
        layout.putConstraint("West", pane, 0, "West", component);
        layout.putConstraint("East", pane, 0, "East", component);
        layout.putConstraint("North", pane, 0, "North", component);
        layout.putConstraint("South", pane, -25, "South", component);
        layout.putConstraint("East", this.addAttributeButton, 0, "East", component);
        layout.putConstraint("West", this.addAttributeButton, -150, "East", this.addAttributeButton);
        layout.putConstraint("North", this.addAttributeButton, 0, "South", pane);
        layout.putConstraint("South", this.addAttributeButton, 0, "South", component);
        return component;
    }

    /**
     * Lists one row per value of each property except the alias, under Name, Type and Value
     * columns; only Value cells are editable, and edits are written back to the property. Numeric
     * values are shown in locale form and converted back to data-model form when edited.
     */
    protected final JTable getAttributesTable(final IMetaMatrixPropertyElement propertyContainer) {
        final DefaultTableModel model = new DefaultTableModel() {
            // Editability is decided by column name rather than by index.
            public boolean isCellEditable(int row, int column) {
                return this.getColumnName(column).equalsIgnoreCase("Value");
            }
        };
        model.addColumn("Name");
        model.addColumn("Type");
        model.addColumn("Value");
        Collection<IProperty> properties = (Collection<IProperty>) (Collection) propertyContainer.getProperties();

        for (IProperty property : properties) {
            // the alias is not listed as an attribute
            if (property.getIdentity().getId().equalsIgnoreCase(ToolTips.ALIAS_PROPERTY)) {
                continue;
            }

            boolean numeric = property.getIdentity().getType().isNumerical();
            List<String> values = (List<String>) (List) property.getValues();

            for (String value : values) {
                // A multi-valued property yields several rows with the same name and type, one per
                // value, in stored order.
                String[] propertyRow = new String[model.getColumnCount()];
                propertyRow[0] = property.getIdentity().getId();
                propertyRow[1] = property.getIdentity().getType().toString();
                propertyRow[2] = numeric ? PropertyUtils.createLocaleNumberString(value) : value;
                model.addRow(propertyRow);
            }
        }

        // Attached after the rows are added, so building the table fires no write-backs.
        model.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                DefaultTableModel source = (DefaultTableModel) e.getSource();
                int col = e.getColumn();
                int row = e.getFirstRow();
                // Only edits to the Value column are written back.
                if (source.getColumnName(col).equalsIgnoreCase("Value")) {
                    String value = source.getValueAt(row, col).toString();
                    int propCol = col;

                    // The Name column is found by its header, so the lookup does not rely on a
                    // fixed index.
                    for (int i = 0; i < source.getColumnCount(); ++i) {
                        String columnName = source.getColumnName(i);
                        if (columnName.equalsIgnoreCase("Name")) {
                            propCol = i;
                        }
                    }

                    String attributeName = source.getValueAt(row, propCol).toString();
                    // The property is looked up by the name shown in the edited row.
                    IProperty property = propertyContainer.getProperty(attributeName);
                    String newValue = property.getIdentity().getType().isNumerical() ? PropertyUtils.createDataModelNumberString(value) : value;
                    // Rows of one property are added in value order, so the rows above with the
                    // same name give the index of the edited value.
                    int valueIndex = 0;
                    for (int r = 0; r < row; ++r) {
                        if (attributeName.equals(source.getValueAt(r, propCol).toString())) {
                            ++valueIndex;
                        }
                    }
                    List<String> values = new ArrayList<String>(property.getValues());
                    // The event row is a model index, so sorting the view does not change this
                    // count. Example: rows named width at model rows 2 and 3 hold values [10, 20];
                    // editing row 3 gives valueIndex 1, so the list becomes [10, new] and is
                    // re-added in order. With a single value, setValue replaces it.
                    if (values.size() > 1 && valueIndex < values.size()) {
                        values.set(valueIndex, newValue);
                        property.clearValues();
                        for (String v : values) {
                            property.addValue(v);
                        }
                    } else {
                        property.setValue(newValue);
                    }
                    // One change event is fired per edited cell.
                    propertyContainer.fireChangeEvent();
                }

            }
        });
        JTable table = new JTable(model);
        table.setAutoCreateRowSorter(true);
        return table;
    }

    /**
     * Shows each measure that has a non-null value for the current visualizer element, under its
     * full name from the measures model and formatted with CasosNumberFormat; null measures get no
     * row. The table is sortable but disabled, so it cannot be edited.
     */
    protected JTable getMeasuresTable(MeasureContainer measureContainer) {
        DefaultTableModel model = new DefaultTableModel();
        model.addColumn("Name");
        model.addColumn("Value");

        for (Map.Entry<String, Float> stringFloatEntry : measureContainer.getMeasureValueTable(visualizerElement).entrySet()) {
            String measureName = (String) ((Map.Entry) stringFloatEntry).getKey();
            String longName = this.getOraController().getOraMeasuresModel().getMeasureName(measureName);
            Float measureValue = (Float) ((Map.Entry) stringFloatEntry).getValue();
            String valueString = "n/a";
            if (measureValue != null) {
                valueString = CasosNumberFormat.format(measureValue.floatValue());
                Object[] propertyRow = new Object[model.getColumnCount()];
                propertyRow[0] = longName;
                propertyRow[1] = valueString;
                model.addRow(propertyRow);
            }
        }

        JTable measuresTagsTable = new JTable(model);
        measuresTagsTable.setAutoCreateRowSorter(true);
        measuresTagsTable.setEnabled(false);
        return measuresTagsTable;
    }

    /**
     * Returns the container's own sources when it has any. Otherwise it falls back to the sources
     * of the enclosing meta-network, but only when that network has exactly one source identity,
     * and returns an empty list in every other case.
     */
    static List<ISource> createSourceList(MetaMatrixElement element, ISourceContainer sourceContainer) {
        Object objects;
        if (sourceContainer.hasSources()) {
            objects = new ArrayList<>(sourceContainer.getSources());
        } else {
            // walk up the containers to the meta-network
            Object rootElement;
            // Each step follows getContainer, so every element on the way up must be an
            // IDynamicMetaNetworkElement; the walk stops at the first MetaMatrix or at null.
            for (rootElement = element; !(rootElement instanceof MetaMatrix) && rootElement != null; rootElement = ((IDynamicMetaNetworkElement) rootElement).getContainer()) {
                ;
            }

            objects = new ArrayList();
            if (rootElement != null && ((MetaMatrix) rootElement).getSourceIdentityCount() == 1) {
                ((List) objects).addAll(((MetaMatrix) rootElement).getSourceIdentities());
            }
        }

        return (List<ISource>) objects;
    }

    protected JTable getSourcesTable(ISourceContainer sourceContainer) {
        // Sources are resolved against the element this window currently shows.
        return new SourceTable(this.element, sourceContainer);
    }

    protected JTree getSourcesTree(MetaMatrixElement element, ISourceContainer sourceContainer) {
        return new SourceTree(element, sourceContainer);
    }

    /**
     * A JPanel argument binds to the JPanel overload at compile time; both give a left-aligned
     * scroll pane with a gray border and a vertical bar only when needed.
     */
    protected JScrollPane buildScrollPane(JComponent component) {
        JScrollPane pane = WindowUtils.alignLeft(new JScrollPane(component));
        pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        pane.setBorder(new LineBorder(Color.gray));
        return pane;
    }

    protected JScrollPane buildScrollPane(JPanel container) {
        JScrollPane pane = WindowUtils.alignLeft(new JScrollPane(container));
        pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        pane.setBorder(new LineBorder(Color.gray));
        return pane;
    }

    protected JScrollPane buildScrollPane(String string) {
        // Wraps instruction text in a label inside the same bordered scroll pane style.
        JLabel instructions = new JLabel(string);
        instructions.setAlignmentY(0.0F);
        // Keeps the text at the top of the pane.
        instructions.setVerticalAlignment(SwingConstants.TOP);
        JScrollPane scrollPane = WindowUtils.alignLeft(new JScrollPane(instructions));
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setBorder(new LineBorder(Color.gray));
        return scrollPane;
    }

    /**
     * Titles are collected into a TreeSet, so the result is sorted and each title appears once
     * even when several nodes share it.
     */
    public static TreeSet<String> getTitles(Nodeset nodeset) {
        TreeSet<String> nodeTitles = new TreeSet();
        Iterator nodeIterator = nodeset.getNodes().iterator();

        while (nodeIterator.hasNext()) {
            OrgNode node = (OrgNode) nodeIterator.next();
            nodeTitles.add(node.getTitle());
        }

        return nodeTitles;
    }

    /**
     * Contract for the subclass-supplied tab container: initUI adds getComponent to the layout,
     * and doReset calls reset on each refresh.
     */
    public interface ITabbedPanel {
        void setVisible(boolean visible);

        void reset();

        void selectURIComponent();

        JComponent getComponent();
    }

    /**
     * Table of sources with an ID column and a button column that opens the source's URI; rows
     * follow the list built by createSourceList at construction, so later changes to the container
     * are not reflected.
     */
    static class SourceTable extends JTable {
        private List<ISource> objects;
        private final ISourceContainer sourceContainer;

        public SourceTable(MetaMatrixElement element, ISourceContainer sourceContainer) {
            this.sourceContainer = sourceContainer;
            this.objects = AbstractStatusWindow.createSourceList(element, sourceContainer);
            this.initialize();
        }

        public ISourceContainer getSourceContainer() {
            return this.sourceContainer;
        }

        private void initialize() {
            this.setModel(new Model());
            // The button renderer and editor are installed on the VIEW column by its ordinal,
            // which is 1.
            TableUtils.ButtonColumn uriColumn = new TableUtils.ButtonColumn("<html><b>Click to open", this, Columns.VIEW.ordinal());
            uriColumn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The editing row is a view index; with the row sorter enabled it is converted
                    // to a model index before it indexes objects.
                    int row = SourceTable.this.convertRowIndexToModel(SourceTable.this.getEditingRow());
                    SourceTable.this.launch(SourceTable.this.objects.get(row));
                }
            });
            this.setAutoCreateRowSorter(true);
        }

        protected void launch(ISource source) {
            // Sources without a URI property do nothing, and launch failures are printed rather
            // than shown.
            IProperty uriProperty = this.getURI(source);
            if (uriProperty != null) {
                try {
                    BrowserLauncher.openURL(uriProperty.getValue());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * Returns the first property whose type is URI, or null when the source has none.
         */
        IProperty getURI(ISource source) {
            Iterator propertyIterator = source.getProperties().iterator();

            IProperty myProperty;
            do {
                if (!propertyIterator.hasNext()) {
                    return null;
                }

                myProperty = (IProperty)propertyIterator.next();
            } while(myProperty.getIdentity().getType() != IPropertyIdentity.Type.URI);

            return myProperty;
        }

        class Model extends AbstractTableModel {
            public String getColumnName(int column) {
                return Columns.values()[column].toString();
            }

            public int getRowCount() {
                return SourceTable.this.objects.size();
            }

            public int getColumnCount() {
                return Columns.values().length;
            }

            public Object getValueAt(int rowIndex, int columnIndex) {
                ISource source = SourceTable.this.objects.get(rowIndex);
                // ID cells show the source id, and VIEW cells a fixed label that the button column
                // renders; any other column gives null.
                return columnIndex == Columns.ID.ordinal() ? source.getId() : (columnIndex == Columns.VIEW.ordinal() ? "Click to open" : null);
            }

            /**
             * Every cell reports editable, which lets the button column's editor receive clicks.
             */
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return true;
            }
        }

        /**
         * Declaration order fixes the column indices, ID at 0 and VIEW at 1, which Model and the
         * button column rely on.
         */
        private static enum Columns {
            ID("ID"),
            VIEW("");

            String displayName;

            private Columns(String displayName) {
                this.displayName = displayName;
            }

            public String toString() {
                return this.displayName;
            }
        }
    }

    /**
     * Tree with a Sources root, one child per source id and, under each source, a leaf per
     * property shown as id = value.
     */
    static class SourceTree extends JTree {
        SourceTree(MetaMatrixElement element, ISourceContainer sourceContainer) {
            DefaultMutableTreeNode sources = new DefaultMutableTreeNode("Sources");
            Iterator sourceIterator = AbstractStatusWindow.createSourceList(element, sourceContainer).iterator();

            while(sourceIterator.hasNext()) {
                ISource source = (ISource)sourceIterator.next();
                DefaultMutableTreeNode sourceNode = new DefaultMutableTreeNode(source.getId());
                sources.add(sourceNode);
                Iterator propertyIterator = source.getProperties().iterator();

                while(propertyIterator.hasNext()) {
                    IProperty property = (IProperty)propertyIterator.next();
                    sourceNode.add(new DefaultMutableTreeNode(property.getIdentity().getId() + " = " + property.getValue()));
                }
            }

            // The model is installed only after all nodes are built.
            super.setModel(new DefaultTreeModel(sources));
        }
    }
}
