/*
 * Builds the Swing panel that hosts a TouchgraphCanvas, feeds its pan, zoom, hyperbolic, rotate
 * and origin-adjust lenses into one shared TGLensSet, and registers the interaction modes with a
 * TGUIManager. The constructor creates the canvas and the scroll helpers that wrap it, then
 * initialize builds the bottom strip, the lens set and the modes, in that order. In the bottom
 * strip, a pair of grouped checkboxes chooses whether the zoom or the hyperbolic scroll bar is
 * shown. updateStatus refreshes the checkbox labels with the current bar values on the event
 * thread, and the activate methods switch modes by the names used in addUIs.
 */
package edu.cmu.casos.visualizer.touchgraph;

import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.dialogs.MetaNetworkDesigner;
import edu.cmu.casos.visualizer.touchgraph.interaction.DesignerLinkCreatorUI;
import edu.cmu.casos.visualizer.touchgraph.interaction.DragMultiselectUI;
import edu.cmu.casos.visualizer.touchgraph.interaction.EraserUI;
import edu.cmu.casos.visualizer.touchgraph.interaction.GLEditUI;
import edu.cmu.casos.visualizer.touchgraph.interaction.GLNavigateUI;
import edu.cmu.casos.visualizer.touchgraph.interaction.HVScroll;
import edu.cmu.casos.visualizer.touchgraph.interaction.HyperScroll;
import edu.cmu.casos.visualizer.touchgraph.interaction.LinkCreatorUI;
import edu.cmu.casos.visualizer.touchgraph.interaction.NodeCreatorUI;
import edu.cmu.casos.visualizer.touchgraph.interaction.PainterUI;
import edu.cmu.casos.visualizer.touchgraph.interaction.RotateScroll;
import edu.cmu.casos.visualizer.touchgraph.interaction.TGUIManager;
import edu.cmu.casos.visualizer.touchgraph.interaction.ZoomScroll;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

public class TouchgraphLayoutPanel extends JPanel {

	private static final String ZOOM_LABEL = "Zoom: ";
	private static final String HYPERBOLIC_LABEL = "Hyperbolic: ";
	private HVScroll hvScroll;
	private ZoomScroll zoomScroll;
	private NodeCreatorUI nodeUI;
	private LinkCreatorUI linkUI;
	private EraserUI eraserUI;
	private DesignerLinkCreatorUI designerLinkUI;
	private HyperScroll hyperScroll;
	private RotateScroll rotateScroll;
	/**
	 * Maps label text (ZOOM_LABEL, HYPERBOLIC_LABEL) to its scroll bar. createScrollSelectionPanel
	 * looks bars up by the exact strings it is given, so the keys and names must match.
	 */
	private Hashtable scrollBarHash;
	
	/**
	 * The main graph canvas where all the TG stuff gets drawn.
	 */
	protected TouchgraphCanvas tgPanel;
	
	/**
	 * The TGLensSet objects to handle hyperscrolling.
	 */
	protected TGLensSet tgLensSet;

	/**
	 * The TGUIManager object to handle user interfaces.
	 */
	protected TGUIManager tgUIManager;

	/**
	 * Set to the current scroll bar to be displayed at the bottom of the panel.
	 */
	public JScrollBar currentScrollBar = null;

	/** Default components in the Graph panel */
	public final static Color DEFAULT_BACK_COLOR = new Color(0,0,64);	// Navy
	
	private final Color defaultBorderBackColor = new Color(2, 53, 129);	// Dark Blue
	private final Color defaultForeColor = new Color(.95f,.85f,.55f);	// Light Gold

	/**
	 * Set in buildStatusPanel from the panel that createScrollSelectionPanel returns, and null
	 * before that. scrollBarRadioButtonSelected and updateStatusInternal dereference both fields
	 * and their scrollbar fields.
	 */
	private CheckboxWithScrollBar zoomCheckbox;
	private CheckboxWithScrollBar hyperbolicCheckbox;

	private JPanel scrollBarPanel;
	private VisualizerController controller;

	/**
	 * Creates the layout panel for the given controller.
	 */
	public TouchgraphLayoutPanel(VisualizerController controller) {
		this.controller = controller;

		this.setBackground(defaultBorderBackColor);
		this.setForeground(defaultForeColor);

		scrollBarHash = new Hashtable();

		tgLensSet = new TGLensSet();

		// The canvas must exist before the four scroll helpers below, because each one is built
		// around it.
		tgPanel = new TouchgraphCanvas(this,controller.getOraController().getPreferencesModel());
		hvScroll = new HVScroll(tgPanel, tgLensSet);
		zoomScroll = new ZoomScroll(tgPanel);
		hyperScroll = new HyperScroll(tgPanel);
		rotateScroll = new RotateScroll(tgPanel);

		// Runs after every field above is assigned, since the status panel, lenses and modes all
		// read them.
		initialize();
	}

	public void initialize() {
		// Must come first: it fills zoomCheckbox and hyperbolicCheckbox and places the canvas in
		// the layout.
		buildStatusPanel(this);
		buildLens();
		tgPanel.setLensSet(tgLensSet);

		// Initiate the default User Interface
		addUIs();
		this.setVisible(true);
	}

	public TouchgraphCanvas getTGPanel() {
		return tgPanel;
	}

	public HVScroll getHVScroll() {
		return hvScroll;
	}

	public HyperScroll getHyperScroll() {
		return hyperScroll;
	}

	public void setOffset(Point p) {
		hvScroll.setOffset(p);
	}

	public Point getOffset() {
		return hvScroll.getOffset();
	}

	public RotateScroll getRotateScroll() {
		return rotateScroll;
	}

	public void setRotationAngle(int a) {
		rotateScroll.setRotationAngle(a);
	}

	public int getRotationAngle() {
		return rotateScroll.getRotationAngle();
	}

	/**
	 * Appends the lens of each scroll helper, then the canvas's origin-adjust lens, to the shared
	 * set in this fixed order.
	 */
	public void buildLens() {
		tgLensSet.addLens(hvScroll.getLens());
		tgLensSet.addLens(getZoomScroll().getLens());
		tgLensSet.addLens(hyperScroll.getLens());
		tgLensSet.addLens(rotateScroll.getLens());
		tgLensSet.addLens(tgPanel.getAdjustOriginLens());
	}

	/**
	 * Uses a BorderLayout: SOUTH holds the checkbox and scroll-bar strip, and CENTER holds an
	 * inner GridBagLayout panel containing the canvas.
	 */
	private void buildStatusPanel(TouchgraphLayoutPanel tgp) {
		JScrollBar zoomSB = tgp.getZoomScroll().getZoomSB();
		JScrollBar hyperSB = tgp.hyperScroll.getHyperSB();

		tgp.setLayout( new BorderLayout() );

		
		JPanel statusPanelInner = new JPanel();
		statusPanelInner.setForeground(defaultForeColor);

		statusPanelInner.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		
		//Set up flow panel
		JPanel flowPanel = new JPanel();
		flowPanel.setForeground(defaultForeColor);
		flowPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		
		
		JPanel mainPanel = new JPanel();
		mainPanel.setBackground(defaultBorderBackColor);
		mainPanel.setForeground(defaultForeColor);
		
		
		mainPanel.setLayout(new GridBagLayout());

		

		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.weightx = 0.0;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.gridwidth = 1;

		// The bars must be registered before createScrollSelectionPanel runs; a name without an
		// entry gets no bar attached to its checkbox.
		tgp.scrollBarHash.put( ZOOM_LABEL, zoomSB );
		tgp.scrollBarHash.put( HYPERBOLIC_LABEL, hyperSB );

		JPanel radiobuttons = tgp.createScrollSelectionPanel(new String[] { ZOOM_LABEL, HYPERBOLIC_LABEL });

		radiobuttons.setBackground(defaultBorderBackColor);
		radiobuttons.setForeground(defaultForeColor);
		
		mainPanel.add(radiobuttons, gbc);
		// Child 0 of the returned panel is buttonPanel, the first component added to it, and its
		// first two children are the checkboxes in the order of the names array. Reordering either
		// of these breaks the casts.
		this.zoomCheckbox = (CheckboxWithScrollBar) ((JPanel)radiobuttons.getComponent(0)).getComponent(0);
		this.hyperbolicCheckbox = (CheckboxWithScrollBar) ((JPanel)radiobuttons.getComponent(0)).getComponent(1);
		
		tgp.add(mainPanel, BorderLayout.SOUTH);

		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 1;
		//
		// without this weight factor, the graph panel won't be stretched
		//
		gbc.weightx = 1.0;
		// Weight 1.0 on both axes gives the canvas cell all the extra space in the centre panel.
		gbc.weighty = 1.0;		
		statusPanelInner.add(tgp.tgPanel, gbc);

		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = .0;
		gbc.weighty = .0;
		gbc.gridx = 0;
		gbc.gridy = 2;
		tgp.add(statusPanelInner, BorderLayout.CENTER);
	}


	/**
	 * Builds one checkbox per name in a single CheckboxGroup, so they behave as radio buttons,
	 * with the canvas status label to their right. The scroll bars go in row 1 below them. names
	 * must be non-empty because buttons[0] is used.
	 */
	protected JPanel createScrollSelectionPanel( String[] names ) {
		
		scrollBarPanel = new JPanel(new GridBagLayout());
		scrollBarPanel.setBackground(Color.CYAN);
		
		scrollBarPanel.setForeground(defaultForeColor);

		JPanel buttonPanel = new JPanel(new GridBagLayout());
		CheckboxGroup scrollBarGroup = new CheckboxGroup();
		int namesLen = names.length;
		CheckboxWithScrollBar[] buttons = new CheckboxWithScrollBar[namesLen];
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		final String space = "         ";
		for (int i = 0; i < namesLen; i++) {
			// Each box is created selected within the group, so the last one ends up selected. The
			// setState on buttons[0] below then makes the first name, Zoom, the initial choice.
			buttons[i] = new CheckboxWithScrollBar(names[i]+space, true, scrollBarGroup);
			gbc.gridx = i;
			buttonPanel.add(buttons[i], gbc);
		}

		buttons[0].setState(true);

		gbc.gridx = namesLen;
		gbc.weightx = 1.0;

		gbc.gridx=namesLen+1;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		// The status label goes in column namesLen+1, after all checkboxes, with weight 1.0 and
		// east alignment.
		JLabel statusLabel = tgPanel.getStatusLabel();
		statusLabel.setAlignmentX(1.0f);
		buttonPanel.add(statusLabel, gbc);
		
		for (int i = 0; i < namesLen; i++) {
			// Every listener forwards to the same handler, which takes the chosen bar from the
			// event source rather than from the loop index.
			class radioItemListener implements ItemListener {
				public void itemStateChanged(ItemEvent e) {
					scrollBarRadioButtonSelected(e);
				}
			}
			
			buttons[i].addItemListener(new radioItemListener());
		}

		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(1, 5, 1, 5);

		
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.gridwidth = 4;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		scrollBarPanel.add(buttonPanel, gbc);

		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// All found bars share the cell at gridx 0, gridy 1. The first found becomes
		// currentScrollBar, and each bar is linked to its checkbox so the handler and the label
		// updates can reach it.
		for (int i = 0; i < names.length; i++) {
			JScrollBar sb = (JScrollBar) (scrollBarHash.get(names[i]));
			if (sb != null) {
				if (currentScrollBar == null)
					currentScrollBar = sb;
				scrollBarPanel.add(sb, gbc);
				buttons[i].scrollbar = sb;
			}
		}

		return scrollBarPanel;
	}
	
	/**
	 * scrollbar stays null when no bar was registered under the box's name.
	 */
	class CheckboxWithScrollBar extends Checkbox{
		public JScrollBar scrollbar;

		public CheckboxWithScrollBar(String name, boolean state, CheckboxGroup group){
			super(name,state,group);
		}
	}

	/**
	 * Hides both bars, then shows only the one linked to the event's source checkbox. invalidate
	 * marks the strip for re-layout with the new bar.
	 */
	private void scrollBarRadioButtonSelected(ItemEvent e) {

		hyperbolicCheckbox.scrollbar.setVisible(false);
		zoomCheckbox.scrollbar.setVisible(false);

		currentScrollBar = ((CheckboxWithScrollBar) e.getSource()).scrollbar;
		currentScrollBar.setVisible(true);

		scrollBarPanel.invalidate();
	}

	/**
	 * This method inits all UI used in this Panel.
	 */
	public void addUIs() {
		// Each mode is registered under the string that the activate methods pass to
		// tgUIManager.activate, so those names must stay identical.
		tgUIManager = new TGUIManager();

		GLEditUI edit = new GLEditUI(this);
		GLNavigateUI navigate = new GLNavigateUI(this, controller);
		DragMultiselectUI multisel = new DragMultiselectUI(this, tgPanel);
		PainterUI painter = new PainterUI(this, tgPanel);
		nodeUI = new NodeCreatorUI(this, tgPanel,controller);
		linkUI = new LinkCreatorUI(this, tgPanel,controller);
		designerLinkUI = new DesignerLinkCreatorUI(this, tgPanel,controller);		
		eraserUI = new EraserUI(this, tgPanel,controller);

		// The multiselect and paint modes are both given the same navigate instance.
		multisel.attachGLNavigateUI(navigate);
		painter.attachGLNavigateUI(navigate);

		tgUIManager.addUI(edit, "Edit");
		tgUIManager.addUI(navigate, "Navigate");
		tgUIManager.addUI(multisel, "MultiSelect");
		tgUIManager.addUI(painter, "Paint");
		tgUIManager.addUI(nodeUI, "NodeCreator");
		tgUIManager.addUI(linkUI, "LinkCreator");
		tgUIManager.addUI(designerLinkUI, "DesignerLinkCreator");		
		tgUIManager.addUI(eraserUI, "Eraser");
	}

	public void activateNavigateUI() {
		tgUIManager.activate("Navigate");
	}

	public void activateMultiSelectUI() {
		tgUIManager.activate("MultiSelect");
	}

	public void activatePainterUI() {
		tgUIManager.activate("Paint");
	}

	public NodeCreatorUI activateNodeCreatorUI() {
		tgUIManager.activate("NodeCreator");
		return nodeUI;
	}

	public EraserUI activateEraserUI() {
		tgUIManager.activate("Eraser");
		return eraserUI;
	}

	public LinkCreatorUI activateLinkCreatorUI() {
		tgUIManager.activate("LinkCreator");
		return linkUI;
	}

	/**
	 * The designer is set before activation so the mode already holds it once it becomes active.
	 */
	public void activateDesignerLinkCreatorUI(MetaNetworkDesigner designer) {
		designerLinkUI.setMetaNetworkDesigner(designer);
		tgUIManager.activate("DesignerLinkCreator");
	}

	public ZoomScroll getZoomScroll() {
		return zoomScroll;
	}

	/**
	 * Defers the work to the Swing event thread, so it can be called from any thread.
	 */
	public void updateStatus() {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					updateStatusInternal();
				}
			});
	}
	
	/**
	 * Returns quietly when the hyperbolic helper or its bar is missing. For example, a hyperbolic
	 * value of 3 gives the label "Hyperbolic: 3" plus five spaces. The zoom value is read through
	 * the zoom checkbox's linked bar.
	 */
	private void updateStatusInternal() {
		if (this.hyperScroll == null) return;
	    final JScrollBar hyperSB = this.hyperScroll.getHyperSB();
	    if (hyperSB == null) return;

	    int hyperValue = hyperSB.getValue();
	    
	    final String space = "     ";
	    hyperbolicCheckbox.setLabel(HYPERBOLIC_LABEL+hyperValue+space);
	    int zoomValue = zoomCheckbox.scrollbar.getValue();
	    zoomCheckbox.setLabel(ZOOM_LABEL+zoomValue+space);


	    scrollBarPanel.invalidate();
	}
}
