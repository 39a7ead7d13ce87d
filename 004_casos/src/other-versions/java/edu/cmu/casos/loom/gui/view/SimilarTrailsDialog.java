/*
 * Shows, for the trails currently visible in a TrailListModel, the other trails that a
 * MarkovTrailClustering rates as similar, and lists each accepted similarity in a sortable table.
 * compute builds the algorithm over the TrailSet, gathers visible subjects, keeps the similarities
 * the filter accepts and fills the table. It then turns on visibility for up to the spinner's
 * count of matching trails. Closing only hides the dialog, so the table keeps its last contents.
 */
package edu.cmu.casos.loom.gui.view;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.EnumTable;
import edu.cmu.casos.loom.algorithms.MarkovTrailClustering;
import edu.cmu.casos.loom.algorithms.MarkovTrailClustering.Similarity;
import edu.cmu.casos.loom.gui.model.TrailListModel;
import edu.cmu.casos.loom.gui.model.TrailVisModel;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.metamatrix.OrgNode;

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

public class SimilarTrailsDialog extends JDialog
{
	private final TrailListModel trailListModel;
	private final TrailSet trailSet;
	
	private ClusterDialog.SimilarityOptionsPanel similarityOptionsPanel;
	private LabeledSpinnerComponent countControl;
	
	private SimilarityTable similarityTable;
	
	public SimilarTrailsDialog(TrailListModel trailListModel, TrailSet trailSet)
	{
		super();
		this.similarityOptionsPanel = new ClusterDialog.SimilarityOptionsPanel();
		// The spinner allows 1 to 100 in steps of 1 and starts at 1, so compute always reveals at
		// least one matching trail when any exist.
		this.countControl = new LabeledSpinnerComponent("Number of similar trails to show:", new SpinnerNumberModel(1, 1, 100, 1));
		this.similarityTable = new SimilarityTable();
		
		setTitle("Trail Clustering");
		
		this.trailListModel = trailListModel;
		this.trailSet = trailSet;
		
		Box rootBox = Box.createVerticalBox();
		rootBox.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		rootBox.add(WindowUtils.alignLeft(similarityOptionsPanel));
		
		JButton computeButton = new JButton("Compute");
		computeButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { } });
		rootBox.add(WindowUtils.alignLeft(computeButton));
		rootBox.add(Box.createVerticalStrut(10));
		
		rootBox.add(WindowUtils.alignLeft(countControl));
		rootBox.add(Box.createVerticalStrut(10));
		
		JScrollPane tablePane = new JScrollPane(similarityTable);
		similarityTable.setFillsViewportHeight(true);
		// With an automatic row sorter, clicking a header reorders the rows for display without
		// changing the list passed to populate.
		similarityTable.setAutoCreateRowSorter(true);
		rootBox.add(WindowUtils.alignLeft(tablePane));
		
		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
			}
		});
		rootBox.add(closeButton);
		
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(WindowUtils.alignLeft(rootBox), BorderLayout.CENTER);
		
		pack();
	}
	
	/**
	 * Visible subjects are collected before any visibility changes, so trails revealed by this
	 * call do not seed further similarity searches in the same call. The table is filled before
	 * visibility changes. An exception anywhere is printed and stops the remaining steps, so if
	 * similarity computation fails the table keeps its old rows.
	 */
	public void compute(int depth, MarkovTrailClustering.FilterParameters params)
	{
		try {
			MarkovTrailClustering clusterAlgorithm = new MarkovTrailClustering(trailSet, Integer.valueOf(depth));
			
			List<OrgNode> visibleTrails = new ArrayList<OrgNode>();
			for (TrailVisModel trailVisModel : trailListModel.getModels()) {
				if (trailVisModel.isVisible()) {
					 visibleTrails.add(trailVisModel.getTrail().getSubject());
				}
			}
			
			List<Similarity> similarityList = new ArrayList<Similarity>();
			Set<OrgNode> similarTrails = new HashSet<OrgNode>();
			for (OrgNode trail : visibleTrails) {
				List<Similarity> trailSimilarityList = clusterAlgorithm.computeSimilarityList(trail);
				for (Similarity similarity : trailSimilarityList) {
					// Only similarities passing the filter reach either the table or the target
					// set; a target reached from several visible trails appears once in the set
					// but once per pair in the table.
					if (params.accept(similarity)) {
						similarTrails.add(similarity.getTarget());
						similarityList.add(similarity);
					}
				}
			}
			
			similarityTable.populate(similarityList);
			
			int count = 0;
			int countLimit = countControl.getValue();
			// Models are scanned in getModels order, and a target that is already visible still
			// counts. Example: limit 2, models A, B, C, D with B, C and D in the set: B and C are
			// shown and the loop stops before D.
			for (TrailVisModel trailVisModel : trailListModel.getModels()) {
				if (count >= countLimit) {
					break;
				}
				if (similarTrails.contains(trailVisModel.getTrail().getSubject())) {
					trailVisModel.setVisible(true);
					count++;
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static enum SimilarityTableColumn {
		NODE("Node"),
		HITS("Hits"),
		MISSES("Misses"),
		VALUE("Value");
		;
		
		String title;
		
		SimilarityTableColumn(String title)
		{
			this.title = title;
		}
		
		/**
		 * Returns the title given to each constant.
		 */
		public String toString()
		{
			return title;
		}
	}
	
	public static class SimilarityTable extends EnumTable<SimilarityTableColumn>
	{
		public SimilarityTable()
		{
			super(SimilarityTableColumn.class);
		}
		
		/**
		 * Clearing first makes each compute replace the rows rather than append to them.
		 */
		public void populate(List<Similarity> similarities)
		{
			super.clear();
			for (Similarity similarity : similarities) {
				addRow(similarity);
			}
		}
		
		/**
		 * Values are added in the order the column constants are declared: target id, hits,
		 * misses, value.
		 */
		public void addRow(Similarity similarity)
		{
			List<Object> row = new ArrayList<Object>();
			row.add(similarity.getTarget().getId());
			row.add(similarity.getHits());
			row.add(similarity.getMisses());
			row.add(similarity.getValue());
			super.addRow(row);
		}
	}
}
