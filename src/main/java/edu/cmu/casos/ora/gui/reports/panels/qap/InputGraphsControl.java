/*
 * Lays out two selectors and keeps them in step: dependent (Y) in the top 40% of the height and
 * independent (X) in the bottom 60%. initialize stores the series and gives it to both selectors.
 * After that, whenever the dependent selector reports a new graph type, the independent selector
 * is rebuilt from the stored series, restricted to that type. Validation, extractor building and
 * reset each delegate to both selectors, dependent first.
 */
package edu.cmu.casos.ora.gui.reports.panels.qap;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;

import info.clearthought.layout.TableLayout;

import java.awt.Window;

import javax.swing.JPanel;

/**
 * Contains both DependentDataSelector and IndependentDataSelector.
 * Controls the series variable to pass into the selectors.
 */
public class InputGraphsControl extends JPanel {
	final Window parent;
	final OraMeasuresModel oraMeasuresModel;
	/**
	 * Set only by initialize, and read by the graph-type listener, so a change event fired before
	 * initialize passes a null series.
	 */
	private IMetaMatrixSeries series;

	private DependentDataSelector dependentDataSelector;
	private IndependentDataSelector independentDataSelector;

	InputGraphsControl(final Window parent, final OraMeasuresModel oraMeasuresModel) {
		this.parent = parent;
		this.oraMeasuresModel = oraMeasuresModel;

		dependentDataSelector = new DependentDataSelector(parent, oraMeasuresModel);
		independentDataSelector = new IndependentDataSelector(parent, oraMeasuresModel);

		// The row values .4 and .6 are fractions of the panel height, and the 10 px gap sits
		// between the two rows. For example, about 500 px splits roughly into 200 for Y and 300
		// for X.
		final TableLayout layout = new TableLayout(new double[][]{{TableLayout.FILL}, {.4, .6}});
		layout.setVGap(10);
		this.setLayout(layout);

		final WindowUtils.VerticalBoxPanel dependentPanel = new WindowUtils.VerticalBoxPanel();
		dependentPanel.alignLeft("<html><b>Dependent network data (Y):");
		dependentPanel.strut(10);
		dependentPanel.alignLeft(dependentDataSelector);
		this.add(dependentPanel, "0,0");

		final WindowUtils.VerticalBoxPanel independentPanel = new WindowUtils.VerticalBoxPanel();
		independentPanel.alignLeft("<html><b>Independent network data (X):");
		independentPanel.strut(10);
		independentPanel.alignLeft(independentDataSelector);
		this.add(independentPanel, "0,1");

		// Link dependent and independent controls
		dependentDataSelector.addGraphTypeChangeListener(new GraphTypeChangeListener() {
			@Override
			public void graphTypeChanged(final UnionMetaMatrix.GraphType newGraphType) {
				// Reads the field rather than a captured argument, so it uses the series from the
				// latest initialize call.
				independentDataSelector.initialize(series, newGraphType);
			}
		});
	}

	/**
	 * Populate the object
	 * @param series the input metamatrix series
	 */
	public void initialize(final IMetaMatrixSeries series) {
		// Stored before either selector is initialized, so any graph-type event fired during
		// dependentDataSelector.initialize reaches the listener with the new series.
		this.series = series;
		dependentDataSelector.initialize(series);
		// A null graph type leaves the independent list unrestricted until the dependent side
		// reports a type.
		independentDataSelector.initialize(series, null);
	}

	public boolean validateControlState() {
		// Stops at the first failing selector, so the independent side is not checked while the
		// dependent side fails.
		if(!dependentDataSelector.validateControlState())
			return false;
		if(!independentDataSelector.validateControlState())
			return false;
		return true;
	}

	public int getIndependentNetworkCount() {
		return independentDataSelector.getNetworkCount();
	}

	public Extractors getExtractors() {
		final Extractors extractors = new Extractors();

		// See DependentDataSelector.computeGraphType()
		extractors.setGraphType(dependentDataSelector.computeGraphType());

		// The graph type is already set on extractors before either selector adds its part.
		dependentDataSelector.populateExtractors(extractors);
		independentDataSelector.populateExtractors(extractors);

		return extractors;
	}

	public void reset() {
		dependentDataSelector.reset();
		independentDataSelector.reset();
	}
}
