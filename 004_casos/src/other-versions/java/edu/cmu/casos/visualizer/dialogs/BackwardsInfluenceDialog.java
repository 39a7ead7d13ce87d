/*
 * Shows which nodes influence the nodes chosen in the key-set selector, by following incoming
 * links backwards level by level, and draws the result in the visualizer as a layered hierarchy of
 * mirror nodes. The level spinner, three check boxes and node-class panel each call run. run reads
 * those settings, deletes the mirrors drawn last time, and builds a separate layered MetaMatrix
 * with computeBackwardsInfluence. It then mirrors every result node and edge into the graph panel
 * and lays them out by level. mirrorNodeMap and mirrorEdges carry the drawn objects between runs
 * so they can be removed, and the controls built by initialize must exist before setVisible or run
 * is called.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view.NodeSelectorTabbedComponent;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.IKeySetSelectionListener;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetItem;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BackwardsInfluenceDialog extends CasosDialog implements IKeySetSelectionListener {

	/**
	 * Names of the two properties put on every nodeset of the computed network: nodesetKey holds
	 * the id of the node class the copies came from, and levelKey holds the level as a decimal
	 * string; run reads both back to find the real node and its row.
	 */
	private static String nodesetKey = "NodesetOrigin";
	private static String levelKey = "HierarchyLevel";
	private final VisualizerController visualizerController;
	/**
	 * Maps each node of the last computed network, not of the full network, to the mirror drawn
	 * for it, so the edge loop in run can find both ends and later removal can delete them.
	 */
	private HashMap<OrgNode,MirrorNode> mirrorNodeMap = new HashMap<OrgNode,MirrorNode>() ;
    /**
     * Edges drawn by the last run, kept so removeAllMirrorEntities and setVisible can delete them
     * from the graph panel.
     */
    private List <TGEdge> mirrorEdges = new ArrayList<TGEdge>();
	private final NodeSelectorTabbedComponent nodeSelector;
    private final KeySetModel keySetModel;
    private LabeledSpinnerComponent numberOfLevelsSpinner;
    private JCheckBox allowSelfLinksBox;
    private JCheckBox allowCyclesBox;
    private JCheckBox allowReadjustmentBox;
    private EntitySetSelectionPanel entitySetSelectionPanel;
    private KeySetVisualizerController keySetController;

    private final static String nodesetSelectionTooltip = "<html>Use this options to show only certain nodes <br>" +
            "when viewing the sphere of influence.";

	public BackwardsInfluenceDialog(VisualizerFrame parent, PreferencesModel preferencesModel) {
        super(parent, false, preferencesModel);
        visualizerController = parent.getController();
        // The selector is created with this dialog passed in, and its key-set controller and model
        // are taken from it before initialize, which registers this dialog as selection listener
        // and places the selector in the layout.
        nodeSelector = KeySetVisualizerController.createSelectorComponentForVisualizer(parent.getController(), this);
        keySetController = (KeySetVisualizerController) this.nodeSelector.getKeySetController();
        keySetModel = this.nodeSelector.getKeySetModel();
        initialize();
	}

    public void setDefaultBounds() {
        setBounds(0, 0, 500, 700);
    }

	private void initialize() {
	    final String title = "Backwards Influence";

        setTitle(title);
        this.keySetModel.addKeySetSelectionListener(this);

		JPanel mainPanel = new JPanel();
	    mainPanel.setLayout(new BorderLayout());
	    mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

	    Box topPanel = new Box(BoxLayout.PAGE_AXIS);
        createTopSubCommands(topPanel);

	    mainPanel.add(topPanel, BorderLayout.NORTH);
	    mainPanel.add(nodeSelector, BorderLayout.CENTER);
        this.setLayout(new BorderLayout());
	    add(mainPanel, BorderLayout.CENTER);
	}

	private void addAlters(Box topPanel){

		allowSelfLinksBox = new JCheckBox("Allow Self Links");
        allowSelfLinksBox.setToolTipText("<html>&nbsp;If checked, nodes that link to themselves will be shown as such.");

        allowSelfLinksBox.setEnabled(true);
        topPanel.add(allowSelfLinksBox);
		allowSelfLinksBox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				 run();
			}
		});




		allowCyclesBox = new JCheckBox("Allow Cycles");
		allowCyclesBox.setToolTipText("<html>&nbsp;If checked, cycles may appear in the influence flow.");

        allowCyclesBox.setEnabled(true);
        topPanel.add(allowCyclesBox);
		allowCyclesBox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				 run();
			}
		});



		allowReadjustmentBox = new JCheckBox("Allow Readjustment for Direct Paths");
		allowReadjustmentBox.setToolTipText("<html>&nbsp;If checked, options that appear in conesective levels will be streamlined.");

        allowReadjustmentBox.setEnabled(true);
        topPanel.add(allowReadjustmentBox);
		allowReadjustmentBox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				 run();
			}
		});

		topPanel.add(Box.createVerticalStrut(15));
	}

	private void addNumberOfLevelsSpinner(Box topPanel) {
		numberOfLevelsSpinner = new LabeledSpinnerComponent("Select a number of Levels:");
        // Starts at 1 level, with a range of 0 to 100 in steps of 1; at 0,
        // computeBackwardsInfluence runs no rounds, so only the chosen nodes themselves are shown.
        numberOfLevelsSpinner.setModel(new SpinnerNumberModel(1, 0, 100, 1));
        numberOfLevelsSpinner.setAlignmentX(LabeledSpinnerComponent.LEFT_ALIGNMENT);

        topPanel.add(WindowUtils.alignLeft(numberOfLevelsSpinner));

        numberOfLevelsSpinner.getSpinner().addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				run();
			}

        });
        topPanel.add(Box.createVerticalStrut(5));
	}


	private void addInstructions(Box topPanel){
        topPanel.add(new JLabel("<html>Use this window to view how nodes influence other nodes"));
        topPanel.add(Box.createVerticalStrut(5));
	}




    public void setVisible(boolean visible) {
        // Each showing or hiding starts with an empty key-set selection, a node-class panel
        // rebuilt from the current MetaMatrix and a reset grid; mirrors from the last run are
        // deleted from the panel after the visibility change.
        keySetModel.removeAll();
        updateNodesetPanel();
        nodeSelector.resetGrid();
        super.setVisible(visible);
        for(TGEdge edge: mirrorEdges) {
        	visualizerController.getTgPanel().deleteEdge(edge);
        }
        for (Map.Entry entry : mirrorNodeMap.entrySet()) {
        	visualizerController.getTgPanel().deleteNode((TGNode)entry.getValue());
        }
    }

    private void updateNodesetPanel() {
        Runnable runnable = new Runnable() { public void run() {
            BackwardsInfluenceDialog.this.run();
        } };

        entitySetSelectionPanel.update(this.visualizerController.getCurrentMetaMatrix(), runnable,nodesetSelectionTooltip);
    }




	private void run() {
		// Returns without drawing while the dialog is hidden, so control changes made then leave
		// the graph untouched.
		if(!isVisible()) {
			return;
		}

        if(visualizerController != null) {
            // With no key-set item selected, the else branch only removes old mirrors, hides
            // everything and repaints.
            if(keySetModel.getSelectedItemCount() > 0) {
                keySetController.clearSelectedItems();
                int numberOfLevels = numberOfLevelsSpinner.getValue();
				List <Nodeset> selectedNodesets = entitySetSelectionPanel.getSelectedNodesets();
				boolean allowSelfLinks = allowSelfLinksBox.isSelected();
				boolean allowCycles = allowCyclesBox.isSelected();
                boolean allowReadjustment = allowReadjustmentBox.isSelected();

                // The nodes returned here are the level-0 starting points of the backwards search.
                List <OrgNode> alters = keySetController.getSelectedItems();

                // Old mirrors must be deleted from the panel before the map and list are replaced;
                // otherwise the references to them are lost and they stay drawn.
                removeAllMirrorEntities();

                mirrorNodeMap = new HashMap<OrgNode,MirrorNode>();
                mirrorEdges = new ArrayList<TGEdge>();

                MetaMatrix egoNetwork = computeBackwardsInfluence(visualizerController.getCurrentMetaMatrix(), alters, numberOfLevels, allowCycles, allowReadjustment, allowSelfLinks, selectedNodesets);

                visualizerController.hideAllNodesAndEdges();
                HashMap <Integer, List<TGNode>> nodesByRank = new HashMap<Integer, List<TGNode>>();
                List <OrgNode> mirrorNodeList = new ArrayList<OrgNode>();
                for(Nodeset levelClass: egoNetwork.getNodesets()) {
                	// Each result nodeset stands for one original node class at one level; its
                	// properties give the original class id, used with the node id to find the
                	// real drawn node, and the level, used as the row.
                	String levelKey = levelClass.getProperty(BackwardsInfluenceDialog.nodesetKey).getValue();
                	int level = Integer.parseInt(levelClass.getProperty(BackwardsInfluenceDialog.levelKey).getValue());
                	for (OrgNode backwardsInfluenceNode : levelClass.getNodeList()) {
                		TGNode realNode = visualizerController.getTGNode(levelKey,backwardsInfluenceNode.getId());
                		// A separate mirror is made for each result node, so the same real node
                		// can be drawn once for every level it appears on.
                		MirrorNode backwardsInfluenceMirrorNode = new MirrorNode(visualizerController, realNode);
                		mirrorNodeList.add(backwardsInfluenceMirrorNode.getOrgNode());
                		// Mirrors are grouped by level in nodesByRank, the input later given to
                		// HierarchyLayout.
                		List <TGNode> nodesOnSameRow = nodesByRank.get(level);
                		if (nodesOnSameRow == null) {
                			List<TGNode> nodesOnRow = new ArrayList<TGNode>();
                			nodesOnRow.add(backwardsInfluenceMirrorNode);
                			nodesByRank.put(level, nodesOnRow);
                		} else {
                			nodesOnSameRow.add(backwardsInfluenceMirrorNode);
                			nodesByRank.put(level, nodesOnSameRow);
                		}
                		try {
                			// Only mirrors that showNode accepts are recorded in mirrorNodeMap; a
                			// TGException is printed and that node is left unmapped.
                			visualizerController.showNode(backwardsInfluenceMirrorNode);
                			mirrorNodeMap.put(backwardsInfluenceNode, backwardsInfluenceMirrorNode);
                		} catch (TGException e) {
                			e.printStackTrace();
                		}
                	}
                }


                visualizerController.getViewModel().addRule(GenericRules.createByElementListRule(mirrorNodeList, true), ViewProperty.NODE_VISIBILITY);
                for(Graph graph: egoNetwork.getGraphList()) {
                	for (Edge backwardsInfluenceEdge: graph.getLinks()) {
             			// Edge ends are nodes of the computed network, so they are looked up in
             			// mirrorNodeMap to get the mirrors; each new edge is registered with the
             			// controller, forced visible and remembered for later deletion.
             			MirrorNode source = mirrorNodeMap.get(backwardsInfluenceEdge.getSourceNode());
            			MirrorNode target = mirrorNodeMap.get(backwardsInfluenceEdge.getTargetNode());
            			TGEdge backwardsInfluenceTGEdge = new TGEdge(source,target,visualizerController);
                		visualizerController.addEdge(backwardsInfluenceEdge, backwardsInfluenceTGEdge);
                		visualizerController.getTgPanel().showEdgeAlways(backwardsInfluenceTGEdge);
            			mirrorEdges.add(backwardsInfluenceTGEdge);
                	}
                }

                visualizerController.viewModelNodeColorChanged();
               // Runs last, once every mirror and edge exists, with the level groups gathered
               // above.
               HierarchyLayout.runLayoutForBackwardsInfluence(nodesByRank, visualizerController);
            } else {
                removeAllMirrorEntities();
                visualizerController.hideAllNodesAndEdges();
                visualizerController.repaint();
            }
        }
	}

    /**
     * Controls are stacked top to bottom in call order: instructions, level spinner, the three
     * check boxes, then the node-class chooser; this also creates every control field that run and
     * setVisible read.
     */
    public void createTopSubCommands(Box topPanel) {
        topPanel.setBorder(new EmptyBorder(5, 5, 15, 5));

        addInstructions(topPanel);
        addNumberOfLevelsSpinner(topPanel);
        addAlters(topPanel);
		addNodesetSelectionBoxes(topPanel);


		}


	protected void addNodesetSelectionBoxes(Box topPanel) {

        JLabel nodesetLabel = new JLabel("Use only these node classes:");
        nodesetLabel.setToolTipText(nodesetSelectionTooltip);

        topPanel.add(WindowUtils.alignLeft(nodesetLabel));
        // Created empty here; updateNodesetPanel fills it from the current MetaMatrix each time
        // the dialog is shown or hidden.
        entitySetSelectionPanel = new EntitySetSelectionPanel();
        topPanel.add(WindowUtils.alignLeft(entitySetSelectionPanel));
	}


    /**
     * Records undo entries for a selection toggle without changing the selection itself: the
     * Method objects are looked up by reflection and handed to Undo.push with their arguments.
     * Returns at once on a null item; any failure, such as a missing method or an item whose
     * object is not an OrgNode, is printed and the entries not yet pushed are skipped.
     */
    private void pushItem(KeySetItem keySetItem) {
        if((visualizerController == null) || (keySetItem == null)) {
            return;
        }
        try {
            Class<?>[] paramTypes = {boolean.class};
            Method method = keySetItem.getClass().getMethod("setSelected", paramTypes);

            boolean isSelected = keySetItem.isSelected();
            // The argument is the opposite of the current state: an item selected now gets
            // {false}, an unselected one {true}.
            Object[] args2 = {!isSelected};

            OrgNode baseNode = (OrgNode) keySetItem.getObject();

            Class<?>[] paramTypes2 = {TGNode.class, boolean.class};
            Method baseMethod = visualizerController.getClass().getMethod("pinNode", paramTypes2);
            Object[] baseArgs = {visualizerController.getDrawableNode(baseNode), false};

            // Push order is the visibility state, then pinNode(drawable node, false) on the
            // controller marked with setIfOnTopProcess, then setSelected on the item, followed by
            // buildIgnoreEntry.
            VisualizerUndoMethods.pushVisibility(visualizerController, true);
            Undo.push(baseMethod, baseArgs, visualizerController).setIfOnTopProcess(true);
            Undo.push(method, args2, keySetItem);

            Undo.buildIgnoreEntry();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }




	public void keySetSelectionPerformed(KeySetItem keySetItem) {
		// The listener is detached while undo entries are pushed and run executes, so key-set
		// selection events raised meanwhile do not call this method again; it is reattached
		// afterwards, and run is called even if pushItem failed.
		keySetModel.removeKeySetSelectionListener(this);
        pushItem(keySetItem);

        run();
        keySetModel.addKeySetSelectionListener(this);
	}

	/**
	 * Deletes the drawn mirrors from the graph panel but leaves mirrorNodeMap and mirrorEdges
	 * unchanged; run replaces both right after calling this.
	 */
	public void removeAllMirrorEntities() {
        for(TGEdge edge: mirrorEdges) {
        	visualizerController.getTgPanel().deleteEdge(edge);
        }
        for (Map.Entry entry : mirrorNodeMap.entrySet()) {
        	visualizerController.getTgPanel().deleteNode((TGNode)entry.getValue());
        }
	}

	/**
	 * Single-node form: wraps the node in a one-element list and delegates to the list form.
	 */
	public static MetaMatrix computeBackwardsInfluence(MetaMatrix fullNetwork, OrgNode selectedNode, int numberOfLevels, boolean allowCycles, boolean allowReadjustment, boolean allowSelfLinks, List <Nodeset> selectedNodesets) {
		List <OrgNode> tempList = new ArrayList<OrgNode>();
		tempList.add(selectedNode);
		return computeBackwardsInfluence(fullNetwork, tempList, numberOfLevels, allowCycles, allowReadjustment, allowSelfLinks, selectedNodesets);
	}

	/**
	 * Builds a new MetaMatrix of copies: level 0 holds the starting nodes, and level i holds the
	 * sources of full-network edges that end at a level i-1 node. Each copy goes into a nodeset
	 * named by its class id plus ": Level i" and is linked to the copy it points at.
	 */
	public static MetaMatrix computeBackwardsInfluence(MetaMatrix fullNetwork, List <OrgNode> selectedNodes, int numberOfLevels, boolean allowCycles, boolean allowReadjustment, boolean allowSelfLinks, List <Nodeset> selectedNodesets) {
		MetaMatrix egoNetwork = new MetaMatrix();
		int level=0;
		Set <OrgNode> nodesToSearch = new HashSet<OrgNode>();
		nodesToSearch.addAll(selectedNodes);
		Set <OrgNode> searchedNodes = new HashSet<OrgNode>();
		// searchedNodes collects every node placed so far and feeds the cycle check of later
		// rounds.
		searchedNodes.addAll(nodesToSearch);
		try{
			// Level 0: each starting node is copied into a nodeset of its own class and type; an
			// exception stops this loop and prints a message, and the search continues with
			// whatever was copied.
			for (OrgNode backwardsInfluenceNode : nodesToSearch) {
				Nodeset levelClass = egoNetwork.getOrCreateNodeClass(backwardsInfluenceNode.getContainer().getId() + ": Level " + level, backwardsInfluenceNode.getContainer().getType());
				Property nodesetProp = levelClass.getProperty(BackwardsInfluenceDialog.nodesetKey); //set nodesetProp with the origin type property in the nodeclass from OrgNode
				if(nodesetProp==null)levelClass.addProperty(nodesetKey, "String", backwardsInfluenceNode.getContainer().getId()); //puts OrgNodes nodeclass id value into current nodeclass
				else nodesetProp.setValue(backwardsInfluenceNode.getContainer().getId()); //set the value of property
				Property levelProp = levelClass.getProperty(BackwardsInfluenceDialog.levelKey);
				if(levelProp==null)levelClass.addProperty(levelKey, "String", "0");
				else levelProp.setValue("0");
				OrgNode levelNode = levelClass.getOrCreateNode(backwardsInfluenceNode.getId());
				levelNode.setTitle(backwardsInfluenceNode.getTitle());
			}
		}catch (Exception e) {
			System.out.println("error");
		}
		// One round per level; nodesToSearch is the frontier, holding the full-network nodes found
		// in the previous round.
		for (int i = 1; i <= numberOfLevels; i++) {
			Set <OrgNode> newNodesToSearch = new HashSet<OrgNode>();
			Set <OrgNode> nodesToSkipThisRound = new HashSet<OrgNode>();
			// The snapshot is taken at the start of the round, so nodes found during this round do
			// not block each other; with cycles disallowed, an origin already placed at any
			// earlier level is skipped.
			Set <OrgNode> earlierRoundNodes = new HashSet<OrgNode>(searchedNodes);
			for (OrgNode backwardsInfluenceNode: nodesToSearch) {
				if (nodesToSkipThisRound.contains(backwardsInfluenceNode)) continue;
				for (Edge backwardsInfluenceEdge: fullNetwork.getEdgesEndingWith(backwardsInfluenceNode)) {
					OrgNode originNode = backwardsInfluenceEdge.getSourceNode();
					// Sources whose class is not among the chosen node classes are ignored, so an
					// empty class list yields only level 0.
					if (!selectedNodesets.contains(originNode.getContainer())) continue;
					if ((originNode == backwardsInfluenceNode) && (!allowSelfLinks)) continue;
					if (earlierRoundNodes.contains(originNode) & !allowCycles) continue;
					// getOrCreate means a source reached from several frontier nodes gets one copy
					// at this level, with an edge to each of them.
					Nodeset originLevelClass = egoNetwork.getOrCreateNodeClass((originNode.getContainer().getId() + ": Level " + i),originNode.getContainer().getType());
					Property originLevelClassProp = originLevelClass.getProperty(BackwardsInfluenceDialog.nodesetKey);

					if(originLevelClassProp==null)originLevelClass.addProperty(nodesetKey, "String", originNode.getContainer().getId());
					else originLevelClassProp.setValue(originNode.getContainer().getId());

					Property originLevelProp = originLevelClass.getProperty(BackwardsInfluenceDialog.levelKey);
					if(originLevelProp==null)originLevelClass.addProperty(levelKey, "String", "" + i);
					else originLevelProp.setValue("" + i);
					OrgNode originLevelNode = originLevelClass.getOrCreateNode(originNode.getId());
					originLevelNode.setTitle(originNode.getTitle());
					newNodesToSearch.add(originNode);

					// Readjustment moves a source that already has a copy one level down up to
					// this level. The old copy's incoming edges and their source copies are
					// deleted, its outgoing edges are redrawn from the new copy, and the old copy
					// is removed and not expanded this round. Every copy at level i-1 is already
					// in earlierRoundNodes, so this happens only when cycles are allowed.
					if(allowReadjustment) {

						Nodeset previousLevelClass = egoNetwork.getNodeClass((originNode.getContainer().getId() + ": Level " + (i-1)));
						if (previousLevelClass != null) {
							Property previousLevelClassProp = previousLevelClass.getProperty(BackwardsInfluenceDialog.nodesetKey);

							if(previousLevelClassProp==null)previousLevelClass.addProperty(nodesetKey, "String", originNode.getContainer().getId());
							else previousLevelClassProp.setValue(originNode.getContainer().getId());

							Property previousLevelProp = previousLevelClass.getProperty(BackwardsInfluenceDialog.levelKey);
							if(previousLevelProp==null)previousLevelClass.addProperty(levelKey, "String", "" + (i-1));
							else previousLevelProp.setValue("" + (i-1));
						}

						OrgNode previousNode = null;
						if (previousLevelClass != null) {
							previousNode = previousLevelClass.getNode(originNode.getId());
						}
						// Example with cycles and readjustment on, two levels, start A, and full
						// edges B→A, C→B, C→A: round 1 puts B and C at level 1, linked to A. In
						// round 2, expanding B finds C, which has a Level 1 copy; C1→A0 is redrawn
						// as C2→A0, C1 is removed, C is skipped if not yet expanded, and C2→B1 is
						// then added.
						if (previousNode != null) {
							// Incoming copies are matched to next-frontier nodes by id, ignoring
							// case, and every match is taken out of the next frontier before the
							// copy is removed from its nodeset.
							for (Edge enteringEdge: egoNetwork.getEdgesEndingWith(previousNode)) {
								enteringEdge.getGraph().removeEdge(enteringEdge);
								OrgNode incomingNode = enteringEdge.getSourceNode();
								List <OrgNode> nodesForDeletion = new ArrayList<OrgNode>();
								for (OrgNode removeNode: newNodesToSearch) {
									if (removeNode.getId().equalsIgnoreCase(incomingNode.getId())) nodesForDeletion.add(removeNode);
								}
								for (OrgNode removeNode: nodesForDeletion) {
									newNodesToSearch.remove(removeNode);
								}
								incomingNode.getContainer().removeNode(incomingNode.getId());
							}
							for (Edge exitingEdge: egoNetwork.getEdgesStartingWith(previousNode)) {
							    OrgNode targetNode = exitingEdge.getTargetNode();
								egoNetwork.getOrCreateNetwork(
                                        (originLevelClass.getId() + "x" + targetNode.getContainer().getId()),
                                        originLevelClass, targetNode.getContainer())
                                        .createEdge(originLevelNode, targetNode);
								exitingEdge.getGraph().removeEdge(exitingEdge);
							}
							// The old copy's frontier node is marked, so the outer loop skips it
							// if it comes later in this round.
							for (OrgNode removeNode: nodesToSearch) {
								if (removeNode.getId().equalsIgnoreCase(previousNode.getId())) nodesToSkipThisRound.add(removeNode);
							}
							previousLevelClass.removeNode(previousNode);
						}
					}

					// The edge's target was in the frontier, so its copy is expected at level i-1;
					// the nodeset is fetched or created and its properties are set, but the node
					// is only looked up, not created.
					OrgNode target = backwardsInfluenceEdge.getTargetNode();
					Nodeset targetClass = egoNetwork.getOrCreateNodeClass(target.getContainer().getId() + ": Level "+(i-1), target.getContainer().getType());
					Property targetClassProp = targetClass.getProperty(BackwardsInfluenceDialog.nodesetKey);

					if(targetClassProp==null)targetClass.addProperty(nodesetKey, "String", target.getContainer().getId());
					else targetClassProp.setValue(target.getContainer().getId());

					Property targetClassLevelProp = targetClass.getProperty(BackwardsInfluenceDialog.levelKey);
					if(targetClassLevelProp==null)targetClass.addProperty(levelKey, "String", "" + (i-1));
					else targetClassLevelProp.setValue("" + (i-1));

					// A missing target copy prints a message, and no edge is made for this link.
					OrgNode targetNode = targetClass.getNode(target.getId());
					if (targetNode == null) {
						System.out.println("Backwards Error");
					} else {
						egoNetwork.getOrCreateNetwork(originLevelClass.getId() + "x" + targetClass.getId(), originLevelClass, targetClass)
								.createEdge(originLevelNode, targetNode);
					}
					// Recorded for the later rounds; later links from this source in the same round
					// are still made.
					searchedNodes.add(originNode);
				}
			}
			// The sources found this round, minus any removed by readjustment, form the next
			// frontier.
			nodesToSearch = newNodesToSearch;
		}
		return egoNetwork;
	}




	/**
	 * Launcher that reads a MetaMatrix from a fixed file path and opens a visualizer on it with
	 * this dialog shown; a read failure is printed and an empty MetaMatrix is used instead.
	 */
	public static void main(String[] args) {
		String fileName="C:\\Documents and Settings\\user\\Desktop\\Ora Data\\ult_spider_man.xml";

		MetaMatrix metaMatrix = new MetaMatrix();
		try {
		metaMatrix = MetaMatrixFactory.readFile(fileName);
		} catch (Exception e){
			e.printStackTrace();
		}
		VisualizerController controller = VisualizerFactory.createVisualizer(metaMatrix);
		if (controller != null) {
			controller.getFrame().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			controller.addDropTarget(controller.getFrame());
			BackwardsInfluenceDialog questionnaire = new BackwardsInfluenceDialog(controller.getFrame(), controller.getPreferencesModel());
			questionnaire.setVisible(true);
		} else {
			System.gc();
		}
	}
}
