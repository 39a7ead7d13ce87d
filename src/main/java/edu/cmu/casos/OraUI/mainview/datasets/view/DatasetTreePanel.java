/*
 * Lays out the dataset tree in a scroll pane, with a search bar and a progress tray stacked
 * beneath it. The constructor builds the tree, wraps it in a JIDE SearchableBar, and subscribes a
 * listener to the dataset loader that drives the tray: start shows it with an indeterminate bar,
 * positive percentages make the bar determinate, notes set the label text, and stop hides it
 * again. The tray's stop button asks that same loader to cancel. Selection changes in the tree
 * decide which editor menus the frame enables.
 */
package edu.cmu.casos.OraUI.mainview.datasets.view;

import com.jidesoft.swing.SearchableBar;
import com.jidesoft.swing.TreeSearchable;

import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.OraUI.mainview.datasets.DatasetLoader;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.DeleteButtonPanel;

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
 * Panel which holds the dataset tree.
 */
public class DatasetTreePanel extends JPanel {
    /**
     * Holds the tree in a one-cell GridLayout so the tree fills the scroll pane's viewport.
     */
    private final JPanel treePanel;
    private final DatasetTree tree;
    private final OraFrame oraFrame;
    private final SearchableBar searchableBar;
    private final ProgressTray progressTray = new ProgressTray();

    public DatasetTreePanel(OraFrame oraFrame) {
        setLayout(new BorderLayout());

        this.oraFrame = oraFrame;

        JPanel southPanel = new JPanel(new GridLayout(1, 4));
        southPanel.setBorder(BorderFactory.createLoweredBevelBorder());

        treePanel = new JPanel(new GridLayout(1, 1));
        add(new JScrollPane(treePanel), BorderLayout.CENTER);

        tree = new DatasetTree(oraFrame);
        tree.addTreeSelectionListener(new TreeSelecter());
        searchableBar = new SearchableBar(new TreeSearchable(tree), true);
        searchableBar.setVisibleButtons(6);
        treePanel.add(tree);
        
        
        // ProgressTray is an inner class, so its private bar is reachable here; the loader
        // callbacks below all work on this one bar.
        final JProgressBar progressBar = progressTray.progressBar;

        oraFrame.getController().getDatasetController().getLoader().addProgressListener(new DatasetLoader.ProgressListener() {

            // Loading begins with no known percentage, so the bar is set to a 0–100 range but
            // shown as indeterminate until update reports progress.
            @Override
            public void start() {
                progressTray.setVisible(true);
                progressBar.setMinimum(0);
                progressBar.setMaximum(100);
                progressBar.setIndeterminate(true);
            }

            @Override
            public void stop() {
                progressTray.setVisible(false);
                // Clears the indeterminate flag so the tray does not carry an animating bar into
                // the next start.
                progressBar.setIndeterminate(false);
            }

            @Override
            public void update(int percent) {
                // Zero or negative values leave the bar indeterminate; for example, update(0)
                // keeps the animation running, while update(40) switches to a determinate bar at
                // 40 of 100.
                if (percent <= 0) return;
                progressBar.setIndeterminate(false);
                progressBar.setValue(percent);
            }

            @Override
            public void progressNote(String note) {
                progressTray.setNote(note);
            }
        });
        // Only asks the loader to cancel; this handler does not hide the tray, which happens in
        // the listener's stop callback.
        progressTray.stopButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                oraFrame.getController().getDatasetController().getLoader().cancel();
            }
        });

        Box tray = Box.createVerticalBox();
        tray.add(WindowUtils.alignLeft(searchableBar));
        tray.add(WindowUtils.alignLeft(progressTray));
        add(tray, BorderLayout.SOUTH);
    }

    public JPanel getTreePanel() {
        return treePanel;
    }

    /**
     * Get dataset tree.
     * @return a dataset tree panel.
     */
    public DatasetTree getTree() {
        return tree;
    }

    /**
     * Selection listener for dataset tree.
     */
    private class TreeSelecter implements TreeSelectionListener {

        public void valueChanged(TreeSelectionEvent e) {
            // A null frame has no menu manager, so selection changes are ignored.
            if (oraFrame == null) {
                return;
            }

            Object obj = tree.getSelectedUserObject();
            List selectedNodes = tree.getSelectedNodes();

            // A selection of one type enables menus for the selected object and the selection
            // count; a mixed selection passes null through the one-argument overload.
            if (DatasetTree.isUniformType(selectedNodes)) {
                oraFrame.getMenuManager().enableEditorMenus(obj, selectedNodes.size());
            } else {
                oraFrame.getMenuManager().enableEditorMenus(null);
            }

        }
    }
    
	/**
	 * Two rows: the note label, pushed left by glue, and then the progress bar with a stop button
	 * beside it. The tray starts hidden.
	 */
	class ProgressTray extends Box {
		private final JLabel progressNote = new JLabel();
		private final JProgressBar progressBar = new JProgressBar();
		private final JButton stopButton = new DeleteButtonPanel.DeleteButton(14);

		public ProgressTray() {
			super(BoxLayout.Y_AXIS);
			progressNote.setBorder(new EmptyBorder(3, 3, 3, 3));
			Box row = Box.createHorizontalBox();
			row.add(progressNote);
			row.add(Box.createGlue());
			add(row);
			row = Box.createHorizontalBox();
			row.add(progressBar);
			row.add(stopButton);
			add(row);
			setVisible(false);
		}

		public void setNote(String note) {
			progressNote.setText(note);
		}

		/**
		 * Also toggles the bar and button directly, so every visibility change for the tray goes
		 * through this override.
		 */
		@Override
		public void setVisible(boolean visible) {
			progressBar.setVisible(visible);
			stopButton.setVisible(visible);
			super.setVisible(visible);
		}
	}
}
