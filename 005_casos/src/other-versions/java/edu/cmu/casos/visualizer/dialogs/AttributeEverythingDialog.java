/*
 * Lets the user pick a node measure or property, shows one row of editing widgets for each
 * distinct value of it, and then applies one visual change to the nodes through a
 * DrawableController. Each of the six AttributeVisualizationOption subclasses builds its own rows
 * and writes the setting for each value into a map that the option owns. Choosing a measure or
 * property rebuilds the rows for the current option. Choosing another option rebuilds them from
 * the source used last. Apply Changes passes that map, the selected measure id or property name,
 * and the option's mode to the controller.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.Utils.ColorDistribution.ColorDistribution;
import edu.cmu.casos.visualizer.DrawableController;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.undo.VisualizerUndoMethods;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Fills centerbox, trueNorthPanel and southbox, which come from AttributeMeasureDialog, and
 * overrides its hooks for a changed measure or property selection.
 */
public class AttributeEverythingDialog extends AttributeMeasureDialog {

	private JComboBox optionsComboBox = new JComboBox();
	/**
	 * The option whose rows are shown and whose apply runs. It starts as the colour option and is
	 * replaced from the options combo box.
	 */
	protected AttributeVisualizationOption currentOption;
	/**
	 * Records which source last rebuilt the rows: -1 for none yet, 0 for a measure, 1 for a
	 * property. The options combo box reads it to rebuild the rows for a newly chosen option.
	 */
	private int useAttributes = -1;
	/**
	 * The colour picked in the open colour chooser. Its change listener and its OK handler share
	 * it, and it is null until a colour is picked.
	 */
	private Color currentColor;
	/**
	 * The measure id or property name chosen last. Every apply call passes it to the controller
	 * along with the map.
	 */
	private String currentWorkID;
	/**
	 * The same controller passed to the superclass, kept for applyChanges.
	 */
	private DrawableController dController;
	/**
	 * The control panel of the option chosen before, which is removed from trueNorthPanel before
	 * the next one is added. It is null when that option returned no panel.
	 */
	private Component previousComponent;
	/**
	 * Holds the six options in the order the combo box lists them.
	 */
	private List<AttributeVisualizationOption> visOptions;

	protected AttributeVisualizationOption colorOption;
	/**
	 * The node-scaling option, the only option whose generateControlComponent returns a panel
	 * (Min/Max spinners).
	 */
	protected AttributeVisualizationOption sizeOption;

	public AttributeEverythingDialog(CasosFrame parent, DrawableController controller) {
		super(parent, controller);
		this.dController = controller;
		
		setTitle("Attribute/Measure based Options");
	}
	
	/**
	 * Creates the options and makes the colour option current. Each anonymous subclass decides how
	 * a value row is built, whether tPanel is collapsed or expanded, and which controller call
	 * apply makes.
	 */
	protected void initVisOptions() {
		visOptions = new ArrayList<AttributeVisualizationOption>();
		AttributeVisualizationOption colorNodesOption = new AttributeVisualizationOption(
				"Color node(s)") {
			// The color spectrum is built in setSize, one color per generated component
			
			List<Color> colors = null;

			// Index of the next spectrum colour that generateComponent hands out. setSize resets
			// it so each rebuild starts at the first colour.
			int counter = 0;

			public void useMeasures() {
				super.useMeasures();
				if (tPanel != null) {
					tPanel.collapse();
				}
			}

			public void useAttributes(boolean val) {
				super.useAttributes(val);
				if (tPanel != null) {
					if (val) {
						tPanel.collapse();
					} else {
						tPanel.expand();
					}
				}
			}

			@Override
			public void setSize(int s) {
				// Callers pass the number of distinct values plus one, so there is one colour per
				// row, including the extra "Lacks ... value" row. For example, 3 values give 4
				// colours. String properties get no extra row, so their last colour goes unused.
				this.size = s;
				counter = 0;
				colors = ColorDistribution.distributedColorSpectrum(size);
			}

			// Also builds measure and float-property rows, because this option has no two-argument
			// version and the base class forwards here. The position is therefore dropped, and a
			// row's colour depends only on its place in the sorted values.
			public Component generateComponent(final String text) {
				Box retBox = new Box(BoxLayout.X_AXIS);

				// Colours are handed out in build order. setSize must run first on each rebuild:
				// colors is null before it, and more rows than its size would run past the end of
				// the list.
				Color color = colors
						.get(counter);

				// Seeds the map with the spectrum colour, as its packed RGB int stored in a float,
				// so applying without picking any colour still sends every row's spectrum colour.
				addEntry(text,color.getRGB());
				// To store a list of strings and corresponding colors
				// temporarily

				// Multiply these variables below to make the color ramp longer
				int multFactorWidth = 30;
				int multFactorHeight = 12;
				int ammountIn = 3;

				// Draws a 30 by 12 swatch. The whole image is filled with a lighter shade, then an
				// inner 24 by 6 rectangle, inset 3 pixels on every side, is filled with the colour
				// itself.
				BufferedImage image = new BufferedImage(multFactorWidth, multFactorHeight,
						BufferedImage.TYPE_INT_RGB);
				Graphics2D g = (Graphics2D) image.getGraphics();

				// Lighter frame around the color swatch
				g.setColor(color.brighter().brighter());
				g.fillRect(0, 0, multFactorWidth, multFactorHeight);
				g.setColor(color);
				g.fillRect(ammountIn, ammountIn, multFactorWidth
						- ammountIn * 2, multFactorHeight - ammountIn
						* 2);
				ImageIcon icon = new ImageIcon(image);

				// The button name (used in the colorChooser method below)
				// identifies the entry to recolor
				JButton colorIcon = new JButton(icon);
				// colorChooser reads this name back as the map key to overwrite, so it must equal
				// the row text.
				colorIcon.setName(text);
				colorIcon.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						JButton source = (JButton) e.getSource();
						colorChooser(source);
					}
				});
				// With no border and no content fill, the button shows only the swatch icon.
				colorIcon.setBorder(null);
				colorIcon.setContentAreaFilled(false);
				colorIcon.setOpaque(true);

				retBox.setBorder(new EmptyBorder(2, 2, 2, 2));
				retBox.add(new JLabel(text));
				retBox.add(Box.createHorizontalGlue());
				retBox.add(colorIcon);

				counter++;
				return retBox;
			}

			@Override
			public void apply(DrawableController dc) {
				// Saves the current node colours for undo before recolouring, but only when the
				// controller is a VisualizerController.
				if (dc instanceof VisualizerController) {
					VisualizerUndoMethods.pushColors(
							(VisualizerController) dc, false);
				}
				// The two flags follow operationMode. Mode 0 (measure) passes false, true; mode 2
				// (float property) passes true, true; any other mode, including 3 (string
				// property), passes true, false. Every option below uses the same mapping.
				if (operationMode == 0) {
					dc.colorNodes(stringAttributeLookup,
							currentWorkID, false, true);
				} else if (operationMode == 2) {
					dc.colorNodes(stringAttributeLookup,
							currentWorkID, true, true);
				} else {
					dc.colorNodes(stringAttributeLookup,
							currentWorkID, true, false);
				}
			}

			@Override
			public Component generateControlComponent() {
				// A null result means no control panel is added under the options combo box.
				return null;
			}

		};

		visOptions.add(colorNodesOption);
		this.currentOption = colorNodesOption;

		AttributeVisualizationOption transparentOption = new AttributeVisualizationOption(
				"Make node(s) transparent") {
			@Override
			public void useMeasures() {
				super.useMeasures();
				if (tPanel != null) {
					tPanel.collapse();
				}
			}

			@Override
			public void useAttributes(boolean val) {
				super.useAttributes(val);
				if (tPanel != null) {
					if (val) {
						tPanel.collapse();
					} else {
						tPanel.expand();
					}
				}
			}

			public void apply(DrawableController dc) {
				if (operationMode == 0) {
					dc.makeNodesTransparent(stringAttributeLookup,
							currentWorkID, false, true);
				} else if (operationMode == 2) {
					dc.makeNodesTransparent(stringAttributeLookup,
							currentWorkID, true, true);
				} else {
					dc.makeNodesTransparent(stringAttributeLookup,
							currentWorkID, true, false);
				}
			}

			// Builds string-property rows. Each starts at 0.5, and the spinner keeps the value
			// between 0 and 1 in steps of 0.01.
			public Component generateComponent(final String text) {
				Box box = new Box(BoxLayout.X_AXIS);
				box.setBorder(new EmptyBorder(2, 2, 2, 2));
				final JLabel testLabel = new JLabel(text);

				box.add(testLabel);
				box.add(Box.createHorizontalGlue());

				// Specific Differences between node sizes and transparency.
				final JSpinner spinnerTest = new JSpinner();
				// Mixed numeric arguments widen to the double constructor, so the spinner's value
				// is a Double, which the cast in the listener relies on.
				SpinnerNumberModel spinnerModel = new SpinnerNumberModel(0.5,
						// initial value
						0, // min
						1, // max
						.01f // step
				);
				spinnerTest.setModel(spinnerModel);
				Dimension spinnerSize = spinnerTest.getPreferredSize();
				spinnerSize.width += 30;
				spinnerTest.setMaximumSize(spinnerSize);
				spinnerTest.setMinimumSize(spinnerSize);
				spinnerTest.setPreferredSize(spinnerSize);

				box.add(spinnerTest);
				// The entry is written when the row is built, so values the user never touches
				// still reach the controller with the default.
				stringAttributeLookup.put(text, .5f);

				spinnerTest.addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						Double retVal = (Double) ((JSpinner) e.getSource())
								.getValue();
						stringAttributeLookup
								.put(text, new Float(retVal));
					}
				});

				return box;
			}

			// For measures and float properties, the spinner starts at the value's position. The
			// smallest value starts at 0 and the largest at 1, so larger values get higher
			// settings by default.
			public Component generateComponent(final String text,
					float normalizedValue) {
				Box retBox = new Box(BoxLayout.X_AXIS);
				retBox.setBorder(new EmptyBorder(2, 2, 2, 2));
				final JLabel labelTest = new JLabel(text);

				retBox.add(labelTest);
				retBox.add(Box.createHorizontalGlue());

				final JSpinner spinnerTest = new JSpinner();
				SpinnerNumberModel spinnerModel = new SpinnerNumberModel(
						normalizedValue, // initial value
						0, // min
						1, // max
						.01f);
				spinnerTest.setModel(spinnerModel);
				Dimension spinnerSize = spinnerTest.getPreferredSize();
				spinnerSize.width += 30;
				spinnerTest.setMaximumSize(spinnerSize);
				spinnerTest.setMinimumSize(spinnerSize);
				spinnerTest.setPreferredSize(spinnerSize);

				retBox.add(spinnerTest);
				// Stores the position itself, so an untouched row sends exactly its normalized
				// value.
				stringAttributeLookup.put(text,normalizedValue);

				spinnerTest.addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						Double retVal = (Double) ((JSpinner) e.getSource())
								.getValue();
						stringAttributeLookup
								.put(text, new Float(retVal));
					}
				});

				return retBox;
			}

			@Override
			public Component generateControlComponent() {
				return null;
			}

		};

		visOptions.add(transparentOption);

		// Keeps the base useMeasures and useAttributes, so it never collapses or expands tPanel.
		AttributeVisualizationOption hideOption = new AttributeVisualizationOption(
				"Hide/Show Node(s)") {
			@Override
			public void apply(DrawableController dc) {
				if (dc instanceof VisualizerController) {
					// Saves current node visibility for undo before hiding or showing nodes.
					VisualizerUndoMethods.pushVisibility(
							(VisualizerController) dc, false);
				}
				if (operationMode == 0) {
					dc.hideNodes(stringAttributeLookup,
							currentWorkID, false, true);
				} else if (operationMode == 2) {
					dc.hideNodes(stringAttributeLookup,
							currentWorkID, true, true);
				} else {
					dc.hideNodes(stringAttributeLookup,
							currentWorkID, true, false);
				}
			}

			// Every value starts at 0, the unchecked state, and the check box switches its entry
			// between 1 and 0. With no two-argument version, measure and float rows also come here
			// and ignore their position.
			public Component generateComponent(final String text) {
				stringAttributeLookup.put(text, 0.0f);

				Box testBox = new Box(BoxLayout.X_AXIS);
				final JCheckBox testLabel = new JCheckBox("Show Node(s)");
				testLabel.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						if (((JCheckBox) e.getSource()).isSelected()) {
							stringAttributeLookup.put(text, 1.0f);
						} else {
							stringAttributeLookup.put(text, 0.0f);
						}

					}
				});

				testBox.setBorder(new EmptyBorder(2, 2, 2, 2));
				testBox.add(new JLabel(text));
				testBox.add(Box.createHorizontalGlue());
				testBox.add(testLabel);
				return testBox;
			}

			@Override
			public Component generateControlComponent() {
				return null;
			}

		};

		visOptions.add(hideOption);

		sizeOption = new AttributeVisualizationOption(
				"Scale Node(s)") {
			// Maps each value spinner to its position, so the Min/Max control can recompute every
			// size. String rows are registered with 1.0.
			private Map<JSpinner, Float> spinnerToFloat = new HashMap<JSpinner, Float>();

			// The size range used by the Min/Max recomputation. It is overwritten from the two
			// control spinners on every change.
			private float minValue = 4.0f;
			private float maxValue = 25.0f;

			public void useMeasures() {
				super.useMeasures();
				if (tPanel != null) {
					tPanel.collapse();
				}
			}
			
			public void useAttributes(boolean val) {
				super.useAttributes(val);
				if (tPanel != null) {
					if (val) {
						tPanel.collapse();
					} else {
						tPanel.expand();
					}
				}
			}
			
			@Override
			public void apply(DrawableController dc) {
				if (dc instanceof VisualizerController) {
					VisualizerUndoMethods.pushNodeSize(
							(VisualizerController) dc, false);
				}
				if (operationMode == 0) {
					dc.scaleNodeSize(stringAttributeLookup,
							currentWorkID, false, true);
				} else if (operationMode == 2) {
					dc.scaleNodeSize(stringAttributeLookup,
							currentWorkID, true, true);
				} else {
					dc.scaleNodeSize(stringAttributeLookup,
							currentWorkID, true, false);
				}
			}

			public Component generateComponent(final String text) {
				Box retBox = new Box(BoxLayout.X_AXIS);
				retBox.setBorder(new EmptyBorder(2, 2, 2, 2));
				final JLabel testLabel = new JLabel(text);

				retBox.add(testLabel);
				retBox.add(Box.createHorizontalGlue());

				final JSpinner spinnerTest = new JSpinner();

				// String rows start at size 12 in a 1 to 25 range. Because they are registered at
				// position 1.0, any Min/Max change moves them to the chosen maximum.
				SpinnerNumberModel spinnerModel = new SpinnerNumberModel(
						12.0, // initial value
						1.0, // min
						25.0, // max
						1);
				spinnerTest.setModel(spinnerModel);

				Dimension spinnerSize = spinnerTest.getPreferredSize();
				spinnerSize.width += 30;
				spinnerTest.setMaximumSize(spinnerSize);
				spinnerTest.setMinimumSize(spinnerSize);
				spinnerTest.setPreferredSize(spinnerSize);

				retBox.add(spinnerTest);
				spinnerToFloat.put(spinnerTest, 1.0f);
				stringAttributeLookup.put(text, 12.0f);

				spinnerTest.addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						Double retVal = (Double) ((JSpinner) e.getSource())
								.getValue();
						stringAttributeLookup
								.put(text, new Float(retVal));
					}
				});

				return retBox;
			}

			public Component generateComponent(final String text,
					float normalizedValue) {
				Box retBox = new Box(BoxLayout.X_AXIS);
				retBox.setBorder(new EmptyBorder(2, 2, 2, 2));
				final JLabel testLabel = new JLabel(text);

				retBox.add(testLabel);
				retBox.add(Box.createHorizontalGlue());

				final JSpinner spinnerTest = new JSpinner();

				// The initial size is 4 + 18 × position, so rows start between 4 and 22; position
				// 0.5 gives 13. A later Min/Max change uses min + position × (max − min) instead,
				// so with the defaults 4 and 25 the same row becomes 14.5.
				float spinnerSizeFloat = (18.0f * normalizedValue)
						+ 4.0f;

				SpinnerNumberModel spinnerModel = new SpinnerNumberModel(
						spinnerSizeFloat, 4.0,
						25.0, 1);
				spinnerTest.setModel(spinnerModel);

				Dimension spinnerSize = spinnerTest.getPreferredSize();
				spinnerSize.width += 30;
				spinnerTest.setMaximumSize(spinnerSize);
				spinnerTest.setMinimumSize(spinnerSize);
				spinnerTest.setPreferredSize(spinnerSize);

				retBox.add(spinnerTest);
				spinnerToFloat.put(spinnerTest, normalizedValue);

				// Writes the same starting size into the map, so an untouched row sends what its
				// spinner shows.
				stringAttributeLookup
						.put(
								text,
								(18.0f * normalizedValue)
										+ 4.0f);

				spinnerTest.addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						Double retVal = (Double) ((JSpinner) e.getSource())
								.getValue();
						stringAttributeLookup
								.put(text, new Float(retVal));
					}
				});

				return retBox;
			}

			@Override
			public Component generateControlComponent() {
				JPanel panel = new JPanel();
				// The listener below is attached to temp and temp2, which share their models with
				// the labelled Min and Max components shown in the panel.
				JSpinner temp = new JSpinner();
				SpinnerNumberModel spinnerModel = new SpinnerNumberModel(
						4.0, // initial value
						4.0, // min
						50.0, // max
						1);
				temp.setModel(spinnerModel);

				final LabeledSpinnerComponent minValComp = new LabeledSpinnerComponent(
						"Min:", spinnerModel);

				
				JSpinner temp2 = new JSpinner();
				SpinnerNumberModel spinnerModel2 = new SpinnerNumberModel(
						25.0, // initial value
						4.0, // min
						50.0, // max
						1);
				temp2.setModel(spinnerModel2);

				final LabeledSpinnerComponent maxValComp = new LabeledSpinnerComponent(
						"Max:", spinnerModel2);

				SpringLayout layout = new SpringLayout();
				panel.setLayout(layout);
				panel.add(minValComp);
				panel.add(maxValComp);

				// On any Min or Max change, every registered value spinner is reset to min +
				// position × (max − min). For example, Min 5, Max 15 and position 0.3 give 8.
				// Setting a spinner fires that spinner's own listener, which copies the new size
				// into the map.
				ChangeListener cl = new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						minValue = ((Double) temp.getValue()).floatValue();
						maxValue = ((Double) temp2.getValue()).floatValue();

						for (Map.Entry<JSpinner, Float> entry : spinnerToFloat
								.entrySet()) {
							float normalizedValue = entry.getValue();
							JSpinner currentSpinner = entry.getKey();
							currentSpinner.setValue(new Double(minValue
									+ (normalizedValue * (maxValue - minValue))));
						}

					}
				};

				temp.addChangeListener(cl);
				temp2.addChangeListener(cl);

				// Places Min 5 pixels in from the left and top edges. Max goes 50 pixels right of
				// temp's east edge, also 5 pixels from the top.
				layout.putConstraint(SpringLayout.WEST, minValComp, 5,
						SpringLayout.WEST, panel);
				layout.putConstraint(SpringLayout.NORTH, minValComp, 5,
						SpringLayout.NORTH, panel);
				layout.putConstraint(SpringLayout.WEST, maxValComp, 50,
						SpringLayout.EAST, temp);
				layout.putConstraint(SpringLayout.NORTH, maxValComp, 5,
						SpringLayout.NORTH, panel);

				// Pins the panel at 200 by 30 pixels.
				panel.setPreferredSize(new Dimension(200, 30));
				panel.setMinimumSize(panel.getPreferredSize());
				panel.setMaximumSize(panel.getPreferredSize());

				return panel;
			}

		};

		visOptions.add(sizeOption);

		AttributeVisualizationOption hideLabel = new AttributeVisualizationOption(
				"Show Node Label(s)") {
			// Unlike the other options, this one expands tPanel for measures and for both kinds of
			// property.
			@Override
			public void useMeasures() {
				super.useMeasures();
				if (tPanel != null) {
					tPanel.expand();
				}
			}
			public void useAttributes(boolean val) {
				super.useAttributes(val);
				if (tPanel != null) {
					tPanel.expand();
				}
			}
			@Override
			public void apply(DrawableController dc) {
				if (dc instanceof VisualizerController) {
					// Saves current label visibility for undo before changing it.
					VisualizerUndoMethods.pushLabelVisibility(
							(VisualizerController) dc, false);
				}
				if (operationMode == 0) {
					dc.hideNodeLabels(stringAttributeLookup,
							currentWorkID, false, true);
				} else if (operationMode == 2) {
					dc.hideNodeLabels(stringAttributeLookup,
							currentWorkID, true, true);
				} else {
					dc.hideNodeLabels(stringAttributeLookup,
							currentWorkID, true, false);
				}
			}

			// Every label entry starts at 0, unchecked, and the check box toggles it between 1 and
			// 0. Measure and float rows also come here and ignore their position.
			public Component generateComponent(final String text) {
				stringAttributeLookup.put(text, 0.0f);

				Box testBox = new Box(BoxLayout.X_AXIS);
				final JCheckBox testLabel = new JCheckBox("Show Label");
				testLabel.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						if (((JCheckBox) e.getSource()).isSelected()) {
							stringAttributeLookup.put(text, 1.0f);
						} else {
							stringAttributeLookup.put(text, 0.0f);
						}

					}
				});

				testBox.setBorder(new EmptyBorder(2, 2, 2, 2));
				testBox.add(new JLabel(text));
				testBox.add(Box.createHorizontalGlue());
				testBox.add(testLabel);
				return testBox;
			}

			@Override
			public Component generateControlComponent() {
				return null;
			}

		};

		visOptions.add(hideLabel);

		AttributeVisualizationOption scaleLabel = new AttributeVisualizationOption(
				"Scale Node Label(s)") {
			public void useMeasures() {
				super.useMeasures();
				if (tPanel != null) {
					tPanel.collapse();
				}
			}
			
			public void useAttributes(boolean val) {
				super.useAttributes(val);
				if (tPanel != null) {
					if (val) {
						tPanel.collapse();
					} else {
						tPanel.expand();
					}
				}
			}
			
			@Override
			public void apply(DrawableController dc) {
				if (dc instanceof VisualizerController) {
					// Saves current label font sizes for undo before scaling them.
					VisualizerUndoMethods.pushNodeFontSize(
							(VisualizerController) dc, false);
				}
				if (operationMode == 0) {
					dc.scaleNodeLabels(stringAttributeLookup,
							currentWorkID, false, true);
				} else if (operationMode == 2) {
					dc.scaleNodeLabels(stringAttributeLookup,
							currentWorkID, true, true);
				} else {
					dc.scaleNodeLabels(stringAttributeLookup,
							currentWorkID, true, false);
				}
			}

			public Component generateComponent(final String text) {
				Box retBox = new Box(BoxLayout.X_AXIS);
				retBox.setBorder(new EmptyBorder(2, 2, 2, 2));
				final JLabel testLabel = new JLabel(text);

				retBox.add(testLabel);
				retBox.add(Box.createHorizontalGlue());

				final JSpinner spinnerTest = new JSpinner();
				// String rows start at scale 10 in a 1 to 25 range.
				SpinnerNumberModel spinnerModel = new SpinnerNumberModel(
						10.0, // initial value
						1.0, // min
						25.0, // max
						1);
				spinnerTest.setModel(spinnerModel);

				Dimension spinnerSize = spinnerTest.getPreferredSize();
				spinnerSize.width += 30;
				spinnerTest.setMaximumSize(spinnerSize);
				spinnerTest.setMinimumSize(spinnerSize);
				spinnerTest.setPreferredSize(spinnerSize);

				retBox.add(spinnerTest);
				stringAttributeLookup.put(text,
						10.0f);

				spinnerTest.addChangeListener(new ChangeListener() {

					public void stateChanged(ChangeEvent e) {
						Double retVal = (Double) ((JSpinner) e.getSource())
								.getValue();
						stringAttributeLookup
								.put(text, new Float(retVal));
					}
				});

				return retBox;
			}

			public Component generateComponent(final String text,
					float normalizedValue) {
				Box retBox = new Box(BoxLayout.X_AXIS);
				retBox.setBorder(new EmptyBorder(2, 2, 2, 2));
				final JLabel testLabel = new JLabel(text);

				retBox.add(testLabel);
				retBox.add(Box.createHorizontalGlue());

				final JSpinner spinnerTest = new JSpinner();

				// The initial scale is 1 + 10 × position, so rows start between 1 and 11; position
				// 0.3 gives 4. This option has no Min/Max control, so the values stay until
				// edited.
				float spinnerSizeFloat = (10.0f * normalizedValue)
						+ 1.0f;

				SpinnerNumberModel spinnerModel = new SpinnerNumberModel(
						spinnerSizeFloat, 1.0,
						25.0, 1);
				spinnerTest.setModel(spinnerModel);

				Dimension spinnerSize = spinnerTest.getPreferredSize();
				spinnerSize.width += 30;
				spinnerTest.setMaximumSize(spinnerSize);
				spinnerTest.setMinimumSize(spinnerSize);
				spinnerTest.setPreferredSize(spinnerSize);

				retBox.add(spinnerTest);
				stringAttributeLookup
						.put(
								text,
								(10.0f * normalizedValue)
										+ 1.0f);

				spinnerTest.addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						Double retVal = (Double) ((JSpinner) e.getSource())
								.getValue();
						stringAttributeLookup
								.put(text, new Float(retVal));
					}
				});

				return retBox;
			}

			@Override
			public Component generateControlComponent() {
				return null;
			}
		};

		visOptions.add(scaleLabel);

	}

	@Override
	protected void createInstructionControls(JPanel box) {
		box.add(new JLabel(
				"<html>Use this window to manipulate nodes by measure value or attribute."));

		// The options are created here, so they exist only after this hook has run.
		initVisOptions();

		optionsComboBox = new JComboBox();

		for (AttributeVisualizationOption option : visOptions) {
			optionsComboBox.addItem(option);
		}
		// Switching options swaps in the new option's control panel. If a measure or property was
		// already chosen, it also rebuilds the rows, giving the new option its own widgets and a
		// fresh map. While useAttributes is still -1, only the panel changes.
		optionsComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComboBox source = (JComboBox) e.getSource();
				currentOption = (AttributeVisualizationOption) source
						.getSelectedItem();

				Component cp = currentOption.generateControlComponent();

				if (previousComponent != null) {
					trueNorthPanel.remove(previousComponent);
				}
				if (cp != null) {
					trueNorthPanel.add(cp, BorderLayout.SOUTH);
				}
				previousComponent = cp;

				// Lays out trueNorthPanel again after the remove and add.
				validate();

				if (useAttributes == 1) {
					propertiesComboBoxItemChanged();
				} else if (useAttributes == 0) {
					measuresComboBoxItemChanged();
				}
			}
		});

		optionsComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);

		optionsComboBox.setMaximumRowCount(20);

		box.add(Box.createVerticalStrut(10));
		box.add(optionsComboBox);
	}

	

	protected void setDefaultBounds() {
		setBounds(0, 0, 300, 400);
	}

	/**
	 * Fills southbox with Apply Changes at the left and glue pushing Close to the right. Close
	 * only hides the dialog, so the rows and settings remain when it is shown again.
	 */
	protected void createCloseButton() {
		closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});

		JButton okButton = new JButton("Apply Changes");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyChanges();
			}
		});

		JButton flip = new JButton("Flip Values");
		flip.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				flipValues();
			}
		});

		southbox.add(okButton);
		southbox.add(Box.createHorizontalStrut(5));

		southbox.add(Box.createHorizontalGlue());

		southbox.add(closeButton);
	}
	
	/**
	 * Rebuilds the rows for the selected measure. The order matters: useMeasures gives the option
	 * a new map before the rows write into it, and setSize must come before the rows so the colour
	 * option has a colour for each one.
	 */
	protected void measuresComboBoxItemChanged(){
		useAttributes = 0;


		// The id and the title both come from the same selected MeasureComboBoxItem.
		currentWorkID = ((MeasureComboBoxItem) this.measuresComboBox
				.getSelectedItem()).measureId;
		String name = ((MeasureComboBoxItem) this.measuresComboBox
				.getSelectedItem()).measureTitle;

		if (controller instanceof VisualizerController) {
			((VisualizerController) controller).getOraController()
					.addEventString(
							"<Visualizer:Node Color Dialog>Nodes colored using the "
									+ currentWorkID + " measure.");
		}
		// "<select>", in any letter case, means no measure is chosen, and the current rows are
		// left as they are.
		if (!currentWorkID.equalsIgnoreCase("<select>")) {
			// The TreeSet sorts the values and drops duplicates, so first and last are the min and
			// max and each distinct value gets one row. An empty set makes first or last throw
			// NoSuchElementException.
			TreeSet<Float> vals = new TreeSet<Float>();
			vals.addAll(controller.getMeasureValues(currentWorkID));
			centerbox.removeAll();
			// We count the number of values to build the color spectrum

			Iterator<Float> it = vals.iterator();
			// max and min values for normalizing each one of the values
			// for coloring
			float max = vals.last();
			float min = vals.first();
			statusTextLabel.setText(name + " Values: [" + min + "," + max + "]");

			currentOption.useMeasures();
			currentOption.setSize(vals.size() + 1);

			// Entities lacking a value for the selected measure
			centerbox.add(currentOption.generateComponent(
					" Lacks a Measure value", 0));


			// We iterate over the list of unique values
			while (it.hasNext()) {
				Float value = it.next();
				
				// Normalizes to 0..1 for the option's mapping. With a single distinct value, max
				// equals min and the value is taken as 0.
				float normVal = (max == min) ? 0f : (value - min) / (max - min);

				// Rows are keyed by the value's string form, such as "5.0". With values 2, 5 and
				// 10, the value 5 gets position (5 − 2) / (10 − 2) = 0.375.
				centerbox.add(currentOption.generateComponent(""
						+ value, normVal));

				
			}

			super.validate();
			super.repaint();

			// Sets the rebuilt centerbox back as the scroll pane's view.
			scrollPane.getViewport().setView(centerbox);
		}
	}
	
	/**
	 * Rebuilds the rows for the selected property. The first value decides the kind: a Float
	 * selects mode 2 with min/max positions, and anything else selects mode 3, with the values
	 * iterated as strings.
	 */
	protected void propertiesComboBoxItemChanged(){
		useAttributes = 1;

		// Update color bars

		currentWorkID = (String) this.propertiesComboBox.getSelectedItem();

		if (controller instanceof VisualizerController) {
			((VisualizerController) controller).getOraController()
					.addEventString(
							"<Visualizer:Node Color Dialog>Nodes colored using the "
									+ currentWorkID + " property.");

			
			

		}
		// If user hasn't selected <Select> --
		// Create new Box layout with the color bars and labels
		// Add it as a component to the dialog
		if (!currentWorkID.equalsIgnoreCase("<select>")) {
			// The set is used raw. If it is empty, first() throws NoSuchElementException.
			TreeSet vals = controller.getPropertyValues(currentWorkID);
			
			boolean isAFloat = vals.first() instanceof Float;
			
			currentOption.useAttributes(isAFloat);
			
			// Asks for one more than the number of values even for string properties, whose branch
			// adds no extra row.
			currentOption.setSize(vals.size() + 1);

			centerbox.removeAll();
			// We count the number of values to build the color spectrum
			if (isAFloat) {

				Iterator<Object> it = vals.iterator();
				// max and min values for normalizing each one of the values
				// for coloring
				float max = (Float) vals.last();
				float min = (Float) vals.first();
				statusTextLabel.setText(currentWorkID + " Values: [" + min
						+ "," + max + "]");

				// Entities lacking a value for the selected attribute
				centerbox.add(currentOption.generateComponent(
						" Lacks an Attribute value", 0));

		

				// We iterate over the list of unique values
				while (it.hasNext()) {
					Float value = (Float) it.next();
					
					
					// Same normalization as for measures; a single distinct value gives max == min
					// and is taken as 0.
					float normVal = (max == min) ? 0f : (value - min) / (max - min);


					centerbox.add(currentOption.generateComponent(""
							+ value, normVal));

				}
			} else {
				// String rows use the one-argument builder, so options with a position-based
				// default start from their fixed values (0.5, 12 or 10).
				int numItems = 0;
				// One component for each value
				for (String munchkins : (TreeSet<String>) vals) {
					centerbox.add(currentOption.generateComponent(munchkins));
					++numItems;
				}
				statusTextLabel.setText("Value Count: "
						+ numItems + " items");
			}

			super.validate();
			super.repaint();

			scrollPane.getViewport().setView(centerbox);
		}
	}
	
	

	/**
	 * This method will bring a color chooser and take an action based on the
	 * results
	 * 
	 * @param source
	 *            - The JButton that generated the action
	 * 
	 */
	private void colorChooser(final JButton source) {
		// Opens a modal chooser for one swatch button. Live picks repaint the button, OK writes
		// the colour into the current option's map under the button's name, and Cancel puts back
		// the background the button had when the chooser opened.
		JColorChooser jcc = new JColorChooser();
		// get rid of the silly preview panel (We want no preview)
		jcc.setPreviewPanel(new JPanel());

		ColorSelectionModel model = jcc.getSelectionModel();

		// No color picked yet in this chooser
		currentColor = null;

		// The following listener updates the button while a color is picked
		final Color oldColor = source.getBackground();
		model.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				ColorSelectionModel model = (ColorSelectionModel) e
						.getSource();
				// Each pick in the chooser updates the shared field that the OK handler reads.
				currentColor = model.getSelectedColor();

				// Set the Jbutton to the new color and draw a quick little
				// gradient
				source.setBackground(currentColor);
				// Multiply these variables below to make the color ramp
				// longer
				int multFactorWidth = 30;
				int multFactorHeight = 12;
				int ammountIn = 3;

				BufferedImage image = new BufferedImage(multFactorWidth,
						multFactorHeight, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = (Graphics2D) image.getGraphics();

				// Lighter frame around the color swatch
				g.setColor(currentColor.brighter().brighter());
				g.fillRect(0, 0, multFactorWidth, multFactorHeight);
				g.setColor(currentColor);
				g.fillRect(ammountIn, ammountIn, multFactorWidth - ammountIn
						* 2, multFactorHeight - ammountIn * 2);
				ImageIcon icon = new ImageIcon(image);
				source.setIcon(icon);

				AttributeEverythingDialog.this.repaint();
			}

		});

		ActionListener okColor = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				if (currentColor != null) {
					// Uses currentOption, which is the colour option whenever these swatch buttons
					// are shown. The RGB int is stored as a float, the same way as the spectrum
					// defaults.
					currentOption.addEntry(source.getName(), currentColor.getRGB());
				}

				AttributeEverythingDialog.this.repaint();
			}

		};

		ActionListener cancelColor = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Restores the opening background and redraws the icon in that colour.
				source.setBackground(oldColor);

				// Multiply these variables below to make the color ramp
				// longer
				int multFactorWidth = 30;
				int multFactorHeight = 12;
				int ammountIn = 3;

				BufferedImage image = new BufferedImage(multFactorWidth,
						multFactorHeight, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = (Graphics2D) image.getGraphics();

				// Lighter frame around the color swatch
				g.setColor(oldColor.brighter().brighter());
				g.fillRect(0, 0, multFactorWidth, multFactorHeight);
				g.setColor(oldColor);
				g.fillRect(ammountIn, ammountIn, multFactorWidth - ammountIn
						* 2, multFactorHeight - ammountIn * 2);
				ImageIcon icon = new ImageIcon(image);
				source.setIcon(icon);

				AttributeEverythingDialog.this.repaint();
			}

		};

		// Created modal, so setVisible blocks until OK or Cancel, and their handlers have run by
		// the time it returns.
		JDialog jd = JColorChooser.createDialog(parent, "Select an Entity Color",
				true, jcc, okColor, cancelColor);
		jd.setVisible(true);

	}

	/**
	 * Sends whatever the current option's map holds. Until a measure or property has been chosen,
	 * that map is still null.
	 */
	private void applyChanges() {
		// Apply the currently selected option to the map.

		currentOption.apply(dController);

	}

	private void flipValues() {
	}

	/**
	 * Base for one operation: holds the value-to-setting map that the rows fill and apply sends,
	 * plus the mode set by useMeasures or useAttributes. The map is null until one of those runs,
	 * and each call replaces it, discarding the settings from the previous rows.
	 */
	private abstract class AttributeVisualizationOption {

		String title;
		Map<String, Float> stringAttributeLookup;
		// 0 is measure
		// 2 is attribute with float values
		// 3 is attribute with string values
		int operationMode = -1;
		/**
		 * Only recorded here; the colour option uses it to size its spectrum.
		 */
		int size = -1;

		public void useMeasures() {
			this.operationMode = 0;
			this.stringAttributeLookup = new HashMap<String, Float>();
		}

		public void useAttributes(boolean binFloat) {
			this.stringAttributeLookup = new HashMap<String, Float>();
			if (binFloat) {
				this.operationMode = 2;
			} else {
				this.operationMode = 3;
			}
		}

		/**
		 * Returns the panel shown under the options combo box, or null for none.
		 */
		public abstract Component generateControlComponent();

		public AttributeVisualizationOption(String title) {
			this.title = title;
		}

		/**
		 * Placeholder row for options that don't override the builder.
		 */
		public Component generateComponent(String val) {
			return new JLabel("id");
		};

		/**
		 * Forwards to the one-argument builder, which dispatches to the subclass override, so
		 * options without their own two-argument version ignore the position.
		 */
		public Component generateComponent(String val, float value) {
			return this.generateComponent(val);
		}

		/**
		 * The combo box displays this title.
		 */
		public String toString() {
			return title;
		}

		public void setSize(int s) {
			this.size = s;
		}

		/**
		 * Overwrites any earlier entry for the same key. Throws NullPointerException if called
		 * before the map exists.
		 */
		public void addEntry(String key, float value) {
			stringAttributeLookup.put(key, value);
		}

		/**
		 * The default does nothing, so an option that doesn't override it changes nothing on
		 * Apply.
		 */
		public void apply(DrawableController dc) {
		}
	}
}
