/*
 * Shows the concept map in a key-set view placed in the panel's center. populate reinitializes the
 * view's existing model in place, which must be a ConceptMapKeySetModel for the cast. refresh
 * reinitializes the whole view under a busy cursor that the finally block clears even on failure.
 */
package edu.cmu.casos.automap.conceptmap.gui;

import edu.cmu.casos.automap.conceptmap.gui.keyset.ConceptMapKeySetModel;
import edu.cmu.casos.automap.conceptmap.gui.keyset.ConceptMapKeySetView;
import edu.cmu.casos.gui.util.BusyCursor;

import java.awt.BorderLayout;

public class ViewConceptMapPanel extends AbstractConceptMapPanel {
	private ConceptMapKeySetView keySetView;

	ViewConceptMapPanel(ConceptMapDialog dialog) {
		super(dialog);

		keySetView = new ConceptMapKeySetView();
		add(keySetView, BorderLayout.CENTER);
	}

	@Override
	public void populate() {
		ConceptMapKeySetModel keySetModel = (ConceptMapKeySetModel) keySetView.getKeySetModel();
		keySetModel.initialize(getConceptMap());
	}

	@Override
	public void refresh() {
		try {
			BusyCursor.set(dialog);
			keySetView.initialize(dialog.getConceptMap());
		} finally {
			BusyCursor.clear(dialog);
		}
	}
}
