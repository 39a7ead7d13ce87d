package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.controller.KeySetNodeController;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view.NodeSelectorDialogComponent;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view.NodeSelectorTabbedComponent;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.IKeySetSelectionListener;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetItem;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.algorithms.SubMetaMatrix;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFactory;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.keyset.KeySetVisualizerController;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import edu.cmu.casos.visualizer.undo.Undo;
import edu.cmu.casos.visualizer.undo.VisualizerUndoMethods;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Displays a dialog for displaying sphere of influence on visualizers and Ora. 
 * Handles interaction between the visualizer and the keyset panel and the mode 
 * settings.
 */
public class SphereOfInfluenceDialog extends CasosDialog implements IKeySetSelectionListener {

	/**
	 * Exactly one of visualizerController and oraController is non-null, and it is fixed by the
	 * constructor that ran. Most methods branch on visualizerController being null to tell the
	 * visualizer mode from the Ora mode.
	 */
	private final VisualizerController visualizerController;
	private final OraController oraController;
	private final NodeSelectorTabbedComponent nodeSelector; 	
    private final KeySetModel<?> keySetModel;
    private LabeledSpinnerComponent pathLengthSpinner;
    private JRadioButton autoZoomCheckBox, autoCenterBox;    
    private JCheckBox altersConnectionsCheckBox;
	private JCheckBox operateOnlyOnVisibleCheckBox;	
    private EntitySetSelectionPanel entitySetSelectionPanel; 	
    
    /**
     * Only set in visualizer mode. In Ora mode it stays null, and run() only reaches it after
     * checking visualizerController.
     */
    private KeySetVisualizerController keySetController;
    private KeySetNodeController oraKeySetController;	
    
    /**
     * Optional meta-network given by the three-argument constructor. When it is set, oraRun uses
     * it instead of the dataset's selected parent.
     */
    private MetaMatrix matrix;
    
    private static final String nodesetSelectionTooltip = "<html>Use this options to show only certain nodes <br>when viewing the sphere of influence.";
    
    /**
     * Constructs the Sphere of Influence dialog on the visualizer.
     * @param frame The parent frame.
     */
    public SphereOfInfluenceDialog(VisualizerFrame frame, PreferencesModel prefs) {
        // Passing false makes the dialog non-modal, so the user can keep working in the visualizer
        // while selecting nodes.
        super(frame, false, prefs);
        this.visualizerController = frame.getController();
        this.oraController = null;

        nodeSelector = KeySetVisualizerController.createSelectorComponentForVisualizer(frame.getController(), this);
        keySetController = (KeySetVisualizerController) nodeSelector.getKeySetController();
        keySetModel = nodeSelector.getKeySetModel();

        // Initialization has to run after nodeSelector and keySetModel are assigned, because
        // initialize() adds this.nodeSelector to the layout and registers with keySetModel.
        initialize(false);
    }
    
    /**
     * Constructs the Sphere of Influence dialog on Ora.
     * @param frame The parent frame.
     */
    public SphereOfInfluenceDialog(OraFrame frame, PreferencesModel prefs) {
        super(frame, false, prefs);
        this.oraController = frame.getController();
        this.visualizerController = null;

        nodeSelector = NodeSelectorDialogComponent.createBasicNodeSelectorComponent(frame.getController(), this);
        oraKeySetController = nodeSelector.getKeySetController();
        //no ok button      
        ((NodeSelectorDialogComponent)nodeSelector).removeSouthPanel();
        keySetModel = nodeSelector.getKeySetModel();
        initialize(true);
    }
    
    public SphereOfInfluenceDialog(OraFrame frame, PreferencesModel prefs, MetaMatrix matr) {
        super(frame, false, prefs);
        this.oraController = frame.getController();
        this.visualizerController = null;
        this.matrix = matr;

        nodeSelector = NodeSelectorDialogComponent.createBasicNodeSelectorComponent(frame.getController(), this, matr);
        oraKeySetController = nodeSelector.getKeySetController();
        //no ok button      
        ((NodeSelectorDialogComponent)nodeSelector).removeSouthPanel();
        keySetModel = nodeSelector.getKeySetModel();
        initialize(true);
    }        
        
    /**
     * Initializes this dialog to function within Ora if the value passed is true
     * or in the visualizer if it is false.
     * @param isOra True if used in Ora, false for visualizer.
     */
    private void initialize(boolean isOra) {
        this.setTitle("Sphere of Influence (Ego Network)");        
        keySetModel.addKeySetSelectionListener(this);        
        
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        Box topPanel = new Box(BoxLayout.PAGE_AXIS);
        // This builds pathLengthSpinner, the radio buttons, the checkboxes and
        // entitySetSelectionPanel. run(), oraRun() and setVisible() all read these fields, so none
        // of them may be called before this point.
        createTopSubCommands(topPanel);

        mainPanel.add(topPanel, BorderLayout.NORTH);
        mainPanel.add(this.nodeSelector, BorderLayout.CENTER);
        
        if(isOra){
            Box buttonBox = Box.createHorizontalBox();
	    createButtons(buttonBox);
            mainPanel.add(WindowUtils.wrapRight(buttonBox), BorderLayout.SOUTH);                        
        }
        
        this.setLayout(new BorderLayout());
        this.add(mainPanel, BorderLayout.CENTER);

    }

    /**
     * Only in Ora.
     * Creates the 'Close' and 'Run' buttons.
     * @param buttonContainer
     */
    private void createButtons(Box buttonContainer) {
        final JButton closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent arg0) {
                    setVisible(false);
	        }
        });
        
        final JButton doLayoutButton = new JButton("Run");
         doLayoutButton.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent arg0) {
	            oraRun();
	        }
        });

        buttonContainer.add(closeButton);
        buttonContainer.add(doLayoutButton);                    
    }
    
    
    /**
     *Shared code for completing sphere of influence between visualizer and Ora.
     * @param drawer The VisualizerController to use for the layout
     */    
    private void finishDisplay(final VisualizerController drawer){
			
        final boolean doAutoZoom = this.autoZoomCheckBox.isSelected();
	final boolean doCenter = this.autoCenterBox.isSelected();
	// Centering and zoom come from one ButtonGroup, so at most one of these runs. Zoom is deferred
	// by 50 ms so that it measures the new layout.
	if (doCenter) drawer.centerSelectedNode();
	if (doAutoZoom) drawer.doAutoZoomLater(50); 
	
    }           
    
    /**
     *Run the sphere of influence layout within Ora. The sphere of influence
     *always occurs on a copy of the original metamatrix that is then displayed
     *in the visualizer.
     */
    
    private void oraRun(){
        // Ora mode only: oraKeySetController is null in the visualizer constructor, and the Run
        // button exists only in Ora mode.
        final List<OrgNode> nodes = oraKeySetController.getSelectedItems();
	if (nodes.size() == 0) {
            JOptionPane.showMessageDialog(SphereOfInfluenceDialog.this, "<html>Node nodes were selected.  Please select a node.", "Sphere of Influence ", JOptionPane.INFORMATION_MESSAGE);
            return;
	}
       
        if (oraController != null) {
            MetaMatrix selectedParent = oraController.getDatasetController().getSelectedParentMetaMatrix();              
            if(this.matrix != null)
                selectedParent = this.matrix;
            OrgNode []rawNodes = new OrgNode[nodes.size()];
	    nodes.toArray(rawNodes);
	    SubMetaMatrix sub = new SubMetaMatrix(selectedParent);
	    sub.setIncludeNodesets(this.entitySetSelectionPanel.getSelectedNodesets());
	    // The selected egos are forced into the filtered sub-network, so computeEgoSubNetworks can
	    // still find them when their node class is not among the checked nodesets.
	    sub.setMustIncludeNodes(nodes);
	    Algorithms.SubMetaMatrix result = Algorithms.computeEgoSubNetworks(sub.compute(), rawNodes, this.pathLengthSpinner.getValue(), altersConnectionsCheckBox.isSelected());
	    // The result is copied out of selectedParent into a new meta-network, so the parent itself
	    // is not altered by the display.
	    MetaMatrix subMM = MetaMatrix.getSubMatrix(selectedParent, Arrays.asList(result.nodes), Arrays.asList(result.edges));
	    VisualizerController drawer;
            try{
               drawer = VisualizerFactory.createVisualizer(subMM, null, oraController, true, true);

                // Centering and zoom are deferred to a later event so that they act on the newly
                // created visualizer after it has been laid out.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {

                        finishDisplay(drawer);
                    }
                });
            }catch(Exception e){ 
            }
        }
                        
    }
    
    /**
     *If 'hiding' alters connections (checked) will only show connections between alter and
     *the ego. All connections between alter nodes are not shown.
     * @param parent Parent box for the sub-commands.
     */
    private void addAlters(Box parent){
        this.altersConnectionsCheckBox = new JCheckBox("Hide connections between levels");
        this.altersConnectionsCheckBox.setToolTipText("<html>&nbsp;If checked all of the links between the alters of the selected entity will be displayed.<br>&nbsp;If not checked only links directly on the shortest path to " +
                                                "the selected entity will be displayed.");
       this.altersConnectionsCheckBox.setEnabled(true);
       parent.add(this.altersConnectionsCheckBox);
       this.altersConnectionsCheckBox.addActionListener(new ActionListener() {
           @Override
	    public void actionPerformed(ActionEvent evt) {
                // Toggling this reruns the layout. run() does nothing in Ora mode or while the
                // dialog is hidden.
                run();
            }
       });
       parent.add(Box.createVerticalStrut(3));
       
       // This checkbox exists only in visualizer mode. run() dereferences it only in that mode.
       if (this.visualizerController != null) {
	      operateOnlyOnVisibleCheckBox = new JCheckBox("Use only the visible nodes and links");
	      operateOnlyOnVisibleCheckBox.setToolTipText("<html>&nbsp;If checked only the visible nodes and links will be used in finding the sphere of influence<br>");
              operateOnlyOnVisibleCheckBox.setEnabled(true);
              parent.add(operateOnlyOnVisibleCheckBox);
              parent.add(Box.createVerticalStrut(15));                 
        }
    }

    /**
     * Sets the contents of the path length spinner and adds a change listener
     * to it to refresh display.
     * @param parent Parent component for the spinner.
     */
    private void addPathLengthSpinner(Box parent) {
        this.pathLengthSpinner = new LabeledSpinnerComponent("Select a sphere of influence radius:");
        // The radius starts at 1, ranges from 0 to 100, and moves in steps of 1. A radius of 0 is
        // allowed and passed through unchanged.
        this.pathLengthSpinner.setModel(new SpinnerNumberModel(1,0,100,1));
	this.pathLengthSpinner.setAlignmentX(LEFT_ALIGNMENT);
        parent.add(WindowUtils.alignLeft(this.pathLengthSpinner));
        this.pathLengthSpinner.getSpinner().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
                            run();
			}
			});
	parent.add(Box.createVerticalStrut(5));
    }
    
    /**
     * Adds the instructions label and spaces it.
     * @param parent 
     */
    private void addInstructions(Box parent) {
        JLabel label = new JLabel("<html>Use this window to view the sphere of influence (ego network) of nodes.  Select one or more nodes from the list below.");
        parent.add(label);
        parent.add(Box.createVerticalStrut(5));
    }

	@Override
	/** 
	 * Clears the selected nodes and refreshes the node class panel whenever
	 * the dialog is shown or hidden.
	 */
    public void setVisible(boolean v) {
    	// The selection is cleared before each show or hide, so reopening never starts from a
    	// stale ego. In Ora mode entitySetSelectionPanel is refreshed from the dataset's selected
    	// parent, not from this.matrix.
    	if (!v) super.setVisible(v);
    	keySetModel.removeAll();
    	updateNodesetPanel();
    	nodeSelector.resetGrid();
    	// super is called first when hiding and last when showing, so run() sees a hidden dialog
    	// during the resets.
    	if (v) super.setVisible(v);
    }
    
    /**
     * Resets the node class panel to the node sets of the current meta-network.
     */
    private void updateNodesetPanel() {
    	if (this.visualizerController != null) {
                Runnable r  = new Runnable() {
	            @Override
	            public void run() {
	            	SphereOfInfluenceDialog.this.run();
	            }
                };
	
                this.entitySetSelectionPanel.update(this.visualizerController.getCurrentMetaMatrix(), r, nodesetSelectionTooltip);
            }else{
                Runnable r = new Runnable(){
                    @Override
                    public void run(){
                        
                    }
                };
                
                this.entitySetSelectionPanel.update(this.oraController.getDatasetController().getSelectedParentMetaMatrix(), r, nodesetSelectionTooltip);
            }
    }
    
    /**
     * Executes the sphere of influence on the visualizer. Calls to the
     * controller to actually make the visualizer work.
     */
    private void run() {
        // Every listener calls this, and the check stops recomputation while the dialog is hidden,
        // including during the resets in setVisible.
        if (!this.isVisible()) {
            return;
        }

        if(this.visualizerController != null){                        
            if (this.keySetModel.getSelectedItemCount() > 0) {
                // Clearing and then re-highlighting redraws the current selection before the
                // sphere is recomputed from it.
                this.keySetController.clearSelectedItems();
                this.keySetController.highlightSelectedItems();
                        
                int pathLength = this.pathLengthSpinner.getValue();
                List<String> nodesets = this.entitySetSelectionPanel.getSelectedNodesets();
                boolean setZoom = this.autoZoomCheckBox.isSelected();
                boolean setCenter = this.autoCenterBox.isSelected();
                boolean hideAlters = this.altersConnectionsCheckBox.isSelected();
                // The ego is always drawn unfilled from this dialog.
                boolean isEgoFilled = false;
		boolean operateVisible = operateOnlyOnVisibleCheckBox.isSelected(); 
                this.visualizerController.showSphereOfInfluence(pathLength, nodesets, setZoom, setCenter, isEgoFilled, hideAlters, false, operateVisible);
            } else {
                // With no ego selected, the view is emptied instead of showing the whole network.
                this.visualizerController.hideAllNodesAndEdges();
                this.visualizerController.repaint();
            }        
	}   
    }

	@Override
	protected void setDefaultBounds() {
		setBounds(0,0, 500, 700);
            
	}
    
    /**
     * Create the buttons that represent the selectable modes for the sphere 
     * of influence.
     * @param parent The parent component.
     */
    public void createTopSubCommands(Box parent) {
        parent.setBorder(new EmptyBorder(5, 5, 15, 5));
        addInstructions(parent);
        addPathLengthSpinner(parent);

	// Putting both radio buttons in one group makes Auto-Zoom and Auto-Center mutually exclusive,
	// with Auto-Zoom selected by default.
	ButtonGroup zoomGroup = new ButtonGroup();
	createAutoZoomBox(zoomGroup);
	createAutoCenterBox(zoomGroup);
        parent.add(this.autoZoomCheckBox);
	parent.add(this.autoCenterBox);
	addAlters(parent);
        addNodesetSelectionBoxes(parent);
    }
    
    /**
     * Create the auto-zoom command for the buttons.
     * @param group The button group to watch.
     */
    private void createAutoZoomBox(ButtonGroup group) {
    	autoZoomCheckBox = new JRadioButton("Auto-Zoom", true);
    	autoZoomCheckBox.setToolTipText("Causes the view to expand or contract to fit the visible nodes");
    	autoZoomCheckBox.addActionListener(new ActionListener() {
                @Override
    	    public void actionPerformed(ActionEvent arg0) {
                    if (visualizerController != null) {
                        visualizerController.doAutoZoomLater(0);
                    }
    	    }
    	});
    	group.add(autoZoomCheckBox);
    }
    
    /**
     * Create the auto-center command for the buttons.
     * @param group The button group to watch.
     */
    private void createAutoCenterBox(ButtonGroup group) {
    	autoCenterBox = new JRadioButton("Auto-Center");
    	autoCenterBox.setToolTipText("Causes the selected entity to be moved to the center of the window");
    	autoCenterBox.addActionListener(new ActionListener() {
                @Override
	    	public void actionPerformed(ActionEvent arg0) {
	    		if (visualizerController != null) {
	    			visualizerController.centerSelectedNode();
	    		}
	    	}
    	});
    	group.add(autoCenterBox);
    }
    

	/**
	 * Populate the node set selection panel.
	 * @param parent
	 */
    protected void addNodesetSelectionBoxes(Box parent) {
    	JLabel label = new JLabel("Use only these node classes:");
    	label.setToolTipText("<html>Use this options to show only certain nodes <br>when viewing the sphere of influence.");
    	parent.add(WindowUtils.alignLeft(label));
    	this.entitySetSelectionPanel = new EntitySetSelectionPanel();
    	parent.add(WindowUtils.alignLeft(entitySetSelectionPanel));
    }

    /**
     * Visualizer mode only. This records an undo step for the selection change.
     */
    private void pushItem(KeySetItem<OrgNode> item) {
		if (visualizerController != null && item != null) {
			try {
				Method m2 = item.getClass().getMethod("setSelected", boolean.class);
				// The undo argument is the negation of the item's current state. If the item has
				// already been toggled, undoing restores its prior state.
				Object args2[] = new Object[] { !item.isSelected() };

				OrgNode node = item.getObject();

				Method m1 = visualizerController.getClass().getMethod("pinNode", TGNode.class, boolean.class);
				Object args1[] = new Object[] { visualizerController.getDrawableNode(node), false };

				// Entries are pushed in reverse of the order they are undone, and the visibility
				// snapshot is taken first. setIfOnTopProcess(true) changes how the pin entry is
				// processed when it is on top of the stack. Reordering these pushes changes what a
				// single undo restores.
				VisualizerUndoMethods.pushVisibility(visualizerController, true);
				// reverse order
				Undo.push(m1, args1, visualizerController).setIfOnTopProcess(true);
				Undo.push(m2, args2, item);
				Undo.buildIgnoreEntry();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

    @Override
    public void keySetSelectionPerformed(KeySetItem ksi) {
    	// The listener is detached while handling the event, so a selection change made by run()
    	// cannot re-enter this method recursively.
    	this.keySetModel.removeKeySetSelectionListener(this);
    	pushItem(ksi);
    	run();
    	this.keySetModel.addKeySetSelectionListener(this);
    }

}
