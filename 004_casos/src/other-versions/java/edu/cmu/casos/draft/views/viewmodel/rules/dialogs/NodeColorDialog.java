/*
 * Lets the user color nodes either by a nodeset property or by a computed measure, adding rules to
 * the view model under the node color property. Choosing a property asks the controller for a
 * value-to-color map, adds a rule coloring by that map, and builds one row per value with a color
 * swatch button. Clicking a swatch stores it in buttonToColor and opens a modal color chooser.
 * Each chooser change adds a rule for that single property value, and cancel adds one with the
 * color captured when the chooser opened. The fields propertyValue, buttonToColor and oldColor are
 * shared across these steps, so a property must be selected before any swatch exists to click.
 */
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
 * Provides GUI for editing the color of nodes which can be colored based on
 * measures or attributes.
 */
@SuppressWarnings("serial")
public class NodeColorDialog extends AttributeMeasureDialog {

	/**
	 * Every rule this dialog adds, and the defaults it restores, are keyed to node color.
	 */
	private static final ViewProperty<OrgNode, Color> TARGET_VIEW_PROPERTY = ViewProperty.NODE_COLOR;
	/**
	 * Name of the property last picked in the properties combo box; the chooser listeners read it
	 * to build per-value rules.
	 */
	private String propertyValue;
	private JColorChooser colorChoose;
	private Map<Attribute, Color> colors;
	/**
	 * Swatch background captured when the chooser opens, so cancel can reapply it.
	 */
	private Color oldColor;
	/**
	 * Swatch currently being edited; the swatch click handler sets it before calling colorChooser,
	 * which reads its background right away.
	 */
	private JButton buttonToColor;

	public NodeColorDialog(CasosFrame parent, IViewModel viewModel, SimpleViewController controller) {
		super(parent, controller, viewModel);
		setTitle("Node Color Selector");
	}

	@Override
	protected void createInstructionControls(Box box) {
		box.add(new JLabel("<html>Use this window to color nodes by measure value or attribute."));
	}

	/**
	 * Opens a modal chooser for one value of the selected property; the empty JPanel replaces the
	 * chooser's default preview panel.
	 */
	private void colorChooser(String property) {
		colorChoose = new JColorChooser();
		colorChoose.setPreviewPanel(new JPanel());
		ColorSelectionModel model = colorChoose.getSelectionModel();
		// the chooser carries the property value it is editing in its name
		colorChoose.setName(property);

		// The starting color comes from the swatch, not from the view model.
		Color color = buttonToColor.getBackground();
		oldColor = color;

		// Changes apply live: each new selection adds a rule coloring nodes whose propertyValue
		// equals key with that color, and updates the swatch to match.
		model.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				ColorSelectionModel model = (ColorSelectionModel) e.getSource();
				Color newColor = model.getSelectedColor();
				String key = colorChoose.getName();
				getViewModel().addRule(NodeColorRules.createColorNodesWithPropertyValueRule(propertyValue, key, newColor), TARGET_VIEW_PROPERTY);
				buttonToColor.setBackground(newColor);
				repaint();
			}
		});

		// OK only repaints, because the change listener has already applied every selection.
		ActionListener okactionListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				repaint();
			}
		};

		// Cancel adds a rule with oldColor for the same value, bringing back the color from before
		// the chooser opened.
		ActionListener cancelactionListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				String key = colorChoose.getName();
				getViewModel().addRule(NodeColorRules.createColorNodesWithPropertyValueRule(propertyValue, key, oldColor), TARGET_VIEW_PROPERTY);
				buttonToColor.setBackground(oldColor);
				repaint();
			}
		};

		// The dialog is modal, so setVisible blocks until OK or cancel closes it.
		JDialog dialog = JColorChooser.createDialog(parent, "Select an Entity Color", true, colorChoose, okactionListener, cancelactionListener);

		dialog.setVisible(true);

	}

	@Override
	protected void propertiesComboBoxItemChanged() {
		// Rows from the previous selection are cleared first, even when the placeholder is chosen.
		centerbox.removeAll();
		String atrributeName = (String) propertiesComboBox.getSelectedItem();
		propertyValue = atrributeName;
		if (!atrributeName.equalsIgnoreCase("<select>")) {
			// we don't color by undefined
			Map<String, Color> map = controller.createPropertyColorMap(atrributeName);
			IColorByAttributeRule rule = NodeColorRules.createColorNodesByPropertyRule(map, atrributeName);
			getViewModel().addRule(rule, TARGET_VIEW_PROPERTY);

			// Each key becomes a row holding a label, horizontal glue and the swatch button.
			for (String entity : map.keySet()) {
				Box box = new Box(BoxLayout.X_AXIS);
				box.setBorder(new EmptyBorder(5, 5, 5, 5));

				JButton button = new JButton("      ");
				// the button carries the property value it colors in its name
				button.setName(entity);
				button.setOpaque(true);
				button.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						// buttonToColor has to be set before colorChooser runs, since that method
						// reads its background.
						buttonToColor = (JButton) e.getSource();
						JButton button = (JButton) e.getSource();
						colorChooser(button.getName());
					}
				});

				if (atrributeName.compareToIgnoreCase("color") == 0) {

				}

				// With the content area unfilled and the button opaque, the background shows as a
				// flat color box.
				button.setBackground(map.get(entity));
				button.setBorder(null);
				button.setContentAreaFilled(false);
				button.setOpaque(true);

				// A null key gets a label naming the missing attribute rather than a value.
				if (entity == null) {
					box.add(new JLabel("Lacks a " + atrributeName + " attribute"));
				} else {
					box.add(new JLabel(entity.toString()));
				}
				box.add(Box.createHorizontalGlue());
				box.add(button);
				centerbox.add(box);
			}
			// The rows are added to an already visible container, so it must be validated and
			// repainted to show them.
			centerbox.validate();
			centerbox.repaint();
		}
	}

	@Override
	protected void measuresComboBoxItemChanged() {
		// Measure mode shows no per-value rows, so the center box is only cleared.
		centerbox.removeAll();

		MeasureComboBoxItem item = (MeasureComboBoxItem) measuresComboBox.getSelectedItem();
		String measureId = item.measureId;

		if (!measureId.equalsIgnoreCase("<select>")) {
			// color the nodes by a measure
			if (controller.computeMeasure(measureId, true)) {
				IColorByAttributeRule rule = NodeColorRules.createColorNodesByPropertyRule(controller.createPropertyColorMap(measureId), measureId);
				getViewModel().addRule(rule, TARGET_VIEW_PROPERTY);
			} else {
				System.err.println("Problem computing measure: " + measureId);
			}
		}
	}

	@Override
	protected void setDefaultBounds() {
		// Places the dialog at the screen origin at 300 by 400 pixels.
		setBounds(0, 0, 300, 400);
	}

	@Override
	protected void restoreDefaults() {
		// Restores defaults for node color only, leaving other view properties untouched.
		getViewModel().restoreDefaults(TARGET_VIEW_PROPERTY);
	}
}
