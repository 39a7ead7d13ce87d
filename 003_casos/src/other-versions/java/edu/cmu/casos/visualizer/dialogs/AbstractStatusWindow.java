/*
 * Shows the details of one network element in a dialog. The dialog has a fixed-height info panel
 * at the top, a tabbed area from the subclass in the middle, and a checkbox at the bottom that
 * stores an auto-open preference for each class. displayElement and displayVisualizerElement set
 * the shared element fields and then call doReset, which retitles the dialog, refreshes the panels
 * and may show it. Protected builders make the tab contents: a URI list, an editable attributes
 * table with an add popup, a measures table, and a sources table and tree. Their edit callbacks
 * write to the element's properties, fire change events and call doReset.
 */
package edu.cmu.casos.visualizer.dialogs;

import com.jidesoft.popup.JidePopup;

import edu.cmu.casos.OraUI.MatrixEditor.ToolTips;
import edu.cmu.casos.OraUI.controller.BrowserLauncher;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.MeasureContainer;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.TableUtils;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixElement;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.Property;
import edu.cmu.casos.metamatrix.PropertyIdentityContainer;
import edu.cmu.casos.metamatrix.Source;
import edu.cmu.casos.metamatrix.SourceContainer;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import softhema.system.toolkits.ToolkitString;

/**
 * Displays a tabbed window showing information about its Element.
 *
 */
public abstract class AbstractStatusWindow <Element extends MetaMatrixElement, VisualizerElement> extends CasosDialog {

	/**
	 * Element being shown. It stays null until one of the display methods runs, and doReset skips
	 * refreshing the panels while it is null.
	 */
	private Element element;
	/**
	 * Set only by displayVisualizerElement; displayElement clears it to null. getMeasuresTable
	 * passes it to the measure container, so measures are looked up for null when the window was
	 * opened through displayElement.
	 */
	private VisualizerElement visualizerElement;
	private JPanel topPanel;
    /**
     * Built once in initUI from createTabbedPanel, and told to reset on every doReset that has an
     * element.
     */
    private ITabbedPanel subPanel;
	/**
	 * Suffix of the preference key built in getAutoOpenKey.
	 */
	private static final String PREFERENCES_AUTO_OPEN = "AutoOpen";
	protected final JFrame frame;
	/**
	 * Created at field initialization, so it exists before initUI places it; subclasses fill it in
	 * resetInfoPanel.
	 */
	protected JPanel infoPanel = new JPanel();
	private JCheckBox alwaysShowCheckBox;
	/**
	 * Read only to seed the checkbox in initUI. Later toggles go straight to the checkbox and the
	 * preferences model, not to this field.
	 */
	private boolean autoOpen;
	private final PreferencesModel preferencesModel;
    protected JButton addAttributeButton;
    /**
     * Replaced by a new popup on each call to addAttributesClicked.
     */
    protected JidePopup attributePopup;

	/**
	 * initUI and doReset run inside this constructor, so subclass versions of createTabbedPanel,
	 * getSelectedInstructions and setTitle run before the subclass's own field initializers and
	 * must not depend on them.
	 */
	public AbstractStatusWindow(JFrame frame, PreferencesModel preferencesModel) {
		super(frame, preferencesModel);
		this.preferencesModel = preferencesModel;

		String autoOpenKey = getAutoOpenKey();
		// If reading the key throws NullPointerException, which is treated here as a key never
		// stored, the key is saved as true and read back, so auto-open starts out on.
		try {
			autoOpen = preferencesModel.getBooleanValue(autoOpenKey);
		} catch (NullPointerException e) {
			preferencesModel.setBooleanValue(autoOpenKey, true);
			autoOpen = preferencesModel.getBooleanValue(autoOpenKey);
		}
		
		this.frame = frame;
		// initUI must come before doReset, because doReset reads the checkbox. The element is
		// still null here, so this doReset only sets the title.
		initUI();
		doReset();
	}

	/**
	 * Both fields are set before doReset because doReset reads them. The final setVisible shows
	 * the window whether or not the checkbox is selected.
	 */
	public void displayElement(Element element) {
		setElement(element);
		setVisualizerElement(null);
		doReset();
		setVisible(true);
	}

	/**
	 * The abstract getElement(VisualizerElement) derives the model element, so both fields
	 * describe the same item during doReset.
	 */
	public void displayVisualizerElement(VisualizerElement visualizerElement) {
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

	/**
	 * Hooks each subclass provides: the checkbox text, the tabbed area, the element mapping, the
	 * title, the controller used for measure names, and the content of the info panel.
	 */
	protected abstract String getInstructions();
	protected abstract String getSelectedInstructions();
	protected abstract ITabbedPanel createTabbedPanel();
	protected abstract Element getElement(VisualizerElement visualizerElement);
	protected abstract void setTitle();
	protected abstract OraController getOraController();
	protected abstract void resetInfoPanel();
	protected abstract JScrollPane createGeneralInfoPanel(Element element);

	/**
	 * Initialize the gui components.
	 */
	private void initUI() {
		topPanel = new JPanel();
		// Gap in pixels used between the panel edges and each child.
		int margin = 5;
		alwaysShowCheckBox = new JCheckBox(getSelectedInstructions());
		alwaysShowCheckBox.setSelected(autoOpen);
		// Writes the new state to the preferences on every toggle, so the choice persists without
		// a separate save.
		alwaysShowCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				final JCheckBox source = (JCheckBox) event.getSource();
				boolean aBoolean = source.isSelected();
				preferencesModel.setBooleanValue(getAutoOpenKey(), aBoolean);
			}
		});

		subPanel = createTabbedPanel();
		subPanel.setVisible(true);
        JComponent component = subPanel.getComponent();

		topPanel.add(infoPanel);
		topPanel.add(alwaysShowCheckBox);
		topPanel.add(component);

		// SpringLayout places the children only through the constraints below, so each child needs
		// enough edges tied down to get a size.
		SpringLayout layout = new SpringLayout();
		topPanel.setLayout(layout);
		{
			layout.putConstraint(SpringLayout.NORTH, infoPanel, margin, SpringLayout.NORTH, topPanel);
			layout.putConstraint(SpringLayout.EAST, infoPanel, -margin, SpringLayout.EAST, topPanel);
			layout.putConstraint(SpringLayout.WEST, infoPanel, margin, SpringLayout.WEST, topPanel);
			// Fixes the info panel at 125 pixels tall by tying its south edge to its own north
			// edge.
			layout.putConstraint(SpringLayout.SOUTH, infoPanel, 125, SpringLayout.NORTH, infoPanel);

			layout.putConstraint(SpringLayout.SOUTH, alwaysShowCheckBox, -margin, SpringLayout.SOUTH, topPanel);
			layout.putConstraint(SpringLayout.EAST, alwaysShowCheckBox, -margin, SpringLayout.EAST, topPanel);
			layout.putConstraint(SpringLayout.WEST, alwaysShowCheckBox, margin, SpringLayout.WEST, topPanel);

			// The tabbed component takes the space that is left. With content height H, it runs
			// from y = 5 + 125 + 5 = 135 down to 10 pixels above the checkbox, which itself sits 5
			// pixels above H.
			layout.putConstraint(SpringLayout.SOUTH, component, -10, SpringLayout.NORTH, alwaysShowCheckBox);
			layout.putConstraint(SpringLayout.EAST, component, -margin, SpringLayout.EAST, topPanel);
			layout.putConstraint(SpringLayout.WEST, component, margin, SpringLayout.WEST, topPanel);
			layout.putConstraint(SpringLayout.NORTH, component, margin, SpringLayout.SOUTH, infoPanel);
		}

		// topPanel goes in CENTER so it fills the whole content pane and the spring constraints
		// follow the dialog's size.
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(topPanel, BorderLayout.CENTER);
	}

    @Override
    protected void setDefaultBounds() {
        // Default placement is x 224, y 291, 300 wide and 400 tall.
        setBounds(224, 291, 300, 400);
    }

    /**
     * The title is refreshed on every call. The tabbed and info panels are refreshed only once an
     * element exists. The window is then shown if shouldShowNow allows it.
     */
    protected void doReset() {
        setTitle();
        if (subPanel != null && element != null) {
            subPanel.reset();
            resetInfoPanel();
            repaint();
        }
        if (shouldShowNow()) {
            setVisible(true);
        }
    }


	private String getAutoOpenKey() {
		// Each subclass gets its own setting. For a class a.b.MyWindow the key is
		// "a.b.MyWindow.AutoOpen".
		return getClass().getName() + "." + PREFERENCES_AUTO_OPEN;
	}

	public void setAlwaysShow(boolean alwaysShow) {
		// Calling setSelected from code fires no ActionEvent, so the checkbox listener does not
		// run and the preference has to be written here as well.
		alwaysShowCheckBox.setSelected(alwaysShow);
		preferencesModel.setBooleanValue(getAutoOpenKey(), alwaysShow);
	}

	private boolean shouldShowNow() {
		// The window pops up only when there is an element, auto-open is checked and the window is
		// not already visible.
		return element != null && getAlwaysShow() && !isVisible();
	}

	private boolean getAlwaysShow() {
		// Reads the live checkbox rather than the autoOpen field, so toggles made after
		// construction count.
		return alwaysShowCheckBox.isSelected();
	}


    /**
     * Builds a URI tab: a scrolling list of the current element's URLs with a button below it to
     * add one. The listed URLs come from getElement(), while Add URI writes to the element passed
     * in.
     */
    public final JPanel getURIPanel(final Element element) {
        final JPanel panel = new JPanel();
        SpringLayout layout = new SpringLayout();
        panel.setLayout(layout);

        java.util.List urls = TGNode.getURLs(getElement());
        JScrollPane scrollPane = new JScrollPane(getURISubPanel(urls));
        scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
        // The vertical scrollbar is always shown, even for a short list.
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setBorder(new LineBorder(Color.gray));

        final JButton addNewButton = new JButton("Add URI");

        addNewButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                String input = JOptionPane.showInputDialog(frame, "Enter a new URI");
                // A null input means the dialog was cancelled, and an empty string is ignored.
                // Whitespace is not trimmed, so a single space is stored as a URI.
                if (input == null) {
                    return;
                }
                if (input.equalsIgnoreCase("")) {
                    return;
                }
                // Stores the input as a property named "URI" carrying the URI type's tag.
                element.addProperty("URI", IPropertyIdentity.Type.URI.getTagName(), input);
                // doReset refreshes the tabs so the new URI is listed. The tabbed panel is then
                // asked to bring its URI component forward, since the reset may change the
                // selected tab.
                doReset();
                subPanel.selectURIComponent();
            }
        });

        panel.add(scrollPane);
        panel.add(addNewButton);

        // Pins the button to the bottom-right corner; the scroll pane fills everything above it.
        layout.putConstraint(SpringLayout.EAST, addNewButton, -5, SpringLayout.EAST, panel);
        layout.putConstraint(SpringLayout.SOUTH, addNewButton, -5, SpringLayout.SOUTH, panel);

        layout.putConstraint(SpringLayout.EAST, scrollPane, -5, SpringLayout.EAST, panel);
        layout.putConstraint(SpringLayout.WEST, scrollPane, 5, SpringLayout.WEST, panel);
        layout.putConstraint(SpringLayout.SOUTH, scrollPane, -5, SpringLayout.NORTH, addNewButton);
        layout.putConstraint(SpringLayout.NORTH, scrollPane, 5, SpringLayout.NORTH, panel);

        return panel;
    }


	/**
	 * Stacks one row per URL, each a label with a Launch button on the right. An empty list yields
	 * an empty panel.
	 */
	protected final JPanel getURISubPanel(java.util.List<String> urls){
		final JPanel panel = new JPanel();
		SpringLayout layout = new SpringLayout();
		panel.setLayout(layout);
		
		JLabel previousLabel = null;
		JButton previousButton = null;
		for (final String url : urls) {
			JLabel label;
			JButton button;
			// URLs longer than 35 characters are cut to their first 35 plus "...", so a
			// 50-character URL shows as 38 characters. The tooltip always holds the full text.
			if (url.length() > 35) {
				String substring = url.substring(0, 35);
				substring = substring + "...";
				label = new JLabel(substring);
			} else {
				label = new JLabel(url);
			}
			label.setToolTipText(url);
			button = new JButton("Launch");
			button.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent event) {
					try {
						// Opens the URL captured for this row. An IOException is only printed, and
						// the user sees nothing.
						BrowserLauncher.openWebURL(url);
					} catch (IOException e ) {
						e.printStackTrace();
					}
				}
			});
			panel.add(label);
			panel.add(button);
			// previousLabel serves only to spot the first row. The first row sits 5 pixels below
			// the panel's top, and each later row sits 5 pixels below the previous row's button.
			if (previousLabel == null){
				layout.putConstraint(SpringLayout.WEST, label, 5, SpringLayout.WEST, panel);
				layout.putConstraint(SpringLayout.NORTH, label, 5, SpringLayout.NORTH, panel);
				layout.putConstraint(SpringLayout.EAST, button, -5, SpringLayout.EAST, panel);
				layout.putConstraint(SpringLayout.NORTH, button, 5,SpringLayout.NORTH, panel);
			} else {
				layout.putConstraint(SpringLayout.WEST, label, 5, SpringLayout.WEST, panel);
				layout.putConstraint(SpringLayout.NORTH, label, 5, SpringLayout.SOUTH, previousButton);
				layout.putConstraint(SpringLayout.EAST, button, -5, SpringLayout.EAST, panel);
				layout.putConstraint(SpringLayout.NORTH, button, 5,SpringLayout.SOUTH, previousButton);
			}
			previousLabel = label;
			previousButton = button;
		}
		return panel;
	}

	/* Attributes */
    protected void addAttributesClicked(final MetaMatrixElement propertyContainer, Collection<IPropertyIdentity> propertyIdentityList) {
        // Builds a new popup on each call with an identity chooser, a type chooser, a value field
        // and an add button; getAttributesPanel decides when it shows.
        attributePopup = new JidePopup();
        attributePopup.setMovable(false);
        attributePopup.getContentPane().setLayout(new BorderLayout());

        final JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        // Placeholder entries that go first and last in the chooser. They are matched by reference
        // below, so picking either one adds nothing.
        IPropertyIdentity selectAPI = new PropertyIdentityContainer.PropertyIdentity("<Select an Attribute ID>");
        IPropertyIdentity newAPI = new PropertyIdentityContainer.PropertyIdentity("<Enter new Attribute ID>");

        List<IPropertyIdentity> apiList = new ArrayList<IPropertyIdentity>();
        apiList.add(selectAPI);
        apiList.addAll(propertyIdentityList);
        apiList.add(newAPI);

		final JComboBox criteria = new JComboBox(apiList.toArray());

        final JComboBox types = new JComboBox(IPropertyIdentity.Type.values());

        // The type chooser is enabled only when the selection is typed text, which arrives as a
        // String. An existing identity already carries its type.
        criteria.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                Object selectedItem = criteria.getSelectedItem();
                types.setEnabled(selectedItem instanceof String);
            }
        });
		// Being editable lets a user type a new attribute ID in place of choosing one.
		criteria.setEditable(true);

        final JTextField valueField = new JTextField(25);

        final JButton addButton = new JButton("Add Attribute");
		addButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                Object selectedItem = criteria.getSelectedItem();
                IPropertyIdentity selectedAPI = null;
                if (selectedItem instanceof IPropertyIdentity) {
                    selectedAPI = (IPropertyIdentity) selectedItem;
                } else if (selectedItem instanceof String) {
                    // Typed text becomes a new identity with the type chosen in the second combo
                    // box.
                    selectedAPI = new PropertyIdentityContainer.PropertyIdentity(selectedItem.toString(), (IPropertyIdentity.Type) types.getSelectedItem());
                }

                if (selectedAPI == selectAPI || selectedAPI == newAPI)
					return;

                // Create new attribute, or modify the value as necessary
                Property property = null;
                // If no property has this identity, one is added and the change is fired on the
                // element's container, when that container is a MetaMatrixElement. Otherwise the
                // existing value is replaced and the change is fired on the element itself.
                property = propertyContainer.getProperty(selectedAPI);
                if (property == null){
                    propertyContainer.addProperty(selectedAPI, valueField.getText());
                    if (propertyContainer.getContainer() instanceof MetaMatrixElement)
                        ((MetaMatrixElement)propertyContainer.getContainer()).fireChangeEvent();
                } else {
                    property.setValue(valueField.getText());
                    propertyContainer.fireChangeEvent();
                }

				// Hides the popup and refreshes the window so the attributes table shows the
				// change.
				attributePopup.hidePopup();
				doReset();
			}
		});
		panel.add(criteria);
		panel.add(types);
		panel.add(new JLabel("Value:"));
		panel.add(WindowUtils.alignLeft(valueField));
		panel.add(Box.createHorizontalStrut(5));
		panel.add(addButton);
		attributePopup.getContentPane().add(new JScrollPane(panel), BorderLayout.CENTER);
		attributePopup.setDefaultFocusComponent(panel);
	}

    /**
     * Builds the attributes tab: the table fills the panel except for a 25-pixel strip at the
     * bottom that holds the add button.
     */
    protected final JPanel getAttributesPanel(final MetaMatrixElement propertyContainer, Collection<IPropertyIdentity> propertyIdentityList) {
		JScrollPane attributesScrollPane = buildScrollPane(getAttributesTable(propertyContainer));
		JPanel panel = new JPanel();
		SpringLayout layout = new SpringLayout();
		panel.setLayout(layout);
        // The field is reassigned each time this panel is built, so it refers to the most recent
        // button.
        addAttributeButton = new JButton("Add Attribute");

        addAttributeButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                // Each click rebuilds the popup from the current identity list, anchors it to the
                // button and then toggles whether it is shown.
                addAttributesClicked(propertyContainer, propertyIdentityList);
                attributePopup.updateUI();
                attributePopup.setOwner(addAttributeButton);
                attributePopup.setResizable(false);
                attributePopup.setMovable(true);

                if (attributePopup.isPopupVisible()) {
                    attributePopup.hidePopup();
                } else {
                    attributePopup.showPopup();
                }
            }
        });

		panel.add(attributesScrollPane);
		panel.add(addAttributeButton);
		layout.putConstraint(SpringLayout.WEST,  attributesScrollPane, 0, SpringLayout.WEST,  panel);
		layout.putConstraint(SpringLayout.EAST,  attributesScrollPane, 0, SpringLayout.EAST,  panel);
		layout.putConstraint(SpringLayout.NORTH, attributesScrollPane, 0, SpringLayout.NORTH, panel);
		layout.putConstraint(SpringLayout.SOUTH, attributesScrollPane, -25, SpringLayout.SOUTH, panel);
		layout.putConstraint(SpringLayout.EAST, addAttributeButton, 0, SpringLayout.EAST, panel);
		// Makes the button 150 pixels wide by placing its west edge 150 pixels left of its east
		// edge.
		layout.putConstraint(SpringLayout.WEST, addAttributeButton, -150, SpringLayout.EAST, addAttributeButton);
		layout.putConstraint(SpringLayout.NORTH, addAttributeButton, 0, SpringLayout.SOUTH, attributesScrollPane);
		layout.putConstraint(SpringLayout.SOUTH, addAttributeButton, 0, SpringLayout.SOUTH, panel);
		return panel;
	}

    protected final JTable getAttributesTable(final MetaMatrixElement propertyContainer) {
        // Only the column headed "Value", matched without regard to case, can be edited; name and
        // type are read-only.
        DefaultTableModel model = new javax.swing.table.DefaultTableModel() {
            public boolean isCellEditable(int row, int column) {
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
        // Each value of a property gets its own row, so a property with three values gives three
        // rows sharing a name and type. The alias property is not shown.
        for (Property property : propertyContainer.getPropertyList()) {
            if (property.getName().equalsIgnoreCase(ToolTips.ALIAS_PROPERTY)) {
                // Ignore the alias property.
                continue;
            }
            for (String value : property.getValues()) {
                Object[] row = new Object[model.getColumnCount()];
                row[0] = property.getName();
                row[1] = property.getIdentity().getType().toString();
                row[2] = value;
                model.addRow(row);
            }
		}
		// Added after the rows are filled, so the addRow calls above do not reach this listener;
		// it sees only later edits.
		model.addTableModelListener(new TableModelListener() {

            public void tableChanged(TableModelEvent event) {
                DefaultTableModel source = (DefaultTableModel) event.getSource();
                // JTable converts sorted view rows to model rows before it stores an edit, so this
                // row indexes the model.
                int column = event.getColumn();
                int row = event.getFirstRow();
                if (source.getColumnName(column).equalsIgnoreCase("Value")) {
                    String value = source.getValueAt(row, column).toString();
                    String name;
                    // Reuses column to hold the index of the "Name" column; if several match, the
                    // last one wins.
                    for (int i = 0; i < source.getColumnCount(); i++) {
                        if (source.getColumnName(i).equalsIgnoreCase("Name")) {
                            column = i;
                        }
                    }
                    name = source.getValueAt(row, column).toString();
                    // Finds the property by the name in the edited row, writes the new value to it
                    // and fires a change on the element.
                    Property property = propertyContainer.getProperty(name);
                    property.setValue(value);
                    propertyContainer.fireChangeEvent();
                }
            }
        });
		JTable table = new JTable(model);
		table.setAutoCreateRowSorter(true);
		return table;
	}

    /* Measures */
    protected final JTable getMeasuresTable(MeasureContainer measureContainer) {
        // Builds a sortable two-column table of measure display names and their values for the
        // current visualizer element.
        DefaultTableModel model = new javax.swing.table.DefaultTableModel();
		model.addColumn("Name");
		model.addColumn("Value");
        Map<String, Float> valueTable = measureContainer.getMeasureValueTable(visualizerElement);
		for (Map.Entry<String, Float> measureEntry : valueTable.entrySet()) {
            String key = measureEntry.getKey();
            // Turns the measure key into its display name through the controller's measures model.
            String measureName = getOraController().getOraMeasuresModel().getMeasureName(key);
            Float aFloat = measureEntry.getValue();
			String value = "n/a";
			try {
				// Null values are left out, so a measure with no value gets no row.
				if (aFloat != null) {
					// Values are shown with four decimals, so 1.23456 becomes "1.2346". An
					// IOException from formatting silently drops that measure.
					value = ToolkitString.sprintf("%.4f", aFloat.floatValue());
					Object[] row = new Object[model.getColumnCount()];
					row[0] = measureName;
					row[1] = value;
					model.addRow(row);
				}
			} catch (IOException e) {
			}
		}
		JTable table = new JTable(model);
		table.setAutoCreateRowSorter(true);
		return table;
	}

	/* Sources */
	static java.util.List<Source> createSourceList(SourceContainer sourceContainer) {
		// Uses the container's own sources when it has any. Otherwise it climbs the container
		// chain to the nearest MetaMatrix and takes that network's sources, but only when it has
		// exactly one. In every other case the result is an empty list.
		java.util.List<Source> sources = new ArrayList<Source>();
		if (sourceContainer.hasSources()) {
			sources = sourceContainer.getSourceList();
		} else {
			IDynamicMetaNetworkElement parent = sourceContainer.getContainer();
			// Stops at the first MetaMatrix or when the chain ends in null.
			while (parent != null && !(parent instanceof MetaMatrix)) {
				parent = parent.getContainer();
			}
			if (parent != null) {
				MetaMatrix metaMatrix = (MetaMatrix) parent;
				if (metaMatrix.hasSources() && metaMatrix.getSourceList().size() == 1) {
					sources.addAll(metaMatrix.getSourceList());
				}
			}
		}
		return sources;
	}

	public final JTable getSourcesTable(SourceContainer sourceContainer) {
		// Each call builds a new table from the sources as they are at that moment.
		return new SourceTable(sourceContainer);
	}

	public final JTree getSourcesTree(SourceContainer sourceContainer) {
		return new SourceTree(sourceContainer);
	}

    /* Helper methods */
	protected final JScrollPane buildScrollPane(JComponent table) {
		// Puts the component in a left-aligned scroll pane with a gray border and a scrollbar
		// shown when needed. A JPanel argument picks the more specific JPanel overload below,
		// which does the same work.
		JScrollPane pane = WindowUtils.alignLeft(new JScrollPane(table));
		pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		pane.setBorder(new LineBorder(Color.gray));
		return pane;
	}

	/**
	 * Convenience method for build JScrollPane around a JPanel
	 * @param panel the JPanel to add
	 * <pre>
     *     JScrollPane pane = buildScrollPane(subPanel);
     * </pre>
	 */
	protected final JScrollPane buildScrollPane(JPanel panel) {
		JScrollPane pane = WindowUtils.alignLeft(new JScrollPane(panel));
		pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		pane.setBorder(new LineBorder(Color.gray));
		return pane;
	}

	/**
	 * Convenience method for build JScrollPane around a JLabel
	 * @param text the text displayed by the label.
	 * <pre>
     *     JScrollPane pane = buildScrollPane("Hello World!");
     * </pre>
	 */
	protected final JScrollPane buildScrollPane(String text) {
		JLabel label = new JLabel(text);
		// Both settings keep short text at the top of the pane instead of centered vertically.
		label.setAlignmentY(java.awt.Component.TOP_ALIGNMENT);
		label.setVerticalAlignment(SwingConstants.TOP);
		JScrollPane pane = WindowUtils.alignLeft(new JScrollPane(label));
		pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		pane.setBorder(new LineBorder(Color.gray));
		return pane;
	}

	/**
	 * The TreeSet sorts the titles and merges repeats, so the titles "b", "a", "b" give [a, b].
	 */
	public static TreeSet<String> getTitles(Nodeset nodeSet) {
		TreeSet<String> titleSet = new TreeSet<String>();
		Collection<OrgNode> nodeList = nodeSet.getNodeList();
		for (OrgNode node : nodeList) {
			titleSet.add(node.getTitle());
		}
		return titleSet;
	}

	/**
	 * What the tabbed area must support. initUI calls setVisible and getComponent, doReset calls
	 * reset, and the Add URI action calls selectURIComponent.
	 */
	public static interface ITabbedPanel {
		void setVisible(boolean isVisible);
		void reset();
		void selectURIComponent();
		JComponent getComponent();
	}

	static class SourceTree extends JTree {
		/**
		 * The root is labelled "Sources" and has one child per source id. Each child has one leaf
		 * per property, shown as "id = value".
		 */
		SourceTree(SourceContainer sourceContainer) {
			DefaultMutableTreeNode root = new DefaultMutableTreeNode("Sources");
			java.util.List<Source> sources = createSourceList(sourceContainer);
			for (Source source : sources) {
				DefaultMutableTreeNode node = new DefaultMutableTreeNode(source.getId());
				root.add(node);
				for (Property property : source.getPropertyList()) {
					DefaultMutableTreeNode propertyNode = new DefaultMutableTreeNode(property.getIdentity().getId() + " = " + property.getValue());
					node.add(propertyNode);
				}
			}
			super.setModel(new DefaultTreeModel(root));
		}
	}

    /**
     * A sortable two-column table: source IDs, and a button column that opens a source's first URI
     * property.
     */
    static class SourceTable extends JTable {

        /**
         * The order of the constants sets the column indexes used by the model and the button
         * column, through ordinal().
         */
        private enum Columns {

            ID("ID"),
            VIEW("");
            String displayName;

            Columns(String displayName) {
                this.displayName = displayName;
            }

            public String toString() {
                return displayName;
            }
        }

        /**
         * Taken once in the constructor; later changes to the sources do not reach this table.
         */
        private List<Source> objects;
        private final SourceContainer sourceContainer;

        public SourceTable(SourceContainer sourceContainer) {
            this.sourceContainer = sourceContainer;
            objects = AbstractStatusWindow.createSourceList(sourceContainer);
            initialize();
        }

        public SourceContainer getSourceContainer() {
            return sourceContainer;
        }

        private void initialize() {
            setModel(new Model());
            // Puts the button renderer and editor on the VIEW column, column 1, and wires its
            // click to launch.
            TableUtils.ButtonColumn buttonColumn = new TableUtils.ButtonColumn("<html><b>Click to open", this, Columns.VIEW.ordinal());
            buttonColumn.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) {
                    // The table's row index is converted to the model's, as the rows may be
                    // sorted, before it indexes the source list.
                    Source object = objects.get(convertRowIndexToModel(getEditingRow()));
                    launch(object);
                }
            });
            setAutoCreateRowSorter(true);
        }

        /**
         * Does nothing when the source has no URI property. An IOException from opening the URL is
         * only printed.
         */
        protected void launch(Source object) {
            Property property = getURI(object);
            if (property == null) {
                return;
            } else {
                try {
                    BrowserLauncher.openURL(property.getValue());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Returns the first property of URI type in list order, or null when there is none.
         */
        Property getURI(Source object) {
            for (Property property : object.getPropertyList()) {
                if (property.getIdentity().getType() == IPropertyIdentity.Type.URI) {
                    return property;
                }
            }
            return null;
        }

        /**
         * Reads straight from the outer table's objects list, one row per source.
         */
        class Model extends AbstractTableModel {

            @Override
            public String getColumnName(int column) {
                return Columns.values()[column].toString();
            }

            public int getRowCount() {
                return objects.size();
            }

            public int getColumnCount() {
                return Columns.values().length;
            }

            public Object getValueAt(int row, int column) {
                Source object = objects.get(row);
                if (column == Columns.ID.ordinal()) {
                    return object.getId();
                } else if (column == Columns.VIEW.ordinal()) {
                    // Fixed text for the button column; the button renderer supplies what is
                    // actually drawn.
                    return "Click to open";
                } else {
                    return null;
                }
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                // Every cell reports itself editable so that clicks in the button column reach its
                // editor. The model keeps AbstractTableModel's empty setValueAt, so edits to an ID
                // cell are not stored.
                return true;
            }
        }
    }
}
