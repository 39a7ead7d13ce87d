/*
 * Shows a dynamic meta-network, already laid out in a SpringEnvironment, in a Swing frame. The
 * frame holds a GLJPanel, display controls, color menus and, when the network has more than one
 * date, a date slider. Swing listeners write shared fields: the current graph, the transparency
 * values, the zoom flag, and the environment's colors and node visibility. The OpenGL callbacks
 * read those fields: init starts an FPSAnimator that calls display about 60 times a second, and
 * display clears to the background color, sets up alpha blending and checks the pause, lighting
 * and visibility boxes on each frame. Moving the date slider rebinds the nodes to that date's
 * graph, recolors them, recenters the layout and asks the next frame to rezoom.
 */
package edu.cmu.casos.visualizer3d.SpringVisualizer;

import com.jogamp.opengl.util.FPSAnimator;
import com.jogamp.opengl.util.gl2.GLUT;

import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Date;
import java.util.List;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.awt.GLJPanel;
import javax.media.opengl.glu.GLU;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.TitledBorder;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SpringVisualization implements GLEventListener, ChangeListener, KeyListener, WindowListener, ActionListener {
	
	/**
	 * Layout shared with the caller; its node list, node map and colors are read each frame and
	 * changed by the color and date listeners.
	 */
	SpringEnvironment env;
	DynamicMetaNetwork dyNet;
	Graph currentGraph;
	FPSAnimator animator = null;
    GL gl;
    GLU glu;
    GLUT glut;
    float originX=0.0f;
    float originY=0.0f;
    float originZ=0.0f;
    /**
     * Extent of the scene on each axis; starts at 1000 and is reset to twice the largest absolute
     * node coordinate by calculateAverageValues.
     */
    double worldX = 1000;
    double worldY = 1000;
    double worldZ = 1000;
    /**
     * Scale changed by the + and - keys, multiplied by 1.1 or 0.9 on each key release.
     */
    double m_zoomFactor = 1;
    float rotX = 0;
    float rotY = 0;
    float rotZ = 0;
    /**
     * Alpha for nodes, from 0.0 to 1.0, taken from the node transparency slider divided by 100;
     * starts fully opaque.
     */
    float currentNodeTransparency = 1.0f;
    float currentLineTransparency = 1.0f;

    double minEnvX;
    double minEnvY;
    double minEnvZ;

    JFrame frame;
    /**
     * Cleared when the window is closing or closed.
     */
    boolean visualizeNetwork = true;

    /**
     * Set when the view needs recomputing (a date change or a zoom key) and consumed by the next
     * display call, which runs zoomView once and clears it.
     */
    boolean toZoomOnDisplay = true;

    JCheckBoxMenuItem pauseVisualizationItem;
    JCheckBox showNodesItem;
    JCheckBox showLinesItem;
    JCheckBox useLightingItem;
    JCheckBox rotateYAxisItem;
    JCheckBox rotateXAxisItem;
    JCheckBox rotateZAxisItem;

    JColorChooser backgroundColorChooser;
    JColorChooser nodeColorChooser;
    JColorChooser aggColorChooser;

    JSlider nodeTransparency;
    JSlider lineTransparency;

    /**
     * Created only when there is more than one date and null otherwise, which is why the color
     * listeners check the date count before reading it.
     */
    JSlider timepointSlider;
    GLJPanel drawCanvas;

    float distance = 100;
    float nodeSize = 3.0f;
    int resolution = 10;
    float eyeX = 0.0f;
    float eyeY = 0.0f;
    float eyeZ = 0.0f;
    float refX = 0.0f;
    float refY = 0.0f;

    /**
     * Id of the graph looked up at each date to choose the visible nodes and their outgoing
     * neighbours.
     */
    String singleModeGraphID;
    /**
     * Id of the graph handed to the environment for coloring at each date.
     */
    String rowSumID;
    /**
     * Every date of the network; the slider value is an index into this list.
     */
    List<Date> dates;
    

    /**
     * Builds the frame and its widgets, then binds the graph for the first date; the network must
     * hold at least one date, since dates.get(0) is read without a check.
     */
    SpringVisualization(SpringEnvironment env, String singleModeGraphID, String rowSumID, DynamicMetaNetwork dyNet) {

        frame = new JFrame();

        this.dyNet = dyNet;
        dates = dyNet.getAllDatesList();

        this.singleModeGraphID = singleModeGraphID;
        this.rowSumID = rowSumID;

	    this.env = env;

        frame.setTitle("3D Spring Visualization: " + dyNet.getId());
        frame.setSize(new Dimension(640, 520));

        // Both setup methods read dates and env, so those assignments must come first;
        // setupContent also creates drawCanvas, which the lines below use.
        setupMenuItems();
	    setupContent();

        currentGraph = dyNet.getOrCreateMetaMatrix(dates.get(0)).getGraph(singleModeGraphID);

        // Rendering starts only once the canvas calls init, which starts the animator.
        drawCanvas.addGLEventListener(this);
        drawCanvas.setSize(640, 480);
    }

    /**
     * Builds the menu bar: a pause toggle that display checks on every frame, and three color
     * choosers, each with its own listener that pushes the chosen color into the environment.
     */
    public void setupMenuItems(){
        JMenuBar menuBar = new JMenuBar();
        menuBar.setOpaque(true);
        menuBar.setPreferredSize(new Dimension(600, 40));


        JMenu displayMenu = new JMenu("File Menu");
        displayMenu.setLayout(new BoxLayout(displayMenu, BoxLayout.PAGE_AXIS));
        displayMenu.setMnemonic(KeyEvent.VK_F);
        displayMenu.getAccessibleContext().setAccessibleDescription("Display Options affect the visualization.");
        menuBar.add(displayMenu);

        pauseVisualizationItem = new JCheckBoxMenuItem("Pause Rendering");
        pauseVisualizationItem.setSelected(false);
        pauseVisualizationItem.setAlignmentX(Component.LEFT_ALIGNMENT);
        displayMenu.add(pauseVisualizationItem);

        JMenu colorMenu = new JMenu("Color Options");
        colorMenu.setLayout(new BoxLayout(colorMenu, BoxLayout.PAGE_AXIS));
        colorMenu.setMnemonic(KeyEvent.VK_C);
        colorMenu.getAccessibleContext().setAccessibleDescription("Color Options");
        menuBar.add(colorMenu);

        backgroundColorChooser = new JColorChooser();
        colorMenu.add(new ColorPanel("Background:", backgroundColorChooser));
        final ColorSelectionModel bgdModel = backgroundColorChooser.getSelectionModel();
        bgdModel.addChangeListener(new ChangeListener(){
            @Override
            public void stateChanged(ChangeEvent e) {
                // display reads this at the start of each frame, so the new background shows on
                // the next frame.
                env.backgroundColor = bgdModel.getSelectedColor();
            }
        });

		backgroundColorChooser.getSelectionModel().addChangeListener(this);

        nodeColorChooser = new JColorChooser();
        colorMenu.add(new ColorPanel("Base Color:", nodeColorChooser));
        final ColorSelectionModel nodeModel = nodeColorChooser.getSelectionModel();
        nodeModel.addChangeListener(new ChangeListener(){
            @Override
            public void stateChanged(ChangeEvent e) {
                // Colors come from the row-sum graph of the date being shown: the first date by
                // default, or the slider's date when the slider exists (more than one date).
                Graph g = dyNet.getOrCreateMetaMatrix(dates.get(0)).getGraph(rowSumID);
                if(dates.size() > 1){
                    g = dyNet.getOrCreateMetaMatrix(dates.get(timepointSlider.getValue())).getGraph(rowSumID);
                }
                Color newBaseColor = nodeModel.getSelectedColor();
                env.changeBaseColor(newBaseColor, g);
            }
        });
		nodeColorChooser.getSelectionModel().addChangeListener(this);

        aggColorChooser = new JColorChooser();
        colorMenu.add(new ColorPanel("Aggregation Color:", aggColorChooser));
        final ColorSelectionModel aggModel = aggColorChooser.getSelectionModel();
        aggModel.addChangeListener(new ChangeListener(){
            @Override
            public void stateChanged(ChangeEvent e) {
                // Same date choice as the base color listener; only the aggregate color is
                // changed.
                Graph g = dyNet.getOrCreateMetaMatrix(dates.get(0)).getGraph(rowSumID);
                if(dates.size() > 1){
                    g = dyNet.getOrCreateMetaMatrix(dates.get(timepointSlider.getValue())).getGraph(rowSumID);
                }
                Color newAggColor = aggModel.getSelectedColor();
                env.changeAggregateColor(newAggColor, g);
            }
        });
		aggColorChooser.getSelectionModel().addChangeListener(this);

        frame.setJMenuBar(menuBar);
    }

    /**
     * Puts the GL canvas in the centre and the control panel above it; the key listener goes on
     * both the frame and the canvas, so the zoom keys work whichever of them has focus.
     */
    public void setupContent(){
        JPanel contentPanel = new JPanel(new BorderLayout());
        frame.setContentPane(contentPanel);
        drawCanvas = new GLJPanel();
        contentPanel.add(drawCanvas, BorderLayout.CENTER);
        frame.addKeyListener(this);
        drawCanvas.addKeyListener(this);

        // The display controls above the drawing, and a date slider when there is more than one date
        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.PAGE_AXIS));
        JPanel upperWidgetPanel = new JPanel();
        upperWidgetPanel.setLayout(new BoxLayout(upperWidgetPanel, BoxLayout.LINE_AXIS));
        controlPanel.add(upperWidgetPanel);
        addWidgetsToUpperWidgetPanel(upperWidgetPanel);
        if (dates.size() > 1) {
            JPanel dateTimePanel = new JPanel();
            dateTimePanel.setBorder(new TitledBorder("Dates"));
            // Range 0 to dates.size()-1, so each position is one date index; with three dates the
            // values are 0, 1 and 2.
            timepointSlider = new JSlider(JSlider.HORIZONTAL, 0, dates.size() - 1, 0);
            timepointSlider.addChangeListener(this);
            dateTimePanel.add(timepointSlider);
            controlPanel.add(dateTimePanel);
        }
        contentPanel.add(controlPanel, BorderLayout.PAGE_START);
    }

    /**
     * Fills the display control strip with visibility check boxes, rotation-axis check boxes (only
     * Y on at start) and a lighting check box with two transparency sliders; the visibility and
     * lighting boxes have no listeners and are polled by the drawing code each frame.
     */
    public void addWidgetsToUpperWidgetPanel(JPanel pane){

        pane.setBorder( new TitledBorder("Display Controls") );

        JPanel axesPanel = new JPanel();
        axesPanel.setLayout(new BoxLayout(axesPanel, BoxLayout.PAGE_AXIS));

        showNodesItem = new JCheckBox("Nodes visible");
        showNodesItem.setSelected(true);
        showNodesItem.setAlignmentX(Component.LEFT_ALIGNMENT);
        axesPanel.add(showNodesItem);

        showLinesItem = new JCheckBox("Lines visible");
        showLinesItem.setSelected(true);
        showLinesItem.setAlignmentX(Component.LEFT_ALIGNMENT);
        axesPanel.add(showLinesItem);

        axesPanel.add(Box.createVerticalGlue());

        pane.add(axesPanel);

        JPanel rotationPanel = new JPanel();
        rotationPanel.setLayout(new BoxLayout(rotationPanel, BoxLayout.PAGE_AXIS));

        rotateXAxisItem = new JCheckBox("Rotate along X Axis");
        rotateXAxisItem.setSelected(false);
        rotateXAxisItem.setAlignmentX(Component.LEFT_ALIGNMENT);
        rotationPanel.add(rotateXAxisItem);

        rotateYAxisItem = new JCheckBox("Rotate along Y Axis");
        rotateYAxisItem.setSelected(true);
        rotateYAxisItem.setAlignmentX(Component.LEFT_ALIGNMENT);
        rotationPanel.add(rotateYAxisItem);

        rotateZAxisItem = new JCheckBox("Rotate along Z Axis");
        rotateZAxisItem.setSelected(false);
        rotateZAxisItem.setAlignmentX(Component.LEFT_ALIGNMENT);
        rotationPanel.add(rotateZAxisItem);

        pane.add(rotationPanel);

        pane.add(Box.createRigidArea(new Dimension(20,0)));

        JPanel lightingPanel = new JPanel();
        lightingPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        lightingPanel.setLayout(new BoxLayout(lightingPanel, BoxLayout.PAGE_AXIS));

        useLightingItem = new JCheckBox("Use Lighting");
        useLightingItem.setAlignmentX(Component.LEFT_ALIGNMENT);
        useLightingItem.setSelected(true);
        lightingPanel.add(useLightingItem);

        JPanel transparencyPanel = new JPanel();
        transparencyPanel.setLayout(new BoxLayout(transparencyPanel, BoxLayout.LINE_AXIS));
        transparencyPanel.add(new JLabel("Node Transparency:"));
        // 0 to 100, starting at 100 (opaque); stateChanged divides the value by 100 to get an
        // alpha.
        nodeTransparency = new JSlider(0, 100, 100);
        nodeTransparency.addChangeListener(this);
        transparencyPanel.add(nodeTransparency);
        lightingPanel.add(transparencyPanel);

        JPanel lineTransparencyPanel = new JPanel();
        lineTransparencyPanel.setLayout(new BoxLayout(lineTransparencyPanel, BoxLayout.LINE_AXIS));
        lineTransparencyPanel.add(new JLabel("Line Transparency:"));
        lineTransparency = new JSlider(0, 100, 100);
        lineTransparency.addChangeListener(this);
        lineTransparencyPanel.add(lineTransparency);
        lightingPanel.add(lineTransparencyPanel);

        pane.add(lightingPanel);

        pane.add(Box.createHorizontalGlue());
    }

    @Override
    public void stateChanged(ChangeEvent e){
        if(e.getSource() == timepointSlider){
            changedTime(((JSlider)e.getSource()).getValue());
        }
        if(e.getSource() == nodeTransparency){
            currentNodeTransparency = (float)nodeTransparency.getValue()/(float)100;
            System.out.println("Transparency Setting: " + currentNodeTransparency);
        }
        if(e.getSource() == lineTransparency){
            currentLineTransparency = (float)lineTransparency.getValue()/(float)100;
        }
    }

    /**
     * Switches the view to the date at index val: only nodes present both in that date's graph and
     * in the environment's node map become visible, and each one is rebound to that date's OrgNode
     * so later lookups use the new date's data.
     */
    public void changedTime(int val){

        currentGraph = dyNet.getOrCreateMetaMatrix(dates.get(val) ).getGraph(singleModeGraphID);

        // Hide everything first so that nodes absent at this date stay hidden.
        env.setAllNodesNotVisible();
        
        for(OrgNode n : currentGraph.getSourceNodeset().getNodes()){
            // Nodes the environment did not lay out are skipped.
            if(env.nodeMap.containsKey(n.getId())){
                SpringNode node = env.nodeMap.get(n.getId());
                node.setOrgNode(n);
                node.isVisible = true;
            }
        }

        // Recolor from this date's row-sum graph, then rescale node attributes against the
        // environment's largest out and in degree.
        env.updateColoring(dyNet.getOrCreateMetaMatrix(dates.get(val)).getGraph(rowSumID));        
        SpringNode.normalizeNodeAttributes(env.maxOutDegree, env.maxInDegree, env.nodes);

        // Recenters every node, visible or not, on the mean position.
        calculateAverageValues();

        // The next frame reruns zoomView.
        toZoomOnDisplay = true;
    }

    public void windowActivated(WindowEvent e) {
    }
    /**
     * Stops the animator and drops the references to it and to the frame once the window is gone.
     */
    public void windowClosed(WindowEvent e) {
    	visualizeNetwork = false;
        animator.stop();
        animator = null;
    	frame = null;
    }
    public void windowClosing(WindowEvent e) {
    	visualizeNetwork = false;
    }
    public void windowDeactivated(WindowEvent e) {
    }
    /**
     * The animator is restarted on restore and stopped on iconify; both handlers need init to have
     * created it.
     */
    public void windowDeiconified(WindowEvent e) {
    	animator.start();
    }
    public void windowIconified(WindowEvent e) {
    	animator.stop();
    }
    public void windowOpened(WindowEvent e) {
    }

    /**
     * Called by the animator once per frame. While Pause Rendering is checked nothing is cleared
     * or drawn, so the last image stays on screen. Otherwise the buffers are cleared to the
     * current background color, a pending zoom is applied, blending is enabled and the nodes and
     * links are drawn.
     */
    public void display(GLAutoDrawable gLDrawable) {

        if(!pauseVisualizationItem.isSelected()){
            gl = gLDrawable.getGL();

            float[] bgRGB = env.backgroundColor.getRGBColorComponents(null);
            // The clear color's alpha is 0; its RGB comes from the environment, which the
            // background chooser updates.
            gl.glClearColor(bgRGB[0], bgRGB[1], bgRGB[2], 0.0f);
	        gl.glClearDepth(1.0);
	        gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);

            // Runs here, inside the GL callback where the context is current, rather than in the
            // Swing listeners that set the flag.
            if (toZoomOnDisplay) {
                zoomView(gl);
                toZoomOnDisplay = false;
            }

            // With the source-alpha blending set up below, a color drawn at alpha 0.75 adds 75% of
            // itself and keeps 25% of what was already in the buffer.
            gl.glEnable(GL.GL_ALPHA);

            // enable blending
            gl.glEnable(GL.GL_BLEND);

            // set the blend function
            gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);

            handleRotation(gl);

            if(useLightingItem.isSelected()){
                prepareLighting(gl);
            } else {
                disableLighting(gl);
            }

            // Draw base level objects
            drawNodes(gl, useLightingItem.isSelected());
            drawEdges(gl, useLightingItem.isSelected());

          	gl.glFlush();

        }
    }

    public void handleRotation(GL gl){
    }

    public void prepareLighting(GL gl){
        float[] lightPosition = {0.0f, 0.0f, (float)(-1.0*worldZ), 1.0f};

        float[] ambientLightParam = {0.3f, 0.3f, 0.3f, 1.0f};

        float[] diffuseLightParam = {0.8f, 0.8f, 0.8f, 1.0f};
    }

    public void disableLighting(GL gl){
    }

    public void setDrawColor(boolean useLighting, boolean isNode, GL gl, Color c){
        float[] color = c.getRGBComponents(null);

        if(isNode){
            color[3] = currentNodeTransparency;
        } else {
            color[3] = currentLineTransparency;
        }
    }

    /**
     * Runs only when Lines visible is checked; for each node it walks that node's outgoing
     * neighbours in the graph for the current date.
     */
    public void drawEdges(GL gl, boolean useLighting){
        if(showLinesItem.isSelected()){
            for (SpringNode n:env.nodes){
                setDrawColor(useLighting, false, gl, n.currentDrawColor);
                for (OrgNode o:currentGraph.getOutgoingNeighbors(n.getOrgNode()))
                {
                }
            }
        }
    }

    /**
     * Runs only when Nodes visible is checked, and passes over the nodes that changedTime hid.
     */
    public void drawNodes(GL gl, boolean useLighting){

        if(showNodesItem.isSelected()){
            for (SpringNode n:env.nodes){

                if(n.isVisible){
                    setDrawColor(useLighting, true, gl, n.currentDrawColor);
                }
            }
        }
    }

    /**
     * Picks a GLUT shape from the node's container type string. nodeSize sets the radius of the
     * sphere, cone and torus and the side of the cube, while the polyhedra are drawn at GLUT's
     * fixed size. A type not in the list draws nothing. glut is null until init runs, so this can
     * only be called after init.
     */
    public void drawNode(GL gl, SpringNode n){
        double radius = n.nodeSize;
        float side = (float)n.nodeSize;
        // Slices and stacks used for the curved shapes.
        int detail = 6;

        String nodeType = n.getOrgNode().getContainer().getType();

        if(nodeType.equals("Agent")) {
            glut.glutSolidSphere(radius, detail, detail);
        }
        else
            if(nodeType.equals("Organization")) {
            glut.glutSolidCube(side);
        }
        else
            if(nodeType.equals("Knowledge")) {
            glut.glutSolidCone(radius, radius, detail, detail);
        }
        else
            if(nodeType.equals("Resource")) {
            // The tube radius is half the ring radius; nodeSize 3, for example, gives a tube of
            // 1.5 around a ring of 3.
            glut.glutSolidTorus(radius / 2, radius, detail, detail);
        }
        else
            if(nodeType.equals("Belief")) {
            glut.glutSolidDodecahedron();
        }
        else
            if(nodeType.equals("Event")) {
            glut.glutSolidIcosahedron();
        }
        else
            if(nodeType.equals("Task")) {
            glut.glutSolidOctahedron();
        }
        else
            if(nodeType.equals("Location")) {
            glut.glutSolidRhombicDodecahedron();
        }
        else
            if(nodeType.equals("Role")) {
            glut.glutWireOctahedron();
        }
        else
            if(nodeType.equals("Action")) {
            glut.glutWireIcosahedron();
        }
        else
            if(nodeType.equals("FOG Groups")) {
            glut.glutWireDodecahedron();
        }
        else
            if(nodeType.equals("Meta Nodes")) {
            glut.glutWireTetrahedron();
        }
        else
            if(nodeType.equals("Unknown")) {
            glut.glutWireTorus(radius / 2, radius, detail, detail);
        }
    }



	public void setGLDrawColor(GL gl, Color c, float width){

        float[] color = c.getColorComponents(null);

	}

	public void displayChanged(GLAutoDrawable arg0, boolean arg1, boolean arg2) {

    }

    /**
     * Runs once when the GL context is created. It builds the GLU and GLUT helpers the drawing
     * code needs and starts an animator that repaints at up to 60 frames per second.
     */
    public void init(GLAutoDrawable gLDrawable) {
        this.gl = gLDrawable.getGL();

	    glu = new GLU();
        glut = new GLUT();

        animator = new FPSAnimator(gLDrawable, 60);
        animator.start();
    }

    /**
     * Keeps the viewport matching the panel size and recomputes the view bounds after each resize.
     */
    public void reshape(GLAutoDrawable gLDrawable, int x, int y, int width,
    		int height) {

    	this.gl = gLDrawable.getGL();

        if (height <= 0) { // avoid a divide by zero error!
        	height = 1;
	    }

        gl.glViewport(0, 0, width, height);

        zoomView(gl);

    }

    /**
     * Called on resize and whenever toZoomOnDisplay is set, so each call also recenters the nodes.
     */
    private void zoomView(GL gl) {
        // Make sure that everything about the environmental bounds
        // gets recalculated whenever zooming happens
        calculateAverageValues();
    }

    /**
     * Recenters the layout on the origin and sizes the world. It takes the largest absolute
     * coordinate over every node and axis, sets all three world extents to twice that, then
     * subtracts the mean position from each node. For example, two nodes at x=2 and x=6 (y=z=0)
     * give a largest value of 6, so the extents are 12; the mean x is 4, so the nodes move to -2
     * and 2. The extents are taken from the coordinates before the shift.
     */
    public void calculateAverageValues(){

        double maxValue = 0;
        double xSum = 0;
        double ySum = 0;
        double zSum = 0;

        double currentX;
        double currentY;
        double currentZ;

        for(SpringNode n:env.nodes){
            currentX = n.getX();
            currentY = n.getY();
            currentZ = n.getZ();

            xSum += currentX;
            ySum += currentY;
            zSum += currentZ;

            if(Math.abs(currentX) > maxValue){
                maxValue = Math.abs(currentX);
            }

            if(Math.abs(currentY) > maxValue){
                maxValue = Math.abs(currentY);
            }

            if(Math.abs(currentZ) > maxValue){
                maxValue = Math.abs(currentZ);
            }
        }

        worldX = maxValue*2;
        worldY = maxValue*2;
        worldZ = maxValue*2;

        // With no nodes this division gives NaN, but the loop below then has nothing to shift, and
        // the extents stay 0.
        xSum /= env.nodes.size();
        ySum /= env.nodes.size();
        zSum /= env.nodes.size();

        for(SpringNode n:env.nodes){
            n.subtractFromCurrentX(xSum);
            n.subtractFromCurrentY(ySum);
            n.subtractFromCurrentZ(zSum);
        }
    }

    public void dispose(GLAutoDrawable glautodrawable)
    {

    }

    public void keyPressed(KeyEvent e) {

    }

    /**
     * The zoom keys act on release. The two factors are not inverses: one + followed by one -
     * leaves the zoom at 1.1 × 0.9 = 0.99.
     */
    public void keyReleased(KeyEvent ke) {
        switch(ke.getKeyChar()){
            case '+':{
                m_zoomFactor *= 1.1;
                toZoomOnDisplay = true;
                break;
            }
            case '-':{
                m_zoomFactor *= 0.9;
                toZoomOnDisplay = true;
                break;
            }
        }
    }
    public void keyTyped(KeyEvent e) {

    }

	public void actionPerformed(ActionEvent e) {
		
	}
    
}
