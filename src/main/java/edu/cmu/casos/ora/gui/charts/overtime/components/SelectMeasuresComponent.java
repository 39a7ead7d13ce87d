/*
 * Panel for choosing which measures to compute: all, fast only, centrality, or a custom pick, plus
 * geodesic options. Each radio button rewrites the selection in a measure manager model built
 * here. The Custom choice opens a dialog over that same model for selecting measures by hand.
 * Callers read the final model and the geodesic options through the accessors.
 */
package edu.cmu.casos.ora.gui.charts.overtime.components;

import edu.cmu.casos.gui.controls.labeled.ButtonLabeledComponent;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.measuremanager.MeasureManagerDialog;
import edu.cmu.casos.ora.gui.measuremanager.MeasureManagerModel;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JRadioButton;

public class SelectMeasuresComponent extends WindowUtils.VerticalBoxPanel {

	// measure model:
	private final MeasureManagerModel measureManagerModel;
	// dialog:
	private final MeasureManagerDialog measureSelectorDialog;


	// buttons:
	private final JRadioButton allButton = new JRadioButton ("All measures", true);
	private final JRadioButton fastButton = new JRadioButton ("Only fast measures");
	private final JRadioButton centralityButton = new JRadioButton ("Centrality measures");
	private final ButtonLabeledComponent<JRadioButton, JButton> customButton = new ButtonLabeledComponent<JRadioButton, JButton> (
			new JRadioButton("Custom"),
			new JButton ("Click to select..."));


	private final GeodesicOptionsPanel geodesicOptionsPanel = new GeodesicOptionsPanel ();

	public SelectMeasuresComponent (final Window parent, OraController controller) {
		super();


		allButton.setOpaque (false);
		centralityButton.setOpaque(false);
		fastButton.setOpaque(false);
		customButton.setOpaque(false);


		// create measure selector dialog:
		measureManagerModel = new MeasureManagerModel (controller.getOraMeasuresModel(), controller.getMeasureManagerModel().isPercentageScale());
		measureManagerModel.getKeySetModel().setAllItemsSelected(true);
		measureSelectorDialog = new MeasureManagerDialog (parent, controller, measureManagerModel);
		measureSelectorDialog.setTitle ("Select Measures");
		measureSelectorDialog.setLocationRelativeTo (parent);
		measureSelectorDialog.setSize (600, 600);
		measureSelectorDialog.setInstructions (WindowUtils.alignLeft ("<html>Select the measures to compute:<br><br>"));

		// setup buttons:
		allButton.addActionListener (new ActionListener () {
			public void actionPerformed(ActionEvent e) {
				measureManagerModel.selectAll();
			}
		});
		// The centrality and fast choices clear the selection first, so each one replaces the
		// earlier selection instead of adding to it.
		centralityButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				measureManagerModel.selectNone();
				measureManagerModel.selectCentralityMeasures();
			}
		});

		fastButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				measureManagerModel.selectNone();
				measureManagerModel.selectFastMeasures();
			}
		});
		// The listener is on the labeled button, not the radio. The dialog edits the same model,
		// so it opens with whatever the last radio choice selected.
		customButton.getComponent().addActionListener (new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				measureSelectorDialog.setVisible (true);
			}
		});

		// layout:
		layoutControls();
	}

	/**
	 * Only the four radio buttons are grouped, so one choice is active at a time. The Custom radio
	 * has no listener of its own, so picking it keeps the current selection until the dialog is
	 * used.
	 */
	private void layoutControls() {
		ButtonGroup buttonGroup = new ButtonGroup ();
		buttonGroup.add (allButton);
		buttonGroup.add(fastButton);
		buttonGroup.add(centralityButton);
		buttonGroup.add(customButton.getButton());

		alignLeft (allButton);
		alignLeft(fastButton);
		alignLeft(centralityButton);
		alignLeft (customButton);
		strut(10);

		alignLeft (geodesicOptionsPanel);
	}





	/* accessors: */

	public MeasureManagerModel getMeasureManagerModel() {
		return measureManagerModel;
	}

	public MeasureManagerModel.GeodesicOptions getGeodesicMeasureOptions() {
		return geodesicOptionsPanel.getGeodesicOptions();
	}


}
