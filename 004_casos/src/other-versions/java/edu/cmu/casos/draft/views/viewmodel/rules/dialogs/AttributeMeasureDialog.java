/*
 * Base dialog for choosing a node attribute or a node-level measure from combo boxes. The
 * constructor builds the whole layout through initializeControls. That method calls overridable
 * hooks in a fixed order: instructions, before-hook, attributes, measures, after-hook, close
 * button, so subclasses can insert their own controls. populate refills the boxes from a
 * MetaMatrix, and the dialog listens to both boxes itself. Choosing the first entry, the
 * placeholder, calls the subclass's restoreDefaults. Closing hides the dialog instead of disposing
 * it, so it can be shown again.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

public abstract class AttributeMeasureDialog extends CasosDialog implements ItemListener {

    /**
     * Each combo box has a first entry with this text, and the item-changed handlers treat index 0
     * as "no choice".
     */
    public static final String SELECT = "<select>";
    public static final String NO_PROPERTIES_AVAILABLE = "<no attributes available>";
    public static final String NO_MEASURES_AVAILABLE = "<no measures available>";

    /**
     * A combo box stays null when its use flag is false, so code that touches it must check
     * useProperties or useMeasures first.
     */
    protected PropertiesComboBox propertiesComboBox = null;
    protected MeasuresComboBox measuresComboBox = null;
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

    /**
     * Read through the controller on every call, so it follows whichever view model the controller
     * holds at that time.
     */
    protected IViewModel getViewModel(){
        return controller.getViewModel();
    }

    public AttributeMeasureDialog(CasosFrame parent, SimpleViewController controller, IViewModel viewModel) {
        this(parent, controller, viewModel, true, true);
    }

    public AttributeMeasureDialog(CasosFrame parent, SimpleViewController controller, IViewModel viewModel, boolean useProperties, boolean useMeasures) {
        super(parent, controller.getPreferencesModel());
        this.controller = controller;
        this.parent = parent;
        this.useProperties = useProperties;
        this.useMeasures = useMeasures;

        setDefaultCloseOperation(HIDE_ON_CLOSE);
        // The layout is built from the constructor, so subclass overrides of the create and
        // initialize hooks run before the subclass's own field initializers and constructor body.
        // They must not depend on that state.
        initializeControls();
    }

    protected void initializeControls(){

        Box box = new Box(BoxLayout.Y_AXIS);
        box.setBorder(new EmptyBorder(5, 5, 5, 5));

        southbox = new Box(BoxLayout.X_AXIS);
        southbox.setBorder(new EmptyBorder(5, 5, 5, 5));

        centerbox  = new Box(BoxLayout.Y_AXIS);
        centerbox.setBorder(new EmptyBorder(5, 5, 5, 5));

        createInstructionControls(box);

        // Content added in initializeBeforeControls appears between the instructions and the
        // attribute controls; initializeAfterControls adds below the measure controls.
        initializeBeforeControls(box);

        if(useProperties){
            createPropertyControls(box);
            box.add(Box.createVerticalStrut(10));
        }

        if(useMeasures){
            createMeasureControls(box);
            box.add(Box.createVerticalStrut(5));
        }

        initializeAfterControls(box);

        createCloseButton(box);

        // Everything built above goes into the NORTH region. centerbox, which starts empty, takes
        // the CENTER space for subclasses to fill, and southbox holds the close button at the
        // bottom right.
        getContentPane().setLayout(new BorderLayout());

        getContentPane().add(box, BorderLayout.NORTH);

        // closeButton stays null only if a subclass overrides createCloseButton without setting
        // it, and then the south row is left out.
        if(closeButton != null) {
            getContentPane().add(WindowUtils.wrapRight(southbox), BorderLayout.SOUTH);
        }

        getContentPane().add(centerbox, BorderLayout.CENTER);

    }

    protected void initializeBeforeControls(Box box){
    }

    protected void initializeAfterControls(Box box){
    }

    /**
     * Call this only after construction has created the boxes. The measures refresh reselects
     * index 0 while its listeners are detached, so that refresh does not call restoreDefaults.
     */
    public void populate(MetaMatrix metaMatrix){
        if(useProperties) {
            propertiesComboBox.refreshProperties(metaMatrix);
        }
        if(useMeasures) {
            measuresComboBox.refreshMeasures(metaMatrix);
        }
    }

    protected void createInstructionControls(Box box){
        box.add(new JLabel("<html><instructions>"));
    }

    protected void createPropertyControls(Box box){
        box.add(Box.createVerticalStrut(10));
        propertiesLabel = new JLabel("<html>Select an attribute: ");
        box.add(propertiesLabel);
        propertiesComboBox = new PropertiesComboBox();
        propertiesComboBox.setAlignmentX(LEFT_ALIGNMENT);
        propertiesComboBox.setMaximumRowCount(20);
        propertiesComboBox.addItem(SELECT);
        propertiesComboBox.addItemListener(this);
        box.add(propertiesComboBox);
    }

    protected void createMeasureControls(Box box) {
        box.add(new JLabel("<html>Select a measure: "));

        measuresComboBox = new MeasuresComboBox(controller.getMeasuresModel());
        measuresComboBox.setAlignmentX(LEFT_ALIGNMENT);
        measuresComboBox.setMaximumRowCount(20);
        measuresComboBox.addItem(SELECT);
        measuresComboBox.addItemListener(this);
        box.add(measuresComboBox);
    }

    protected void createCloseButton(Box box) {
        closeButton = new JButton("Close");
        closeButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        setVisible(false);
                    }
                });
        southbox.add(closeButton);
    }

    protected void propertiesComboBoxItemChanged() {
        // Index 0 is the placeholder, so going back to it means no attribute is chosen and the
        // defaults are restored. Other indices are left to subclass overrides.
        if (propertiesComboBox.getSelectedIndex() == 0) {
            restoreDefaults();
        }
    }

    protected abstract void restoreDefaults();

    protected void measuresComboBoxItemChanged() {
        // In MeasuresComboBox, index 0 is either its <select> item or the no-measures message, and
        // either one restores the defaults.
        if (measuresComboBox.getSelectedIndex() == 0) {
            restoreDefaults();
        }
    }

    protected void setDefaultBounds(){
        // Puts the dialog at the top-left origin, 300 pixels wide and 400 tall.
        setBounds( 0, 0, 300, 400);
    }

    public void itemStateChanged(ItemEvent itemEvent) {
        // A JComboBox change fires DESELECTED for the old item and SELECTED for the new one. Only
        // SELECTED is handled, so each change calls a handler once.
        if (itemEvent.getStateChange() == ItemEvent.SELECTED) {

            JComboBox comboBox = (JComboBox) itemEvent.getSource();
            if (comboBox != null) {
                // This one listener is registered on both boxes, so the event source decides which
                // handler runs.
                if (comboBox == propertiesComboBox) {
                    propertiesComboBoxItemChanged();
                }
                else if (comboBox == measuresComboBox) {
                    measuresComboBoxItemChanged();
                }
            }
        }
    }
}
