/*
 * Finds trails similar to those currently visible in the trail list. compute builds a
 * MarkovTrailClustering at the given depth, gathers the similarity list for each visible trail's
 * subject, and keeps the entries the filter accepts. It shows them in a sortable table of node id,
 * hits, misses and value. It then makes visible up to the spinner's count of trail models whose
 * subjects were accepted targets. Depth and quality controls come from ClusterDialog's options
 * panel, and disposing the dialog drops its references to the trail list and trail set.
 */
package edu.cmu.casos.loom.gui.view;

import edu.cmu.casos.gui.controls.EnumTable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.loom.algorithms.MarkovTrailClustering;
import edu.cmu.casos.loom.gui.model.TrailListModel;
import edu.cmu.casos.loom.gui.model.TrailVisModel;
import edu.cmu.casos.loom.model.Trail;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.reports.panels.components.LabeledSpinnerComponent;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

public class SimilarTrailsDialog extends JDialog {
	private TrailListModel trailListModel;
	private TrailSet trailSet;
	private ClusterDialog.SimilarityOptionsPanel similarityOptionsPanel = new ClusterDialog.SimilarityOptionsPanel();
	/**
	 * Upper limit, from 1 to 100, on how many matching trails compute makes visible.
	 */
	private LabeledSpinnerComponent countControl = new LabeledSpinnerComponent("Number of similar trails to show:", new SpinnerNumberModel(1, 1, 100, 1));
	private SimilarityTable similarityTable = new SimilarityTable();


	/**
	 * Declaration order matches the order in which addRow fills each row: id, hits, misses, value.
	 */
	public static enum SimilarityTableColumn {
		NODE ("Node"),
		HITS ("Hits"),
		MISSES ("Misses"),
		VALUE ("Value");

		String title;
		SimilarityTableColumn(final String title) {this.title = title;}
		@Override
		public String toString() {return title;}
	}

	public static class SimilarityTable extends EnumTable<SimilarityTableColumn> {
		@SuppressWarnings("unchecked")
		public SimilarityTable() {super(SimilarityTableColumn.class);}

		/**
		 * Clears the existing rows first, so each call replaces the table contents rather than
		 * appending to them.
		 */
		public void populate(final List<MarkovTrailClustering.Similarity> similarities) {
			super.clear();
			for (MarkovTrailClustering.Similarity similarity: similarities) addRow(similarity);
		}

		public void addRow(final MarkovTrailClustering.Similarity similarity) {
			final List<Object> row = new ArrayList<Object>();
			// The node column holds the target's id, not its title.
			row.add(similarity.getTarget().getId());
			row.add(similarity.getHits());
			row.add(similarity.getMisses());
			row.add(similarity.getValue());
			super.addRow(row);
		}
	}


	public SimilarTrailsDialog(final TrailListModel trailListModel, final TrailSet trailSet) {
		setTitle("Trail Clustering");

		this.trailListModel = trailListModel;
		this.trailSet = trailSet;

		final Box panel = Box.createVerticalBox();
		panel.setBorder(new EmptyBorder(5,5,5,5));

		panel.add(WindowUtils.alignLeft(similarityOptionsPanel));

		final JButton computeButton = new JButton("Compute");
		computeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
			}
		});
		panel.add(WindowUtils.alignLeft(computeButton));
		panel.add(Box.createVerticalStrut(10));

		panel.add(WindowUtils.alignLeft(countControl));
		panel.add(Box.createVerticalStrut(10));

		final JScrollPane scrollPane = new JScrollPane(similarityTable);
		similarityTable.setFillsViewportHeight(true);
		// The row sorter lets the table be re-sorted by column without changing the order in which
		// populate added the rows.
		similarityTable.setAutoCreateRowSorter(true);
		panel.add(WindowUtils.alignLeft(scrollPane));

		final JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				setVisible(false);
			}
		});
		panel.add(closeButton);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(WindowUtils.alignLeft(panel), BorderLayout.CENTER);
		pack();
	}


	/**
	 * Disposes the dialog and clears its references to the trail models.
	 * @see java.awt.Window#dispose()
	 */
	@Override
	public void dispose() {
		// After this the dialog holds neither reference, so compute should not be called on a
		// disposed dialog.
		super.dispose();
		trailListModel = null;
		trailSet = null;
	}


	/**
	 * Only trails visible at the time of the call serve as subjects, and this method only turns
	 * visibility on, never off.
	 */
	public void compute(final int depth, final MarkovTrailClustering.FilterParameters filter) {
		try {
			final MarkovTrailClustering algorithm = new MarkovTrailClustering(trailSet, Integer.valueOf(depth));

			final List<OrgNode> subjects = new ArrayList<OrgNode>();
			for (TrailVisModel model: trailListModel.getModels())
				if (model.isVisible()) subjects.add(model.getTrail().getSubject());

			final List<MarkovTrailClustering.Similarity> similarities = new ArrayList<MarkovTrailClustering.Similarity>();
			// The set merges a target reached from several subjects into one entry, while
			// similarities keeps every accepted pair for the table.
			final Set<OrgNode> targets = new HashSet<OrgNode>();

			for (OrgNode subject: subjects) {
				for (MarkovTrailClustering.Similarity similarity: algorithm.computeSimilarityList(subject)) {
					if (filter.accept(similarity)) {
						targets.add(similarity.getTarget());
						similarities.add(similarity);
					}
				}
			}
			similarityTable.populate(similarities);

			int count = 0;
			final int stopCount = countControl.getValue();
			// Walks the models in trail-list order and stops after stopCount matches; with a count
			// of 3 and five matching trails, only the first three in the list are shown, and
			// trails that were already visible still count toward the limit.
			for (TrailVisModel model: trailListModel.getModels()) {
				if (count >= stopCount) break;
				final Trail trail = model.getTrail();
				final OrgNode subject = trail.getSubject();
				if (targets.contains(subject)) {
					model.setVisible(true);
					count++;
				}
			}
		} catch (NumberFormatException nexc) {
			nexc.printStackTrace();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}
}
