/*
 * Models one drawable graph node for a force-directed canvas: it holds a layout position, a screen
 * draw position and a velocity, plus the list of edges that touch it. Painting is handed to a
 * renderer object, built by NodeRendererFactory on first use or when the drawing type changes.
 * Colours pass through a brightness offset and an alpha channel, and a mirror panel can override
 * colour and size through a per-panel profile. Neighbour queries combine the edge list with the
 * canvas's visible locality and the controller's edge-visibility setting. Measure text and
 * time-slice lookups go through the canvas and controller stored at construction.
 */
package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.util.MeasureContainer;
import edu.cmu.casos.visualizer.Defaults;
import edu.cmu.casos.visualizer.MediumNodeShape;
import edu.cmu.casos.visualizer.Timeslice;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerOrgNode;
import edu.cmu.casos.visualizer.pluginrelated.MovableNode;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.mirror.MirrorNodeProfile;
import edu.cmu.casos.visualizer.touchgraph.mirror.MirrorPanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * TGNode represents a single node in the graph, whether Organization node or Meta
 * node.
 */
public class TGNode extends DrawableNode implements Comparable, MovableNode {

    /**
     * Lower bound in pixels for both getWidth and getHeight, so even an empty renderer leaves a
     * clickable 20 by 20 area; being static, changing it affects every node.
     */
    public static int MinimumWidth = 20;

    public static final String NBSP = "&nbsp;";
    public static final Font SMALL_TAG_FONT = new Font("Monospaced", Font.PLAIN, 9);
    public Color backUserColor = null;
    public Color BACK_FIXED_COLOR = new Color(255, 32, 20);
    public Color BACK_SELECT_COLOR = new Color(225, 164, 0);
    public static Color BACK_DEFAULT_COLOR = Color.decode("#4080A0");
    public Color BACK_HILIGHT_COLOR = new Color(205, 192, 166);
    public static Color BACK_MRF_COLOR = new Color(2, 35, 81);
    public Color BACK_JML_COLOR = new Color(58, 176, 255);
    public static Color BORDER_DRAG_COLOR = new Color(130, 130, 180);
    public Color BORDER_MOUSE_OVER_COLOR = new Color(160, 160, 180);
    public Color BORDER_INACTIVE_COLOR = new Color(30, 50, 160);
    public Color BORDER_SELECT_COLOR = Color.black;
    public Color TEXT_COLOR = Color.white;
    public Color TEXT_MOUSE_OVER_COLOR = TEXT_COLOR;
    public Color TEXT_SELECT_COLOR = TEXT_COLOR;
    protected boolean transparencyEffectsEnabled = true;
    boolean currentlySelected = false;
    private Color highlitColor = null;
    private boolean mouseOver = false;
    public boolean dragPin = false;
    private String nodeDrawingType = "medium";

    /**
     * The hint style fields are static and shared by all nodes, so the instance setters
     * setNodeHintFont, setNodeHintBackColor and setNodeHintTextColor restyle hints for every node
     * at once.
     */
    public static Font HINT_FONT = new Font("Courier", Font.PLAIN, 11);
    public static Color HINT_BACK_COLOR = Color.darkGray;
    public static Color HINT_TEXT_COLOR = Color.white;
    public static int MINIMUM_HINT_HEIGHT = 20;
    String hint;

    boolean hintIsHTML = false;
    private List<Color> pieColors = new ArrayList();

    int hintWidth = 300;
    private Rectangle labelBoundingBox;

    /**
     * Per-mirror-panel overrides of colour and size, keyed by the panel; the main canvas never has
     * an entry and panels without one fall back to this node's own values.
     */
    private Map<JPanel, MirrorNodeProfile> mirrorMap = new HashMap();

    int hintHeight = -1;
    Font hintFont;

    protected String key = "";
    protected String metaNodeTempID;

    /** The ID of the nodeset this node belongs to. */
    public String NodesetID = "";

    /**
     * Screen coordinates of the node's centre, used by containsPoint and paintLabel; they are kept
     * apart from the layout coordinates x and y.
     */
    private double drawx;
    private double drawy;

    protected FontMetrics fontMetrics;

    /**
     * Layout coordinates; initialize seeds x and y with random values in [-1, 1) so that freshly
     * created nodes do not sit on one point.
     */
    private double x,  y, z;

    public double massfade = 1;

    /**
     * Velocity components; they are only read and written through the synchronized getDX, getDY,
     * setDX and setDY methods.
     */
    private double dx, dy;

    /**
     * When true the node is pinned; isPinned and setPinned read and write this flag.
     */
    public boolean fixed;

    private int repulsion;
    private boolean markedForRemoval = false;

    /** Running count of visible edges. */
    public int visibleEdgeCnt;

    /** OrgNodes for this node, keyed by time slice ID. */
    private Hashtable<String, OrgNode> orgNodesOverTime;

    /** The set of all edges to and from this node. */
    public Vector<TGEdge> edges;
    protected Image nodeImage = null;
    protected boolean doNotUpdatePostition = false;
    protected int imageHeight = 0;
    protected int imageWidth = 0;
    protected boolean enableAdornments = true;
    protected int currentTextWidth = 0;
    protected int currentTextHeight = 0;
    protected TGNode containerMetanode = null;
    protected OrgNode keysetCheckableItem = null;
    protected int alphaValue = 0x21;
    protected boolean alphaToggle = false;
    protected Color originalBG;
    private boolean wasDeleted = false;
    private int circleCounter;
    private int sizeOffset = 0;
    private int colorBrightness = 0;
    protected Font oldFont;
    /**
     * Created lazily by getRenderer with the "medium" type and replaced by setNodeDrawingType;
     * paintLabel reads this field directly, so a node that has never been rendered is not
     * labelled.
     */
    protected AbstractNodeRenderer renderer;
    /**
     * The canvas last used for painting; paint and paintMirror overwrite it, and the measure and
     * visibility queries all go through it.
     */
    TouchgraphCanvas tgPanel;
    private Color borderColor;
    private AbstractNodeRenderer.NodeRenderingData nodeRenderingData;
    private MediumNodeShape mShape = null;
    private LargeNodeRenderer.Shape lShape = null;
    private String shapeKey;
    private BufferedImage originalImage = null;
    private VisualizerController controller;
    private String tempImagePath;

    public int getCircleCounter() {
        return circleCounter;
    }

    public void setCircleCounter(int cCount) {
        this.circleCounter = cCount;
    }

    public TGNode(VisualizerController aController) {
        this(null, aController);
    }

    public TGNode(String aID, VisualizerController aController) {
        this(aID, aID, aController);
    }

    public TGNode(String aID, String aNodeLabel, VisualizerController aController) {
        this(aID, aNodeLabel, null, aController);
    }

    /**
     * Main constructor: it takes the canvas from the controller and creates this node's rendering
     * data; the label is only assigned when a non-empty label is given.
     */
    public TGNode(String aID, String aNodeLabel, String aNodeType, VisualizerController aController) {
        initialize(aID);
        orgNodesOverTime = new Hashtable<String, OrgNode>();
        if (aNodeLabel != null && aNodeLabel.length() != 0) {
            label = aNodeLabel;
        } else {
            String defaultLabel = aID;
        }

        if (aNodeType != null) {
            setNodeType(aNodeType);
        }
        tgPanel = aController.getTgPanel();
        setNodeRenderingData(new AbstractNodeRenderer.NodeRenderingData(this));
        controller = aController;

    }

    /**
     * This constructor sets neither the controller, nor the canvas, nor the time-slice table, so
     * all three stay null until they are set elsewhere.
     */
    public TGNode(String aID, String aNodeLabel, String aNodeType) {
        initialize(aID);
        if (aNodeLabel != null && aNodeLabel.length() != 0) {
            label = aNodeLabel;
        } else {
            String defaultLabel = aID;
        }
        if (aNodeType != null) {
            setNodeType(aNodeType);
        }

        setNodeRenderingData(new AbstractNodeRenderer.NodeRenderingData(this));

    }

    /**
     * Shared setup for every constructor: an empty edge list, a random starting position, a
     * repulsion of 100 and an unpinned node.
     */
    private void initialize(String aID) {
        id = aID;
        edges = new Vector<TGEdge>();
        x = Math.random() * 2 - 1;
        y = Math.random() * 2 - 1;
        repulsion = 100;
        fixed = false;

        visibleEdgeCnt = 0;
    }

    /**
     * Writes a static field, so the new font applies to the hints of all nodes.
     */
    public void setNodeHintFont(Font hintFont) {
        HINT_FONT = hintFont;
    }

    public void setNodeHintBackColor(Color hintBackColor) {
        HINT_BACK_COLOR = hintBackColor;
    }

    public void setNodeHintTextColor(Color hintTextColor) {
        HINT_TEXT_COLOR = hintTextColor;

    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getHint() {
        return hint;
    }

    public void setHintIsHTML(boolean b) {
        hintIsHTML = b;
    }

    public boolean getHintIsHTML() {
        return hintIsHTML;
    }

    public void setHintWidth(int hintWidth) {
        this.hintWidth = hintWidth;
    }

    public int getHintWidth() {
        return hintWidth;
    }

    public void setHintHeight(int hintHeight) {
        this.hintHeight = hintHeight;
    }

    public int getHintHeight() {
        return hintHeight;
    }

    protected MeasureContainer getMeasureContainer() {
        return tgPanel.getMeasureContainer();
    }

    /**
     * Blocks the calling thread, polling every 10 ms until the image reports a size. If loading
     * fails, the method returns early and the sizes stay below 1.
     */
    public void setBitmap(String filename) {
        try {
            nodeImage = Toolkit.getDefaultToolkit().getImage(filename);
            // AWT loads images asynchronously, so getHeight(null) returns -1 until the size is
            // known; the loop sleeps and polls until a positive height appears.
            while (imageHeight < 1) {
                Thread.sleep(10);
                imageHeight = nodeImage.getHeight(null); //poll until the image has loaded
                // checkImage with a null observer only reports status flags; when ERROR or ABORT
                // is set the load failed, and the method stops rather than spin forever.
                if (imageHeight < 1 && (Toolkit.getDefaultToolkit().checkImage(nodeImage, -1, -1, null)
                        & (ImageObserver.ERROR | ImageObserver.ABORT)) != 0) {
                    return;
                }
            }
            // The width is polled in the same way once the height is known.
            while (imageWidth < 1) {
                Thread.sleep(10);
                imageWidth = nodeImage.getWidth(null); //poll until the image has loaded
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ID
    public void setID(String aID) {
        id = aID;
    }

    public String getID() {
        return id;
    }

    //Key
    public void setKey(String aKey) {
        key = aKey;
    }

    public String getKey() {
        return key;
    }

    //LOC
    public void setLocation(Point aPoint) {
        x = aPoint.x;
        y = aPoint.y;
    }

    public void setLocationDouble(Point2D.Double aPoint) {
        x = aPoint.x;
        y = aPoint.y;
    }

    public Point2D.Double getLocation() {
        return new Point2D.Double(x, y);
    }

    public void setColor(Color aColor) {
        setBackgroundColor(aColor);
    }

    /**
     * The border colour is derived two steps darker than the fill; if that derivation throws, it
     * is derived two steps brighter instead. The transparency is then reapplied with the current
     * toggle, so the new colours keep the node's alpha.
     */
    public void setBackgroundColor(Color aColor) {
        fillColor = aColor;
        try {
            borderColor = aColor.darker().darker();
        } catch (Exception e) {
            borderColor = aColor.brighter().brighter();
        }
        turnOnOcurranceTransparency(this.alphaToggle);
    }

    /**
     * Mirror of setBackgroundColor: the fill is derived two steps brighter than the border, and
     * darker if that throws, and the transparency is then reapplied.
     */
    public void setBorderColor(Color aColor) {
        borderColor = aColor;
        try {
            fillColor = aColor.brighter().brighter();
        } catch (Exception e) {
            fillColor = aColor.darker().darker();
        }
        turnOnOcurranceTransparency(this.alphaToggle);
    }

    /**
     * For the main canvas or a null panel, this returns the node's own colour; for a mirror panel
     * it returns the profile's colour, and falls back to the node's own when there is no profile
     * or the profile colour is null.
     */
    public Color getBackgroundColor(JPanel panel) {
        if (panel == null || panel instanceof TouchgraphCanvas) {
            return getBackgroundColor();
        } else {
            MirrorNodeProfile prof = mirrorMap.get(panel);
            if (prof == null) {
                return getBackgroundColor();
            }
            if (prof.getBackgroundColor() == null) {
                return getBackgroundColor();
            }
            return prof.getBackgroundColor();
        }
    }

    /**
     * Same fallback rules as getBackgroundColor(JPanel), applied to the border colour.
     */
    public Color getBorderColor(JPanel panel) {
        if (panel == null || panel instanceof TouchgraphCanvas) {
            return getBorderColor();
        } else {
            MirrorNodeProfile prof = mirrorMap.get(panel);
            if (prof == null) {
                return getBorderColor();
            }
            if (prof.getBorderColor() == null) {
                return getBorderColor();
            }
            return prof.getBorderColor();
        }
    }

    /**
     * The override is looked up for the panel named in the rendering data; a profile size is
     * truncated by intValue, so a size of 12.7 gives 12.
     */
    public double getNodeSize() {
        MirrorNodeProfile prof = null;
        if (nodeRenderingData.currentPanel != null) {
            prof = mirrorMap.get(nodeRenderingData.currentPanel);
            if (prof != null) {
                if (prof.getSize() == null) {
                    return nodeSize;
                } else {
                    return prof.getSize().intValue();
                }
            }

        }
        return nodeSize;
    }

    /**
     * Both getters return a copy of the stored colour after the brightness offset is applied, so
     * callers never receive the stored instance.
     */
    public Color getBackgroundColor() {
        return transformColor(fillColor);
    }

    public Color getBorderColor() {
        return transformColor(borderColor);
    }

    /**
     * Don't use this function.  Use getBackgroundColor and getBorderColor and
     * which ever one is most appropriate.
     */
    public Color getColor() {
        return getBackgroundColor();
    }

    /**
     * Returns a copy of the given color, brightened or darkened by the current
     * brightness offset.
     */
    public Color transformColor(Color fc) {
        Color hiliteColor = null;
        hiliteColor = new Color(fc.getRed(), fc.getGreen(), fc.getBlue(), fc.getAlpha());

        if (colorBrightness == 0) {
            return hiliteColor;
        }

        // Each positive step calls brighter once and each negative step calls darker once; with
        // colorBrightness 2 the colour is brightened twice, with -1 it is darkened once. Only one
        // of the two loops can run.
        for (int i = 0; i < colorBrightness; i++) {
            hiliteColor = hiliteColor.brighter();
        }
        for (int i = 0; i > colorBrightness; i--) {
            hiliteColor = hiliteColor.darker();
        }

        return hiliteColor;
    }

    public void setLabel(String aLabel) {
        label = aLabel;
    }

    public String getLabel() {
        return label;
    }

    public int edgeNum() {
        return edgeCount();
    }

    public int edgeCount() {
        return edges.size();
    }

    /**
     * Counts edges whose ends are both outside any container metanode; an edge with either end
     * inside a metanode is excluded.
     */
    public int nonMetaNodeEdgeCount() {
        int count = 0;
        for (Iterator it = edges.iterator(); it.hasNext();) {
            TGEdge e = (TGEdge) it.next();
            if (e.from.getContainerMetanode() == null && e.to.getContainerMetanode() == null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Result depends on three counts: all edges (ec), edges with no metanode end (mnec), and the
     * running visible count (vec). Example: ec 5, mnec 0, vec 3 gives 2. Example: ec 5, mnec 2,
     * vec 1 gives 3. If mnec equals vec, or every edge has no metanode end, the result is 0.
     */
    public int displayEdges() {
        int ec = edgeCount();
        int mnec = nonMetaNodeEdgeCount();
        int count = 0;
        int vec = visibleEdgeCount();
        if (mnec == 0) {
            if (ec != vec) {
                count = ec - vec;
            } else {
                count = 0;
            }
        } else if ((ec - mnec > 0) && (mnec != vec)) {
            count = ec - mnec;
        }

        return count;
    }

    public int visibleEdgeCount() {
        return visibleEdgeCnt;
    }

    public TGEdge edgeAt(int i) {
        return edges.elementAt(i);
    }

    public void addEdge(TGEdge e) {
        if (e == null) {
            return;
        }
        edges.addElement(e);
    }

    public void removeEdge(TGEdge e) {
        edges.removeElement(e);
    }

    /**
     * The renderer supplies the size and it is raised to MinimumWidth; getRenderer builds a medium
     * renderer first if none exists yet.
     */
    public int getWidth() {
        AbstractNodeRenderer renderer = getRenderer();
        int result = renderer.getWidth();
        if (result < MinimumWidth) {
            return MinimumWidth;
        } else {
            return result;
        }
    }

    public int getHeight() {
        AbstractNodeRenderer renderer = getRenderer();
        int result = renderer.getHeight();
        // Height is clamped to the same MinimumWidth bound as the width.
        if (result < MinimumWidth) {
            return MinimumWidth;
        } else {
            return result;
        }
    }

    /**
     * The box is centred on the draw position and its bounds are exclusive. The half-size uses
     * integer division: drawx 100 and width 21 accept x values strictly between 90 and 110.
     */
    public boolean containsPoint(double aX, double aY) {
        return (aX > drawx - getWidth() / 2 && aX < drawx + getWidth() / 2)
                && (aY > drawy - getHeight() / 2 && aY < drawy + getHeight() / 2);
    }

    public boolean containsPoint(Point aPoint) {
        // Same test as the double version; the size is read once and reused for all four
        // comparisons.
        final int w = getWidth(), h = getHeight();

        boolean x1 = aPoint.x > drawx - w / 2;
        boolean x2 = aPoint.x < drawx + w / 2;
        boolean y1 = aPoint.y > drawy - h / 2;
        boolean y2 = aPoint.y < drawy + h / 2;
        return x1 && x2 && y1 && y2;
    }

    public void paint(Graphics aGraphics, TouchgraphCanvas TGPanel) {
        // The panel is stored before painting, so that later queries through getTgPanel refer to
        // the canvas being drawn.
        tgPanel = TGPanel;
        AbstractNodeRenderer r = getRenderer();
        r.paint(aGraphics);
    }

    public void paintMirror(Graphics aGraphics, MirrorPanel mirrorPanel) {
        // Mirror painting points tgPanel at the mirror's source canvas, not the mirror itself, so
        // measure and locality lookups still use the main graph.
        tgPanel = mirrorPanel.getSourcePanel();

        AbstractNodeRenderer r = getRenderer();
        r.paint(aGraphics, mirrorPanel);
    }

    public void paintLabel(Graphics aGraphics, TouchgraphCanvas TGPanel) {
        tgPanel = TGPanel;
        boolean labelable = false;

        // Only these renderer types get an external label drawn here. A null renderer fails every
        // instanceof check, which also ensures that renderer is non-null when it is used below.
        if (renderer instanceof MediumNodeRenderer
                || renderer instanceof SpotNodeRenderer
                || renderer instanceof ImageNodeRenderer
                || renderer instanceof PixelNodeRenderer
                || renderer instanceof PieNodeRenderer) {
            labelable = true;
        }

        // Nodes whose draw position lies outside the panel bounds, including negative coordinates,
        // are skipped, so no label is drawn for them.
        if (drawx < 0 || drawy < 0 || drawx > TGPanel.getWidth() || drawy > TGPanel.getHeight()) {
            return;
        }

        // Default render behavior...
        if (getNodeRenderingData().drawLabels() && labelable) {
            MediumNodeRenderer.paintLabel(aGraphics,
                    getNodeRenderingData().getIx(),
                    getNodeRenderingData().getIy(),
                    getNodeRenderingData(),
                    renderer.getFontColor(),
                    getNodeRenderingData().tgPanelSize().width,
                    getNodeRenderingData().lbl(),
                    renderer.getWidth(),
                    controller
            );
        }
    }

    /**
     * Returns the RGB complement of the given color.
     */
    public Color inverse(Color aColor) {
        // Each channel is subtracted from 255, so (64, 128, 160) becomes (191, 127, 95); the
        // result is built without an alpha argument and is therefore fully opaque.
        int red = 255 - aColor.getRed();
        int green = 255 - aColor.getGreen();
        int blue = 255 - aColor.getBlue();
        return new Color(red, green, blue);
    }

    /**
     * Returns the name of the nodeset this node belongs to. If this returns an empty string, the node does not belong
     * to a nodeset.
     */
    public String getNodesetID() {
        return NodesetID;
    }

    /**
     * Tells this node that it belongs to a nodeset with the given id.
     */
    public void setNodesetID(String NodesetID) {
        this.NodesetID = NodesetID;

    }

    /**
     * A flag to disable transparency effects for example, when dragging on the mirror panel.
     */
    public void setTransparencyEffectsEnabled(boolean aFlag) {
        this.transparencyEffectsEnabled = aFlag;
    }

    /**
     * A flag to disable graphical adornments.
     */
    public void setAdornmentEffectsEnabled(boolean aFlag) {
        this.enableAdornments = aFlag;
    }

    public boolean isPinned() {
        return fixed;
    }

    /**
     * Pins the node so it doesn't move when the physics are enabled.
     */
    public void setPinned(boolean aFlag) {
        fixed = aFlag;
    }

    public void setKeysetCheckableItem(OrgNode item) {
        keysetCheckableItem = item;
    }

    public OrgNode getKeysetCheckableItem() {
        return keysetCheckableItem;
    }

    public String getNodeMeasureString() {
        // Builds HTML-style text: an empty or missing measure table yields "<i>none</i>";
        // otherwise the lines read "name: value", are separated by <br> and end with a trailing
        // <br>.
        Map map = tgPanel.getMeasureContainer().getMeasureValueTable(this);
        String result = new String();
        if (map == null || map.size() == 0) {
            result += "<i>none</i>";
        } else {
            int i = 0;
            for (Iterator mit = map.entrySet().iterator(); mit.hasNext();) {
                Map.Entry me = (Map.Entry) mit.next();
                String mname = (String) me.getKey();
                // Measure keys from the table are mapped to display names through the controller's
                // measures model before being shown.
                mname = tgPanel.getController().getOraController().getOraMeasuresModel().getMeasureName(mname);
                Float val = (Float) me.getValue();
                String vals = null;
                try {
                    if (val == null) {
                        vals = "n/a";
                    } else {
                        vals = CasosNumberFormat.format(val.floatValue());
                    }
                } catch (IllegalArgumentException ex) {
                    // some values (e.g. infinite ones) cannot be formatted.
                    ex.printStackTrace();
                    // A value that cannot be formatted stops the loop, and only the lines built so
                    // far are returned, without the trailing <br>.
                    return result;
                }
                if (i++ > 0) {
                    result += "<br>";
                }
                result += mname + ": " + vals;
            }
            result += "<br>";
        }
        return result;
    }

    /**
     * The large and medium shapes are mutually exclusive: setting one clears the other, so at most
     * one of them is non-null.
     */
    public void setLargeNodeShape(LargeNodeRenderer.Shape shape) {
        lShape = shape;
        mShape = null;
    }

    public void setMediumNodeShape(MediumNodeShape shape) {
        lShape = null;
        mShape = shape;
    }

    public LargeNodeRenderer.Shape getLargeNodeShape() {
        return lShape;
    }

    public MediumNodeShape getMediumNodeShape() {
        return mShape;
    }

    public void turnOnOcurranceTransparency(boolean aFlag) {
        // With the toggle on, alpha is 15 plus the share of "Graph Appearances" in "Graph Total"
        // scaled to 240. For example, 3 of 6 gives 15 + 120 = 135, and a share from 0 to 1 maps to
        // 15 to 255. Both properties must parse as integers, or parseInt throws.
        alphaToggle = aFlag;
        int alpha = 255;
        if (alphaToggle) {
            alpha = 0x0f + (int) ((double) Integer.parseInt(oraNode.getPropertyValue("Graph Appearances")) / (double) Integer.parseInt(oraNode.getPropertyValue("Graph Total")) * 240);
        }

        // The colours are read through the brightness-adjusted getters, so the current brightness
        // offset is stored into fillColor and borderColor along with the new alpha.
        Color bgc = getBackgroundColor();
        fillColor = new Color(bgc.getRed(), bgc.getGreen(), bgc.getBlue(), alpha);
        Color bc = getBorderColor();
        borderColor = new Color(bc.getRed(), bc.getGreen(), bc.getBlue(), alpha);
    }

    public void turnOnTransparency(boolean aFlag, float alpha) {
        // With the flag off, the alpha argument is ignored and the colours become opaque (255);
        // the float alpha is truncated to an int before use.
        alphaToggle = aFlag;
        if (!alphaToggle) {
            alpha = 255;
        }

        Color bgc = getBackgroundColor();
        fillColor = new Color(bgc.getRed(), bgc.getGreen(), bgc.getBlue(), (int) alpha);
        Color bc = getBorderColor();
        borderColor = new Color(bc.getRed(), bc.getGreen(), bc.getBlue(), (int) alpha);
    }

    public void setTransparency(int i) {
        alphaValue = i;
    }

    public TGNode getContainerMetanode() {
        return containerMetanode;
    }

    public void setContainerMetanode(TGNode aNode) {
        containerMetanode = aNode;
    }

    public int compareTo(Object shadePanel) {
        // Ordering is delegated to the underlying OrgNode; the argument must be a TGNode, or the
        // cast throws ClassCastException.
        TGNode n = (TGNode) shadePanel;
        return getOrgNode().compareTo(n.getOrgNode());
    }

    /**
     * Defines the current method of rendering nodes.
     *
     */
    public void setNodeDrawingType(String type) {
        // A node whose OrgNode is a VisualizerOrgNode is always drawn with the "large" type,
        // whatever type is requested.
        String overrideType = type;
        if (getOrgNode() != null) {
            if (oraNode instanceof VisualizerOrgNode) {
                overrideType = "large";
            }
        }
        // If the stored type is the same string as the resolved one, the existing renderer is
        // kept; otherwise a new one is built for the resolved type and this node's type.
        if (nodeDrawingType == overrideType) {
            return;
        }
        nodeDrawingType = overrideType;
        renderer = NodeRendererFactory.createRenderer(overrideType, this, nodeType, tgPanel);
    }

    public Color getDefaultColor() {
        return Defaults.getColorForType(oraNode.getContainer().getType());
    }

    public AbstractNodeRenderer getRenderer() {
        // Lazily creates a "medium" renderer on first use, so painting and sizing work before any
        // drawing type has been set.
        if (renderer == null) {
            renderer = NodeRendererFactory.createRenderer("medium", this, nodeType, tgPanel);
        }

        return renderer;
    }

    public void setMouseOver(boolean aFlag) {
        // The hover flag is copied to every attached edge, so that the edges can be highlighted
        // together with the node.
        for (TGEdge e : edges) {
            e.mouseOverEdge = aFlag;
        }
        mouseOver = aFlag;
    }

    public boolean isMouseOver() {
        return mouseOver;
    }

    /**
     * A pendant is a node with a single degree - an isolate cannot be a pendant.
     */
    public boolean isPendant() {
        // Delegates wholly to hasOneVisibleAlter, so a pendant is a visible node with exactly one
        // distinct visible neighbour.
        if (hasOneVisibleAlter()) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if this node has no edges.
     */
    public boolean isIsolate() {
        // Only a node with no edges at all is reported as an isolate; every other path returns
        // false.
        if (edges.size() <= 0) {
            return true;
        }

        if (!tgPanel.getVisibleLocality().containsNode(this)) {
            return false;
        }

        return false;
    }

    /**
     * Returns true if the node has no alters on the screen.  In this case
     * it is also true that getUniqueVisibleAlterCount() will return 0.
     */
    public boolean hasZeroVisibleAlters() {
        // A node outside the visible locality never counts as having zero alters, so hidden nodes
        // are excluded from such checks.
        if (!tgPanel.getVisibleLocality().containsNode(this)) {
            return false;
        }

        if (edges.size() == 0) { //no edges means no alters
            return true;
        }

        // Self-links and edges hidden in the view model are ignored; the first visible edge to
        // another node ends the scan with false.
        int count = 0;
        for (int i = 0; i < edges.size(); i++) {

            TGEdge e = edges.elementAt(i);
            if (controller.getViewModel().getValue(ViewProperty.EDGE_VISIBILITY, e.getEdge()).booleanValue() && !e.isSelfLink()) {
                count++;
            }
            if (count > 0) {
                return false;
            }
        }
        return true;
    }

    public boolean hasLessThanXAlters(int x) {
        // As in the other visibility checks, a node outside the visible locality yields false.
        if (!tgPanel.getVisibleLocality().containsNode(this)) {
            return false;
        }

        // Each edge yields at most one alter, so fewer edges than x settles the answer without
        // touching the view model.
        if (edges.size() < x) { //fewer edges than x means fewer alters than x
            return true;
        }

        // A set is used so that several edges to the same neighbour count once. With x = 2 and
        // visible edges to A, A and B, the set reaches size 2 on the third edge and the method
        // returns false.
        final HashSet alters = new HashSet();
        for (int ii = 0; ii < edges.size(); ii++) {
            TGEdge e = edges.elementAt(ii);
            if (controller.getViewModel().getValue(ViewProperty.EDGE_VISIBILITY, e.getEdge()).booleanValue() && e.to != e.from) {
                if (e.to == this) {
                    alters.add(e.from);
                } else {
                    alters.add(e.to);
                }
            }
            if (alters.size() >= x) {
                return false;
            }
        }
        return true;
    }

    /**
     * Return true if the node has exactly one distinct visible alter.
     */
    public boolean hasOneVisibleAlter() {
        // A node outside the visible locality never reports a single visible alter.
        if (!tgPanel.getVisibleLocality().containsNode(this)) {
            return false;
        }

        // A node with exactly one edge returns true at once; that edge is not checked for
        // visibility or for being a self-link.
        if (edges.size() == 1) { //edges only point to alters
            return true;
        }

        final HashSet alters = new HashSet();
        for (int ii = 0; ii < edges.size(); ii++) {
            TGEdge e = edges.elementAt(ii);
            if (controller.getViewModel().getValue(ViewProperty.EDGE_VISIBILITY, e.getEdge()).booleanValue() && e.to != e.from) {
                if (e.to == this) {
                    alters.add(e.from);
                } else {
                    alters.add(e.to);
                }
            }
            if (alters.size() > 1) {
                return false;
            }
        }

        // After the scan at most one distinct alter remains, so the answer depends only on whether
        // a visible neighbour was found at all.
        if (alters.size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    public int getUniqueVisibleAlterCount() {
        // Zero is returned for nodes outside the visible locality or without edges; otherwise the
        // count of distinct visible alters from getAlters(true) is returned.
        if (!tgPanel.getVisibleLocality().containsNode(this)) {
            return 0;
        }

        if (edges.size() == 0) { //edges only point to alters
            return 0;
        }

        return getVisibleAlters().size();
    }

    public List getAlters() {
        return getAlters(false);
    }

    /**
     * Returns a list of TGNodes that are alters of this node.  If onlyVisible is set
     * to true then only visible alters are returned.
     */
    private List getAlters(boolean onlyVisible) {
        // Visibility here means membership of the canvas's visible locality, for both the edge and
        // the other node, not the view model's EDGE_VISIBILITY setting used by the has-alter
        // checks.
        HashSet alters = new HashSet();
        for (int ii = 0; ii < edges.size(); ii++) {
            TGEdge e = edges.elementAt(ii);
            // In visible-only mode, edges outside the locality are skipped before either end is
            // looked at.
            if (!tgPanel.getVisibleLocality().containsEdge(e) && onlyVisible) {
                continue;
            }
            if (isAlter(e.from, onlyVisible)) {
                alters.add(e.from);
            }
            if (isAlter(e.to, onlyVisible)) {
                alters.add(e.to);
            }
        }
        // The set removes neighbours reached by several edges; the result is a new list in no
        // particular order.
        return new ArrayList(alters);
    }

    private boolean isAlter(TGNode node, boolean mustBeVisible) {
        // The visibility check runs before the self check, so in visible mode an invisible node is
        // rejected on that ground alone.
        if (mustBeVisible && !tgPanel.getVisibleLocality().containsNode(node)) {
            return false;
        } else if (node == this) {
            return false;
        } else {
            return true;
        }
    }

    public Collection getVisibleAlters() {
        return getAlters(true);
    }

    public TouchgraphCanvas getTgPanel() {
        return this.tgPanel;
    }

    public AbstractNodeRenderer.NodeRenderingData getNodeRenderingData() {
        return nodeRenderingData;
    }

    public void setNodeRenderingData(AbstractNodeRenderer.NodeRenderingData nodeRenderingData) {
        this.nodeRenderingData = nodeRenderingData;
    }

    public void prepForFade() {
        // Takes a snapshot of the fill colour before fading; the int-RGB constructor drops alpha,
        // so the saved colour is opaque.
        originalBG = new Color(fillColor.getRGB());
    }

    public void setFade(double aFadeLevel) {
        // Alpha is the fade level scaled to 255 and truncated, so 0.5 gives 127. A level outside 0
        // to 1 gives an alpha outside 0 to 255, and the Color constructor throws
        // IllegalArgumentException.
        int alpha = (int) (255 * aFadeLevel);

        Color bgc = getBackgroundColor();
        fillColor = new Color(bgc.getRed(), bgc.getGreen(), bgc.getBlue(), alpha);
        Color bc = getBorderColor();
        borderColor = new Color(bc.getRed(), bc.getGreen(), bc.getBlue(), alpha);
    }

    public void restoreColorAfterFade() {
        // Only the fill colour is restored from the snapshot; the border keeps the alpha set by
        // setFade. prepForFade must run first, or the snapshot is null.
        fillColor = new Color(originalBG.getRGB());
    }

    public Color getHighlitColor() {
        return highlitColor;
    }

    public void setHighlitColor(Color aHiliteColor) {
        this.highlitColor = aHiliteColor;
    }

    public BufferedImage getOriginalImage() {
        return originalImage;
    }

    public void setOriginalImage(BufferedImage originalImage) {
        this.originalImage = originalImage;
    }

    public String getShapeKey() {
        return shapeKey;
    }

    public void setShapeKey(String shapeKey) {
        this.shapeKey = shapeKey;
    }

    public boolean isWasDeleted() {
        return wasDeleted;
    }

    public void setWasDeleted(boolean wasDeleted) {
        this.wasDeleted = wasDeleted;
    }

    public void addOrgNodeOverTime(OrgNode node, String timeSliceID) {
        orgNodesOverTime.put(timeSliceID, node);
    }

    public OrgNode getOrgNodeForThisTime() {
        // With no current time slice, the base OrgNode is returned; otherwise the node stored for
        // that slice's ID is returned, or null if none was added through addOrgNodeOverTime.
        Timeslice ts = controller.getCurrentTimeSlice();
        if (ts == null) {
            return oraNode;
        }
        return orgNodesOverTime.get(ts.getID());
    }

    public OrgNode getOrgNodeForThisTime(Timeslice ts) {
        // Unlike the no-argument form, there is no fallback to the base OrgNode, and a null slice
        // throws when its ID is read.
        return orgNodesOverTime.get(ts.getID());
    }

    public String getTempImagePath() {
        return tempImagePath;
    }

    public void setTempImagePath(String tempImagePath) {
        this.tempImagePath = tempImagePath;
    }

    public int getSavedNodeSize() {

        // Returns -1 when there is no OrgNode (the NullPointerException is caught) or when the
        // property is absent; a value that is not an integer makes parseInt throw
        // NumberFormatException to the caller.
        IProperty prop = null;
        try {
            prop = getOrgNode().getProperty("Node Size");
        } catch (NullPointerException e) {
            return -1;
        }
        if (prop == null) {
            return -1;
        }

        return Integer.parseInt(prop.getValue());
    }

    public int getSavedFontSize() {
        // Same -1 rules and parsing as getSavedNodeSize, applied to the "Font Size" property.
        IProperty prop = null;
        try {
            prop = getOrgNode().getProperty("Font Size");
        } catch (NullPointerException e) {
            return -1;
        }
        if (prop == null) {
            return -1;
        }

        return Integer.parseInt(prop.getValue());

    }

    public boolean getDoNotUpdatePosition() {
        return doNotUpdatePostition;
    }

    public void setDoNotUpdatePosition(boolean arg) {
        doNotUpdatePostition = arg;
    }

    public void enlarge() {
        // For image renderers the picture is rescaled from the full-size original image rather
        // than from the current scaled copy, so originalImage must be set whenever an image
        // renderer is in use.
        sizeOffset += 1;
        if (renderer instanceof ImageNodeRenderer) {
            ((ImageNodeRenderer) renderer).scaleImage(originalImage.getSubimage(0, 0, originalImage.getWidth(), originalImage.getHeight()));
        }
    }

    public void shrink() {
        // Same rescaling from the original image as enlarge, after the size offset is reduced by
        // one.
        sizeOffset -= 1;
        if (renderer instanceof ImageNodeRenderer) {
            ((ImageNodeRenderer) renderer).scaleImage(originalImage.getSubimage(0, 0, originalImage.getWidth(), originalImage.getHeight()));
        }
    }

    public int getSizeOffset() {
        return sizeOffset;
    }

    public void resetBrightness() {
        colorBrightness = 0;
    }

    public void resetSizeOffset() {
        sizeOffset = 0;
    }

    public void darken() {
        // Each call moves the brightness offset one step; transformColor applies that many darker
        // or brighter steps when colours are read, and resetBrightness returns it to zero.
        colorBrightness -= 1;
    }

    public void brighten() {
        colorBrightness += 1;
    }

    public double getDrawX() {
        return drawx;
    }

    public double getDrawY() {
        return drawy;
    }

    public void setDrawX(double drawx) {
        this.drawx = drawx;
    }

    public void setDrawY(double drawy) {
        this.drawy = drawy;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setZ(double z) {
        this.z = z;
    }

    public double getZ() {
        return z;
    }

    public boolean getMarkedForRemoval() {
        return markedForRemoval;
    }

    public void setMarkedForRemoval(boolean markedForRemoval) {
        this.markedForRemoval = markedForRemoval;
    }

    /**
     * The velocity accessors synchronize on this node, so reads and writes of dx and dy from
     * different threads are serialized.
     */
    public synchronized double getDX() {
        return dx;
    }

    public synchronized double getDY() {
        return dy;
    }

    public synchronized void setDX(double dx) {
        this.dx = dx;
    }

    public synchronized void setDY(double dy) {
        this.dy = dy;
    }

    public int getRepulsion() {
        return repulsion;
    }

    public Rectangle getLabelBoundingBox() {
        return labelBoundingBox;
    }

    public void setLabelBoundingBox(Rectangle labelBoundingBox) {
        this.labelBoundingBox = labelBoundingBox;
    }

    public List<Color> getPieNodeColors() {
        return pieColors;
    }

    public void setPieNodeColors(List<Color> pieColors) {
        this.pieColors = pieColors;
    }

    public void addMirrorProfile(MirrorPanel mirrorPanel, MirrorNodeProfile prof) {
        // Registers the overrides used by the panel-aware colour getters and by getNodeSize for
        // this mirror panel; a later call for the same panel replaces the earlier profile.
        mirrorMap.put(mirrorPanel, prof);
    }

    public MirrorNodeProfile getMirrorProfile(MirrorPanel mirrorPanel) {
        return mirrorMap.get(mirrorPanel);
    }

    public void setMetaNodeTempID(String id) {
        metaNodeTempID = id;
    }

    public String getMetaNodeTempID() {
        return metaNodeTempID;
    }
}
