/*
 * Shows a trail set's subjects as a checkbox tree, either as one flat sorted list or grouped into
 * numbered clusters computed by MarkovTrailClustering through the native Algorithms.clusterTrails.
 * Checking tree nodes drives each TrailVisModel's visibility: the selection listener hides every
 * trail, then shows each leaf under every checked path. ClusterTaskPane fires compute and clear
 * events that this panel turns into tree rebuilds. The TrailListModel, the cached algorithm, its
 * last depth and the last clusters are shared state that loadTrailSet resets, so it has to run
 * first.
 */
package edu.cmu.casos.loom.gui.view;

import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.CheckBoxTreeSelectionModel;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.Searchable;
import com.jidesoft.swing.SearchableBar;
import com.jidesoft.swing.TreeSearchable;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.loom.algorithms.MarkovTrailClustering;
import edu.cmu.casos.loom.algorithms.MarkovTrailClustering.Similarity;
import edu.cmu.casos.loom.gui.model.TrailListModel;
import edu.cmu.casos.loom.gui.model.TrailVisModel;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.oradll.Algorithms;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventListener;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.LineBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTaskPane;

public class TrailClusterPanel extends JPanel
{
	/**
	 * Used as the parent of the color chooser opened from the tree.
	 */
	private final JFrame parentFrame;
	private CheckBoxTree tree;
	private JScrollPane treePane;
	/**
	 * Created at field initialization so the constructor can register its listener on it.
	 */
	private final ClusterTaskPane clusterTaskPane = new ClusterTaskPane();
	private FindBar findBar;
	private TrailListModel model;
	
	/**
	 * Kept between compute calls so only the depth has to be updated; loadTrailSet sets it back to
	 * null.
	 */
	private MarkovTrailClustering algorithm;
	/**
	 * Held so the next loadTrailSet can detach the previous listener before adding a new one.
	 */
	private TrailMouseListener trailMouseListener;
	private TreeSelectionListener trailSelectionListener;
	
	/**
	 * Depth used by the last compute; starts at 0 and is compared so setDepth is called only when
	 * the depth changes.
	 */
	private int depth;
	private List<Similarity> similarityList;
	/**
	 * Cluster key to member subjects from the last successful compute; the tree shows clusters by
	 * position, not by key.
	 */
	private Map<String, List<OrgNode>> clusters;
	private Graph similarityGraph;
	
	public TrailClusterPanel(JFrame parentFrame)
	{
		this.parentFrame = parentFrame;
		
		setTitle("Subjects");
		
		tree = new CheckBoxTree();
		// The root stays hidden so its children (trails, or cluster nodes) are the top rows, and
		// dig-in mode lets a check on a cluster node cover its members.
		tree.setRootVisible(false);
		tree.setRowHeight(22);
		tree.setDigIn(true);
		
		treePane = new JScrollPane(tree);
		
		TreeSearchable searchable = new TreeSearchable(tree);
		// Recursive search also matches trails inside collapsed cluster nodes.
		searchable.setRecursive(true);
		findBar = new FindBar(searchable);
		
		Box panelBox = Box.createVerticalBox();
		panelBox.add(WindowUtils.alignLeft(clusterTaskPane));
		panelBox.add(Box.createVerticalStrut(3));
		panelBox.add(WindowUtils.alignLeft(findBar));
		
		setLayout(new BorderLayout());
		this.add(BorderLayout.NORTH, panelBox);
		this.add(BorderLayout.CENTER, treePane);
		
		clusterTaskPane.addListener(new ClusterTaskPane.ClusterEventListener() {
			@Override
			public void computeClusters()
			{
				try {
					TrailClusterPanel.this.computeClusters(clusterTaskPane.getDepth(), clusterTaskPane.getClusterQuality());
					// If computing throws, showClusters is skipped and the tree stays as it was.
					showClusters(clusters);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void clearClusters()
			{
				TrailClusterPanel.this.clearClusters();
			}
		});
	}
	
	/**
	 * Needs loadTrailSet to have run, since model starts out null.
	 */
	public Nodeset getSubjects()
	{
		return model.getTrailSet().getSubjects();
	}
	
	public List<Similarity> getSimilarityList()
	{
		return similarityList;
	}
	
	public MetaMatrix getSimilarityMetaMatrix()
	{
		return null;
	}
	
	private void showClusters(Map<String, List<OrgNode>> clusters)
	{
		// Selection and visibility are reset before the model is swapped, because the new tree
		// starts with nothing checked.
		clearSelection();
		// Handles are shown so each cluster node can be expanded to its members.
		this.tree.setShowsRootHandles(true);
		this.tree.setModel(createTreeModel(clusters));
		this.tree.repaint();
	}
	
	private void clearClusters()
	{
		clearSelection();
		// In the flat tree every trail hangs directly under the hidden root, so no handles are
		// needed.
		this.tree.setShowsRootHandles(false);
		this.tree.setModel(createTreeModel(model.getModels()));
		this.tree.repaint();
	}
	
	private void clearSelection()
	{
		// Unchecks every node and then hides every trail explicitly.
		this.tree.getCheckBoxTreeSelectionModel().clearSelection();
		for (TrailVisModel trailVisModel : model.getModels()) {
			trailVisModel.setVisible(false);
		}
	}
	
	/**
	 * The algorithm is created with the trail set that is current at that time. Loading another
	 * trail set later makes it be created again.
	 */
	private void computeClusters(int depth, float quality) throws Exception
	{
		// When the depth is unchanged, the existing algorithm is reused untouched.
		if (algorithm == null) {
			algorithm = new MarkovTrailClustering(model.getTrailSet(), depth);
		} else if (depth != this.depth) {
			algorithm.setDepth(depth);
		}
		this.depth = depth;
		
		// The adaptor supplies the arrays passed to the native clusterTrails call, together with
		// the quality threshold, and turns its result back into a map from cluster key to
		// subjects. clusters is assigned only after the call succeeds.
		MarkovTrailClustering.JniAdaptor clusterAdaptor = algorithm.createJniAdaptor();
		MarkovTrailClustering.JniMarkovData data = clusterAdaptor.getJniMarkovData();
		this.clusters = clusterAdaptor.computeClusterMembership(
				Algorithms.clusterTrails(data.locations, data.frequencies, data.totalLocations, data.depth, quality));
	}
	
	/**
	 * Builds one child of the root per cluster, in the map's iteration order. Subjects with no
	 * TrailVisModel are skipped, so a cluster can end up with no members.
	 */
	private TreeModel createTreeModel(Map<String, List<OrgNode>> clusters)
	{
		DefaultMutableTreeNode treeRoot = new DefaultMutableTreeNode();
		
		for (Map.Entry<String, List<OrgNode>> entry : clusters.entrySet()) {
			List<TrailVisModel> clusterModels = new ArrayList<TrailVisModel>();
			for (OrgNode node : entry.getValue()) {
				TrailVisModel model = this.model.getModel(node);
				if (model != null) {
					clusterModels.add(model);
				}
			}
			DefaultMutableTreeNode treeNode = createTreeNode(clusterModels);
			// The user object becomes the cluster's 1-based position, e.g. the third entry gets 3.
			// Because it is an Integer and not a TrailVisModel, the renderer and the selection
			// walk treat it as a cluster node.
			treeNode.setUserObject(treeRoot.getChildCount() + 1);
			treeRoot.add(treeNode);
		}
		
		return new DefaultTreeModel(treeRoot);
	}
	
	private TreeModel createTreeModel(Collection<TrailVisModel> models)
	{
		return new DefaultTreeModel(createTreeNode(models));
	}
	
	/**
	 * Sorts a copy, so the caller's collection keeps its order. The ordering is TrailVisModel's
	 * natural ordering.
	 */
	private DefaultMutableTreeNode createTreeNode(Collection<TrailVisModel> models)
	{
		List<TrailVisModel> nodeList = new ArrayList<TrailVisModel>();
		nodeList.addAll(models);
		Collections.sort(nodeList);
		
		DefaultMutableTreeNode node = new DefaultMutableTreeNode();
		for (TrailVisModel trailVisModel : nodeList) {
			DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(trailVisModel);
			node.add(childNode);
		}
		return node;
	}
	
	/**
	 * Draws the title into a black line border around the whole panel.
	 */
	public void setTitle(String title)
	{
		this.setBorder(BorderFactory.createTitledBorder(new LineBorder(Color.black), title));
	}
	
	public TrailListModel getModel()
	{
		return model;
	}
	
	/**
	 * This must be called before any cluster or clear action, because those use the model. Each
	 * call replaces the renderer-independent mouse listener and selection listener on the tree.
	 */
	public void loadTrailSet(TrailSet trailSet)
	{
		// The model must be assigned before clearClusters, which rebuilds the flat tree from it.
		model = new TrailListModel(trailSet);
		algorithm = null;
		clearClusters();
		
		tree.setCellRenderer(new TrailCellRenderer());
		tree.removeMouseListener(trailMouseListener);
		tree.getCheckBoxTreeSelectionModel().removeTreeSelectionListener(trailSelectionListener);
		trailMouseListener = new TrailMouseListener();
		tree.addMouseListener(trailMouseListener);
		tree.getCheckBoxTreeSelectionModel().addTreeSelectionListener(trailSelectionListener = new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent event)
			{
				// Hiding every trail first means unchecking a node hides its trails. Example: with
				// only cluster 2 (members A and B) checked, exactly A and B end up visible.
				CheckBoxTreeSelectionModel selectionModel = (CheckBoxTreeSelectionModel)event.getSource();
				for (TrailVisModel trailVisModel : model.getModels()) {
					trailVisModel.setVisible(false);
				}
				TreePath[] selection = selectionModel.getSelectionPaths();
				// No checked paths at all leaves every trail hidden.
				if (selection == null) {
					return;
				}
				
				for (TreePath path : selection) {
					DefaultMutableTreeNode currentTreeNode = (DefaultMutableTreeNode)path.getLastPathComponent();
					List<DefaultMutableTreeNode> traverseList = new ArrayList<DefaultMutableTreeNode>();
					traverseList.add(currentTreeNode);
					// Breadth-first walk over the subtree. Only leaves carry a TrailVisModel, so
					// nodes are told apart by their user object.
					while (!traverseList.isEmpty()) {
						currentTreeNode = traverseList.remove(0);
						if (currentTreeNode.getUserObject() instanceof TrailVisModel) {
							TrailVisModel trailVisModel = (TrailVisModel)currentTreeNode.getUserObject();
							trailVisModel.setVisible(true);
						} else {
							for (int childIndex = 0; childIndex < currentTreeNode.getChildCount(); childIndex++) {
								DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)currentTreeNode.getChildAt(childIndex);
								traverseList.add(childNode);
							}
						}
					}
				}
			}
		});
		
		treePane.setViewportView(tree);
	}
	
	/**
	 * Keeps the text field from createTextField so installComponents can lay it out and attach the
	 * label to it.
	 */
	class FindBar extends SearchableBar
	{
		private JTextField textField;
		
		public FindBar(Searchable searchable) {
			super(searchable);
		}
		
		@Override
		protected JTextField createTextField()
		{
			textField = super.createTextField();
			return textField;
		}
		
		/**
		 * Lays out only a find label, a fixed 2-pixel gap and the text field, which takes the
		 * remaining width; the label's mnemonic is the first character of its resource string.
		 */
		protected void installComponents()
		{
			setLayout(new JideBoxLayout(this, JideBoxLayout.X_AXIS));
			
			JLabel label = new JLabel(getResourceString("SearchableBar.find"));
			label.setDisplayedMnemonic(getResourceString("SearchableBar.find.mnemonic").charAt(0));
			label.setLabelFor(textField);
			add(label);
			add(Box.createHorizontalStrut(2), JideBoxLayout.FIX);
			add(textField, JideBoxLayout.VARY);
		}
	}
	
	/**
	 * Collapsible pane that starts collapsed and holds the depth and quality options with Clear
	 * and Compute buttons. Listeners are kept in the component's inherited listener list, and each
	 * button calls every registered listener in turn.
	 */
	private static class ClusterTaskPane extends JXTaskPane
	{
		private final ClusterDialog.SimilarityOptionsPanel similarityOptionsPanel = new ClusterDialog.SimilarityOptionsPanel();
		private final JButton computeButton = new JButton("Compute");
		private final JButton clearButton = new JButton(" Clear ");
		
		ClusterTaskPane()
		{
			setTitle("Cluster");
			
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(BorderLayout.CENTER, WindowUtils.alignLeft(similarityOptionsPanel));
			
			Box controlBox = Box.createHorizontalBox();
			controlBox.add(clearButton);
			controlBox.add(Box.createHorizontalStrut(5));
			controlBox.add(computeButton);
			getContentPane().add(BorderLayout.SOUTH, WindowUtils.wrapCenter(controlBox));
			
			computeButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event)
				{
					fireComputeEvent();
				}
			});
			clearButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event)
				{
					fireClearEvent();
				}
			});
			
			setCollapsed(true);
		}
		
		/**
		 * Read from the options panel when the event fires, not when it was set.
		 */
		public int getDepth()
		{
			return similarityOptionsPanel.getDepth();
		}
		
		public float getClusterQuality()
		{
			return similarityOptionsPanel.getQuality();
		}
		
		public void addListener(ClusterEventListener listener)
		{
			listenerList.add(ClusterEventListener.class, listener);
		}
		
		private void fireComputeEvent()
		{
			ClusterEventListener[] listeners = listenerList.getListeners(ClusterEventListener.class);
			for (ClusterEventListener listener : listeners) {
				listener.computeClusters();
			}
		}
		
		private void fireClearEvent()
		{
			ClusterEventListener[] listeners = listenerList.getListeners(ClusterEventListener.class);
			for (ClusterEventListener listener : listeners) {
				listener.clearClusters();
			}
		}
		
		interface ClusterEventListener extends EventListener
		{
			public void computeClusters();
			public void clearClusters();
		}
	}
	
	/**
	 * Leaf rows with a TrailVisModel get a colored dot; cluster rows get a tooltip with their
	 * child count. A single TrailIcon is reconfigured for each cell before it is painted.
	 */
	public class TrailCellRenderer extends DefaultTreeCellRenderer
	{
		private final TrailIcon trailIcon;
		
		public TrailCellRenderer()
		{
			trailIcon = new TrailIcon();
		}
		
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			// A non-leaf row's icon draws nothing, even if it were set.
			trailIcon.setLeaf(leaf);
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
			Object userObject = node.getUserObject();
			if (userObject instanceof TrailVisModel) {
				TrailVisModel trailVisModel = (TrailVisModel)userObject;
				trailIcon.setColor(trailVisModel.getColor());
				setIcon(trailIcon);
			} else {
				setToolTipText("<html>Cluster has "+node.getChildCount()+" members");
			}
			return this;
		}
		
		class TrailIcon implements Icon
		{
			private Color color;
			private boolean isLeaf;
			
			public TrailIcon()
			{
			}
			
			public void setColor(Color color)
			{
				this.color = color;
			}
			
			public void setLeaf(boolean isLeaf)
			{
				this.isLeaf = isLeaf;
			}
			
			public int getIconHeight()
			{
				return 10;
			}
			
			public int getIconWidth()
			{
				return 10;
			}
			
			public void paintIcon(Component c, Graphics g, int x, int y)
			{
				if (isLeaf) {
					if (VisPanel.toggleGrayScale) {
						// Weighted brightness. Example: color (200, 100, 50) gives 60 + 59 + 5.5 =
						// 124.5, truncated to gray (124, 124, 124).
						int brightness = (int)(0.3 * this.color.getRed() + 0.59 * this.color.getGreen() + 0.11 * this.color.getBlue());
						Color grayScaleColor = new Color(brightness,brightness,brightness);
						g.setColor(grayScaleColor);
					} else
						g.setColor(this.color);
					
					g.fillOval(0, 5, this.getIconWidth(), this.getIconHeight());
				}
			}
		}
	}
	
	/**
	 * Left-clicking inside a 20 by 20 box that starts 20 pixels right of the row's left edge, or
	 * middle-clicking anywhere on a trail row, opens a color chooser. Clicks on cluster rows do
	 * nothing, and cancelling the chooser returns null, which leaves the color unchanged.
	 */
	private class TrailMouseListener extends MouseAdapter
	{
		public TrailMouseListener()
		{
		}
		
		public void mouseClicked(MouseEvent e)
		{
			int x = e.getPoint().x;
			int y = e.getPoint().y;
			JTree tree = (JTree)e.getComponent();
			// Returns the nearest row even for a click below the last one; null only when the tree
			// has no rows.
			TreePath path = tree.getClosestPathForLocation(x, y);
			if (path == null) {
				return;
			}
			Rectangle rect = tree.getPathBounds(path);
			Point p = rect.getLocation();
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)path.getLastPathComponent();
			Object userObject = treeNode.getUserObject();
			if (userObject instanceof TrailVisModel) {
				TrailVisModel trail = (TrailVisModel)treeNode.getUserObject();
				Color chosenColor = null;
				if (e.getButton() == MouseEvent.BUTTON1) {
					//ColorIcon Bounds
					Rectangle colorIcon = new Rectangle(p.x + 20, p.y, 20, 20);
					if (colorIcon.contains(x, y)) {
						chosenColor = JColorChooser.showDialog(parentFrame, "Choose Trail Color", trail.getColor());
					}
				}
				if (e.getButton() == MouseEvent.BUTTON2) {
					chosenColor = JColorChooser.showDialog(parentFrame, "Choose Trail Color", trail.getColor());
				}
				
				if (chosenColor != null) {
					trail.setColor(chosenColor);
				}
			}
		}
	}
}
