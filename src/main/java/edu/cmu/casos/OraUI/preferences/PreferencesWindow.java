/*
 * Shows a preferences dialog with a category tree on the left and the matching page on the right.
 * Each child node of the tree maps to one IPreferencesPanel, and selecting a node swaps that
 * page's component into the right side. Showing the window calls load on every page. OK calls save
 * and apply on every page and then writes the preferences model to disk, while Cancel only hides
 * the window.
 */
package edu.cmu.casos.OraUI.preferences;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.OraUI.preferences.customReports.CustomReportPanel;
import edu.cmu.casos.OraUI.preferences.reports.ReportPanel;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

public class PreferencesWindow extends CasosDialog {
	private final OraFrame oraFrame;

	private DefaultMutableTreeNode rootNode;
	private JTree jtree;
	private JPanel rightPanel;

	/**
	 * Keys are the category nodes, so the root node has no page. Being a HashMap, it gives no
	 * fixed order for loading, saving or applying pages.
	 */
	private final Map<DefaultMutableTreeNode, IPreferencesPanel> treeNodePreferencesPanelMap = new HashMap<>();

	public PreferencesWindow(final OraFrame oraFrame, PreferencesModel preferencesModel) {
		super(oraFrame, false, preferencesModel);
		setTitle("Ora Preferences");

		this.oraFrame = oraFrame;
		setupWindow();
	}

	private void setupWindow() {
		rootNode = buildTree();
		jtree = new JTree(rootNode);
		jtree.setBorder(new EmptyBorder(5, 5, 5, 5));
		jtree.setCellRenderer(new Renderer());
		jtree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				treeSelectionEvent(e);
			}
		});
		rightPanel = new JPanel();
		rightPanel.setLayout(new BorderLayout());

		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				jtree, rightPanel);
		// Both sides of the split keep at least 125 by 50 pixels, which limits how far the divider
		// can be dragged.
		Dimension minimumSize = new Dimension(125, 50);
		jtree.setMinimumSize(minimumSize);
		rightPanel.setMinimumSize(minimumSize);
		setLayout(new BorderLayout());
		add(splitPane, BorderLayout.CENTER);

		Box buttonBox = new Box(BoxLayout.X_AXIS);
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okPressed();
			}
		});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelPressed();
			}
		});
		buttonBox.add(okButton);
		buttonBox.add(Box.createHorizontalStrut(5));
		buttonBox.add(cancelButton);
		buttonBox.setBorder(new EmptyBorder(4, 4, 4, 4));
		add(WindowUtils.wrapCenter(buttonBox), BorderLayout.SOUTH);
		// Row 0 is the root label, so row 1 selects General, and the selection listener then shows
		// its page when the window opens.
		jtree.setSelectionRow(1);
	}

	private void cancelPressed() {
		this.setVisible(false);
	}

	private void okPressed() {
		// Hiding first triggers no reload, because the overridden setVisible calls load only when
		// showing.
		setVisible(false);
		for (IPreferencesPanel panel : treeNodePreferencesPanelMap.values()) {
			panel.save();
			panel.apply();
		}
		oraFrame.getPreferencesModel().saveToDisk();
	}

	private void treeSelectionEvent(TreeSelectionEvent e) {
		TreePath path = jtree.getSelectionPath();
		showPanel(path.getLastPathComponent());
	}

	private void showPanel(Object selectedNode) {
		// Panel contents change after layout, so validate and repaint are needed for the new page
		// to appear. The root node finds no page and leaves the right side empty.
		rightPanel.removeAll();
		IPreferencesPanel panel = treeNodePreferencesPanelMap.get(selectedNode);
		if (panel != null) {
			rightPanel.add(panel.getComponent(), BorderLayout.CENTER);
		}
		validate();
		repaint();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			for (IPreferencesPanel panel : treeNodePreferencesPanelMap.values()) {
				panel.load();
			}
		}
	}

	private DefaultMutableTreeNode buildTree() {
		// rootNode is assigned here, before the pages are added, because addChildNode attaches
		// each category to this field.
		rootNode = new DefaultMutableTreeNode("Select a category:");

		OraController controller = oraFrame.getController();
		addChildNode("General", new GeneralPanel(controller));
		addChildNode("Data Sets", new DataPanel(controller));
		addChildNode("Reports", new ReportPanel(controller));
		addChildNode("Custom Reports", new CustomReportPanel(controller));

		return rootNode;
	}

	private void addChildNode(String categoryLabel,
			IPreferencesPanel preferencesPanel) {
		DefaultMutableTreeNode category = new DefaultMutableTreeNode(
				categoryLabel);
		rootNode.add(category);
		treeNodePreferencesPanelMap.put(category, preferencesPanel);
	}

	@Override
	protected void setDefaultBounds() {
		setBounds(0, 0, 600, 700);
	}

	/**
	 * Drops every tree icon so categories show as plain text.
	 */
	private class Renderer extends DefaultTreeCellRenderer {
		public Renderer() {
			setOpenIcon(null);
			setClosedIcon(null);
			setLeafIcon(null);
			setIcon(null);
		}
	}

}
