/*
 * Shows every nodeset and graph of a MetaMatrix as a checkbox row, so the user can pick which ones
 * to keep before visualizing. The row listeners keep two rules. A checked network forces its
 * source and target nodesets on. An unchecked nodeset clears every network that touches it. Each
 * change recounts the selected nodes and links into the status label. Visualize removes the
 * unchecked elements from the matrix itself, optionally drops low-degree nodes, then hides and
 * disposes the window. The full constructor builds the rows first because the menus, buttons and
 * listeners all read the two maps filled there.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.INodeset;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.Defaults;
import edu.cmu.casos.visualizer.touchgraph.view.EdgeRenderer;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

public class SuperLegendDialog extends CasosFrame {
  private static final long serialVersionUID = 1L;

  /**
   * Edited in place by chopUpMetaNetwork, so the caller's matrix loses every unchecked element.
   */
  private MetaMatrix matrix;

  /**
   * Side length in pixels of the square icon drawn for each row.
   */
  private int iconWidth = 25;
  /**
   * Filled by createElementPanel with one row per graph; the rule methods walk this map to check
   * or clear networks.
   */
  protected Map<Graph, EntityPanel> graphMap;
  /**
   * One row per nodeset; recheckGraphs and recheckNodesets look up each graph's source and target
   * nodeset here, so both must be keys.
   */
  protected Map<Nodeset, EntityPanel> nodesetMap;
  private String instructions = "<html>Use this dialog to parse down the input meta-network to a more managable size.  Over 5000 nodes you will encounter performance issues.  Usability is best under 1000 nodes.<BR><BR>To use, toggle on/off various elements of the meta-network.  Clicking 'visualize' will load only the selected nodesets and networks into the visualizer.<BR><BR>";

  private JLabel statusLabel;

  protected JPopupMenu selectMenu, deselectMenu;

  /**
   * Holds the degree threshold; its enabled state, not a separate flag, decides whether
   * chopUpMetaNetwork prunes nodes.
   */
  protected JSpinner spinner;

  /**
   * The element panel is built before the menus and buttons so nodesetMap and graphMap exist when
   * their handlers run.
   */
  public SuperLegendDialog (MetaMatrix matrix) {
    super(new PreferencesModel(null));

    this.matrix = matrix;

    JPanel panel;

    setTitle("Matrix Element Selector");
    setSize(400, 700);

    System.out.println("Creating Super Legend");
    setLayout(new BorderLayout());

    panel = createElementPanel();
    add(new JScrollPane(panel), BorderLayout.CENTER);

    setupMenus();
    createSelectionButtons ();
    createActionButtons();
  }
  
  /**
   * Builds no components, so the maps, spinner and statusLabel stay unset here; createElementPanel
   * fills the maps when called.
   */
  public SuperLegendDialog (MetaMatrix matrix, boolean isInHeadlessMode) {
	    super(new PreferencesModel(null));

	    this.matrix = matrix;
	    setSize(400, 700);
	
	  }
  

  /**
   * Stacks the nodeset rows, a 7 px gap, then the graph rows, and replaces both maps on each call,
   * so earlier rows are no longer reached by the rule methods.
   */
  public JPanel createElementPanel () {
    JPanel panel;

    panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

    nodesetMap = new HashMap<Nodeset, EntityPanel>();
    for (Nodeset nodeset : matrix.getNodesets()) {
      EntityPanel entityPanel;

      entityPanel = new EntityPanel(nodeset);
      panel.add(entityPanel);

      nodesetMap.put(nodeset, entityPanel);
    }

    panel.add(Box.createVerticalStrut(7));

    graphMap = new HashMap<Graph, EntityPanel>();
    for (Graph graph : matrix.getGraphs()) {
      EntityPanel entityPanel;

      entityPanel = new EntityPanel(graph);
      panel.add(entityPanel);

      graphMap.put(graph, entityPanel);

      // A negative strut pulls the network rows 3 px closer together.
      panel.add(Box.createVerticalStrut(-3));
    }

    panel.add(Box.createGlue());

    return panel;
  }

  /**
   * Sets the rows directly, then reapplies the dependency rules. Deselect Both clears the
   * nodesets, and recheckGraphs clears every network. Select Networks checks every network, and
   * recheckNodesets then checks every nodeset those networks use. Deselect Networks leaves the
   * nodesets as they were, because recheckNodesets only turns rows on.
   */
  private void selectStuff (Entity type, boolean selected) {
    if (type == Entity.Nodeset || type == Entity.Both) {
      for (Map.Entry<Nodeset, EntityPanel> entry : nodesetMap.entrySet()) {
        EntityPanel panel;

        panel = entry.getValue();
        panel.setSelected(selected);

        // Runs after each nodeset is set, so on the last pass every nodeset already has its new
        // state.
        recheckGraphs();
      }
    }

    if (type == Entity.Network || type == Entity.Both) {
      for (Map.Entry<Graph, EntityPanel> entry : graphMap.entrySet()) {
        EntityPanel panel;

        panel = entry.getValue();
        panel.setSelected(selected);

        recheckNodesets();
      }
    }

    // JCheckBox.setSelected fires no ActionEvent, so the row listeners never recount; this single
    // call refreshes the status.
    recount();
  }

  /**
   * Builds the two popups; each item calls selectStuff with the entity kind and target state it
   * names.
   */
  protected void setupMenus () {
    selectMenu = new JPopupMenu("Select");

    JMenuItem item;

    item = new JMenuItem("Select All Elements");
    selectMenu.add(item);
    item.addActionListener(new ActionListener () {
      @Override
      public void actionPerformed (ActionEvent e) {
        selectStuff(Entity.Both, true);
      }
    });
    selectMenu.addSeparator();

    item = new JMenuItem("Select All Nodesets");
    selectMenu.add(item);
    item.addActionListener(new ActionListener () {
      @Override
      public void actionPerformed (ActionEvent e) {
        selectStuff(Entity.Nodeset, true);
      }
    });

    item = new JMenuItem("Select All Networks");
    selectMenu.add(item);
    item.addActionListener(new ActionListener () {
      @Override
      public void actionPerformed (ActionEvent e) {
        selectStuff(Entity.Network, true);
      }
    });

    deselectMenu = new JPopupMenu("Deselect");

    item = new JMenuItem("Deselect All Elements");
    deselectMenu.add(item);
    item.addActionListener(new ActionListener () {
      @Override
      public void actionPerformed (ActionEvent e) {
        selectStuff(Entity.Both, false);
      }
    });
    deselectMenu.addSeparator();

    item = new JMenuItem("Deselect All Nodesets");
    deselectMenu.add(item);
    item.addActionListener(new ActionListener () {
      @Override
      public void actionPerformed (ActionEvent e) {
        selectStuff(Entity.Nodeset, false);
      }
    });

    item = new JMenuItem("Deselect All Networks");
    deselectMenu.add(item);
    item.addActionListener(new ActionListener () {
      @Override
      public void actionPerformed (ActionEvent e) {
        selectStuff(Entity.Network, false);
      }
    });

  }

  private void updateStatus (int numNode, int numEdge) {
    String text;

    text = "Meta-Network will contain " + numNode + " node(s) and " + numEdge + " link(s)";
    statusLabel.setText(text);
  }

  protected void createSelectionButtons () {
    JButton selectButton, deselectButton;
    JPanel actionPanel, tmpPanel;

    selectButton = new JButton("Select...");
    selectButton.addActionListener(new ActionListener () {
      @Override
      public void actionPerformed (ActionEvent e) {
        // Opens the popup at the centre of the button that was pressed.
        selectMenu.show(selectButton, selectButton.getWidth() / 2, selectButton.getHeight() / 2);
      }
    });
    deselectButton = new JButton("Deselect...");
    deselectButton.addActionListener(new ActionListener () {
      @Override
      public void actionPerformed (ActionEvent e) {
        deselectMenu.show(deselectButton, deselectButton.getWidth() / 2, deselectButton.getHeight() / 2);
      }
    });

    actionPanel = new JPanel();
    actionPanel.setLayout(new BorderLayout());
    tmpPanel = new JPanel();
    tmpPanel.setLayout(new BoxLayout(tmpPanel, BoxLayout.LINE_AXIS));
    tmpPanel.add(selectButton);
    tmpPanel.add(deselectButton);
    tmpPanel.add(Box.createGlue());
    actionPanel.add(new JLabel(instructions), BorderLayout.NORTH);
    actionPanel.add(tmpPanel, BorderLayout.SOUTH);
    actionPanel.setBorder(new EmptyBorder(3, 3, 3, 3));

    add(actionPanel, BorderLayout.NORTH);
  }

  /**
   * Creates statusLabel, which recount writes through updateStatus, and the spinner that
   * chopUpMetaNetwork reads.
   */
  protected void createActionButtons () {
    JButton button;
    JPanel statusPanel, actionPanel;
    final JLabel hideLabel;
    final JCheckBox hideCheckBox;
    SpinnerNumberModel model;

    button = new JButton("Visualize");
    button.addActionListener(new ActionListener () {
      @Override
      public void actionPerformed (ActionEvent e) {
        // Pruning must finish before the window closes, because visualizerMetaNetwork only hides
        // and disposes.
        chopUpMetaNetwork();
        visualizerMetaNetwork();
      }
    });

    statusLabel = new JLabel("Selected elements contain 0 node(s) and 0 link(s)");

    hideLabel = new JLabel("Hide Nodes with degree less than or equal to:");
    // Starts at 1, stays within 0 to 100 and steps by 1; with 1, nodes with zero or one neighbour
    // are removed.
    model = new SpinnerNumberModel(1, 0, 100, 1);
    spinner = new JSpinner(model);

    hideCheckBox = new JCheckBox();
    // Ticking the box enables the spinner and so turns pruning on; unticking disables it.
    hideCheckBox.addActionListener(new ActionListener () {
      @Override
      public void actionPerformed (ActionEvent e) {
        JCheckBox source;

        source = (JCheckBox)e.getSource();
        hideLabel.setEnabled(source.isSelected());
        spinner.setEnabled(source.isSelected());

      }
    });

    // Both start disabled, so no nodes are pruned unless the user ticks the box.
    hideLabel.setEnabled(false);
    spinner.setEnabled(false);

    actionPanel = new JPanel();
    actionPanel.setLayout(new BoxLayout(actionPanel, BoxLayout.LINE_AXIS));
    actionPanel.add(hideCheckBox);
    actionPanel.add(hideLabel);
    actionPanel.add(spinner);
    actionPanel.add(Box.createGlue());
    actionPanel.add(button);
    actionPanel.setBorder(new EmptyBorder(3, 3, 3, 3));

    statusLabel.setBorder(new EmptyBorder(3, 3, 3, 3));

    statusPanel = new JPanel();
    statusPanel.setLayout(new BorderLayout());
    statusPanel.add(statusLabel, BorderLayout.NORTH);
    statusPanel.add(actionPanel, BorderLayout.SOUTH);

    add(statusPanel, BorderLayout.SOUTH);
  }

  /**
   * Removes the unchecked nodesets first, then the unchecked graphs. A graph is removed only while
   * the matrix still returns a graph for its id, so one already gone is not removed again.
   */
  private void chopUpMetaNetwork () {
    for (Map.Entry<Nodeset, EntityPanel> entry : nodesetMap.entrySet()) {
      EntityPanel panel;

      panel = entry.getValue();
      if (!panel.isSelected())
        matrix.removeNodeset((INodeset) entry.getKey());
    }

    for (Map.Entry<Graph, EntityPanel> entry : graphMap.entrySet()) {
      EntityPanel panel;

      panel = entry.getValue();
      if (!panel.isSelected())
        if ((matrix.getGraph(entry.getKey().getId()) != null))
          matrix.removeGraph(entry.getKey());
    }

    // Pruning runs after the removals, so it measures degree on what is left of the matrix.
    if (spinner.isEnabled())
      seekAndDestroyNodes(((Integer)spinner.getValue()).intValue());
  }

  /**
   * Degree is the size of getNeighborNodes. Matching nodes are collected first and removed
   * afterwards, so the matrix is not changed while getAllNodes is being walked. With threshold 1,
   * a node with one neighbour goes and a node with two stays.
   */
  private void seekAndDestroyNodes (int threshold) {
    List <OrgNode> nodes;

    nodes = new ArrayList<OrgNode>();
    for (OrgNode node : matrix.getAllNodes()) {
      if (node.getNeighborNodes().size() <= threshold)
        nodes.add(node);
    }

    for (OrgNode node : nodes)
      matrix.removeNode(node);
  }

  /**
   * Does no rendering; it only hides and releases the window after chopUpMetaNetwork has trimmed
   * the matrix.
   */
  private void visualizerMetaNetwork () {
    setVisible(false);
    dispose();
  }

  /**
   * Clears each network whose source or target nodeset is unchecked. If an agent-to-task network's
   * task nodeset is off, that network is cleared even when its agent nodeset is on.
   */
  private void recheckGraphs () {
    for (Map.Entry<Graph, EntityPanel> entry : graphMap.entrySet()) {
      Graph graph;
      boolean source, target;

      graph = entry.getKey();

      source = nodesetMap.get(graph.getSourceNodeset()).isSelected();
      target = nodesetMap.get(graph.getTargetNodeset()).isSelected();

      if (!source || !target)
        entry.getValue().setSelected(false);
    }
  }

  /**
   * Turns on both end nodesets of every checked network. It never unchecks anything, so it cannot
   * undo a user's nodeset choice except by adding rows.
   */
  private void recheckNodesets () {
    for (Map.Entry<Graph, EntityPanel> entry : graphMap.entrySet()) {
      Graph graph;
      EntityPanel panel;

      panel = entry.getValue();
      if (panel.isSelected()) {
        graph = entry.getKey();

        nodesetMap.get(graph.getSourceNodeset()).setSelected(true);
        nodesetMap.get(graph.getTargetNodeset()).setSelected(true);
      }
    }
  }

  /**
   * Nodeset rows carry only a node count and graph rows only a link count, so the two sums split
   * cleanly. A checked 40-node nodeset plus a checked 120-link network reports 40 nodes and 120
   * links.
   */
  protected void recount () {
    int numNode, numEdge;
    EntityPanel panel;

    numNode = numEdge = 0;
    for (Map.Entry<Graph, EntityPanel> entry : graphMap.entrySet()) {
      panel = entry.getValue();
      if (panel.isSelected()) {
        numNode += panel.getNodeCount();
        numEdge += panel.getLinkCount();
      }
    }

    for (Map.Entry<Nodeset, EntityPanel> entry : nodesetMap.entrySet()) {
      panel = entry.getValue();
      if (panel.isSelected()) {
        numNode += panel.getNodeCount();
        numEdge += panel.getLinkCount();
      }
    }

    updateStatus(numNode, numEdge);

    // Relays out the frame after the status label text changes.
    validate();
  }

  /**
   * One horizontal row: checkbox, icon button and label. The constructor used sets either
   * nodeCount or linkCount, and the other stays 0.
   */
  private class EntityPanel extends Box {
    private static final long serialVersionUID = 1L;

    private JButton button;
    private JCheckBox checkBox;
    private String line1Text, line2Text;
    private int nodeCount = 0;
    private long linkCount = 0;

    public EntityPanel (Nodeset nodeset) {
      super(BoxLayout.X_AXIS);

      line1Text = nodeset.getId();
      line2Text = ": " + nodeset.getSize() + " nodes";
      nodeCount = nodeset.getSize();

      // A temporary node of the nodeset's type, used only to paint that type's symbol into the row
      // icon at its centre (12, 12 with the 25 px width).
      OrgNode orgNode = new OrgNode("D", "d", nodeset);
      TGNode tgNode = new TGNode(orgNode.getId(), orgNode.getTitle(), nodeset.getType());
      tgNode.setOrgNode(orgNode);
      tgNode.setDrawX(iconWidth / 2);
      tgNode.setDrawY(iconWidth / 2);

      tgNode.setNodeSize(10);

      BufferedImage image;
      Graphics g;

      image = new BufferedImage(iconWidth, iconWidth, BufferedImage.TYPE_INT_ARGB);
      g = image.getGraphics();
      ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      tgNode.getRenderer().paint(g, 1, "");

      button = new JButton(new ImageIcon(image));
      button.setOpaque(true);
      button.setBorder(null);
      button.setContentAreaFilled(false);
      button.setOpaque(true);

      checkBox = new JCheckBox();
      // Unchecking a nodeset clears the networks that depend on it; checking one turns on no
      // networks.
      checkBox.addActionListener(new ActionListener () {
        @Override
        public void actionPerformed (ActionEvent e) {
          if (!((JCheckBox)e.getSource()).isSelected())
            recheckGraphs();

          recount();
        }
      });

      setup();
    }

    public EntityPanel (Graph graph) {
      super(BoxLayout.X_AXIS);

      line1Text = graph.getId();
      line2Text = ": " + graph.getEdgeCount() + " links";
      linkCount = graph.getEdgeCount();

      Color color;
      int offset = iconWidth / 2;
      BufferedImage image;
      Graphics g;

      // The line takes the colour of the source nodeset's type.
      color = Defaults.getColorForType(graph.getSourceNodeset().getType());
      image = new BufferedImage(iconWidth, iconWidth, BufferedImage.TYPE_INT_ARGB);
      g = image.getGraphics();
      ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g.setColor(color);

      // Draws a horizontal line across the full icon width at mid-height.
      EdgeRenderer.drawSmoothLine(g, 0, offset, iconWidth, offset, 0.25f);

      button = new JButton(new ImageIcon(image));
      button.setOpaque(true);
      button.setBorder(null);
      button.setContentAreaFilled(false);
      button.setOpaque(true);

      checkBox = new JCheckBox();
      // Checking a network forces its two nodesets on; unchecking it leaves them checked.
      checkBox.addActionListener(new ActionListener () {
        @Override
        public void actionPerformed (ActionEvent e) {
          if (((JCheckBox)e.getSource()).isSelected())
            recheckNodesets();

          recount();
        }
      });

      setup();
    }

    /**
     * Shared by both constructors; it needs checkBox and button to be set already.
     */
    private void setup () {
      String t;
      JLabel l1;

      // The html prefix makes the JLabel render the text as HTML.
      t = "<html>" + line1Text + "  " + line2Text;
      l1 = new JLabel(t);

      add(checkBox);
      add(Box.createHorizontalStrut(5));
      add(button);
      add(Box.createHorizontalStrut(5));
      add(l1);
      add(Box.createHorizontalGlue());
    }

    public boolean isSelected () {
      return checkBox.isSelected();
    }

    public void setSelected (boolean b) {
      checkBox.setSelected(b);
    }

    public int getNodeCount () {
      return nodeCount;
    }

    public long getLinkCount () {
      return linkCount;
    }
  }

  /**
   * Chooses which rows selectStuff changes: nodesets, networks or both.
   */
  public enum Entity {
    Nodeset, Network, Both
  }
}
