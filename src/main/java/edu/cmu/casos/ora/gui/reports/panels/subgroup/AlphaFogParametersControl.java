/*
 * Adds an alpha value to the fog parameters, kept in step between a text field and a zoomable
 * slider, plus an iterations-per-link spinner. The slider works on a large integer scale from 0 to
 * Integer.MAX_VALUE - 4, and alpha is the slider value divided by Integer.MAX_VALUE. Typing a
 * value and pressing Enter moves the slider the other way through alphaSet. Left and Right narrow
 * the slider range to the part below or above the current value and push the old range on a stack,
 * so Zoom Out can restore it. The network selector is hidden, so only the alpha range decides
 * validation.
 */
package edu.cmu.casos.ora.gui.reports.panels.subgroup;

import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.gui.controls.labeled.LabeledComponent;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.ora.gui.reports.panels.components.LabeledSpinnerComponent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Stack;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Parameters control for the alphaFog algorithm.
 */
public class AlphaFogParametersControl extends AbstractFogParametersControl {
	/**
	 * X is minimum, Y is maximum.
	 */
	private Stack<Point> previousZoom = new Stack<Point>();
	private JSlider alphaSlider;
	private JButton zoomLeft;
	private JButton zoomRight;
	private JButton zoomOut;
	private ChangeListener alphaSliderChangeListener;
	/**
	 * Top of the slider scale; because slider values are divided by Integer.MAX_VALUE, this end
	 * reads as just under 1.
	 */
	private final int max = Integer.MAX_VALUE - 4;
	private LabeledSpinnerComponent iterations;
	private JFormattedTextField alphaField;

	public AlphaFogParametersControl() {
		super(SubgroupAlgorithm.ALPHAFOG);

		// Controls must exist before layoutControls adds them to the panel, and the inherited
		// selector is hidden afterwards.
		createControls();
		layoutControls();
		setShowGraphSelector(false);
	}

	public float getAlpha() {
		return (Float) alphaField.getValue();
	}

	public Integer getIterations() {
		return iterations.getValue();
	}

	public boolean validateValues() {
		// Accepts alpha only from 0 to 1 inclusive; for example, 0.5 passes and 1.2 fails.
		return super.validateValues() && getAlpha() >= 0 && getAlpha() <= 1;
	}

	protected void createControls() {
		super.createControls();
	}

	protected void layoutControls() {
		Box box = Box.createHorizontalBox();
		
		alphaSliderChangeListener = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				JSlider slider = (JSlider) e.getSource();
				float alpha = slider.getValue() / (float) Integer.MAX_VALUE;
				alphaSet(alpha);
			}
		};
		
		alphaSlider = new JSlider(JSlider.HORIZONTAL, 0, max, max / 2);
		alphaSlider.addChangeListener(alphaSliderChangeListener);
		alphaSlider.setLabelTable(createLabels(0, max));
		alphaSlider.setPaintLabels(true);

		zoomLeft = new JButton("Left");
		zoomLeft.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Stores the current range as (min, max) in a Point so Zoom Out can return to it.
				Point prev = new Point(alphaSlider.getMinimum(), alphaSlider.getMaximum());
				previousZoom.push(prev);
				int value = alphaSlider.getValue();
				alphaSlider.setMaximum(value);
				alphaSlider.setLabelTable(createLabels(alphaSlider.getMinimum(), value));
				// The halves are added separately so that two values near Integer.MAX_VALUE can't
				// overflow an int. For example, range 0 to 1000 with value 600 becomes 0 to 600
				// and recentres at 300.
				alphaSlider.setValue((alphaSlider.getMinimum() / 2) + (value / 2));
			}
		});

		zoomRight = new JButton("Right");
		zoomRight.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				Point prev = new Point(alphaSlider.getMinimum(), alphaSlider.getMaximum());
				previousZoom.push(prev);

				int value = alphaSlider.getValue();
				alphaSlider.setMinimum(value);
				alphaSlider.setLabelTable(createLabels(value, alphaSlider.getMaximum()));
				// Uses the same overflow-free midpoint as Left: value 600 in range 0 to 1000 gives
				// range 600 to 1000 and a new value of 500 + 300 = 800.
				int newValue = (alphaSlider.getMaximum() / 2) + (value / 2);
				alphaSlider.setValue(newValue);
			}
		});


		zoomOut = new JButton("Zoom Out");
		zoomOut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// With no saved zoom, the button does nothing.
				if (previousZoom.isEmpty()) {
					return;
				}
				Point p = previousZoom.pop();
				if (p != null) {
					alphaSlider.setMinimum(p.x);
					alphaSlider.setMaximum(p.y);
					alphaSlider.setLabelTable(createLabels(p.x, p.y));
					alphaSlider.setValue((p.x / 2) + (p.y / 2));
				}
			}
		});

		box.add(zoomLeft);
		box.add(zoomOut);
		box.add(zoomRight);

		iterations = new LabeledSpinnerComponent("Iterations per link:");
		iterations.setModel(new SpinnerNumberModel(10, 1, 1000, 1));

		// Starts at 0.5 to match the slider's initial midpoint.
		alphaField = CasosNumberFormat.createFormattedTextField(0.5f);
		int prefHeight = alphaField.getPreferredSize().height;
		int prefWidth = alphaField.getPreferredSize().width;
		alphaField.setMaximumSize(new Dimension(prefWidth + 60, prefHeight));
		// Fires on Enter, and reapplying the typed alpha moves the slider to match.
		alphaField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				alphaSet(getAlpha());
			}
		});

		Box optionBox = Box.createVerticalBox();
		optionBox.add(WindowUtils.alignLeft(graphSelector));
		optionBox.add(Box.createVerticalStrut(3));
		optionBox.add(WindowUtils.alignLeft(clusterLabel));
		optionBox.add(Box.createVerticalStrut(2));
		optionBox.add(WindowUtils.alignLeft(treesPerNode));
		optionBox.add(WindowUtils.alignLeft(source));
		optionBox.add(Box.createVerticalStrut(3));
		optionBox.add(WindowUtils.alignLeft(treeSize));
		optionBox.add(WindowUtils.alignLeft(target));
		optionBox.add(Box.createVerticalStrut(15));
		optionBox.add(WindowUtils.alignLeft(iterations));
		optionBox.add(Box.createVerticalStrut(6));
		optionBox.add(WindowUtils.alignLeft(new LabeledComponent("Alpha Value (0-1):", alphaField)));
		optionBox.add(Box.createVerticalStrut(6));
		optionBox.add(WindowUtils.alignLeft(alphaSlider));
		optionBox.add(Box.createVerticalStrut(6));
		optionBox.add(WindowUtils.alignLeft(WindowUtils.wrapCenter(box)));
		optionBox.add(Box.createVerticalStrut(3));
		optionBox.add(WindowUtils.alignLeft("<html>Note: a higher alpha value permits more groups."));

		add(WindowUtils.alignLeft(optionBox), BorderLayout.NORTH);
		// Starts with the network-dependent options hidden, as if the placeholder were chosen,
		// while iterations stays visible.
		graphPlaceholderSelected();

		WindowUtils.setOpaqueRecursive(this, false);
	}

	private void alphaSet(double alpha) {
		// The listener is detached so that moving the slider here doesn't fire stateChanged and
		// call alphaSet again. It is reattached afterwards for user drags.
		alphaSlider.removeChangeListener(alphaSliderChangeListener);
		alphaField.setValue(Float.valueOf((float) alpha));
		alphaSlider.setValue((int) (alpha * max));
		alphaSlider.addChangeListener(alphaSliderChangeListener);
	}

	private Hashtable<Integer, JLabel> createLabels(int min, int max) {
		Hashtable<Integer, JLabel> labels = new Hashtable<Integer, JLabel>();

		int numLabels = 2;
		// Two intervals give three labels. For 0 to Integer.MAX_VALUE - 4 the extent is
		// 1073741821, which places labels at 0, 1073741821 and 2147483642, each shown as its value
		// divided by Integer.MAX_VALUE.
		int extent = (max - min) / numLabels;
		for (int i = 0; i <= numLabels; i++) {
			int value = min + (extent * i);
			labels.put(new Integer(value), new JLabel("" + (value / (float) Integer.MAX_VALUE)));
		}

		return labels;
	}

	protected void graphSelected(Graph graph) {
		super.graphSelected(graph);
		// Unlike the base class, any network choice shows iterations again.
		iterations.setVisible(true);
	}
}
