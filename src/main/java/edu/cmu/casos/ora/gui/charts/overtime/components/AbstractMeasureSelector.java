/*
 * A Swing panel that holds a growing list of selector components of type T inside a
 * DeleteButtonPanel, with "Add Measure" and "Clear Measures" buttons above them. Subclasses build
 * each new selector in createNewMeasureSelector. Adding, clearing or deleting a selector notifies
 * every registered ChangeListener with a null event. getSelectedMeasures asks each selector in the
 * panel for its measures and joins the results. The measure items passed to initializeMeasures are
 * kept in measureList, and selectors can read them through getMeasureList, so they should be set
 * before the first selector is added.
 */
package edu.cmu.casos.ora.gui.charts.overtime.components;

import edu.cmu.casos.gui.controls.DeleteButtonPanel;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeMeasure;
import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeMeasureSelector;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class manages a list of MeasureItem using a generic interface so as to
 * provide a common set of components that are shared amongst the different
 * measure item selector panels.
 * 
 */
public abstract class AbstractMeasureSelector<T extends Component & IOverTimeMeasureSelector> extends JPanel implements
		IOverTimeMeasureSelector {

	protected final OraMeasuresModel oraMeasuresModel;
	/**
	 * Owns the selector components; getSelectedMeasures reads them back from here in the order
	 * they are shown.
	 */
	protected DeleteButtonPanel<T> deleteButtonPanel = new DeleteButtonPanel<>(true);
	protected JButton newButton = new JButton("Add Measure");
	protected JButton clearButton = new JButton("Clear Measures");
	/**
	 * Returned live by getMeasureList, so callers see later replacements made by
	 * initializeMeasures.
	 */
	protected final List<MeasureItem> measureList = new ArrayList<>();
	protected final List<ChangeListener> listenerList = new ArrayList<>();

	public AbstractMeasureSelector(OraMeasuresModel oraMeasuresModel) {
		super(new BorderLayout(10, 10));
		this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		this.oraMeasuresModel = oraMeasuresModel;

		// Create the deleteButtonPane
		deleteButtonPanel.addButton(newButton);
		deleteButtonPanel.addButton(clearButton);
		JScrollPane linePanelScroller = new JScrollPane(deleteButtonPanel);
		linePanelScroller.setBorder(null);
		WindowUtils.setOpaqueRecursive(linePanelScroller, false);
		add(linePanelScroller, BorderLayout.CENTER);

		// This runs inside the base constructor, so an override sees its subclass's fields before
		// their own initializers have run.
		initializeControls();
	}

	public void setInstructions(String text) {
		// Each call adds a new label, and BorderLayout lays out only the most recent component
		// placed at NORTH.
		add(new JLabel(text), BorderLayout.NORTH);
	}

	protected abstract T createNewMeasureSelector();

	public void initializeMeasures(Collection<MeasureItem> selectedMeasures) {
		// Clearing first makes repeated calls replace the list instead of adding to it; selectors
		// that already exist are not rebuilt.
		measureList.clear();
		measureList.addAll(selectedMeasures);
	}

	public OraMeasuresModel getOraMeasuresModel() {
		return oraMeasuresModel;
	}

	public List<MeasureItem> getMeasureList() {
		return measureList;
	}

	public void addChangeListener(ChangeListener listener) {
		listenerList.add(listener);
	}

	/**
	 * Notifies listeners of a change event.
	 */
	public void fireChange(ChangeEvent e) {
		for (ChangeListener l : listenerList) {
			l.stateChanged(e);
		}
	}

	protected void initializeControls() {
		newButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addMeasureSelector();
				// Listeners always get a null event from this class, so they must not dereference
				// it.
				fireChange(null);
			}

		});

		clearButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				clearMeasureSelectors();
				fireChange(null);
			}
		});

		deleteButtonPanel.addDeleteButtonActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The panel removes the row itself, so this listener only has to notify.
				fireChange(null);
			}
		});
	}

	public void clearMeasureSelectors() {
		deleteButtonPanel.clearUserComponents();
	}

	protected void addMeasureSelector() {
		deleteButtonPanel.addUserComponent(createNewMeasureSelector());
	}

	@Override
	public List<IOverTimeMeasure> getSelectedMeasures() {
		List<IOverTimeMeasure> list = new ArrayList<>();
		// Unchecked cast: the panel only ever receives components from createNewMeasureSelector.
		@SuppressWarnings("unchecked")
		List<T> cl = deleteButtonPanel.getUserComponentList();
		for (Component c : cl) {
			IOverTimeMeasureSelector ms = (IOverTimeMeasureSelector) c;
			List<IOverTimeMeasure> nl = ms.getSelectedMeasures();
			// A selector can return null when its controls are incomplete; such a selector adds
			// nothing to the result.
			if (nl != null) {
				list.addAll(nl);
			}
		}
		return list;
	}

}
