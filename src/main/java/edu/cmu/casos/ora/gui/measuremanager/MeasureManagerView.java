/*
 * Hosts the measure manager in two tabs, one for choosing measures and one for setting their
 * inputs. Every tab change calls initialize, which gives the properties panel the controller's
 * current keyframe series so that its measure list and graph choices follow the latest selection.
 */
package edu.cmu.casos.ora.gui.measuremanager;

import com.jidesoft.swing.JideTabbedPane;

import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MeasureManagerView extends JPanel {
	private final OraController oraController;
	private final KeySetMeasureView keySetView;
	private final MeasurePropertiesPanel propertiesPanel;
	private final JideTabbedPane tabbedPane;

	public MeasureManagerView(OraController orc, MeasureManagerModel measureManagerModel) {
		super(new BorderLayout());
		propertiesPanel = new MeasurePropertiesPanel();
		tabbedPane = new JideTabbedPane();

		this.oraController = orc;

		keySetView = new KeySetMeasureView(measureManagerModel);
		keySetView.initialize();

		Border b = BorderFactory.createEmptyBorder(3, 3, 3, 3);
		keySetView.setBorder(b);
		propertiesPanel.setBorder(b);

		propertiesPanel.setMeasureManagerModel(measureManagerModel);

		tabbedPane.addTab("Select Measures", keySetView);
		// The tab count is 1 at this point, so this call adds the inputs tab.
		showPropertiesTab();
		add(tabbedPane, BorderLayout.CENTER);

		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent changeEvent) {
				initialize();
			}
		});
	}

	/**
	 * Adds the inputs tab only when exactly one tab exists, so repeated calls never add it twice.
	 */
	public void showPropertiesTab() {
		if (tabbedPane.getTabCount() == 1) {
			tabbedPane.addTab("Set Measure Inputs", propertiesPanel);
		}
	}

	/**
	 * Removes index 1 only when both tabs are present; with one tab it does nothing.
	 */
	public void hidePropertiesTab() {
		if (tabbedPane.getTabCount() == 2) {
			tabbedPane.removeTabAt(1);
		}
	}

	public MeasureManagerModel getMeasureManagerModel() {
		return keySetView.getMeasureManagerModel();
	}

	public void initialize() {
		IMetaMatrixSeries metaMatrixSeries = oraController.getDatasetModel().getKeyframeSeries();
		propertiesPanel.initialize(metaMatrixSeries);
	}

}
