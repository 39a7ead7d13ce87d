/*
 * Shows a network's spring layout in 3D with JOGL, inside a Swing frame that carries display,
 * colour and date controls. The constructor builds the menus and control panel and registers the
 * object as the canvas's GL listener. Once init starts a 60 fps FPSAnimator, each display call
 * clears the canvas, rebuilds the projection when toZoomOnDisplay is set, applies the running
 * rotation, sets lighting, and draws env's visible nodes and the current graph's edges. Swing
 * listeners only change shared fields (transparency, zoom factor, current graph, node visibility)
 * that the next frame reads. calculateAverageValues moves the layout's centroid to the origin and
 * sizes the view box.
 */
package edu.cmu.casos.visualizer3d.SpringVisualizer;

import com.sun.opengl.util.FPSAnimator;
import com.sun.opengl.util.GLUT;

import edu.cmu.casos.draft.model.DynamicMetaNetwork;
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
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLJPanel;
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
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SpringVisualization
        implements GLEventListener, ChangeListener, KeyListener, WindowListener, ActionListener
{
    DynamicMetaNetwork dyNet;
    List<Date> dates;
    SpringEnvironment env;
    /**
     * ID of the graph whose nodes are shown and whose outgoing links become edges; rowSumID names
     * the graph handed to env for colouring.
     */
    String singleModeGraphID;
    String rowSumID;
    Graph currentGraph;
    FPSAnimator animator = null;
    GL gl;
    GLU glu;
    GLUT glut;
    /**
     * Offset added to every node and edge vertex before drawing.
     */
    float originX = 0;
    float originY = 0;
    float originZ = 0;
    /**
     * Extents of the orthographic view box, recomputed by calculateAverageValues as twice the
     * largest absolute node coordinate.
     */
    double worldX = 1000;
    double worldY = 1000;
    double worldZ = 1000;
    /**
     * Divides the projection extents, so values above 1 show a smaller region and the scene
     * appears larger.
     */
    double m_zoomFactor = 1;

    /**
     * Accumulated rotation angles in degrees, advanced by handleRotation while the matching axis
     * box is checked.
     */
    float rotX = 0;
    float rotY = 0;
    float rotZ = 0;
    /**
     * Alpha values in 0..1 that come from the transparency sliders and are applied in
     * setDrawColor.
     */
    float currentNodeTransparency = 1;
    float currentLineTransparency = 1;

    double minEnvX;
    double minEnvY;
    double minEnvZ;

    JFrame frame;

    boolean visualizeNetwork = true;

    /**
     * Set whenever the layout or zoom changes, so the next display call rebuilds the projection
     * while a GL context is current.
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
    JSlider timepointSlider;

    GLJPanel drawCanvas;

    float distance = 100;
    float nodeSize = 3;
    int resolution = 10;
    float eyeX = 0, eyeY = 0, eyeZ = 0, refX = 0, refY = 0;

    /**
     * Builds the window, menus and controls, then picks the first date's graph and registers for
     * GL callbacks.
     */
    SpringVisualization(SpringEnvironment env, String singleModeGraphID, String rowSumID, DynamicMetaNetwork dyNet) {
        this.frame = new JFrame();

        this.dyNet = dyNet;
        this.dates = this.dyNet.getAllDatesList();
        this.singleModeGraphID = singleModeGraphID;
        this.rowSumID = rowSumID;
        this.env = env;

        this.frame.setTitle("3D Spring Visualization: " + this.dyNet.getId());
        frame.setSize(new Dimension(640, 520));

        // dates and env must be assigned first, because setupContent may call changedTime, which
        // reads both.
        setupMenuItems();
        setupContent();
        // Covers the single-date case, where setupContent never calls changedTime; with several
        // dates this sets the same date-0 graph again.
        this.currentGraph = this.dyNet.getOrCreateMetaMatrix(this.dates.get(0)).getGraph(this.singleModeGraphID);
        this.drawCanvas.addGLEventListener(this);
        this.drawCanvas.setSize(640, 480);
    }

    /**
     * Builds the File menu with the pause toggle and the Colour menu with three colour choosers,
     * each of which updates env when its selection changes.
     */
    public void setupMenuItems() {
        JMenuBar bar = new JMenuBar();
        bar.setOpaque(true);
        bar.setPreferredSize(new Dimension(600, 40));

        JMenu menu = new JMenu("File Menu");
        menu.setLayout(new BoxLayout(menu, BoxLayout.PAGE_AXIS));
        menu.setMnemonic(KeyEvent.VK_F);
        menu.getAccessibleContext().setAccessibleDescription("Display Options affect the visualization.");
        bar.add(menu);

        pauseVisualizationItem = new JCheckBoxMenuItem("Pause Rendering");
        pauseVisualizationItem.setSelected(false);
        pauseVisualizationItem.setAlignmentX(Component.LEFT_ALIGNMENT);
        menu.add(pauseVisualizationItem);

        JMenu cMenu = new JMenu("Color Options");
        cMenu.setLayout(new BoxLayout(cMenu, BoxLayout.PAGE_AXIS));
        cMenu.setMnemonic(KeyEvent.VK_C);
        cMenu.getAccessibleContext().setAccessibleDescription("Color Options");
        bar.add(cMenu);

        this.backgroundColorChooser = new JColorChooser();
        cMenu.add(new ColorPanel("Background:", backgroundColorChooser));
        final ColorSelectionModel bgdModel = backgroundColorChooser.getSelectionModel();
        bgdModel.addChangeListener(new ChangeListener() {
            // This method is called whenever the user changes the color.
            public void stateChanged(ChangeEvent e) {
                // env.backgroundColor is read at the start of every frame, so the new colour
                // appears on the next frame.
                env.backgroundColor = bgdModel.getSelectedColor();
            }
        });
        backgroundColorChooser.getSelectionModel().addChangeListener(this);

        this.nodeColorChooser = new JColorChooser();
        cMenu.add(new ColorPanel("Base Color:", nodeColorChooser));
        final ColorSelectionModel nodeModel = this.nodeColorChooser.getSelectionModel();
        nodeModel.addChangeListener(new ChangeListener() {
            // This method is called whenever the user changes the color.
            public void stateChanged(ChangeEvent e) {
                Graph graph = dyNet.getOrCreateMetaMatrix(dates.get(0)).getGraph(rowSumID);
                // timepointSlider exists only when there is more than one date, so this check
                // keeps a single-date network on date 0 without touching the slider.
                if (dates.size() > 1) {
                    graph = dyNet.getOrCreateMetaMatrix(dates.get(timepointSlider.getValue())).getGraph(rowSumID);
                }
                Color newColor = nodeModel.getSelectedColor();
                env.changeBaseColor(newColor, graph);
            }
        });
        this.nodeColorChooser.getSelectionModel().addChangeListener(this);

        this.aggColorChooser = new JColorChooser();
        cMenu.add(new ColorPanel("Aggregation Color:", aggColorChooser));
        final ColorSelectionModel aggModel = this.aggColorChooser.getSelectionModel();
        aggModel.addChangeListener(new ChangeListener() {
            // This method is called whenever the user changes the color.
            public void stateChanged(ChangeEvent e) {
                Graph graph = dyNet.getOrCreateMetaMatrix(dates.get(0)).getGraph(rowSumID);
                if (dates.size() > 1) {
                    graph = dyNet.getOrCreateMetaMatrix(dates.get(timepointSlider.getValue())).getGraph(rowSumID);
                }
                Color newColor = aggModel.getSelectedColor();
                env.changeAggregateColor(newColor, graph);
            }
        });
        this.aggColorChooser.getSelectionModel().addChangeListener(this);

        frame.setJMenuBar(bar);
    }

    /**
     * Puts the GL panel in the centre and the controls at the top, and adds the date slider only
     * for networks with more than one date.
     */
    public void setupContent() {
        JPanel statePanel = new JPanel(new BorderLayout());
        frame.setContentPane(statePanel);

        GLCapabilities caps = new GLCapabilities();
        caps.setRedBits(8);
        caps.setBlueBits(8);
        caps.setGreenBits(8);
        caps.setDepthBits(16);
        this.drawCanvas = new GLJPanel();
        this.drawCanvas.setBackground(Color.WHITE);
        statePanel.add(this.drawCanvas, BorderLayout.CENTER);

        this.frame.addKeyListener(this);
        this.drawCanvas.addKeyListener(this);
        this.frame.setFocusable(true);
        this.drawCanvas.setFocusable(true);

        JPanel controlPanel = new JPanel();
        controlPanel.setFocusable(true);
        controlPanel.addKeyListener(this);
        controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.PAGE_AXIS));

        JPanel upperWidgetPanel = new JPanel();
        upperWidgetPanel.setLayout(new BoxLayout(upperWidgetPanel, BoxLayout.LINE_AXIS));
        controlPanel.add(upperWidgetPanel);
        addWidgetsToUpperWidgetPanel(upperWidgetPanel);

        System.out.println("Dynet now has " + dyNet.getAllDatesList().size() + " dates.");

        if (dyNet.getAllDatesList().size() > 1) {
            JPanel dateTimePanel = new JPanel();
            dateTimePanel.setBorder(new TitledBorder("Dates"));
            // The slider runs from 0 to dateCount-1, so its value is used directly as an index
            // into dates.
            this.timepointSlider = new JSlider(SwingConstants.HORIZONTAL, 0, dyNet.getAllDatesList().size() - 1, 0);
            dateTimePanel.add(this.timepointSlider);
            controlPanel.add(dateTimePanel);
            this.timepointSlider.addChangeListener(this);
            // Sets the initial node visibility and colouring for the first date.
            changedTime(0);
        }

        statePanel.add(controlPanel, BorderLayout.PAGE_START);

    }

    /**
     * Adds the visibility, rotation-axis, lighting and transparency controls; checkbox states are
     * polled on every frame, while the sliders report through stateChanged.
     */
    public void addWidgetsToUpperWidgetPanel(JPanel upperWidgetPanel) {
        upperWidgetPanel.setBorder(new TitledBorder("Display Controls"));

        // show items
        JPanel showItemPanel = new JPanel();
        showItemPanel.setLayout(new BoxLayout(showItemPanel, BoxLayout.PAGE_AXIS));
        this.showNodesItem = new JCheckBox("Nodes visible");
        this.showNodesItem.setSelected(true);
        this.showNodesItem.setAlignmentX(Component.LEFT_ALIGNMENT);
        showItemPanel.add(this.showNodesItem);
        this.showLinesItem = new JCheckBox("Lines visible");
        this.showLinesItem.setSelected(true);
        this.showLinesItem.setAlignmentX(Component.LEFT_ALIGNMENT);
        showItemPanel.add(this.showLinesItem);
        showItemPanel.add(Box.createVerticalGlue());
        upperWidgetPanel.add(showItemPanel);

        JPanel rotationPanel = new JPanel();
        rotationPanel.setLayout(new BoxLayout(rotationPanel, BoxLayout.PAGE_AXIS));
        this.rotateXAxisItem = new JCheckBox("Rotate along X Axis");
        this.rotateXAxisItem.setSelected(false);
        this.rotateXAxisItem.setAlignmentX(Component.LEFT_ALIGNMENT);
        rotationPanel.add(this.rotateXAxisItem);
        this.rotateYAxisItem = new JCheckBox("Rotate along Y Axis");
        this.rotateYAxisItem.setSelected(true);
        this.rotateYAxisItem.setAlignmentX(Component.LEFT_ALIGNMENT);
        rotationPanel.add(this.rotateYAxisItem);
        this.rotateZAxisItem = new JCheckBox("Rotate along Z Axis");
        this.rotateZAxisItem.setSelected(false);
        this.rotateZAxisItem.setAlignmentX(Component.LEFT_ALIGNMENT);
        rotationPanel.add(this.rotateZAxisItem);
        upperWidgetPanel.add(rotationPanel);

        upperWidgetPanel.add(Box.createRigidArea(new Dimension(20, 0)));

        JPanel shadeAndTransparencyPanel = new JPanel();
        shadeAndTransparencyPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        shadeAndTransparencyPanel.setLayout(new BoxLayout(shadeAndTransparencyPanel, BoxLayout.PAGE_AXIS));
        this.useLightingItem = new JCheckBox("Use Lighting");
        this.useLightingItem.setAlignmentX(Component.LEFT_ALIGNMENT);
        this.useLightingItem.setSelected(true);
        shadeAndTransparencyPanel.add(this.useLightingItem);
        JPanel nodeTransparencyPanel = new JPanel();
        nodeTransparencyPanel.setLayout(new BoxLayout(nodeTransparencyPanel, BoxLayout.LINE_AXIS));
        nodeTransparencyPanel.add(new JLabel("Node Transparency:"));
        this.nodeTransparency = new JSlider(SwingConstants.HORIZONTAL, 0, 100, 100);
        this.nodeTransparency.addChangeListener(this);
        nodeTransparencyPanel.add(this.nodeTransparency);
        shadeAndTransparencyPanel.add(nodeTransparencyPanel);
        JPanel lineTransparencyPanel = new JPanel();
        lineTransparencyPanel.setLayout(new BoxLayout(lineTransparencyPanel, BoxLayout.LINE_AXIS));
        lineTransparencyPanel.add(new JLabel("Line Transparency:"));
        this.lineTransparency = new JSlider(SwingConstants.HORIZONTAL, 0, 100, 100);
        this.lineTransparency.addChangeListener(this);
        lineTransparencyPanel.add(this.lineTransparency);
        shadeAndTransparencyPanel.add(lineTransparencyPanel);
        upperWidgetPanel.add(shadeAndTransparencyPanel);

        upperWidgetPanel.add(Box.createHorizontalGlue());
    }

    /**
     * Handles the time and transparency sliders; the colour choosers are also registered here, but
     * their events match no branch and change nothing.
     */
    public void stateChanged(ChangeEvent e) {
        if (e.getSource() == this.timepointSlider) {
            changedTime(timepointSlider.getValue());
        }
        if (e.getSource() == this.nodeTransparency) {
            // Maps the slider's 0..100 onto alpha, for example 45 gives 0.45.
            this.currentNodeTransparency = (float) ((float) this.nodeTransparency.getValue() / 100.0);
            System.out.println("Transparency Setting: " + this.currentNodeTransparency);
        }
        if (e.getSource() == this.lineTransparency) {
            this.currentLineTransparency = (float) ((float) this.lineTransparency.getValue() / 100.0);
        }
    }

    /**
     * Switches the view to the graph at the given date index: it hides every spring node, then
     * reveals and rebinds those present in that date's node list.
     */
    public void changedTime(int timepoint) {
        this.currentGraph = this.dyNet.getOrCreateMetaMatrix(this.dates.get(timepoint)).getGraph(this.singleModeGraphID);

        env.setAllNodesNotVisible();

        for (OrgNode node : this.currentGraph.getSourceNodeClass().getNodeList()) {
            // Nodes of this date that have no spring node in env.nodeMap are skipped and stay
            // undrawn.
            if (env.nodeMap.containsKey(node.getId())) {
                SpringNode snode = env.nodeMap.get(node.getId());
                // Rebinding matters because drawEdges looks up neighbours of the bound OrgNode in
                // currentGraph, and drawNode reads its container type.
                snode.setOrgNode(node);
                snode.isVisible = true;
            }
        }
        env.updateColoring(this.dyNet.getOrCreateMetaMatrix(this.dates.get(timepoint)).getGraph(this.rowSumID));
        // Normalisation and recentring both run over all spring nodes, hidden ones included,
        // before a new projection is requested.
        SpringNode.normalizeNodeAttributes(env.maxOutDegree, env.maxInDegree, env.nodes);
        calculateAverageValues();
        this.toZoomOnDisplay = true;
    }

    // Window listener methods
    public void windowActivated(WindowEvent e) {

    }

    /**
     * Stops the animator and drops references, so no further frames are rendered.
     */
    public void windowClosed(WindowEvent e) {
        this.visualizeNetwork = false;
        this.animator.stop();
        this.animator = null;
        this.frame = null;
    }

    public void windowClosing(WindowEvent e) {
        this.visualizeNetwork = false;
    }

    public void windowDeactivated(WindowEvent e) {

    }

    /**
     * Frames resume after the window is restored and stop while it is minimised.
     */
    public void windowDeiconified(WindowEvent e) {
        this.animator.start();
    }

    public void windowIconified(WindowEvent e) {
        this.animator.stop();
    }

    public void windowOpened(WindowEvent e) {

    }

    /**
     * Called by the animator on every frame. While Pause Rendering is checked it draws nothing and
     * the rotation angles do not advance.
     */
    public void display(GLAutoDrawable drawable) // This method is called per frame to display
    // the 3D model.
    {
        if (!this.pauseVisualizationItem.isSelected()) {
            this.gl = drawable.getGL();

            float[] tmp = this.env.backgroundColor.getRGBColorComponents(null);
            // Alpha for the clear colour is 0; only the RGB part of env.backgroundColor is used.
            this.gl.glClearColor(tmp[0], tmp[1], tmp[2], 0.0f);
            this.gl.glClearDepth(1.0f);
            this.gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);

            // The projection is rebuilt here, not in the Swing handlers, because GL calls need the
            // context that is current during this callback.
            if (this.toZoomOnDisplay) {
                this.zoomView(this.gl);
                this.toZoomOnDisplay = false;
            }
            this.gl.glEnable(GL.GL_ALPHA);
            // The next two functions allow us to blend colors.
            this.gl.glEnable(GL.GL_BLEND);
            this.gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);

            // Push and pop keep this frame's rotation from building up in the modelview matrix;
            // the accumulated angles are applied fresh each frame.
            this.gl.glPushMatrix(); // origin is at center of universe (world)
            {

                this.handleRotation(this.gl);
                if (this.useLightingItem.isSelected()) {
                    this.prepareLighting(this.gl);
                } else {
                    this.disableLighting(this.gl);
                }
                this.drawNodes(this.gl, this.useLightingItem.isSelected());
                this.drawEdges(this.gl, this.useLightingItem.isSelected());
            }
            this.gl.glPopMatrix();
            this.gl.glFlush();
        }
    }

    /**
     * Adds 0.5 degrees per frame to each checked axis, about 30 degrees a second at 60 fps, with
     * %360 wrapping 359.5+0.5 back to 0. The stored angle is applied even when unchecked, so
     * unchecking freezes that axis instead of resetting it.
     */
    public void handleRotation(GL gl) {
        if (this.rotateXAxisItem.isSelected()) {
            this.rotX = this.rotX + 0.5f;
            this.rotX = this.rotX % 360;
        }
        gl.glRotatef(this.rotX, 1, 0, 0);
        if (this.rotateYAxisItem.isSelected()) {
            this.rotY = this.rotY + 0.5f;
            this.rotY = this.rotY % 360;
        }
        gl.glRotatef(this.rotY, 0, 1, 0);
        if (this.rotateZAxisItem.isSelected()) {
            this.rotZ = this.rotZ + 0.5f;
            this.rotZ = this.rotZ % 360;
        }
        gl.glRotatef(this.rotZ, 0, 0, 1);
    }

    /**
     * w=1 makes the light positional, at (0,0,-worldZ) in the current rotated modelview, so it
     * turns with the scene. It is set on every frame so that it follows changes to worldZ.
     */
    public void prepareLighting(GL gl) {
        float[] position = new float[]{0f, 0f, (float) (-1 * this.worldZ), 1.0f};
        float[] ambient = new float[]{0.3f, 0.3f, 0.3f, 1.0f};
        float[] diffuse = new float[]{0.8f, 0.8f, 0.8f, 1.0f};
        gl.glLightfv(GL.GL_LIGHT1, GL.GL_POSITION, position, 0);
        gl.glLightfv(GL.GL_LIGHT1, GL.GL_AMBIENT, ambient, 0);
        gl.glLightfv(GL.GL_LIGHT1, GL.GL_DIFFUSE, diffuse, 0);
        gl.glEnable(GL.GL_LIGHT1);
        gl.glEnable(GL.GL_LIGHTING);
    }

    public void disableLighting(GL gl) {
        gl.glDisable(GL.GL_LIGHT1);
        gl.glDisable(GL.GL_LIGHTING);
    }

    /**
     * Replaces the colour's alpha with the node or line slider value. With lighting on, OpenGL
     * takes surface colour from material properties rather than glColor, so the colour is set as
     * the front ambient and diffuse material.
     */
    public void setDrawColor(boolean useLighting, boolean isNode, GL gl, Color colorToUse) {
        float[] tmp = colorToUse.getRGBComponents(null);
        if (isNode) {
            tmp[3] = this.currentNodeTransparency;
        } else {
            tmp[3] = this.currentLineTransparency;
        }
        if (useLighting) {
            gl.glMaterialfv(GL.GL_FRONT, GL.GL_AMBIENT, tmp, 0);
            gl.glMaterialfv(GL.GL_FRONT, GL.GL_DIFFUSE, tmp, 0);
            gl.glMaterialf(GL.GL_FRONT, GL.GL_SHININESS, .5f);
        } else {
            gl.glColor4f(tmp[0], tmp[1], tmp[2], tmp[3]);
        }
    }

    /**
     * Draws one line segment per outgoing link of each spring node in currentGraph, coloured by
     * the source node; nodes hidden for this date are not skipped here.
     */
    public void drawEdges(GL gl, boolean useLighting) {
        if (this.showLinesItem.isSelected()) {
            for (SpringNode node1 : this.env.nodes) {
                this.setDrawColor(useLighting, false, gl, node1.currentDrawColor);
                for (OrgNode node2 : this.currentGraph.getOutgoingNeighbors(node1.getOrgNode())) {
                    // The target's spring node is found by ID, so its position comes from the
                    // layout, not from the graph.
                    SpringNode node3 = this.env.nodeMap.get(node2.getId());

                    gl.glBegin(GL.GL_LINES);
                    {
                        gl.glVertex3f((float) (node1.getX() + this.originX), (float) (node1.getY() + this.originY),
                                (float) (node1.getZ() + this.originZ));
                        gl.glVertex3f((float) (node3.getX() + this.originX), (float) (node3.getY() + this.originY),
                                (float) (node3.getZ() + this.originZ));
                    }
                    gl.glEnd();
                }
            }
        }

    }

    /**
     * Draws each visible spring node at its layout position plus the origin offset; push and pop
     * confine the translation and spin to that node.
     */
    public void drawNodes(GL gl, boolean useLighting) {
        if (this.showNodesItem.isSelected()) {
            for (SpringNode node : this.env.nodes) {
                if (node.isVisible) {
                    this.setDrawColor(useLighting, true, gl, node.currentDrawColor);
                    gl.glPushMatrix();
                    {
                        gl.glTranslated(node.getX() + this.originX, node.getY() + this.originY, node.getZ() + this.originZ);
                        // Every node spins about the (1,1,1) axis at its own rotationSpeed degrees
                        // per frame, wrapped at 360.
                        node.currentRotation = node.currentRotation + node.rotationSpeed;
                        node.currentRotation = node.currentRotation % 360;
                        gl.glRotatef(node.currentRotation, 1, 1, 1);
                        this.drawNode(gl, node);
                    }
                    gl.glPopMatrix();
                }
            }
        }
    }

    /**
     * Selects a GLUT shape from the type string of the node's container. Sphere, cube, cone and
     * torus scale with nodeSize, while the polyhedra are drawn at GLUT's fixed size. A type that
     * matches none of the branches draws nothing.
     */
    public void drawNode(GL gl, SpringNode node) {
        double nodeSize = node.nodeSize;
        float nodeSizeFloat = (float) nodeSize;
        int slices = 6;
        String nodePlatform = node.getOrgNode().getContainer().getType();
        if (nodePlatform.equals("Agent")) {
            this.glut.glutSolidSphere(nodeSize, slices, slices);
        } else if (nodePlatform.equals("Organization")) {
            this.glut.glutSolidCube(nodeSizeFloat);
        } else if (nodePlatform.equals("Knowledge")) {
            this.glut.glutSolidCone(nodeSize, nodeSize, slices, slices);
        } else if (nodePlatform.equals("Resource")) {
            // Inner radius is half of nodeSize and outer radius is nodeSize; a nodeSize of 4 gives
            // radii 2 and 4.
            this.glut.glutSolidTorus(nodeSize / 2, nodeSize, slices, slices);
        } else if (nodePlatform.equals("Belief")) {
            this.glut.glutSolidDodecahedron();
        } else if (nodePlatform.equals("Event")) {
            this.glut.glutSolidIcosahedron();
        } else if (nodePlatform.equals("Task")) {
            this.glut.glutSolidOctahedron();
        } else if (nodePlatform.equals("Location")) {
            this.glut.glutSolidRhombicDodecahedron();
        } else if (nodePlatform.equals("Role")) {
            this.glut.glutWireOctahedron();
        } else if (nodePlatform.equals("Action")) {
            this.glut.glutWireIcosahedron();
        } else if (nodePlatform.equals("FOG Groups")) {
            this.glut.glutWireDodecahedron();
        } else if (nodePlatform.equals("Meta Nodes")) {
            this.glut.glutWireTetrahedron();
        } else if (nodePlatform.equals("Unknown")) {
            this.glut.glutWireTorus(nodeSize / 2, nodeSize, slices, slices);
        }
    }

    /**
     * Sets an opaque GL colour from the colour's three components; the transparency argument is
     * not used.
     */
    public void setGLDrawColor(GL gl, Color color, float transparency) {
        float[] tmp = color.getColorComponents(null);
        gl.glColor3f(tmp[0], tmp[1], tmp[2]);
    }

    public void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged) {
    }

    /**
     * Sets the fixed GL state and creates the GLU and GLUT helpers, which drawNode needs before
     * the first frame, then starts the animator that drives display.
     */
    public void init(GLAutoDrawable drawable) {
        this.gl = drawable.getGL();
        this.glu = new GLU();
        this.glut = new GLUT();

        this.gl.glShadeModel(GL.GL_SMOOTH); // try setting this to GL_FLAT and see what happens.
        this.gl.glClearColor(1F, 1F, 1F, 0.0f);
        this.gl.glClearDepth(1.0f);
        this.gl.glDepthFunc(GL.GL_LEQUAL);
        this.gl.glColorMaterial(GL.GL_FRONT_AND_BACK, GL.GL_EMISSION);
        this.gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
        this.gl.glEnable(GL.GL_DEPTH_TEST);
        this.gl.glEnable(GL.GL_BLEND);
        this.gl.glEnable(GL.GL_ALPHA);
        this.gl.glEnable(GL.GL_MULTISAMPLE);
        this.animator = new FPSAnimator(this.drawCanvas, 60);
        // With run-as-fast-as-possible off, the animator aims for the 60 fps target instead of
        // redrawing without pause.
        this.animator.setRunAsFastAsPossible(false);

        this.animator.start();
    }

    public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
        this.gl = drawable.getGL();

        // Keeps the viewport at least one pixel high when the panel collapses.
        if (height <= 0)
        {
            height = 1;
        }
        this.gl.glViewport(0, 0, width, height);
        this.zoomView(this.gl);
    }

    /**
     * Recentres the layout, then builds a box projection around it. For a largest coordinate of
     * 250, world sizes become 500; at zoom 1 x spans -250..250, and after one '+' (zoom 1.1) about
     * -227..227. The matrix mode ends as MODELVIEW, which display relies on.
     */
    private void zoomView(GL gl) {
        this.calculateAverageValues();
        gl.glMatrixMode(GL.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrtho((-1 * this.worldX) / (2 * this.m_zoomFactor), this.worldX / (2 * this.m_zoomFactor),
                (-1 * this.worldY) / (2 * this.m_zoomFactor), this.worldY / (2 * this.m_zoomFactor), -1 * this.worldZ, this.worldZ);
        gl.glMatrixMode(GL.GL_MODELVIEW);
        gl.glLoadIdentity();
        // Pushes the scene back along z by half the world depth minus one, for example -249 when
        // worldZ is 500.
        gl.glTranslated(0, 0, -this.worldZ / 2 + 1);
    }

    /**
     * Finds the largest absolute coordinate over every node and axis before recentring, sets all
     * three world sizes to twice that value, then subtracts the mean position from each node.
     * Nodes at x=10 and x=30 give a mean of 20 and move to -10 and 10, and worldX becomes 60.
     */
    public void calculateAverageValues() {
        double averageX = 0.0;
        double averageY = 0.0;
        double averageZ = 0.0;
        double maxValue = 0;
        for (SpringNode node : this.env.nodes) {
            double envX = node.getX();
            double envY = node.getY();
            double envZ = node.getZ();
            averageX = averageX + envX;
            averageY = averageY + envY;
            averageZ = averageZ + envZ;
            double tmp1 = Math.abs(envX);
            if (tmp1 > maxValue) {
                maxValue = tmp1;
            }
            tmp1 = Math.abs(envY);
            if (tmp1 > maxValue) {
                maxValue = tmp1;
            }
            tmp1 = Math.abs(envZ);
            if (tmp1 > maxValue) {
                maxValue = tmp1;
            }

        }
        this.worldX = maxValue * 2;
        this.worldY = maxValue * 2;
        this.worldZ = maxValue * 2;
        // An empty node list makes these divisions 0/0, which gives NaN.
        averageX = averageX / this.env.nodes.size();
        averageY = averageY / this.env.nodes.size();
        averageZ = averageZ / this.env.nodes.size();
        for (SpringNode node : this.env.nodes) {
            node.subtractFromCurrentX(averageX);
            node.subtractFromCurrentY(averageY);
            node.subtractFromCurrentZ(averageZ);
        }
    }

    public void dispose(GLAutoDrawable drawable) {
    }

    public void keyPressed(KeyEvent e) // methods for key events
    {
    }

    /**
     * '+' and '-' scale the zoom by 1.1 and 0.9; these are not exact inverses, since 1.1 times 0.9
     * is 0.99.
     */
    public void keyReleased(KeyEvent e) {
        switch (e.getKeyChar())
        {
            case '+':
                this.m_zoomFactor = this.m_zoomFactor * 1.1;
                this.toZoomOnDisplay = true;
                break;
            case '-':
                this.m_zoomFactor = this.m_zoomFactor * 0.9;
                this.toZoomOnDisplay = true;
                break;
        }
    }

    public void keyTyped(KeyEvent e) {
    }

    public void actionPerformed(ActionEvent e) {

    }
}
