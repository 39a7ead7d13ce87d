/*
 * Shows, inside the visualizer, which nodes reach the selected nodes through incoming links, level
 * by level. A change to the key set selection, the level spinner, any of the three checkboxes or
 * the nodeset filter calls run(), which does nothing while the dialog is hidden. run() calls the
 * static computeBackwardsInfluence to build a separate meta-matrix whose nodesets are tagged with
 * their origin nodeset and level. It then hides every node and edge in the view and draws mirror
 * copies of the original nodes and links. These copies are kept in mirrorNodeMap and mirrorEdges
 * so that the next run, or showing or hiding the dialog, can delete them, and they are passed to
 * the hierarchy layout grouped by level.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view.NodeSelectorTabbedComponent;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.IKeySetSelectionListener;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.Property;
import edu.cmu.casos.visualizer.HierarchyLayout;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFactory;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.keyset.KeySetVisualizerController;
import edu.cmu.casos.visualizer.touchgraph.TGException;
import edu.cmu.casos.visualizer.touchgraph.view.MirrorNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import edu.cmu.casos.visualizer.undo.Undo;
import edu.cmu.casos.visualizer.undo.VisualizerUndoMethods;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BackwardsInfluenceDialog extends CasosDialog implements IKeySetSelectionListener<OrgNode> {
	/**
	 * Property names written onto every nodeset of the computed meta-matrix; run() reads them back
	 * to find the original nodeset id and the level number, which is stored as a string.
	 */
	private static String nodesetKey = "NodesetOrigin";
	private static String levelKey = "HierarchyLevel";
	private final VisualizerController visualizerController;
	/**
	 * Keys are nodes of the computed meta-matrix, not of the displayed one, so a node that appears
	 * on two levels has two keys and two mirrors; edges of the result are resolved through this
	 * map.
	 */
	private HashMap<OrgNode, MirrorNode> mirrorNodeMap = new HashMap<OrgNode, MirrorNode>();
	private List<TGEdge> mirrorEdges = new ArrayList<TGEdge>();
	private final NodeSelectorTabbedComponent nodeSelector;
	private final KeySetModel<OrgNode> keySetModel;
	private LabeledSpinnerComponent numberOfLevelsSpinner;
	private JCheckBox allowSelfLinksBox;
	private JCheckBox allowCyclesBox;
	private JCheckBox allowReadjustmentBox;
	private EntitySetSelectionPanel entitySetSelectionPanel;
    private KeySetVisualizerController keySetController;

	private static final String nodesetSelectionTooltip =
			"<html>"+
					"Use this options to show only certain nodes <br>"+
					"when viewing the sphere of influence."
			;
	
	public BackwardsInfluenceDialog (VisualizerFrame frame, PreferencesModel prefsModel) {
		super(frame, false, prefsModel);
		this.visualizerController = frame.getController();
		// The selector is built before keySetModel and keySetController because both are taken
		// from it.
		nodeSelector = KeySetVisualizerController.createSelectorComponentForVisualizer(frame.getController(), this);

		keySetModel = nodeSelector.getKeySetModel();
        keySetController = new KeySetVisualizerController(keySetModel, visualizerController);

		// initialize() creates entitySetSelectionPanel, which setVisible and run() use, so it must
		// finish before the dialog is shown.
		initialize();
	}

	@Override
	public void setDefaultBounds() {
		// Default size is 500 by 700 pixels at the top left corner.
		setBounds(0, 0, 500, 700);
	}

	private void initialize() {

		setTitle("Backwards Influence");
		
		// Registered once here; the two selection callbacks take it off and put it back around
		// their own work.
		keySetModel.addKeySetSelectionListener(this);
		JPanel northPanel = new JPanel();
		northPanel.setLayout(new BorderLayout());

		northPanel.setBorder(
				new EmptyBorder(10,10,10,10)
		);


		Box topPanel = new Box(BoxLayout.PAGE_AXIS);
		createTopSubCommands(topPanel);
		northPanel.add(topPanel, BorderLayout.NORTH);

		northPanel.add(nodeSelector, BorderLayout.CENTER);

		setLayout(new BorderLayout());
		add(northPanel, BorderLayout.CENTER);

	}

	private void addAlters(Box box) {
            allowSelfLinksBox = new JCheckBox("Allow Self Links");
            allowSelfLinksBox.setToolTipText(
                          "<html>"+
                            "&nbsp;If checked, nodes that link to themselves will be shown as such."
                    );
            allowSelfLinksBox.setEnabled(true);

		
    		box.add(allowSelfLinksBox);

            // Each option checkbox recomputes the whole view immediately on toggle.
            allowSelfLinksBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    run();
                }

            });

            allowCyclesBox = new JCheckBox("Allow Cycles");
            allowCyclesBox.setToolTipText(
                          "<html>"+
                            "&nbsp;If checked, cycles may appear in the influence flow."
                    );
            allowCyclesBox.setEnabled(true);

		
    		box.add(allowCyclesBox);

            allowCyclesBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    run();
                }

            });

            allowReadjustmentBox = new JCheckBox("Allow Readjustment for Direct Paths");
            allowReadjustmentBox.setToolTipText(
                          "<html>"+
                            "&nbsp;If checked, options that appear in conesective levels will be streamlined."
                    );
            allowReadjustmentBox.setEnabled(true);

		
    		box.add(allowReadjustmentBox);

            allowReadjustmentBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    run();
                }

            });
		
                box.add(Box.createVerticalStrut(15));
	}

	private void addNumberOfLevelsSpinner(Box box) {
        numberOfLevelsSpinner = new LabeledSpinnerComponent("Select a number of Levels:");
        // Starts at one level, allows 0 to 100; with 0 only the selected nodes themselves are
        // drawn.
        numberOfLevelsSpinner.setModel(new SpinnerNumberModel(1,0,100,1));
                numberOfLevelsSpinner.setAlignmentX(Component.LEFT_ALIGNMENT);
                
        box.add(WindowUtils.alignLeft(numberOfLevelsSpinner));

        numberOfLevelsSpinner.getSpinner().addChangeListener(new ChangeListener() {
            public void stateChanged (ChangeEvent e) {
        			run();
            }
        });
        box.add(Box.createVerticalStrut(5));
	}
	
	private void addInstructions(Box box) {

		JLabel comment = new JLabel("<html>Use this window to view how nodes influence other nodes");
		box.add(comment);
		
		box.add(Box.createVerticalStrut(5));
		
	}


	@Override
	public void setVisible(boolean visible) {
		// When the dialog is being shown, these calls run while isVisible() is still false, so any
		// run() they trigger returns at once.
		keySetModel.removeAll();
		updateNodesetPanel();
		nodeSelector.initialize();
		super.setVisible(visible);
		
		// Mirror items are deleted on both show and hide, but the collections are not emptied
		// here; run() replaces them before it adds new items.
		for (TGEdge edge: mirrorEdges) {
			visualizerController.getTgPanel().deleteEdge(edge);
		}
		
		for (Map.Entry<OrgNode, MirrorNode> entry: mirrorNodeMap.entrySet()) {
			visualizerController.getTgPanel().deleteNode(entry.getValue());
		}
	}

	private void updateNodesetPanel() {
		Runnable runnable = new Runnable() {
			public void run() {
				// The qualified call is needed because an unqualified run() inside the anonymous
				// Runnable would call this Runnable's own run method.
				BackwardsInfluenceDialog.this.run();
			}
		};
		// The panel gets this callback so that changing the nodeset filter recomputes the view.
		entitySetSelectionPanel.update(visualizerController.getCurrentMetaMatrix(), runnable, nodesetSelectionTooltip);
	}


	private void run() {
		// Listener events that arrive while the dialog is hidden are ignored, so nothing is drawn
		// until it is shown.
		if (!isVisible()) {
			return;
		}
		
		if (visualizerController != null) {
			if (keySetModel.getSelectedCount() > 0) {
				keySetController.clearSelectedItems();
				
				// The spinner value is the number of backward steps; for example 2 shows the
				// selected nodes, the nodes linking into them and the nodes linking into those.
				int levels = numberOfLevelsSpinner.getValue();
				
				List<Nodeset> nodesets = entitySetSelectionPanel.getSelectedNodesets(); 
				
				boolean allowSelfLinks = allowSelfLinksBox.isSelected();
				boolean allowCycles = allowCyclesBox.isSelected();
				boolean allowReadjustment = allowReadjustmentBox.isSelected();
				
				List<OrgNode> nodes = keySetController.getSelectedItems();

				// Old mirrors must leave the panel before the collections are replaced, or they
				// would remain drawn with no reference left to delete them.
				removeAllMirrorEntities();
                mirrorNodeMap = new HashMap<OrgNode, MirrorNode>();
                mirrorEdges = new ArrayList<TGEdge>();

                
				MetaMatrix result = computeBackwardsInfluence(visualizerController.getCurrentMetaMatrix(), nodes, levels, allowCycles, allowReadjustment, allowSelfLinks, nodesets);
				
	            // Everything original is hidden so that only the mirrors added below remain on
	            // screen.
	            visualizerController.hideAllNodesAndEdges();

				// Level number to the mirrors on that level; the hierarchy layout uses it to place
				// each level in its own row.
				HashMap<Integer, List<MirrorNode>> levelMap = new HashMap<Integer, List<MirrorNode>>();
				
				List<OrgNode> visibleNodes = new ArrayList<OrgNode>();
				for (Nodeset nodeset: result.getNodesets()) {
					// Both properties are set by computeBackwardsInfluence on every nodeset it
					// creates, so they are present here.
					String nodesetName = nodeset.getProperty(nodesetKey).getValue();
					int level = Integer.parseInt(nodeset.getProperty(levelKey).getValue());
					for (OrgNode node: nodeset.getNodeList()) {
						// The original drawn node is found by its origin nodeset id and node id,
						// and a mirror of it is drawn in its place for this level.
						TGNode tgNode = visualizerController.getTGNode(nodesetName, node.getId());
						MirrorNode mNode = new MirrorNode(visualizerController, tgNode);
						visibleNodes.add(mNode.getOrgNode());
						
						List<MirrorNode> classN = levelMap.get(level);
						if (classN == null) {
							List<MirrorNode> newList = new ArrayList<MirrorNode>();
							newList.add(mNode);
							levelMap.put(level, newList);
						} else {
							classN.add(mNode);
							levelMap.put(level, classN);
						}
						
						
						try {
									visualizerController.showNode(mNode);
									// A node is recorded only once it is shown; if showNode fails
									// the stack trace is printed and the loop moves on.
									mirrorNodeMap.put(node, mNode);
								} catch (TGException e) {
									e.printStackTrace();
								}
				    }
				}

				// A visibility rule lists the mirrored nodes so the view model treats them as
				// visible.
				visualizerController.getViewModel().addRule(GenericRules.createByElementListRule(visibleNodes, true), ViewProperty.NODE_VISIBILITY);

				for (Graph graph: result.getGraphList()) {
					for (Edge edge: graph.getLinks()) {
						// Edge ends are level copies from the result matrix, which are the same
						// objects used as keys above.
						MirrorNode source = mirrorNodeMap.get(edge.getSourceNode());
						MirrorNode target = mirrorNodeMap.get(edge.getTargetNode());
						
						TGEdge tge = new TGEdge(source, target, visualizerController);
						
						visualizerController.addEdge(edge, tge);
						visualizerController.getTgPanel().showEdgeAlways(tge);
						mirrorEdges.add(tge);
					}
				}

				visualizerController.viewModelNodeColorChanged();
				// Runs after all mirrors and edges exist and colours are refreshed, so the layout
				// sees the full level map.
				HierarchyLayout.runLayoutForBackwardsInfluence(levelMap, visualizerController);
				
			} else {
				// With nothing selected the view is left empty rather than restoring the hidden
				// nodes.
				removeAllMirrorEntities();
	            visualizerController.hideAllNodesAndEdges();
				visualizerController.repaint();
			}

		}
	}

	/**
	 * Builds the top controls in order: instructions, level spinner, option checkboxes, nodeset
	 * filter.
	 */
	public void createTopSubCommands(Box topPanel) {


		topPanel.setBorder(
				new EmptyBorder(5,5,15,5)
		);

		//  Instructions
		addInstructions(topPanel);

		addNumberOfLevelsSpinner(topPanel);

		addAlters(topPanel);

		addNodesetSelectionBoxes(topPanel);

	}


    /**
     * Add the nodeset selection boxes.
     * @param topPanel top box to add comps to
     */
    protected void addNodesetSelectionBoxes(Box topPanel) {
        JLabel nodesetSelectionLabel = new JLabel("Use only these nodesets:");
    	nodesetSelectionLabel.setToolTipText(nodesetSelectionTooltip);
        topPanel.add(WindowUtils.alignLeft(nodesetSelectionLabel));

        // The panel is filled with nodesets later, by updateNodesetPanel when the dialog is shown.
        entitySetSelectionPanel = new EntitySetSelectionPanel();

        topPanel.add(WindowUtils.alignLeft(entitySetSelectionPanel));

    }



	private void pushItem (OrgNode node) {
		// Records undo entries for one node's selection change using reflective method handles.
		if (visualizerController == null || node == null) return; 
        try {
            Method method = node.getClass().getMethod("setSelected", new Class[]{boolean.class});
            // The recorded setSelected argument is the opposite of the node's current state in the
            // key set model.
            boolean select = !keySetModel.isSelected(node);

            Object[] params = new Object[] {select};
            Object[] params2 = new Object[] {visualizerController.getDrawableNode(node), false};

            // If either reflective lookup fails, the exception is printed before anything is
            // pushed.
            Method method2 = visualizerController.getClass().getMethod("pinNode", new Class[]{TGNode.class, boolean.class});
    		
            // The three pushes are followed by buildIgnoreEntry; pushVisibility comes first, then
            // the pinNode entry marked setIfOnTopProcess, then the selection entry.
            VisualizerUndoMethods.pushVisibility(visualizerController, true);
            Undo.push(method2, params2, visualizerController).setIfOnTopProcess(true);
            Undo.push(method, params, node);
            Undo.buildIgnoreEntry();
        } catch (Exception e) {
            e.printStackTrace();
        }

	}
	

    //---------------------- Implementation of IKeySetSelectionListener -----------------
    @Override
    public void keySetSelectionPerformed(OrgNode item, boolean selected) {
        // The listener is removed while run() works so that selection changes made during the run
        // do not call back into this dialog.
        keySetModel.removeKeySetSelectionListener(this);
        run();
        keySetModel.addKeySetSelectionListener(this);
    }

        @Override
        public void keySetSelectionPerformed(Collection<OrgNode> items, boolean selected) {
            // Unlike the single-item callback, this one also records undo entries for every item
            // before recomputing.
            keySetModel.removeKeySetSelectionListener(this);
            for (OrgNode item : items) {
                pushItem(item);
            }
            run();
            keySetModel.addKeySetSelectionListener(this);
        }

    /**
     * Removes mirrors from the panel only; the map and list keep their entries until a caller
     * replaces them, as run() does.
     */
    public void removeAllMirrorEntities() {
		for (TGEdge edge: mirrorEdges) {
			visualizerController.getTgPanel().deleteEdge(edge);
		}
		
		for (Map.Entry<OrgNode, MirrorNode> entry: mirrorNodeMap.entrySet()) {
			visualizerController.getTgPanel().deleteNode(entry.getValue());
		}

    }
	
	/**
	 * Single-node form that wraps the node in a one-element list.
	 */
	public static MetaMatrix computeBackwardsInfluence(MetaMatrix m, OrgNode node, int levels, boolean allowCycles, boolean allowReadjustment, boolean allowSelfLinks, List<Nodeset> nodesetsToInclude) {
		List<OrgNode> list = new ArrayList<OrgNode>();
		list.add(node);
		return computeBackwardsInfluence(m, list, levels, allowCycles, allowReadjustment, allowSelfLinks, nodesetsToInclude);
	}

	/*
	 * Builds a layered meta-matrix: level 0 holds the given nodes, and each level k holds
	 * the nodes that link into level k-1, with one nodeset per origin nodeset and level.
	 */
	public static MetaMatrix computeBackwardsInfluence(MetaMatrix m, List<OrgNode> nodes, int levels, boolean allowCycles, boolean allowReadjustment, boolean allowSelfLinks, List<Nodeset> nodesetsToInclude) {
		// The result is a new meta-matrix; copies are made by id and title, and the input matrix
		// is only read.
		MetaMatrix result = new MetaMatrix();
		
		
		int currentLevel = 0;
		
		
		Set<OrgNode> currentLevelNodes = new HashSet<OrgNode>();
		
		currentLevelNodes.addAll(nodes);
		

		// Every node placed on any level so far; used to detect cycles when cycles are not
		// allowed.
		Set<OrgNode> allNodeList = new HashSet<OrgNode>();
		allNodeList.addAll(currentLevelNodes);

		try {
			for (OrgNode n: currentLevelNodes) {
				// Nodeset names combine the origin nodeset id and the level, for example a node in
				// nodeset Agent at level 0 goes into "Agent: Level 0" with Agent's type.
				Nodeset nodeset = result.getOrCreateNodeClass(n.getContainer().getId() + ": Level " + currentLevel , n.getContainer().getType());
				Property prop = nodeset.getProperty(nodesetKey);
				if (prop == null) nodeset.addProperty(nodesetKey, "String", n.getContainer().getId());
				else prop.setValue(n.getContainer().getId());

				Property prop2 = nodeset.getProperty(levelKey);
				if (prop2 == null) nodeset.addProperty(levelKey, "String", "0");
				else prop2.setValue("0");

				OrgNode n2 = nodeset.getOrCreateNode(n.getId());
				n2.setTitle(n.getTitle());
			}
		} catch (Exception e) {
			// A failure here prints "error" and continues, so level 0 may be incomplete.
			System.out.println("error");
		}

		// With levels of 0 the loop is skipped and only the level 0 copies are returned.
		for (int k=1; k<=levels; k++) {
			Set<OrgNode> newNodeList = new HashSet<OrgNode>();
			Set<OrgNode> nodesToBeRemoved = new HashSet<OrgNode>();
			// Snapshot taken at the start of the level, so a node found twice within the same
			// level is not treated as a cycle; it is merged into one copy with several edges.
			Set<OrgNode> earlierLevelNodes = new HashSet<OrgNode>(allNodeList);
			for (OrgNode n: currentLevelNodes) {
				// Flags set by readjustment stop a level k-1 node that was moved up from being
				// expanded again in this pass.
				if (nodesToBeRemoved.contains(n)) continue;
				// get nodes that influence n
				for (Edge edge: m.getEdgesEndingWith(n)) {
					OrgNode nPrime = edge.getSourceNode();

					// Only the source's nodeset is filtered; targets are already on the previous
					// level.
					if (!nodesetsToInclude.contains(nPrime.getContainer())) continue;
					if (nPrime == n && !allowSelfLinks) continue;

					// Every node with a copy on level k-1 is in this snapshot, so without
					// allowCycles such a source is skipped here and the readjustment block below
					// takes effect only when cycles are allowed.
					if (earlierLevelNodes.contains(nPrime) & !allowCycles) continue;

					//
					// source n level k
					Nodeset nodeset = result.getOrCreateNodeClass(nPrime.getContainer().getId() + ": Level " + (k) , nPrime.getContainer().getType());
					Property prop = nodeset.getProperty(nodesetKey);
					if (prop == null) nodeset.addProperty(nodesetKey, "String", nPrime.getContainer().getId());
					else prop.setValue(nPrime.getContainer().getId());
					
					Property prop2 = nodeset.getProperty(levelKey);
					if (prop2 == null) nodeset.addProperty(levelKey, "String", (k)+"");
					else prop2.setValue((k)+"");
					
					OrgNode source = nodeset.getOrCreateNode(nPrime.getId());
					
					source.setTitle(nPrime.getTitle());
					// The original node, not the copy, is stored, so next level's
					// getEdgesEndingWith queries the input matrix.
					newNodeList.add(nPrime);

					// if readjustment is allowed and the source also appears at level k-1,
					// drop that copy: remove its incoming edges and their sources, move its
					// outgoing edges to the level k copy, and skip it in the current level
                    if (allowReadjustment)
                    {
						// Example with cycles and readjustment on, X selected and links A to X, A
						// to B, B to X: level 1 holds A and B; at level 2, A is found again
						// through B, so its level 1 copy is removed and its link to X is moved to
						// the level 2 copy of A.
						Nodeset nodeset2 = result.getNodeClass(nPrime.getContainer().getId() + ": Level " + (k-1));

						if (nodeset2 != null) {
							Property prop32 = nodeset2.getProperty(nodesetKey);
							if (prop32 == null) nodeset2.addProperty(nodesetKey, "String", nPrime.getContainer().getId());
							else prop32.setValue(nPrime.getContainer().getId());
							
							Property prop22 = nodeset2.getProperty(levelKey);
							if (prop22 == null) nodeset2.addProperty(levelKey, "String", (k-1)+"");
							else prop22.setValue((k-1)+"");
						}
						

						OrgNode oldnPrime = null;
						if (nodeset2 != null) oldnPrime = nodeset2.getNode(nPrime.getId());

						if (oldnPrime != null) {
							// remove edges ending at the old copy, along with their source nodes
							for (Edge edgep: result.getEdgesEndingWith(oldnPrime)) {
								edgep.getGraph().removeEdge(edgep);
								OrgNode updatedNode = edgep.getSourceNode();

								List<OrgNode> removeNodes = new ArrayList<OrgNode>();
								for (OrgNode n3: newNodeList) {
									// Ids are compared ignoring case because newNodeList holds
									// input nodes while updatedNode is a result copy.
									if (n3.getId().equalsIgnoreCase(updatedNode.getId())) {
										removeNodes.add(n3);
									}
								}

								for (OrgNode node2: removeNodes) {
									newNodeList.remove(node2);
								}
								updatedNode.getContainer().removeNode(updatedNode.getId());
							}


							for (Edge edgep: result.getEdgesStartingWith(oldnPrime)) {
								// reattach the old copy's outgoing edge to the new source
								OrgNode updatedOld = edgep.getTargetNode();
		                        // The moved edge goes into a network named from the new source
		                        // nodeset id, "x", and the target's nodeset id.
		                        result.getOrCreateNetwork(nodeset.getId()+"x"+updatedOld.getContainer().getId(), nodeset, updatedOld.getContainer()).createEdge(source, updatedOld);
								edgep.getGraph().removeEdge(edgep);
							}

							for (OrgNode nodep2: currentLevelNodes) {
								if (nodep2.getId().equalsIgnoreCase(oldnPrime.getId()) ) {
									nodesToBeRemoved.add(nodep2);
								}
							}

							// The old copy is removed only after its edges are dealt with; later
							// targets that pointed at it find nothing.
							nodeset2.removeNode(oldnPrime);
						}
                    }


					//
					// target n level k-1
					OrgNode newTarget = edge.getTargetNode();
					Nodeset nodeset2 = result.getOrCreateNodeClass(newTarget.getContainer().getId() + ": Level " + (k-1) , newTarget.getContainer().getType());
					Property prop32 = nodeset2.getProperty(nodesetKey);
					if (prop32 == null) nodeset2.addProperty(nodesetKey, "String", newTarget.getContainer().getId());
					else prop32.setValue(newTarget.getContainer().getId());
					
					Property prop22 = nodeset2.getProperty(levelKey);
					if (prop22 == null) nodeset2.addProperty(levelKey, "String", (k-1)+"");
					else prop22.setValue((k-1)+"");
					
					
					// existing target node at level k-1
					OrgNode target = nodeset2.getNode(newTarget.getId());

                    // The target copy can be missing, for example after readjustment removed it;
                    // then a message is printed and no edge is made.
                    if (target == null) {
                        System.out.println("Backwards Error");
                    } else {
					// add the link
			        result.getOrCreateNetwork(nodeset.getId()+"x"+nodeset2.getId(), nodeset, nodeset2).createEdge(source, target);
                    }
					// Added after this level's snapshot, so it counts as earlier only from the
					// next level on.
					allNodeList.add(nPrime);
				}

			}

			// The next level expands only the sources found in this pass.
			currentLevelNodes = newNodeList;
		}
		
		
		return result;
	}


    public static void main(String[] args) {
		// File Location -- if other than data directory
    	String authorNetwork = "C:\\Documents and Settings\\user\\Desktop\\Ora Data\\ult_spider_man.xml";
    	
    	MetaMatrix data = new MetaMatrix();
    	 
		try {
			// If the read fails the trace is printed and an empty meta-matrix is used instead.
			data = MetaMatrixFactory.readFile(authorNetwork);
		} catch (Exception err) {
			 err.printStackTrace();
		}
		
		 VisualizerController visualizer = VisualizerFactory.createVisualizer(data);
		    
		 if (visualizer == null) {
			// No frame exists when the visualizer could not be created, so nothing is shown.
			System.gc();
		 } else {
			 visualizer.getFrame().setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		     visualizer.addDropTarget(visualizer.getFrame());
			    
		     // The dialog is shown on the visualizer's frame; closing that frame exits the
		     // program.
		     new BackwardsInfluenceDialog(visualizer.getFrame(),visualizer.getPreferencesModel()).setVisible(true);

		 }
    }

	
}
