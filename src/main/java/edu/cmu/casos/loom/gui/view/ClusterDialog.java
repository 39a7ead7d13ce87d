/*
 * Groups the trails of a TrailSet into clusters and lets the user show one cluster at a time in
 * the trail list. Pressing Compute reads depth and quality from the options panel and runs
 * MarkovTrailClustering through its JNI adaptor and Algorithms.clusterTrails. It stores the
 * resulting map of group names to subject nodes and fills the group combo box with those names,
 * sorted alphanumerically. Selecting a group makes visible exactly the trail models whose subject
 * belongs to it and hides the rest. The clustering object is built on the first compute and reused
 * afterward, with only its depth updated.
 */
package edu.cmu.casos.loom.gui.view;

import com.jidesoft.comparator.AlphanumComparator;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.gui.controls.labeled.LabeledComponent;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.loom.algorithms.MarkovTrailClustering;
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
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *	Dialog for grouping trails into clusters and showing a selected group.
 *
 */
class ClusterDialog extends JDialog {
	private final TrailListModel trailListModel;
	private final TrailSet trailSet;
	/**
	 * Created by the first compute and kept for later runs.
	 */
	private MarkovTrailClustering algorithm = null;
	/**
	 * Depth last passed to the algorithm; null until the first compute.
	 */
	private Integer depth = null;
	private List<MarkovTrailClustering.Similarity> similarityList;
	/**
	 * Maps each group name to its member subjects, as produced by the latest compute; null before
	 * then.
	 */
	private Map<String, List<OrgNode>> clusters;

	private SimilarityOptionsPanel similarityOptionsPanel = new SimilarityOptionsPanel();
	private LabeledComponent<JComboBox> groupSelector = new LabeledComponent<JComboBox>("Select a group:", new JComboBox());

	/**
	 * Also used by SimilarTrailsDialog: a depth spinner from 1 to 10 and a quality slider from 0
	 * to 100, shown as a fraction.
	 */
	public static class SimilarityOptionsPanel extends Box {
		private JSpinner depth = new JSpinner(new SpinnerNumberModel(1, 1, 10, 1));
		private JSlider quality = new JSlider(0, 100, 100);
		private JLabel qualityValue = new JLabel();

		SimilarityOptionsPanel() {
			super(BoxLayout.Y_AXIS);

			add(WindowUtils.alignLeft(new LabeledComponent("Trail pattern depth:", depth)));
			add(Box.createVerticalStrut(3));
			add(WindowUtils.alignLeft(new LabeledComponent("Cluster quality:", qualityValue)));
			add(WindowUtils.alignLeft(quality));
			// Shows the starting value, since no change event has fired yet.
			setQualityValue();

			quality.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(final ChangeEvent e) {setQualityValue();}
			});

			quality.setToolTipText("<html>A quality of 100 means to only put trails in the<br>" +
					"same cluster if they<br>" +
					"visit the exact same set of locations. As the quality moves towards zero, the<br>" +
					"trails can be grouped less strictly.");

		}


		/**
		 * The spinner's number model was built from int arguments, so its values are Integers and
		 * the cast holds.
		 */
		public int getDepth() {
			return (Integer) depth.getValue();
		}

		/**
		 * Maps the slider onto 0.0 to 1.0; a slider value of 75 gives 0.75.
		 */
		public float getQuality() {
			return quality.getValue()/100.0f;
		}

		private void setQualityValue() {
			qualityValue.setText(Float.toString(getQuality()));
		}
	}

	public ClusterDialog(final TrailListModel trailListModel,
						 final TrailSet trailSet) {
		setTitle("Trail Clustering");

		this.trailListModel = trailListModel;
		this.trailSet = trailSet;

		final Box panel = Box.createVerticalBox();
		panel.setBorder(new EmptyBorder(5,5,5,5));

		panel.add(WindowUtils.alignLeft(similarityOptionsPanel));
		final JButton computeButton = new JButton("Compute");
		computeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Any failure during clustering, native calls included, is only printed to
				// standard error; nothing is shown to the user.
				try {
					populateGroups(similarityOptionsPanel.getDepth(), similarityOptionsPanel.getQuality());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		panel.add(WindowUtils.alignLeft(computeButton));
		panel.add(Box.createVerticalStrut(10));


		panel.add(WindowUtils.alignLeft(groupSelector));
		// Each selection change applies visibility for the chosen group again.
		groupSelector.getComponent().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				showGroup();
			}
		});


		final JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				setVisible(false);
			}
		});
		panel.add(WindowUtils.wrapRight(closeButton));

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(WindowUtils.alignLeft(panel), BorderLayout.CENTER);
		pack();
	}


	/**
	 * Show trails in currently selected similarity group.
	 * This will look up the trails that are in this similarity group and make them visible in trail list.
	 */
	protected void showGroup() {
		// The selected item is a key of clusters; with no selection or an absent key, get returns
		// null and visibility is left unchanged.
		final List<OrgNode> group = clusters.get(groupSelector.getComponent().getSelectedItem());
		if (group == null) return;
		// A hash set keeps the membership test cheap for each model in the loop below.
		final Set<OrgNode>groupSubjects = new HashSet<OrgNode>(group);
		for (TrailVisModel model: trailListModel.getModels()) {
			// Every model is set, so trails outside the group are hidden while its members are
			// shown.
			model.setVisible(groupSubjects.contains(model.getTrail().getSubject()));
		}
	}

	private void compute(final int depth, final float quality) throws Exception {
		// The algorithm is built only once; later calls call setDepth only when the depth differs
		// from the last one used.
		if (algorithm == null) {
			algorithm = new MarkovTrailClustering(trailSet, depth);
		}
		else if (depth != this.depth) {
			algorithm.setDepth(depth);
		}
		this.depth = depth;
		// The adaptor supplies the location, frequency, total-location and depth data for the
		// native clustering call, and the same adaptor turns the result back into named groups.
		final MarkovTrailClustering.JniAdaptor adaptor = algorithm.createJniAdaptor();
		final MarkovTrailClustering.JniMarkovData jniData = adaptor.getJniMarkovData();

		clusters = adaptor.computeClusterMembership(
				Algorithms.clusterTrails(jniData.locations, jniData.frequencies, jniData.totalLocations, jniData.depth, quality));
	}


	private void populateGroups(final int depth, final float quality) throws Exception {
		compute(depth, quality);
		// The keys are copied so they can be sorted; AlphanumComparator orders embedded numbers by
		// value, so "group 2" comes before "group 10".
		final List<String> keys = new ArrayList<String>(clusters.keySet());
		keys.sort(new AlphanumComparator());
		ComboBoxUtils.populate(groupSelector.getComponent(), keys);
	}
}
