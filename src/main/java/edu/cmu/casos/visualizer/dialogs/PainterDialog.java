/*
 * Builds a small Swing dialog of painting controls that act directly on the visualizer's
 * TouchgraphCanvas, which is taken from the frame when the dialog is constructed. A brush-size
 * slider, a grid of preset color swatches, a custom color picker and a Clear button each call the
 * canvas through setBrushSize, setBrushColor or clearPaint. The dialog keeps no brush state of its
 * own apart from the last color reported by the custom picker.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PainterDialog extends CasosDialog {
	private JSlider brushSlider;
	private ChangeListener brushSizeListener;

	private TouchgraphCanvas tgPanel;

	private ArrayList<Color> colors;

	/**
	 * Holds the latest color from the custom chooser's selection model and keeps it between
	 * chooser openings; pressing OK without moving the selection applies whatever value is stored
	 * here.
	 */
	private Color acquiredColor = Color.WHITE;

	public PainterDialog(VisualizerFrame frame) {
		super(frame, frame.getController().getOraController().getPreferencesModel());

		tgPanel = frame.getTgPanel();
		setTitle("Painting Tools");
		initialize();
	}

	private void initializeColors() {
		colors = new ArrayList<Color>();
		colors.add(Color.BLACK);
		colors.add(Color.BLUE);
		colors.add(Color.CYAN);
		colors.add(Color.DARK_GRAY);
		colors.add(Color.GRAY);
		colors.add(Color.GREEN);
		colors.add(Color.LIGHT_GRAY);
		colors.add(Color.MAGENTA);
		colors.add(Color.ORANGE);
		colors.add(Color.WHITE);
		colors.add(Color.PINK);
		colors.add(Color.RED);
		colors.add(Color.YELLOW);
		// Fourteen swatches in this order; in the two-column grid built in initialize they fill
		// seven rows, left to right.
		colors.add(new Color(150, 75, 0));
	}

	private void initializeColorButtons(JPanel panel) {
		for (Color color : colors) {
			JButton button = new JButton("      ");
			// the button name carries the RGB value read back on click
			button.setName("" + color.getRGB());
			button.setBackground(color);
			button.setBorder(null);
			button.setContentAreaFilled(false);
			button.setOpaque(true);
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JButton source = (JButton) e.getSource();
					// getRGB packs the alpha channel into the top byte, so opaque colors give
					// negative numbers: Color.BLACK is -16777216. Integer.parseInt reads that
					// back, and new Color(int) ignores the alpha bits, giving an opaque color.
					int rgb = Integer.parseInt(source.getName());
					tgPanel.setBrushColor(new Color(rgb));

				}
			});
			panel.add(button);
		}
	}

	private void initialize() {
		// Zero rows lets the grid add as many rows as the swatches need, with two columns.
		JPanel colorsPanel = new JPanel(new GridLayout(0, 2));
		initializeColors();
		initializeColorButtons(colorsPanel);

		brushSizeListener = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				JSlider slider = (JSlider) e.getSource();
				int value = slider.getValue();
				tgPanel.setBrushSize(value);
			}

		};

		// Range 0 to 30, starting at 5. The canvas only receives a size through the listener, so
		// it is not sent this starting value until the slider moves.
		brushSlider = new JSlider(JSlider.HORIZONTAL, 0, 30, 5);
		brushSlider.addChangeListener(brushSizeListener);
		// With a minor spacing of 1, snapping keeps the value on whole steps.
		brushSlider.setSnapToTicks(true);
		brushSlider.setPaintTicks(true);
		brushSlider.setPaintLabels(true);
		brushSlider.setMajorTickSpacing(5);
		brushSlider.setMinorTickSpacing(1);

		JButton clearButton = new JButton("Clear");
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				tgPanel.clearPaint();
			}
		});
		JButton saveButton = new JButton("Save Painting");
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {

			}
		});
		JButton loadButton = new JButton("load Painting");
		loadButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

			}
		});
		
		JButton customColorButton = new JButton("Custom Color");
		customColorButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				customColor();
			}
		});

		Box contentPanel = Box.createVerticalBox();
		contentPanel.setBorder(new EmptyBorder(8, 8, 8, 8));

		Box brushSizePanel = Box.createVerticalBox();

		brushSizePanel.setBorder(new TitledBorder("Brush Size"));
		brushSizePanel.add(brushSlider);
		

		Box brushColorsPanel = Box.createVerticalBox();
		Box customColorPanel = Box.createHorizontalBox();

		brushColorsPanel.setBorder(new TitledBorder("Brush Color"));
		brushColorsPanel.add(colorsPanel);
		customColorPanel.add(customColorButton);
		brushColorsPanel.add(customColorPanel);
		

		Box editPanel = Box.createHorizontalBox();
		editPanel.add(clearButton);
		editPanel.add(Box.createHorizontalGlue());

		contentPanel.add(brushSizePanel);
		contentPanel.add(brushColorsPanel);
		contentPanel.add(Box.createVerticalStrut(5));
		contentPanel.add(editPanel);

		add(contentPanel);
	}

	private void customColor() {
		final JColorChooser chooser = new JColorChooser();
		// An empty panel replaces the chooser's default preview area.
		chooser.setPreviewPanel(new JPanel());

		// Records every selection change so the OK handler below can read the picked color.
		chooser.getSelectionModel().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				ColorSelectionModel model = (ColorSelectionModel) e.getSource();
				acquiredColor = model.getSelectedColor();
			}
		});
		
		
		// The dialog is modal, so setVisible blocks until it closes. OK applies acquiredColor to
		// the brush, and the empty cancel handler leaves the brush unchanged.
		JColorChooser.createDialog(this, "Select a Color", true, chooser,
				new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						tgPanel.setBrushColor(acquiredColor);
					}
				}, new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
					}
				}).setVisible(true);
	}

	protected void setDefaultBounds() {
		// Fixed placement at (100, 100) with a size of 200 by 300 pixels.
		this.setBounds(100, 100, 200, 300);
	}
}
