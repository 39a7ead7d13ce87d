/*
 * Builds a Swing panel that shows the graph canvas in the center and, along the bottom, a strip
 * with Zoom/Hyperbolic radio checkboxes, a slider for each, +/- zoom buttons and the canvas's
 * status and date labels. The constructor creates the canvas and four scroll controls, then
 * initialize builds the strip, puts each control's lens and the canvas's origin lens into one lens
 * set handed to the canvas, and registers the interaction modes with a UI manager under string
 * keys. Choosing a checkbox shows that checkbox's slider and enables or disables the zoom buttons,
 * and the activate methods switch the mode by key. Status updates are queued on the event thread
 * and rewrite the checkbox labels with the current slider values.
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
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Panel holding the touchgraph canvas and its zoom/hyperbolic status bar.
 **/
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
     * Maps the label constants to their sliders; it must be filled before
     * createScrollSelectionPanel runs, because that method looks the sliders up by these keys.
     */
    private Hashtable<String, JSlider> scrollBarHash;

    protected TouchgraphCanvas tgPanel;
    protected TGLensSet tgLensSet;
    protected TGUIManager tgUIManager;
    /**
     * The slider for the selected checkbox; it starts as the first choice that has a slider (Zoom)
     * and is replaced on each selection change.
     */
    public JSlider currentSlider = null;
    public static final Color DEFAULT_BACK_COLOR = new Color(0, 0, 64);
    private final Color defaultBorderBackColor = new Color(2, 53, 129);
    private final Color defaultForeColor = new Color(.95F, .85F, .55F);
    private CheckboxWithSlider zoomCheckbox;
    private CheckboxWithSlider hyperbolicCheckbox;
    private JPanel scrollBarPanel;

    private VisualizerController controller;

    public TouchgraphLayoutPanel(VisualizerController controller) {
        this.controller = controller;
        setBackground(defaultBorderBackColor);
        setForeground(defaultForeColor);
        scrollBarHash = new Hashtable<String, JSlider>();
        tgLensSet = new TGLensSet();
        // The canvas and the four scroll controls must exist before initialize, since building the
        // status strip and the lens set both read them.
        tgPanel = new TouchgraphCanvas(this, controller.getOraController().getPreferencesModel());
        hvScroll = new HVScroll(tgPanel, tgLensSet);
        zoomScroll = new ZoomScroll(tgPanel);
        hyperScroll = new HyperScroll(tgPanel);
        rotateScroll = new RotateScroll(tgPanel);
        initialize();
    }

    /**
     * Drops the references to the scroll controls.
     */
    public void reset() {
        // After this the offset and rotation accessors on this panel would reach null controls,
        // and updateStatusInternal returns early because hyperScroll is null.
        hvScroll = null;
        zoomScroll = null;
        hyperScroll = null;
        rotateScroll = null;
    }

    public void initialize() {
        // The status strip is built first so the checkboxes and sliders exist; the lens set is
        // filled before it is handed to the canvas, and the interaction modes come last.
        buildStatusPanel(this);
        buildLens();
        tgPanel.setLensSet(tgLensSet);
        addUIs();
        setVisible(true);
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

    public void setRotationAngle(int angle) {
        rotateScroll.setRotationAngle(angle);
    }

    public int getRotationAngle() {
        return rotateScroll.getRotationAngle();
    }

    public void buildLens() {
        // Five lenses are added in a fixed order: horizontal/vertical, zoom, hyperbolic, rotation,
        // then the canvas's origin adjustment.
        tgLensSet.addLens(hvScroll.getLens());
        tgLensSet.addLens(getZoomScroll().getLens());
        tgLensSet.addLens(hyperScroll.getLens());
        tgLensSet.addLens(rotateScroll.getLens());
        tgLensSet.addLens(tgPanel.getAdjustOriginLens());
    }


    /**
     * Called with this panel as title, so title.x and x reach the same fields; the casts below
     * rely on how createScrollSelectionPanel adds its children.
     */
    private void buildStatusPanel(TouchgraphLayoutPanel title) {

        JSlider zoomSB = title.getZoomScroll().getZoomSB();
        JSlider hyperSB = title.hyperScroll.getHyperSB();

        title.setLayout(new BorderLayout());
        JPanel centerPanel = new JPanel();
        centerPanel.setForeground(title.defaultForeColor);
        centerPanel.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        JPanel p = new JPanel();
        p.setForeground(title.defaultForeColor);
        p.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

        JPanel statusPanel = new JPanel();
        statusPanel.setBackground(title.defaultBorderBackColor);
        statusPanel.setForeground(title.defaultForeColor);
        statusPanel.setLayout(new GridBagLayout());

        //add scroll selection panel
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.weightx = 0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);

        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.gridwidth = 1;
        // Keys are the raw labels, without the padding later added to the checkbox text, so
        // lookups by choice name match.
        title.scrollBarHash.put(ZOOM_LABEL, zoomSB);
        title.scrollBarHash.put(HYPERBOLIC_LABEL, hyperSB);
        JPanel selectPanel = title.createScrollSelectionPanel(new String[]{ZOOM_LABEL, HYPERBOLIC_LABEL});
        selectPanel.setBackground(title.defaultBorderBackColor);
        selectPanel.setForeground(title.defaultForeColor);
        statusPanel.add(selectPanel, gridBagConstraints);
        // The returned panel wraps one inner panel whose first two children are the checkboxes,
        // added in choice order before anything else, so index 0 is Zoom and 1 is Hyperbolic.
        Component inner = selectPanel.getComponent(0);
        this.zoomCheckbox = (CheckboxWithSlider) ((JPanel) inner).getComponent(0);
        this.hyperbolicCheckbox = (CheckboxWithSlider) ((JPanel) inner).getComponent(1);

        title.add(statusPanel, BorderLayout.SOUTH);

        // TG AREA:
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.weighty = 1;
        // The canvas fills the center grid cell and takes all extra width and height through its
        // weights of 1.
        centerPanel.add(title.tgPanel, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 0;
        gridBagConstraints.weighty = 0;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;

        title.add(centerPanel, BorderLayout.CENTER);

    }

    /**
     * @param title_SBChoices1
     * @return GUI panel with scroll bar selection radio buttons and nav buttons
     */
    protected JPanel createScrollSelectionPanel(String[] title_SBChoices1) {
        // Kept in a field so later selection and status changes can mark it for relayout.
        scrollBarPanel = new JPanel(new GridBagLayout());
        JPanel returnMe = new JPanel();
        SpringLayout layout = new SpringLayout();
        returnMe.setLayout(layout);

        CheckboxGroup zc2 = new CheckboxGroup();
        int nt = title_SBChoices1.length;
        CheckboxWithSlider[] zcb = new CheckboxWithSlider[nt];
        String wideSpacing = "         ";
        for (int i = 0; i < nt; i++) {
            // Each box is made with state true inside one group, so every construction moves the
            // group's selection to the newest box; name keeps the unpadded label for lookups and
            // comparisons.
            zcb[i] = new CheckboxWithSlider(title_SBChoices1[i] + (wideSpacing), true, zc2);
            zcb[i].name = title_SBChoices1[i];
            returnMe.add(zcb[i]);
        }

        // Moves the group's selection back to the first choice, Zoom, after the loop left it on
        // the last one.
        zcb[0].setState(true);


        JLabel lblStatus = tgPanel.getStatusLabel();
        lblStatus.setAlignmentX(RIGHT_ALIGNMENT);
        returnMe.add(lblStatus);

        JLabel lblDate = tgPanel.getDateLabel();
        lblDate.setAlignmentX(RIGHT_ALIGNMENT);
        returnMe.add(lblDate);


        final JButton plus = new JButton("+");
        final JButton minus = new JButton("-");
        plus.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Always acts on the zoom slider, whichever checkbox is selected. At the maximum
                // it first raises the maximum by one so setValue is not clamped: at value 100 with
                // maximum 100, the maximum becomes 101 and the value 101.
                int value = zoomCheckbox.slider.getValue();
                if (value == zoomCheckbox.slider.getMaximum()) {
                    try {
                        zoomCheckbox.slider.setMaximum(value + 1);
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
                zoomCheckbox.slider.setValue(value + 1);
            }
        });

        minus.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Mirrors the plus button: at the minimum it lowers the minimum by one first, so a
                // value of 0 with minimum 0 becomes -1.
                int value = zoomCheckbox.slider.getValue();
                if (value == zoomCheckbox.slider.getMinimum()) {
                    try {
                        zoomCheckbox.slider.setMinimum(value - 1);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                zoomCheckbox.slider.setValue(value - 1);
            }
        });

        returnMe.add(plus);
        returnMe.add(minus);

        // zoom buttons are disabled while the hyperbolic slider is selected
        for (int i = 0; i < nt; ++i) {

            zcb[i].addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent arg0) {
                    // Compares with the unpadded name held in the checkbox, so the padding in the
                    // visible label does not matter.
                    if (((CheckboxWithSlider) arg0.getSource()).name.equalsIgnoreCase(HYPERBOLIC_LABEL)) {
                        plus.setEnabled(false);
                        minus.setEnabled(false);
                    } else {

                        plus.setEnabled(true);
                        minus.setEnabled(true);
                    }
                }
            });
        }
        JSeparator sep1 = new JSeparator(SwingConstants.VERTICAL);
        returnMe.add(sep1);
        sep1.setPreferredSize(new Dimension(3, 25));

        JSeparator sep2 = new JSeparator(SwingConstants.VERTICAL);
        returnMe.add(sep2);
        sep2.setPreferredSize(new Dimension(3, 25));


        // status label position
        layout.putConstraint(SpringLayout.NORTH, lblStatus, 7, SpringLayout.NORTH, returnMe);
        layout.putConstraint(SpringLayout.WEST, lblStatus, 10, SpringLayout.WEST, returnMe);

        // vertical separator position 175
        layout.putConstraint(SpringLayout.WEST, sep1, 175, SpringLayout.WEST, returnMe);

        // date label position
        layout.putConstraint(SpringLayout.NORTH, lblDate, 7, SpringLayout.NORTH, returnMe);
        layout.putConstraint(SpringLayout.WEST, lblDate, 10, SpringLayout.EAST, sep1);

        // vertical separator position
        layout.putConstraint(SpringLayout.WEST, sep2, 10, SpringLayout.EAST, lblDate);

        // plus position
        layout.putConstraint(SpringLayout.NORTH, plus, 2, SpringLayout.NORTH, returnMe);
        // The plus button is pinned to the right edge; the slider and the minus button are placed
        // left of it in the slider loop below.
        layout.putConstraint(SpringLayout.EAST, plus, -2, SpringLayout.EAST, returnMe);

        // Chains the checkboxes leftward starting from the minus button, so zcb[0] (Zoom) sits
        // just left of minus and Hyperbolic left of Zoom.
        Component previous = minus;
        for (int i = 0; i < zcb.length; i++) {
            Component current = zcb[i];
            layout.putConstraint(SpringLayout.NORTH, current, 2, SpringLayout.NORTH, returnMe);
            layout.putConstraint(SpringLayout.EAST, current, -2, SpringLayout.WEST, previous);
            previous = current;
        }


        // Fixes the row's height at 25 pixels; its width comes from the horizontal fill in the
        // grid cell it is added to.
        returnMe.setMinimumSize(new Dimension(20, 25));
        returnMe.setMaximumSize(new Dimension(20, 25));
        returnMe.setPreferredSize(new Dimension(20, 25));
        for (int i = 0; i < nt; ++i) {
            class radioItemListener implements ItemListener {
                public void itemStateChanged(ItemEvent e) {
                    scrollBarRadioButtonSelected(e);
                }
            }

            // Each checkbox now has two listeners: the one above for the zoom buttons and this one
            // for slider visibility.
            zcb[i].addItemListener(new radioItemListener());
        }


        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1;
        // The row spans four columns with weightx 1 so it stretches across the strip.
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        scrollBarPanel.add(returnMe, gridBagConstraints);

        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

        for (int i = 0; i < title_SBChoices1.length; i++) {
            JSlider slider = scrollBarHash.get(title_SBChoices1[i]);

            if (slider != null) {
                if (currentSlider == null) {
                    currentSlider = slider;
                }
                // Every slider is given the same place, a 150-pixel span just left of plus, with
                // minus right before it; the slider shown is chosen by visibility in
                // scrollBarRadioButtonSelected.
                returnMe.add(slider);
                layout.putConstraint(SpringLayout.NORTH, slider, 2, SpringLayout.NORTH, returnMe);
                layout.putConstraint(SpringLayout.EAST, slider, -2, SpringLayout.WEST, plus);
                layout.putConstraint(SpringLayout.WEST, slider, -150, SpringLayout.EAST, slider);
                layout.putConstraint(SpringLayout.NORTH, minus, 2, SpringLayout.NORTH, returnMe);
                layout.putConstraint(SpringLayout.EAST, minus, -2, SpringLayout.WEST, slider);
                // Links the checkbox to its slider; the selection handler and updateStatusInternal
                // read the zoom and hyperbolic sliders through these links.
                zcb[i].slider = slider;
            }
        }
        return scrollBarPanel;
    }

    /**
     * An AWT radio checkbox that also carries the unpadded choice name and the slider it shows
     * when selected.
     */
    class CheckboxWithSlider extends Checkbox {
        public String name;
        public JSlider slider;

        public CheckboxWithSlider(String label, boolean b, CheckboxGroup zc2) {
            super(label, b, zc2);
        }
    }

    /**
     * Hides both sliders and shows the one belonging to the selected checkbox
     */
    private void scrollBarRadioButtonSelected(ItemEvent e) {
        // Both sliders are hidden first so only the chosen one stays visible in the shared place;
        // both checkbox slider links must already be set.
        hyperbolicCheckbox.slider.setVisible(false);
        zoomCheckbox.slider.setVisible(false);
        currentSlider = ((CheckboxWithSlider) e.getSource()).slider;
        currentSlider.setVisible(true);
        // Only marks the panel's layout as stale; the new label and slider size take effect on the
        // next layout pass.
        scrollBarPanel.invalidate();
    }

    public void addUIs() {
        tgUIManager = new TGUIManager();
        GLEditUI editUI = new GLEditUI(this);
        GLNavigateUI navUI = new GLNavigateUI(this, controller);
        DragMultiselectUI multisUI = new DragMultiselectUI(this, tgPanel);
        PainterUI paintUI = new PainterUI(this, tgPanel);
        nodeUI = new NodeCreatorUI(this, tgPanel, controller);
        linkUI = new LinkCreatorUI(this, tgPanel, controller);
        designerLinkUI = new DesignerLinkCreatorUI(this, tgPanel, controller);
        eraserUI = new EraserUI(this, tgPanel, controller);

        // The multiselect and paint modes get the navigate mode attached to them.
        multisUI.attachGLNavigateUI(navUI);
        paintUI.attachGLNavigateUI(navUI);

        // These string keys are the ones the activate methods below pass to tgUIManager.activate,
        // so a renamed key must change in both places.
        tgUIManager.addUI(editUI, "Edit");
        tgUIManager.addUI(navUI, "Navigate");
        tgUIManager.addUI(multisUI, "MultiSelect");
        tgUIManager.addUI(paintUI, "Paint");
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

    /**
     * Returns the mode after activating it so the caller can configure it.
     */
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

    public void activateDesignerLinkCreatorUI(MetaNetworkDesigner metaNetworkDesigner) {
        // The designer is set before activation so the mode has it when it becomes active.
        designerLinkUI.setMetaNetworkDesigner(metaNetworkDesigner);
        tgUIManager.activate("DesignerLinkCreator");
    }

    public ZoomScroll getZoomScroll() {
        return zoomScroll;
    }

    /**
     * Schedules a status update on the AWT event thread
     */
    public void updateStatus() {
        // Queues the work with SwingUtilities.invokeLater, so callers on other threads can ask for
        // an update and the labels are changed only on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                updateStatusInternal();
            } // invoked on the AWT event thread
        });
    }

    /**
     * This executes on the AWT event thread
     */
    private void updateStatusInternal() {
        // Returns without changes once reset has cleared the scroll controls or while the
        // hyperbolic slider is missing.
        if (hyperScroll == null) return;
        JSlider hsb = hyperScroll.getHyperSB();
        if (hsb == null) return;

        int value = hsb.getValue();
        String wideSpacing = "     ";

        // With a hyperbolic value of 3 the label becomes "Hyperbolic: 3" plus five spaces; the
        // literal text matches HYPERBOLIC_LABEL.
        hyperbolicCheckbox.setLabel("Hyperbolic: " + value + (wideSpacing));


        int zoomValue = zoomCheckbox.slider.getValue();
        // Zoom is read through the checkbox's slider link rather than from zoomScroll, then both
        // labels are redrawn and the panel is marked for relayout.
        zoomCheckbox.setLabel("Zoom: " + zoomValue + wideSpacing);
        scrollBarPanel.invalidate();

    }


}
