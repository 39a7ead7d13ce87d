package edu.cmu.casos.ora.gui.mainview.datasets.view;

import com.jidesoft.swing.SearchableBar;
import com.jidesoft.swing.TreeSearchable;

import edu.cmu.casos.gui.controls.DeleteButton;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.mainview.datasets.DatasetLoader;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * This is the tree component that lists all the data loaded into the application.
 */
public class DatasetTreePanel extends JPanel {

	private final JPanel treePanel;

	private final DatasetTree tree; // this is the tree

	private final OraFrame oraFrame;

	private final SearchableBar searchableBar; // this is the search control to filter the tree with.

	private final ProgressTray progressTray = new ProgressTray(); // this is the progress note, text by the bottom of the tree




	/** This is the JTree panel containing all the data. */
	public DatasetTreePanel(OraFrame oraFrame) {
		super();

		// Create the Tree panel
		this.setLayout(new BorderLayout());
		this.oraFrame = oraFrame;
		// This panel is configured but never added to the layout.
		final JPanel jp = new JPanel(new GridLayout(1, 4));
		jp.setBorder(BorderFactory.createLoweredBevelBorder());

		treePanel = new JPanel(new GridLayout(1, 1));
		JScrollPane treePanelScroll = new JScrollPane(treePanel);

		this.add(treePanelScroll, BorderLayout.CENTER);
		tree = new DatasetTree(oraFrame);
		tree.addTreeSelectionListener(new TreeSelecter());
		// The search bar filters this same tree instance, so it must be built after the tree
		// exists.
		searchableBar = new SearchableBar(new TreeSearchable(tree), true);
		searchableBar.setVisibleButtons(SearchableBar.SHOW_NAVIGATION | SearchableBar.SHOW_HIGHLIGHTS);

		treePanel.add(tree);


		final JProgressBar progressBar = progressTray.progressBar;
		// Add hooks up to the dataset loader to show progress
		this.oraFrame.getController().getDatasetController().getLoader().addProgressListener(new DatasetLoader.ProgressListener() {
			/** @see edu.cmu.casos.ora.gui.mainview.datasets.DatasetLoader.ProgressListener#start() */
			public void start() {
				progressTray.setVisible(true);
				progressBar.setMinimum(0);
				progressBar.setMaximum(100);
				// Indeterminate until the loader reports a positive percentage; see update.
				progressBar.setIndeterminate(true);  // unsynchronized before first update
			}

			/** @see edu.cmu.casos.ora.gui.mainview.datasets.DatasetLoader.ProgressListener#stop() */
			public void stop() {
				progressTray.setVisible(false);
				progressBar.setIndeterminate(false);
			}

			/** @see edu.cmu.casos.ora.gui.mainview.datasets.DatasetLoader.ProgressListener#update(int) */
			public void update(int percentComplete) {
				// Zero and negative values keep the bar indeterminate, so the first positive
				// update is what switches it to a determinate bar reading 0..100.
				if (percentComplete > 0) {
					progressBar.setIndeterminate(false);
					progressBar.setValue(percentComplete);
				}

			}

			/** @see edu.cmu.casos.ora.gui.mainview.datasets.DatasetLoader.ProgressListener#progressNote(java.lang.String) */
			public void progressNote(String note) {
				progressTray.setNote(note);
			}


		});

		// This listens to the stop button and lets the loader know it needs to bail out.
		progressTray.stopButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Cancel only signals the loader; hiding the tray is left to the listener's stop
				// callback.
				oraFrame.getController().getDatasetController().getLoader().cancel();
			}
		});

		Box searchbox = Box.createVerticalBox();
		searchbox.add(WindowUtils.alignLeft(searchableBar));
		searchbox.add(WindowUtils.alignLeft(progressTray));
		this.add(searchbox, BorderLayout.SOUTH);
	}

	/** @return the tree object associated with this class. */
	public DatasetTree getTree() {
		return tree;
	}

	private class TreeSelecter implements TreeSelectionListener {



		/** @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event.TreeSelectionEvent) */
		public void valueChanged(TreeSelectionEvent e) {
			// Guards the listener against firing before a frame is present.
			if (oraFrame != null) {

				// Editor menus are only enabled for the selected user object when all selected nodes are of one type.
				Object userObject = tree.getSelectedUserObject();
				List selectedNodes = tree.getSelectedNodes();
				// Mixed selections pass null so no editor menu applies to nodes of different
				// types; a uniform selection passes its size so menus can react to
				// multi-selection.
				if (DatasetTree.isUniformType(selectedNodes)) {
					oraFrame.getMenuManager().enableEditorMenus(userObject, selectedNodes.size());
				} else {
					oraFrame.getMenuManager().enableEditorMenus(null);
				}

			}

		}
	}

	/**
	 * This class paints the progress label, and progress bar
	 */
	class ProgressTray extends Box {
		private final JLabel progressNote = new JLabel();

		private final JProgressBar progressBar = new JProgressBar();

		private final JButton stopButton = new DeleteButton(14);

		public ProgressTray() {
			super(BoxLayout.Y_AXIS);




			// Place the progress note
			progressNote.setBorder(new EmptyBorder(3, 3, 3, 3));
			Box box = Box.createHorizontalBox();
			box.add(progressNote);
			box.add(Box.createGlue());
			this.add(box);



			// Place the progress bar
			box = Box.createHorizontalBox();
			box.add(progressBar);
			box.add(stopButton);
			this.add(box);

			// The tray starts hidden and is only shown when the loader calls start.
			this.setVisible(false);

		}

		public void setNote(String note) {
			progressNote.setText(note);
		}

		/** @see java.awt.Component#setVisible(boolean) */
		@Override
		public void setVisible(boolean aFlag) {
			// The bar and stop button are hidden along with the tray, so a stopped load leaves no
			// live cancel control behind.
			progressBar.setVisible(aFlag);
			stopButton.setVisible(aFlag);
			super.setVisible(aFlag);
		}

	}


}
