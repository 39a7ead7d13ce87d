/*
 * Colors nodes by the values of a chosen attribute or node-level measure. Each selection asks the
 * controller for a value-to-color map, adds a coloring rule for NODE_COLOR to the view model and
 * sets the legend card. For attributes it also lists each value with a color swatch in the center
 * box. Clicking a swatch opens a modal color chooser that adds a rule recoloring just that value,
 * live while the color changes. Choosing the attribute prompt resets NODE_COLOR to its defaults.
 */
package edu.cmu.casos.draft.views.viewmodel.rules.dialogs;

import edu.cmu.casos.draft.views.IViewModel;
import edu.cmu.casos.draft.views.SimpleViewController;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.IColorByAttributeRule;
import edu.cmu.casos.draft.views.viewmodel.rules.NodeColorRules;
import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.components.ColorGenerator;
import edu.cmu.casos.visualizer.dialogs.UniversalLegend;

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

public class NodeColorDialog extends AttributeMeasureDialog {
	private static final ViewProperty<OrgNode, Color> TARGET_VIEW_PROPERTY = ViewProperty.NODE_COLOR;

	/**
	 * Holds the attribute name chosen last; the color chooser listeners pair it with one value of
	 * that attribute.
	 */
	private String propertyValue;
	private JColorChooser colorChoose;
	/**
	 * oldColor is the swatch color when the chooser opened, and buttonToColor is that swatch, so
	 * Cancel can restore the color.
	 */
	private Color oldColor;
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
	 * Opens a modal color chooser for the nodes with the given attribute value.
	 *
	 * @param nextattribute the attribute value to color
	 */
	private void colorChooser(String nextattribute) {
		colorChoose = new JColorChooser();
		// An empty panel as preview hides the chooser's default preview; the swatch button shows
		// the color instead.
		colorChoose.setPreviewPanel(new JPanel());
		javax.swing.colorchooser.ColorSelectionModel model = colorChoose.getSelectionModel();
		// The name carries the attribute value, so the listeners below can read it back.
		colorChoose.setName(nextattribute);
		// The swatch shows the color in effect, so Cancel restores that one.
		oldColor = buttonToColor.getBackground();
		// Every change of the selected color adds a rule at once, so nodes recolor while the user
		// is still choosing.
		model.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				ColorSelectionModel model = (ColorSelectionModel) e.getSource();
				Color newColor = model.getSelectedColor();

				String newcolorchooser = colorChoose.getName();
				// creates color and adds rule
				getViewModel().addRule(NodeColorRules.createColorNodesWithPropertyValueRule(propertyValue, newcolorchooser,
						newColor), TARGET_VIEW_PROPERTY);
				buttonToColor.setBackground(newColor);
				NodeColorDialog.this.repaint();
			}
		});

		// OK only repaints, since the last color change already added the rule.
		ActionListener okListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				repaint();
			}
		};

		ActionListener cancelListener = new ActionListener() {
			// Restores oldColor, the swatch color when the chooser opened.
			public void actionPerformed(ActionEvent e) {
				String newcolorchooser = colorChoose.getName();
				getViewModel().addRule(NodeColorRules.createColorNodesWithPropertyValueRule(propertyValue, newcolorchooser,
						oldColor), TARGET_VIEW_PROPERTY);
				buttonToColor.setBackground(oldColor);
				repaint();
			}
		};
		// The dialog is modal, so this call blocks until OK, Cancel or close.
		JDialog dialog = JColorChooser.createDialog(parent, "Select an Entity Color", true, colorChoose, okListener,
				cancelListener);
		dialog.setVisible(true);
	}

	@Override
	protected void propertiesComboBoxItemChanged() {
		// Drops the swatch rows of the previous choice before rebuilding.
		centerbox.removeAll();
		String attribute = (String) propertiesComboBox.getSelectedItem();
		propertyValue = attribute;
		if (!attribute.equalsIgnoreCase(SELECT)) {
			Map<String, Color> attributesToColor = controller.createPropertyColorMap(attribute);
			// translates property attributes to color and creates rules
			IColorByAttributeRule colorNodesRules = NodeColorRules.createColorNodesByPropertyRule(attributesToColor,
					attribute);
			getViewModel().addRule(colorNodesRules, TARGET_VIEW_PROPERTY);

			// Chooses the legend type: if every value parses as a double, a continuous hue legend
			// over lowest to highest is used, otherwise a card listing each value with its color.
			// lowest and highest start at opposite extremes, so the first parsed value sets both.
			boolean allDoubles = true;
			double lowest = Double.MAX_VALUE;
			double highest = -Double.MAX_VALUE;
			for (String value : attributesToColor.keySet()) {
				try {
					double numericValue = Double.parseDouble(value);
					highest = Math.max(numericValue, highest);
					lowest = Math.min(numericValue, lowest);
				} catch (NumberFormatException e1) {
					// value isn't a double
					allDoubles = false;
				}
			}

			// create legends
			if (allDoubles) {
				Color newColor1 = Color.BLUE;
				newColor1 = newColor1.darker();
				Color newColor2 = Color.red;
				newColor2 = newColor2.darker();

				float[] hsb = new float[3];
				java.awt.Color.RGBtoHSB(newColor1.getRed(), newColor1.getGreen(), newColor1.getBlue(), hsb);
				final float minhue = hsb[0];
				java.awt.Color.RGBtoHSB(newColor2.getRed(), newColor2.getGreen(), newColor2.getBlue(), hsb);
				final float maxhue = hsb[0];

				// Maps a value to a hue running from darkened blue (hue 2/3) at the minimum to
				// darkened red (hue 0) at the maximum, at full saturation and brightness. Example
				// with range 0 to 10: value 5 gives percent 0.5 and hue 0 + (2/3 - 0) * 0.5 = 1/3,
				// a green.
				ColorGenerator numberhue = new ColorGenerator() {
					public Color generateColor(double num) {
						double percent = (num - minValue) / (maxValue - minValue);
						return Color.getHSBColor((float) (maxhue + (minhue - maxhue) * (1 - percent)), 1f, 1f);
					}
				};
				numberhue.setRange(lowest, highest);
				UniversalLegend.UniversalLegendCard card = UniversalLegend.generateCard(numberhue, "Color by Attribute");
				UniversalLegend.getUniversalLegend(controller).setCard(card, ViewProperty.NODE_COLOR);
				controller.startupUniversalLegend();
			} else {
				UniversalLegend.UniversalLegendCard card = UniversalLegend.generateCard(attributesToColor, true,
						"Color by Attribute");
				// will add the universal legend card to the cards map
				UniversalLegend.getUniversalLegend(controller).setCard(card, ViewProperty.NODE_COLOR);
				controller.startupUniversalLegend();
			}

			// One row per value: its label on the left and, pushed right by glue, a borderless
			// opaque button painted with that value's color.
			for (String key : attributesToColor.keySet()) {
				Box box = new Box(BoxLayout.X_AXIS);
				box.setBorder(new EmptyBorder(5, 5, 5, 5));
				JButton button = new JButton("      ");
				button.setName(key);
				button.setOpaque(true);
				// Records the clicked swatch before opening the chooser, which reads it and
				// repaints it.
				button.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						// Calls color chooser and sets it to name
						// based on what attribute was clicked
						buttonToColor = (JButton) event.getSource();
						JButton button1 = (JButton) event.getSource();
						colorChooser(button1.getName());
					}
				});
				if (attribute.compareToIgnoreCase("color") == 0) {
				}
				button.setBackground(attributesToColor.get(key));
				button.setBorder(null);
				button.setContentAreaFilled(false);
				button.setOpaque(true);
				// A null key gets the extra label instead of its name.
				if (key == null) {
					box.add(new JLabel("Lacks a " + attribute + " attribute"));
				} else {
					box.add(new JLabel(key.toString()));
				}
				box.add(Box.createHorizontalGlue());
				box.add(button);
				centerbox.add(box);
			}
		} else {
			restoreDefaults();
		}
		centerbox.validate();
		centerbox.repaint();

	}

	@Override
	protected void measuresComboBoxItemChanged() {
		centerbox.removeAll();

		// The prompt item carries SELECT as its id, so the check below skips it.
		MeasureComboBoxItem selectedMeasure = (MeasureComboBoxItem) measuresComboBox.getSelectedItem();
		String measureId = selectedMeasure.measureId;

		if (!measureId.equalsIgnoreCase(SELECT)) {
			// Computes the chosen measure with the panel's parameters; the rule is added and the
			// legend replaced only when the controller reports success.
			boolean isDone = controller.computeMeasure(measureId, getMeasureParameters(), true);
			if (isDone) {
				Map<String, Color> attributesToColor = controller.createPropertyColorMap(measureId);

				IColorByAttributeRule colorNodesRules = NodeColorRules.createColorNodesByPropertyRule(attributesToColor,
						measureId);
				getViewModel().addRule(colorNodesRules, TARGET_VIEW_PROPERTY);

				UniversalLegend.UniversalLegendCard card = UniversalLegend.generateCard(attributesToColor, true,
						"Color by Measure");
				UniversalLegend.getUniversalLegend(controller).setCard(card, ViewProperty.NODE_COLOR);
				controller.startupUniversalLegend();
			} else {
				System.err.println("Problem computing measure: " + measureId);
			}
		}
	}

	@Override
	protected void setDefaultBounds() {
		setBounds(0, 0, 300, 400);
	}

	@Override
	protected void restoreDefaults() {
		// clear existing rules and restore defaults
		getViewModel().restoreDefaults(TARGET_VIEW_PROPERTY);
	}
}
