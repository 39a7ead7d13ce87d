/*
 * Lets the user build a list of seed nodes and a radius, and turns them into a sphere-of-influence
 * subnetwork of a given MetaMatrix. getPanel lazily builds the Swing controls once: a nodeset
 * chooser narrows the node chooser, and Add/Remove buttons edit a check-box list backed by
 * NodeListModel. applyFilter reads the seeds from that model and the radius from the spinner, then
 * expands through repeated one-step ego network computations. updateMetaNetwork swaps in a new
 * network, refills the nodeset chooser and clears the seeds, so it expects getPanel to have run
 * first.
 */
package edu.cmu.casos.visualizer.dialogs;

import com.jidesoft.swing.CheckBoxList;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.Utils.controls.FilterComboBox;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.oradll.Algorithms;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.border.TitledBorder;

public class SceneSelectorSphereFilter extends SceneSelectorFilter
{

	/**
	 * Shows the seed entries of model; its checked values are what Remove Selected deletes.
	 */
	private CheckBoxList checkBoxList;
	/**
	 * Holds the seed nodes; applyFilter reads them back through the check-box list's model.
	 */
	private NodeListModel model = new NodeListModel();
	private JPanel myPanel;
	private FilterComboBox nodeTitle;
	private JComboBox comboBoxA;
	/**
	 * Kept in a field so updateMetaNetwork can detach and reattach it while refilling comboBoxA.
	 */
	private ActionListener al;
	private LabeledSpinnerComponent spinner;

	/**
	 * The list and its model are created here rather than in getPanel, so seeds can be held before
	 * any panel exists.
	 */
	public SceneSelectorSphereFilter(MetaMatrix m)
	{

		super(m);
		checkBoxList = new CheckBoxList(model);
		checkBoxList.setLayoutOrientation(JList.VERTICAL);
		checkBoxList.setBackground(new JPanel().getBackground());

	}

	/**
	 * Built only on the first call; later calls return the same cached panel, so comboBoxA,
	 * nodeTitle and spinner exist only after this has run once.
	 */
	public JPanel getPanel()
	{

		if (myPanel != null)
		{
			return myPanel;
		}
		myPanel = new JPanel();

		//add nodesets selector combobox
		List<String> stuff = new ArrayList<String>();
		// The "All Nodesets" entry is always first, at index 0, and the listener below matches its
		// text to mean the whole network.
		stuff.add("All Nodesets");
		stuff.addAll(currentMeta.getNodesetIds());
		comboBoxA = new JComboBox(stuff.toArray());

		//add node selector combo box
		nodeTitle = new FilterComboBox();
		nodeTitle.setStrict(true);

		TreeSet<ComboEntry> ts = getTitles(currentMeta);
		nodeTitle.addItems(ts);

		//set the action listener for the nodeset combo box selection box
		al = new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{

				// Each nodeset choice rebuilds the node chooser, either from the whole network or
				// from the one nodeset named by the selected id.
				String s = ((JComboBox) e.getSource()).getSelectedItem().toString();
				nodeTitle.removeAllItems();
				TreeSet<ComboEntry> ts;
				if (s.equalsIgnoreCase("All Nodesets"))
				{
					ts = getTitles(currentMeta);
				} else
				{
					ts = getTitles(currentMeta.getNodeset(s));
				}
				nodeTitle.addItems(ts);
			}
		};
		comboBoxA.addActionListener(al);

		//create the add node button action listener
		JButton jb = new JButton("Add Node");
		jb.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				ComboEntry selected = (ComboEntry) nodeTitle.getSelectedItem();
				// Adding a node that is already listed leaves the list unchanged, because the
				// model drops duplicates.
				model.addElement(selected.node);
			}
		});

		//create the remove selected button action listener
		JButton jb2 = new JButton("Remove Selected");
		jb2.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The checked values are ListEntry objects taken from the model, which is what
				// removeTheseElement matches against; the checks are then cleared.
				Object[] values = checkBoxList.getCheckBoxListSelectedValues();
				model.removeTheseElement(values);
				checkBoxList.selectNone();
			}
		});
		//create the remove all button action listner
		JButton jb3 = new JButton("Remove All");
		jb3.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				model.removeAllElements();
				checkBoxList.selectNone();
			}
		});
		this.removeFilterButton = new JButton("Delete Filter");
		JScrollPane checkBoxListScrollPane = new JScrollPane(checkBoxList);

		// number of levels spinner
		SpinnerNumberModel modelB = new SpinnerNumberModel(1, 1, 99, 1);
		// The model set on the next line limits the radius to whole numbers from 1 to 99, starting
		// at 1, so applyFilter's loop always runs at least once.
		spinner = new LabeledSpinnerComponent("Sphere of Influence radius:");
		spinner.getSpinner().setModel(modelB);

		//add components to panel
		myPanel.add(comboBoxA);
		myPanel.add(nodeTitle);
		myPanel.add(jb);
		myPanel.add(checkBoxListScrollPane);
		myPanel.add(jb2);
		myPanel.add(jb3);
		myPanel.add(spinner);
		myPanel.add(removeFilterButton);

		// The top row holds comboBoxA at the left, Add Node at the right, and nodeTitle stretched
		// between them; the list, the remove buttons and the spinner stack below it, and Delete
		// Filter sits in the bottom right corner.
		SpringLayout layout = new SpringLayout();
		myPanel.setLayout(layout);

		layout.putConstraint(SpringLayout.NORTH, comboBoxA, 2, SpringLayout.NORTH, myPanel);
		layout.putConstraint(SpringLayout.WEST, comboBoxA, 2, SpringLayout.WEST, myPanel);

		layout.putConstraint(SpringLayout.NORTH, jb, 2, SpringLayout.NORTH, myPanel);
		layout.putConstraint(SpringLayout.EAST, jb, -2, SpringLayout.EAST, myPanel);

		layout.putConstraint(SpringLayout.NORTH, nodeTitle, 2, SpringLayout.NORTH, myPanel);
		layout.putConstraint(SpringLayout.SOUTH, nodeTitle, 0, SpringLayout.SOUTH, comboBoxA);
		layout.putConstraint(SpringLayout.WEST, nodeTitle, 2, SpringLayout.EAST, comboBoxA);
		layout.putConstraint(SpringLayout.EAST, nodeTitle, -2, SpringLayout.WEST, jb);

		layout.putConstraint(SpringLayout.NORTH, checkBoxListScrollPane, 4, SpringLayout.SOUTH, nodeTitle);
		// Pinning the south edge 100 pixels below the pane's own north edge gives the list a fixed
		// height.
		layout.putConstraint(SpringLayout.SOUTH, checkBoxListScrollPane, 100, SpringLayout.NORTH,
				checkBoxListScrollPane);
		layout.putConstraint(SpringLayout.WEST, checkBoxListScrollPane, 2, SpringLayout.WEST, myPanel);
		layout.putConstraint(SpringLayout.EAST, checkBoxListScrollPane, -2, SpringLayout.EAST, myPanel);

		layout.putConstraint(SpringLayout.NORTH, jb2, 2, SpringLayout.SOUTH, checkBoxListScrollPane);
		layout.putConstraint(SpringLayout.WEST, jb2, 2, SpringLayout.WEST, myPanel);

		layout.putConstraint(SpringLayout.NORTH, jb3, 2, SpringLayout.SOUTH, checkBoxListScrollPane);
		layout.putConstraint(SpringLayout.EAST, jb3, -2, SpringLayout.EAST, myPanel);

		layout.putConstraint(SpringLayout.NORTH, spinner, 15, SpringLayout.SOUTH, jb2);
		layout.putConstraint(SpringLayout.WEST, spinner, 2, SpringLayout.WEST, myPanel);

		layout.putConstraint(SpringLayout.EAST, removeFilterButton, -2, SpringLayout.EAST, myPanel);
		layout.putConstraint(SpringLayout.SOUTH, removeFilterButton, -2, SpringLayout.SOUTH, myPanel);

		myPanel.setMinimumSize(new Dimension(400, 250));
		myPanel.setPreferredSize(myPanel.getMinimumSize());

		myPanel.setBorder(new TitledBorder("Filter: Sphere of Influence"));

		return myPanel;
	}

	/**
	 * Each radius step is one round of depth-1 ego networks; from the second round on, the agent
	 * nodes found in the last round join the seeds. For radius 2 with one seed: round 1 gives the
	 * seed and its neighbours, round 2 adds the agents among them and takes their neighbours too.
	 * Non-agent nodes reached this way appear in the result but are never expanded further.
	 */
	public MetaMatrix applyFilter(MetaMatrix metaMatrix, MetaMatrix metaMatrixToShow)
	{

		List<OrgNode> seedNodes = ((NodeListModel) checkBoxList.getModel()).getNodes();
		// A set, so seeds and agents found again in later rounds are held once.
		Set<OrgNode> radiusRings = new HashSet();
		radiusRings.addAll(seedNodes);
		if (radiusRings.size() == 0)
		{
			System.out.println("asdfasF");
		}
		Algorithms.SubMetaMatrix resultMm = null;
		for (int i = 0; i < (Integer) spinner.getSpinner().getValue(); i++)
		{
			if (resultMm != null)
			{
				for (int j = 0; j < resultMm.nodes.size(); j++)
				{
					OrgNode node;
					node = resultMm.nodes.get(j);
					if (node.getContainer().getType().equalsIgnoreCase("agent"))
					{
						// Looked up by nodeset id and node id, so the set holds metaMatrixToShow's
						// own node objects.
						radiusRings.add(metaMatrixToShow.getNodeClass(node.getContainer().getId()).getNode(node.getId()));
					}

				}
			}
			resultMm = Algorithms.computeEgoSubNetworks(metaMatrixToShow, radiusRings.toArray(new OrgNode[1]), 1, false);
		}
		List<OrgNode> resultNodes = new ArrayList<OrgNode>();
		List<Edge> resultLinks = new ArrayList<Edge>();
		// The loop runs at least once, so this holds only if computeEgoSubNetworks itself returned
		// null; an empty network comes back.
		if (resultMm == null)
		{
			return new MetaMatrix();
		}
		for (int i = 0; i < resultMm.nodes.size(); i++)
		{
			OrgNode node;
			node = resultMm.nodes.get(i);
			// The result is rebuilt from metaMatrixToShow's node objects, matched by nodeset id
			// and node id.
			resultNodes.add(metaMatrixToShow.getNodeClass(node.getContainer().getId()).getNode(node.getId()));

		}
		for (int i = 0; i < resultMm.edges.size(); i++)
		{
			Edge edge;
			edge = resultMm.edges.get(i);
			// Links are matched by graph id and the source and target ids.
			resultLinks.add(metaMatrixToShow.getGraph(edge.getContainer().getId()).getLink(edge.getSourceId(), edge.getTargetId()));

		}

		return MetaMatrix.getSubMatrix(metaMatrixToShow, resultNodes, resultLinks);

	}

	/**
	 * The listener is off while the items are refilled, so the node chooser isn't rebuilt once per
	 * item. Reattaching it and then selecting index 0 lets it reload the node choices for all
	 * nodesets. The seeds are cleared because they belong to the previous network.
	 */
	public void updateMetaNetwork(MetaMatrix currentMeta)
	{
		this.currentMeta = currentMeta;

		comboBoxA.removeActionListener(al);
		List<String> stuff = new ArrayList<String>();
		stuff.add("All Nodesets");
		stuff.addAll(this.currentMeta.getNodesetIds());
		comboBoxA.removeAllItems();
		for (String s : stuff)
		{
			comboBoxA.addItem(s);
		}
		comboBoxA.addActionListener(al);
		comboBoxA.setSelectedIndex(0);
		model.removeAllElements();

	}

	/**
	 * Loads a network from a file and shows the panel in a 500 by 500 frame that exits on close;
	 * if reading fails, an empty MetaMatrix is used instead.
	 */
	public static void main(String[] args)
	{
		String inputFilename = "C:\\Documents and Settings\\sampleuser\\Desktop\\ORA - Sample Data\\ult_spider_man.xml";
		MetaMatrix mm = new MetaMatrix();
		try
		{
			mm = MetaMatrixFactory.readFile(inputFilename);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		SceneSelectorSphereFilter sceneSelectorSphereFilter = new SceneSelectorSphereFilter(mm);

		JFrame j = new JFrame();
		j.setLayout(new BorderLayout());
		j.add(sceneSelectorSphereFilter.getPanel(), BorderLayout.CENTER);

		j.setSize(500, 500);
		j.setVisible(true);
		j.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

	}

	@Override
	public String getFilterString()
	{
		// Reports how many seed nodes are listed.
		return "Sphere of Inluence filter with "+model.getNodes().size()+" selected nodes";

	}

	/**
	 * Keeps its entries in items, not in DefaultListModel's own storage, and overrides getSize and
	 * getElementAt to match. Each change fires a contents-changed event over the whole range.
	 */
	private class NodeListModel extends DefaultListModel
	{

		private final List<ListEntry> items = new ArrayList<ListEntry>();

		public List<OrgNode> getNodes()
		{
			List<OrgNode> out = new ArrayList<OrgNode>();
			for (ListEntry we : items)
			{
				out.add(we.node);
			}

			return out;
		}

		@Override
		public Object getElementAt(final int i)
		{
			// An index at or past the end yields null.
			if (i < items.size())
			{
				return items.get(i);
			} else
			{
				return null;
			}
		}

		@Override
		public int getSize()
		{
			return items.size();
		}

		private boolean doesListContain(OrgNode n)
		{
			for (ListEntry e : items)
			{
				// Compared by identity, so only the same node object counts as already listed.
				if (e.node == n)
				{
					return true;
				}
			}
			return false;
		}

		@Override
		public void addElement(final Object toAdd)
		{
			// A value that isn't an OrgNode is ignored, though the change event still fires.
			if (toAdd instanceof OrgNode)
			{
				OrgNode n = (OrgNode) toAdd;
				if (doesListContain(n))
				{
					return;
				}
				items.add(new ListEntry(n));
			}

			this.fireContentsChanged(this, 0, getSize());
		}

		@Override
		public void removeAllElements()
		{
			items.clear();
			this.fireContentsChanged(this, 0, getSize());
		}

		/**
		 * d holds ListEntry values from the check-box list; ListEntry doesn't override equals, so
		 * each removal matches the same object, and values not listed are skipped.
		 */
		public void removeTheseElement(Object[] d)
		{
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < d.length; i++)
			{
				list.add(d[i]);
			}
			for (Object o : list)
			{
				items.remove(o);
			}
			this.fireContentsChanged(this, 0, getSize());
		}
	}

	/**
	 * Wraps a node so the list shows the node's own text.
	 */
	private class ListEntry
	{

		public OrgNode node;

		public ListEntry(OrgNode node)
		{
			this.node = node;
		}

		@Override
		public String toString()
		{
			return node.toString();
		}
	}
}
