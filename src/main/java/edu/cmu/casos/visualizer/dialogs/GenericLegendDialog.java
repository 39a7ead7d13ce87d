/*
 * Shows a legend for a MetaMatrix, with the element panel placed in a scroll pane at the top of a
 * border layout.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class GenericLegendDialog extends SuperLegendDialog {

	public GenericLegendDialog(final MetaMatrix metaMatrix) {
		super(metaMatrix, true);

		final JPanel panel = this.createElementPanel();
		this.setLayout(new BorderLayout());
		this.add(new JScrollPane(panel), BorderLayout.NORTH);
	}

	/**
	 * The body is empty, so nothing is recounted in this dialog.
	 */
	@Override
	protected void recount() {

	}

	public static void main(final String[] args) {
		try {

			// Loads a DyNetML file from a fixed path and shows the legend; any failure is only
			// printed.
			final MetaMatrix metaMatrix = DynetmlImporter.readFileAsMetaMatrix("C:\\Documents and Settings\\sampleuser\\Desktop\\ORA - Sample Data\\Valkyria_Chronicles.xml");

			final GenericLegendDialog temp = new GenericLegendDialog(metaMatrix);




			temp.setVisible(true);

		} catch (final Exception e) {
			e.printStackTrace();
		}


	}

}
