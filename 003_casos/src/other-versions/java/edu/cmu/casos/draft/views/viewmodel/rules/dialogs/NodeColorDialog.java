package edu.cmu.casos.draft.views.viewmodel.rules.dialogs;

import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.draft.model.Attribute;
import edu.cmu.casos.draft.views.IViewModel;
import edu.cmu.casos.draft.views.SimpleViewController;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.IColorByAttributeRule;
import edu.cmu.casos.draft.views.viewmodel.rules.NodeColorRules;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog for choosing node colors.
 */
public class NodeColorDialog extends AttributeMeasureDialog {
	private static final ViewProperty<OrgNode,Color> TARGET_VIEW_PROPERTY = ViewProperty.NODE_COLOR;

	/**
	 * The current attribute tied to our colors
	 */
	private String propertyValue;

	/**
	 * The color selection dialog
	 */
	private JColorChooser colorChoose;
	
	private Map<Attribute,Color> colors;

	private Color oldColor;

	private JButton buttonToColor;

	/**
	 * Initializes our dialog
	 *
	 * @param frame Our owner
	 * @param viewModel The view model
	 * @param controller The controller that performs the actual work
	 */
	public NodeColorDialog(CasosFrame frame, IViewModel viewModel, SimpleViewController controller) {
		super(frame, controller, viewModel);
		setTitle("Node Color Selector");
	}
	/**
	 * Sets up the instructions that appear at the top of the dialog.
	 */
	protected void createInstructionControls(Box northPanel) {
		JLabel instructionLabel = new JLabel("<html>Use this window to color nodes by measure value or attribute.");
		northPanel.add(instructionLabel);		
	}

	/**
	 * Opens a color selector dialog allowing the user to choose a color
	 *
	 * @param key the attribute value whose color is being changed
	 */
	private void colorChooser(String key) {
		// A new chooser is built on each click. The key is stored as its name so the listeners
		// below can read it back.
		colorChoose = new JColorChooser();

		colorChoose.setPreviewPanel(new JPanel());// remove the preview panel
		ColorSelectionModel model = colorChoose.getSelectionModel();
		colorChoose.setName(key);
		// Captured before any change listener fires, so Cancel can restore the color that was
		// showing when the chooser opened.
		oldColor = colors.get(key);
		// listener for a color selection
		ChangeListener updateListener = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				ColorSelectionModel model = (ColorSelectionModel) e.getSource();
				Color color = model.getSelectedColor();
				String key = colorChoose.getName();

				// Each color change adds a rule at once, so nodes recolor live while the chooser
				// is open.
				getViewModel().addRule(NodeColorRules.createColorNodesWithPropertyValueRule(propertyValue, key, color), TARGET_VIEW_PROPERTY);
				buttonToColor.setBackground(color);
				repaint();
			}
		};

		model.addChangeListener(updateListener);

		//	listener for Ok button
		ActionListener okListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((Map) colors).put(colorChoose.getName(), colorChoose.getColor());
				repaint();
			}
		};
		//	listener for Cancel button
		ActionListener revertListener = new ActionListener() {
			// Cancel re-adds a rule with the saved color and resets the swatch button.
			public void actionPerformed(ActionEvent e) {
				String key = colorChoose.getName();
				getViewModel().addRule(NodeColorRules.createColorNodesWithPropertyValueRule(propertyValue, key, oldColor), TARGET_VIEW_PROPERTY);
				buttonToColor.setBackground(oldColor);
				repaint();
			}
		};

		//update and add the listeners to the color selector dialog
		JDialog colorDialog = JColorChooser.createDialog(parent, "Select an Entity Color", true, colorChoose, okListener, revertListener);
		// The dialog is modal, so this call blocks until OK or Cancel closes it.
		colorDialog.setVisible(true);
	}


	/**
	 * Handles changes in the properties combo box: colors nodes by the selected
	 * attribute and shows a color button for each of its values.
	 */
	protected void propertiesComboBoxItemChanged() {
		// Drops the swatch rows of the previous attribute before building new ones.
		centerbox.removeAll();
		propertyValue = (String) propertiesComboBox.getSelectedItem();
		IColorByAttributeRule rule;
		
		if (propertyValue.equalsIgnoreCase(SELECT)) {
			restoreDefaults();
			centerbox.validate();
			centerbox.repaint();
		}
		else {
			// The map keys are the attribute values as Strings. Each one gets its own swatch row.
			Map map = controller.createPropertyColorMap(propertyValue);
			colors = map;
			rule = NodeColorRules.createColorNodesByPropertyRule(map, propertyValue);
			getViewModel().addRule(rule, TARGET_VIEW_PROPERTY);


			for (String key : (Set<String>) map.keySet()) {
				Box box= new Box(BoxLayout.X_AXIS);
				box.setBorder(new EmptyBorder(5, 5, 5, 5));
				JButton button = new JButton("      ");// adds a color 'button'
				// The key travels on the button's name, and the click handler reads it back from
				// the event source.
				button.setName(key);// gives the button a name
				button.setOpaque(true);
				button.addActionListener(// makes active the listener and calls up color selection dialog
						new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									// Remembered so the chooser listeners know which swatch to
									// repaint.
									buttonToColor = (JButton) e.getSource();
									JButton source = (JButton) e.getSource();
									String key = source.getName();
									colorChooser(key);
								}
							});
				if (propertyValue.compareToIgnoreCase("color") ==0) {

				}
				button.setBackground((Color) map.get(key));// choose the appropriate color
				button.setBorder(null);
				// With the content area unfilled and the button opaque, the background color shows
				// as a plain swatch.
				button.setContentAreaFilled(false);
				button.setOpaque(true);
				if (key== null) {
					box.add(new JLabel("Lacks a "+propertyValue+" attribute"));
				} else {
					box.add(new JLabel(key.toString()));// display attribute name in label
				}
				box.add(Box.createHorizontalGlue());
				box.add(button);
				centerbox.add(box);
			}

		 // Needed after removeAll and add on a displayed container, or the new rows do not lay
		 // out.
		 centerbox.validate();
		 centerbox.repaint();
		}

	}

	/**
	 * Handles changes in the measures combo box.
	 */
	protected void measuresComboBoxItemChanged() {
		// Measures add no swatch rows, so the panel stays empty after this.
		centerbox.removeAll();
		MeasureComboBoxItem mcbi = (MeasureComboBoxItem) measuresComboBox.getSelectedItem();
		String measureId = mcbi.measureId;
        boolean temporary = true;
		IColorByAttributeRule rule;

		if (measureId.equalsIgnoreCase(SELECT)) {
		}
		else {
            // The measure is computed as temporary. The color rule is added only if the
            // computation reports success. Otherwise the current coloring stays.
            if (controller.computeMeasure(measureId, getMeasureParameters(), temporary)) {
                rule = NodeColorRules.createColorNodesByPropertyRule(controller.createPropertyColorMap(measureId), measureId);
                getViewModel().addRule(rule, TARGET_VIEW_PROPERTY);
            } else {
                System.err.println("Problem computing measure: "+ measureId);
            }
		}
	}

	@Override
	protected void setDefaultBounds() {
		setBounds(0, 0, 300, 400);
	}

	@Override
	protected void restoreDefaults() {
		getViewModel().restoreDefaults(TARGET_VIEW_PROPERTY);
	}
}
