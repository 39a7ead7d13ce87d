/*
 * Base Swing dialog that lets the user pick an attribute, a measure, or both from combo boxes, and
 * leaves what each choice does to subclasses. The constructor records the controller and the two
 * flags, then calls initializeControls. That method builds a top box (instructions, hooks,
 * property and measure controls), a scrolling center box for subclass content, and a bottom row
 * that holds the close button. Selection events from both combo boxes arrive at itemStateChanged,
 * which passes them to the two item-changed methods; by default these call restoreDefaults when
 * the placeholder at index 0 is chosen. populate fills the combo boxes from a MetaMatrix.
 */
package edu.cmu.casos.draft.views.viewmodel.rules.dialogs;

import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.draft.views.IViewModel;
import edu.cmu.casos.draft.views.SimpleViewController;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * Abstract dialog that can choose properties and measures.
 */
public abstract class AttributeMeasureDialog extends CasosDialog implements
        ItemListener {

    /**
     * Placeholder added first to each combo box, so index 0 means nothing is chosen.
     */
    public static final String SELECT = "<select>";
    public static final String NO_PROPERTIES_AVAILABLE = "<no attributes available>";
    public static final String NO_MEASURES_AVAILABLE = "<no measures available>";
    /**
     * These stay null unless the matching use flag is true, since only the create methods assign
     * them.
     */
    protected PropertiesComboBox propertiesComboBox = null;
    protected MeasuresComboBox measuresComboBox = null;
    private JCheckBox measuresParametersCheckBox = null;
    protected JButton closeButton = null;
    protected boolean useProperties;
    protected boolean useMeasures;
    protected JLabel propertiesLabel;
    protected boolean propertiesVisible = true;

    protected CasosFrame parent;
    protected SimpleViewController controller;
    protected ViewProperty viewProperty;
    protected Box southbox;
    protected Box centerbox;

    protected IViewModel getViewModel() {
        return controller.getViewModel();
    }

    public AttributeMeasureDialog(CasosFrame parent, SimpleViewController controller,
            IViewModel model) {
        this(parent, controller, model, true /*useProperties*/, true /*useMeasures*/);
    }
    public AttributeMeasureDialog(CasosFrame parent, SimpleViewController controller,
            IViewModel model, boolean useProperties, boolean useMeasures) {
        // The superclass gets the controller's preferences model, so controller must be non-null
        // here.
        super(parent, controller.getPreferencesModel());
        this.controller = controller;
        this.parent = parent;
        this.useProperties = useProperties;
        this.useMeasures = useMeasures;
        // TODO: If anything else should be done on close except hide dialogs
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        // Because this runs inside the constructor, subclass overrides of the create and
        // initialize hooks execute before the subclass's own field initializers and constructor
        // body.
        initializeControls();
    }


    protected void initializeControls() {
        
        Box northbox = new Box(BoxLayout.Y_AXIS);
        northbox.setBorder(new EmptyBorder(5, 5, 5, 5));
        // southbox is a field because createCloseButton adds to it rather than to the box it is
        // passed.
        southbox = new Box (BoxLayout.X_AXIS);
        southbox.setBorder(new EmptyBorder(5,5,5,5));
        centerbox = new Box (BoxLayout.Y_AXIS);
        
        // Subclasses fill centerbox; the scroller keeps a long list reachable, with the vertical
        // bar always shown.
        JScrollPane scroller = new JScrollPane(centerbox);
        scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scroller.setBorder(new EmptyBorder(5, 5, 5, 5));

        createInstructionControls(northbox);
        initializeBeforeControls(northbox);
        if (useProperties) {
            createPropertyControls(northbox);
            northbox.add(Box.createVerticalStrut(10));
        }
        if (useMeasures) {
            createMeasureControls(northbox);
            northbox.add(Box.createVerticalStrut(5));
        }
        initializeAfterControls(northbox);
        createCloseButton(northbox);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(northbox, BorderLayout.NORTH);
        // createCloseButton always sets closeButton here, so this is false only if a subclass
        // overrides it without assigning the field.
        if (closeButton != null) {
            getContentPane().add(WindowUtils.wrapRight(southbox), BorderLayout.SOUTH);
        }
        getContentPane().add(scroller, BorderLayout.CENTER);
    }

    protected void initializeBeforeControls(Box northbox) {
    	//this is here so it can be overriden in subclasses
    }

    protected void initializeAfterControls(Box northbox) {
		//this is here so it can be overriden in subclasses
	}

	/**
	 * The flag checks matter: when a flag is false, the matching combo box was never created.
	 */
	public void populate(MetaMatrix metaMatrix) {
        if (useProperties) {
            propertiesComboBox.refreshProperties(metaMatrix);
        }
        if (useMeasures) {
            measuresComboBox.refreshMeasures(metaMatrix);
        }
    }

    protected void createInstructionControls(Box northPanel) {
        JLabel label = new JLabel("<html><instructions>");
        northPanel.add(label);
    }

    protected void createPropertyControls(Box northPanel) {
        northPanel.add(Box.createVerticalStrut(10));

        propertiesLabel = new JLabel("<html>Select an attribute: ");
        northPanel.add(propertiesLabel);

        propertiesComboBox = new PropertiesComboBox();
        propertiesComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        propertiesComboBox.setMaximumRowCount(20);

        propertiesComboBox.addItem(SELECT);
        // The listener is registered after the placeholder is added, so the automatic selection of
        // that first item is not dispatched.
        propertiesComboBox.addItemListener(this);

        northPanel.add(propertiesComboBox);
    }

    protected void createMeasureControls(Box northPanel) {
        northPanel.add(new JLabel("<html>Select a measure: "));

        measuresComboBox = new MeasuresComboBox(controller.getMeasuresModel());
        measuresComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        measuresComboBox.setMaximumRowCount(20);
        measuresComboBox.addItem(SELECT);
        measuresComboBox.addItemListener(this);

        measuresParametersCheckBox = 
            new JCheckBox("Invert link weights for geodesic measures", false);
        // Any toggle of the check box re-runs the measure handler, so the measure is applied again
        // with the changed parameters from getMeasureParameters.
        measuresParametersCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                measuresComboBoxItemChanged();
            }
        });

        northPanel.add(measuresComboBox);
        northPanel.add(measuresParametersCheckBox);
    }

    protected void createCloseButton(Box panel) {
        closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                setVisible(false);
            }
        });
        this.southbox.add(closeButton);
    }

    protected void propertiesComboBoxItemChanged() {
        if (propertiesComboBox.getSelectedIndex() == 0) {
            restoreDefaults();
        }
    }

    protected abstract void restoreDefaults();

    protected void measuresComboBoxItemChanged() {
        if (measuresComboBox.getSelectedIndex() == 0) {
            restoreDefaults();
        }
    }

    protected void setDefaultBounds() {
        // Places the dialog at the origin, 300 wide and 400 tall.
        setBounds(0, 0, 300, 400);
    }

    /**
     * Only SELECTED events pass, so the DESELECTED event fired for the previous item is ignored
     * and each change is handled once.
     */
    public void itemStateChanged(final ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {

            // The cast holds because only the two combo boxes register this dialog as their
            // listener; the check box has its own listener.
            JComboBox combobox = (JComboBox) e.getSource();
            if (combobox != null) {
                if (combobox == propertiesComboBox) {
                    propertiesComboBoxItemChanged();
                } else if (combobox == measuresComboBox) {
                    measuresComboBoxItemChanged();
                }
            }
        }
    }
    /**
	 * Returns any user parameters as an array of strings.
	 * Parameters are specified as pairs of strings such as <name><value>.
	 *
	 * @return An array of parameters, or null if no parameters are specified
	 */
	protected String[] getMeasureParameters() {
		List<String> parameters = new ArrayList<String>();
		// Requires useMeasures, since the check box only exists after createMeasureControls.
		if (measuresParametersCheckBox.isSelected()) {
			parameters.add("inverted");
			parameters.add("1");
		}
		// Checked gives {"inverted", "1"}; unchecked gives null rather than an empty array.
		return parameters.isEmpty() ? null : parameters.toArray(new String[parameters.size()]);
	}
}
