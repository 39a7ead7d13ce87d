/*
 * Builds a Swing panel where the user picks an attribute or a measure, loads its values from the
 * VisualizationController, and lays those values out in one of three value modes chosen in a combo
 * box: one checkbox row per distinct value, ranges split at user-placed dividers, or a min-to-max
 * scale. measuresChanged and propertiesChanged fetch values into a sorted TreeSet, store it
 * through setTreeFloats or setTreeStrings, and render it into the scroll pane at the bottom. The
 * combo's listener re-renders the stored float set whenever the mode changes. Subclasses supply
 * the operation options panel and applyClicked, and may override generateComponent to change what
 * each row shows. DividerPanel keeps its own sorted split positions and rebuilds its list of range
 * branches each time a split is added.
 */
package edu.cmu.casos.visualizer.dialogs.attributemeasure;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.ToggleablePanel;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.visualizer.VisualizationController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class AdvancedGeneralPanel extends JPanel {

    /**
     * The three value modes, added to the combo in this order; getValueMode's result is compared
     * against them case-insensitively to pick a renderer.
     */
    public static String TREAT_AS_CATEGORY = "Define Categories";
    public static String TREAT_AS_CONTINUOUS = "Define Ranges";
    public static String TREAT_AS_SCALE = "Define the Scale";
    private static final int max = Integer.MAX_VALUE - 4;

    protected ToggleablePanel tPanel;
    AAMAttributePanel attributePane;
    AAMMeasurePanel measurePane;
    MetaMatrix matrix;
    JComboBox<String> attributeType;
    /**
     * centerbox holds the per-value rows; the scale and range modes instead replace scrollPane's
     * viewport view with their own panel, and the category renderers put centerbox back.
     */
    JPanel centerbox;
    JScrollPane scrollPane;
    VisualizationController vController;
    /**
     * After setTreeFloats or setTreeStrings exactly one of these holds the loaded values and the
     * other is null; only the float set is redrawn when the mode combo changes.
     */
    TreeSet<Float> propertyFloat;
    TreeSet<String> propertyString;

    /**
     * Stacks the four parts top to bottom with SpringLayout: the tabs 125 pixels tall, the
     * value-mode combo, the options panel 150 pixels tall, and the toggleable value list
     * stretching to 5 pixels above the bottom edge. Because the abstract generateOptionsPanel is
     * called here, a subclass's version runs before that subclass's own field initializers and
     * cannot rely on them.
     */
    public AdvancedGeneralPanel() {
        JTabbedPane tabPane = new JTabbedPane();
        attributePane = new AAMAttributePanel(this);
        measurePane = new AAMMeasurePanel(this);
        tabPane.addTab("by Attributes", attributePane);
        tabPane.addTab("by Measures", measurePane);

        JPanel comboPanel = generateComboPanel();
        comboPanel.setBorder(new TitledBorder("Value Options"));

        JPanel header = new JPanel();
        header.setLayout(new BoxLayout(header, BoxLayout.Y_AXIS));
        header.add(new JLabel("Expand to control individual categories or define ranges"));

        centerbox = new JPanel();
        centerbox.setLayout(new BoxLayout(centerbox, BoxLayout.Y_AXIS));
        scrollPane = new JScrollPane(centerbox);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        WindowUtils.setOpaqueRecursive(scrollPane, false);

        double[][] panelSize = {{-1, -3}, {-1, -2}};
        tPanel = new ToggleablePanel(15, header, scrollPane, panelSize);
        tPanel.expand();

        JComponent optsPanel = generateOptionsPanel();
        optsPanel.setBorder(new TitledBorder("Operation Options"));

        SpringLayout layout = new SpringLayout();
        setLayout(layout);

        add(tabPane);
        add(comboPanel);
        add(optsPanel);
        add(tPanel);

        layout.putConstraint(SpringLayout.NORTH, tabPane, 5, SpringLayout.NORTH, this);
        layout.putConstraint(SpringLayout.WEST, tabPane, 5, SpringLayout.WEST, this);
        layout.putConstraint(SpringLayout.EAST, tabPane, -5, SpringLayout.EAST, this);
        layout.putConstraint(SpringLayout.SOUTH, tabPane, 125, SpringLayout.NORTH, tabPane);

        layout.putConstraint(SpringLayout.NORTH, comboPanel, 5, SpringLayout.SOUTH, tabPane);
        layout.putConstraint(SpringLayout.WEST, comboPanel, 5, SpringLayout.WEST, this);
        layout.putConstraint(SpringLayout.EAST, comboPanel, -5, SpringLayout.EAST, this);

        layout.putConstraint(SpringLayout.NORTH, optsPanel, 5, SpringLayout.SOUTH, comboPanel);
        layout.putConstraint(SpringLayout.WEST, optsPanel, 5, SpringLayout.WEST, this);
        layout.putConstraint(SpringLayout.EAST, optsPanel, -5, SpringLayout.EAST, this);
        layout.putConstraint(SpringLayout.SOUTH, optsPanel, 150, SpringLayout.NORTH, optsPanel);

        layout.putConstraint(SpringLayout.NORTH, tPanel, 5, SpringLayout.SOUTH, optsPanel);
        layout.putConstraint(SpringLayout.WEST, tPanel, 5, SpringLayout.WEST, this);
        layout.putConstraint(SpringLayout.EAST, tPanel, -5, SpringLayout.EAST, this);
        layout.putConstraint(SpringLayout.SOUTH, tPanel, -5, SpringLayout.SOUTH, this);
    }

    public VisualizationController getvController() {
        return vController;
    }

    public void setvController(VisualizationController vController) {
        this.vController = vController;
    }

    /**
     * Hands the attribute names and measure items to their tabs; vController must already be set
     * through setvController before measuresChanged or propertiesChanged run, since both read
     * values through it.
     */
    public void populate(List<String> atts, List<AAMComponents.MeasureComboBoxItem> measures, VisualizationController controller) {
        attributePane.populate(atts);
        measurePane.populate(measures);
    }

    /**
     * Disabling first returns the combo to index 0, Define Categories, so a disabled combo rests
     * on that mode.
     */
    public void setAttributeComboEnabled(boolean b) {
        if (!b) {
            attributeType.setSelectedIndex(0);
        }
        attributeType.setEnabled(b);
    }

    public void setMatrix(MetaMatrix matrix) {
        this.matrix = matrix;
    }

    public MetaMatrix getMatrix() {
        return matrix;
    }

    private JPanel generateComboPanel() {
        JPanel bp = new JPanel();
        bp.setLayout(new BorderLayout());

        attributeType = new JComboBox<String>();
        attributeType.addItem(TREAT_AS_CATEGORY);
        attributeType.addItem(TREAT_AS_CONTINUOUS);
        attributeType.addItem(TREAT_AS_SCALE);
        // Redraws on every mode change, but only when the last loaded data was numeric; after
        // setTreeStrings propertyFloat is null and nothing happens. Any selection other than the
        // first two falls through to the scale view.
        attributeType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (propertyFloat != null) {
                    if (getValueMode().equalsIgnoreCase(TREAT_AS_CATEGORY)) {
                        treatAsCategories(propertyFloat);
                    } else if (getValueMode().equalsIgnoreCase(TREAT_AS_CONTINUOUS)) {
                        treatAsRanges(propertyFloat);
                    } else {
                        treatAsScale(propertyFloat);
                    }
                }
            }

        });

        bp.add(attributeType, BorderLayout.NORTH);

        return bp;
    }

    /**
     * Returns the selected label, one of the TREAT_AS strings added in generateComboPanel.
     */
    public String getValueMode() {
        return attributeType.getSelectedItem().toString();
    }

    public abstract void applyClicked();

    /**
     * Builds one row: the value text on the left, horizontal glue, and a checkbox pushed to the
     * right edge. DividerPanel also calls the two-argument form with an empty string to get the
     * selector shown at the right of each branch.
     */
    public Component generateComponent(String s) {
        Box b = new Box(BoxLayout.X_AXIS);
        JCheckBox compBox = new JCheckBox("");
        compBox.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
            }

        });
        b.setBorder(new EmptyBorder(2, 2, 2, 2));
        b.add(new JLabel(s));
        b.add(Box.createHorizontalGlue());
        b.add(compBox);

        return b;
    }

    /**
     * treatAsCategories passes each value's position between the smallest and largest value; this
     * form returns the same row as generateComponent(s).
     */
    public Component generateComponent(String s, float percentage) {

        return generateComponent(s);
    }

    /**
     * Hook run by setTreeFloats and setTreeStrings before the stored value set is replaced; it
     * does nothing here.
     */
    public void flushMaps() {

    }

    public abstract JComponent generateOptionsPanel();

    protected void setTreeFloats(TreeSet<Float> tree) {
        flushMaps();
        this.propertyFloat = tree;
        this.propertyString = null;
    }

    protected void setTreeStrings(TreeSet<String> tree) {
        flushMaps();
        this.propertyFloat = null;
        this.propertyString = tree;
    }

    /**
     * Copies the measure's values into a TreeSet, which sorts them ascending and drops duplicates,
     * so first() and last() are the minimum and maximum the renderers need. The set is stored
     * before rendering so a later mode change can redraw it.
     */
    protected void measuresChanged(String measureName, String measType) {
        TreeSet<Float> m = new TreeSet<Float>();
        String[] str = new String[2];
        m.addAll(getvController().getMeasureValues(measureName, str));
        setTreeFloats(m);

        if (getValueMode().equalsIgnoreCase(TREAT_AS_CATEGORY)) {
            treatAsCategories(m);
        } else if (getValueMode().equalsIgnoreCase(TREAT_AS_CONTINUOUS)) {
            treatAsRanges(m);
        } else {
            treatAsScale(m);
        }
    }

    @SuppressWarnings("unchecked")
    protected void propertiesChanged(String propName, boolean numer) {
        TreeSet m;
        m = new TreeSet();
        m.addAll(getvController().getPropertyValues(propName));
        if (numer) {
            setTreeStrings((TreeSet<String>) m);
            treatAsCategoriesString((TreeSet<String>) m);
        } else {
            setTreeFloats((TreeSet<Float>) m);
            if (getValueMode().equalsIgnoreCase(AdvancedGeneralPanel.TREAT_AS_CATEGORY)) {
                treatAsCategories((TreeSet<Float>) m);
            } else if (getValueMode().equalsIgnoreCase(
                    AdvancedGeneralPanel.TREAT_AS_CONTINUOUS)) {
                treatAsRanges((TreeSet<Float>) m);
            } else {
                treatAsScale((TreeSet<Float>) m);
            }
        }
    }

    /**
     * Replaces centerbox's rows with one per distinct value in ascending order, passing each
     * value's position scaled to [0, 1]. For values {2, 4, 10}: first is 2, last is 10, so the
     * percentages are 0, 0.25 and 1. p must be non-empty, since TreeSet.first and last throw
     * NoSuchElementException on an empty set.
     */
    protected void treatAsCategories(TreeSet<Float> p) {
        JScrollPane jsp = scrollPane;
        JPanel pan = centerbox;
        Iterator it = p.iterator();
        float last = p.last().floatValue();
        float first = p.first().floatValue();
        pan.removeAll();
        while (it.hasNext()) {
            Float compValue = (Float) it.next();
            float percentage = (compValue - first) / (last - first);
            pan.add(generateComponent("" + compValue, percentage));
        }
        // Setting centerbox as the view again undoes a scale or range panel left there by an
        // earlier mode.
        jsp.getViewport().setView(pan);
    }

    protected void treatAsCategoriesString(TreeSet<String> p) {
        JScrollPane jsp = scrollPane;
        JPanel pan = centerbox;
        Iterator it = p.iterator();
        // String values have no numeric position, so each row gets the fixed value 0.5.
        float percentage = 0.5f;

        pan.removeAll();
        while (it.hasNext()) {
            String compValue = (String) it.next();
            pan.add(generateComponent(compValue, percentage));
        }
        jsp.getViewport().setView(pan);
    }

    /**
     * Shows only the ends of the range: first and last fill the two text fields of a ScalePanel,
     * which takes centerbox's place as the view. The set must be non-empty for the same reason as
     * in treatAsCategories.
     */
    protected void treatAsScale(TreeSet<Float> p) {
        JScrollPane jsp = scrollPane;
        JPanel pan = centerbox;
        float last = p.last().floatValue();
        float first = p.first().floatValue();
        pan.removeAll();
        ScalePanel sp = new ScalePanel(first, last);
        jsp.getViewport().setView(sp);

    }

    /**
     * A new DividerPanel is built on each call, so splits placed earlier are dropped when the data
     * or the mode changes.
     */
    protected void treatAsRanges(TreeSet<Float> p) {
        JScrollPane jsp = scrollPane;
        JPanel pan = centerbox;
        Iterator<Float> it = p.iterator();
        float last = p.last();
        float first = p.first();
        pan.removeAll();
        DividerPanel dp = new DividerPanel(first, last, this);
        jsp.getViewport().setView(dp);
    }

    /**
     * Two 100-pixel text fields showing the minimum and maximum, joined by a dash label, each
     * pinned 5 pixels from the top.
     */
    protected static class ScalePanel extends JPanel {
        private static final long serialVersionUID = 1987285155231121346L;
        float minF;
        float maxF;
        JTextField min;
        JTextField max;
        JLabel dash = new JLabel("-");

        public ScalePanel(float min, float max) {
            this.minF = min;
            this.maxF = max;
            initializeComps();
            layoutComps();
        }

        private void initializeComps() {
            this.min = new JTextField(minF + "");
            this.max = new JTextField(maxF + "");
        }

        private void layoutComps() {
            SpringLayout layout = new SpringLayout();
            this.setLayout(layout);
            this.add(min);
            this.add(dash);
            this.add(max);

            layout.putConstraint(SpringLayout.WEST, min, 5, SpringLayout.WEST, this);
            layout.putConstraint(SpringLayout.EAST, min, 100, SpringLayout.WEST, min);
            layout.putConstraint(SpringLayout.NORTH, min, 5, SpringLayout.NORTH, this);

            layout.putConstraint(SpringLayout.WEST, dash, 2, SpringLayout.EAST, min);
            layout.putConstraint(SpringLayout.NORTH, dash, 5, SpringLayout.NORTH, this);

            layout.putConstraint(SpringLayout.WEST, max, 2, SpringLayout.EAST, dash);
            layout.putConstraint(SpringLayout.EAST, max, 100, SpringLayout.WEST, max);
            layout.putConstraint(SpringLayout.NORTH, max, 5, SpringLayout.NORTH, this);
        }
    }

    /**
     * Lets the user place split points on a slider between minF and maxF and lists the resulting
     * value ranges, each with a checkbox and a selector from gen.generateComponent.
     */
    protected static class DividerPanel extends JPanel {
        private static final long serialVersionUID = 1L;
        AdvancedGeneralPanel gen;
        SpringLayout sLayout = new SpringLayout();
        float minF, maxF;
        float middle;
        JButton dividerButton;
        JSlider dividerSlider;
        JLabel dividerLabel;
        /**
         * Slider position mapped to the value it stands for; as a TreeMap it iterates in ascending
         * slider order, which is also ascending value order because minF is never above maxF.
         * Placing a split twice at the same position replaces that entry.
         */
        Map<Integer, Float> currentDividers;

        /**
         * Branch rows to display, keyed by strings; populateCenterScroll draws them in the map's
         * key order.
         */
        private Map<String, AAMComponents.MapEntry> branchMap;

        private JScrollPane branchScroll;

        private Box scrollBox;

        /**
         * Starts with two branches, All Values spanning negative infinity to Float.MAX_VALUE and
         * Lacks an Attribute Value, keyed "1.01" and "1.02" so All Values is listed first.
         * currentDividers is created before initializeComps because createLabels reads it.
         */
        public DividerPanel(float min, float max, AdvancedGeneralPanel gen) {
            this.minF = min;
            this.maxF = max;
            this.gen = gen;
            // Half the span max - min; for 2 and 10 that is 4, which becomes the label's first
            // text.
            middle = (max - min) / 2;
            currentDividers = new TreeMap<Integer, Float>();

            //sets up base branchmap, containing all values and lacks values
            branchMap = new TreeMap<String, AAMComponents.MapEntry>();
            scrollBox = Box.createVerticalBox();
            branchScroll = new JScrollPane(scrollBox);

            JCheckBox checkBox = new JCheckBox();
            List<String> strings = new ArrayList<String>();
            strings.add("All Values");

            AAMComponents.MapEntry mapEntry = new AAMComponents.MapEntry(checkBox, strings);
            List<AAMComponents.DualFloat> dual = new ArrayList<AAMComponents.DualFloat>();
            dual.add(new AAMComponents.DualFloat(Float.NEGATIVE_INFINITY, Float.MAX_VALUE));
            mapEntry.values = dual;

            branchMap.put("1.01", mapEntry);

            checkBox = new JCheckBox();
            strings = new ArrayList<String>();
            strings.add(" Lacks an Attribute Value");

            mapEntry = new AAMComponents.MapEntry(checkBox, strings);
            dual = new ArrayList<AAMComponents.DualFloat>();
            dual.add(new AAMComponents.DualFloat());
            mapEntry.values = dual;

            branchMap.put("1.02", mapEntry);

            this.populateCenterScroll();

            initializeComps();
            layoutComps();
        }

        private void initializeComps() {
            // The slider runs over integers from 0 to Integer.MAX_VALUE - 4 and starts halfway;
            // positions are mapped to values rather than holding values, so the change listener,
            // createDivider and createLabels must all divide by the same constant.
            dividerSlider = new JSlider(JSlider.HORIZONTAL, 0, (Integer.MAX_VALUE - 4), (Integer.MAX_VALUE - 4) / 2);
            Hashtable<Integer, JLabel> lTable = createLabels(minF, maxF);
            dividerSlider.setLabelTable(lTable);
            dividerSlider.setPaintLabels(true);
            dividerButton = new JButton("Create Split");
            dividerButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    createDivider();
                }
            });
            dividerLabel = new JLabel("" + middle);
            dividerSlider.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    // slider positions map linearly onto [minF, maxF]
                    JSlider s = (JSlider) e.getSource();
                    // For minF 2, maxF 10 and the starting position (Integer.MAX_VALUE - 4) / 2,
                    // per is about 0.5 and the label reads about 6.0.
                    float per = s.getValue() / (float) (Integer.MAX_VALUE - 4);
                    float dulRange = maxF - minF;
                    float dulVal = minF + (dulRange * per);
                    dividerLabel.setText("" + dulVal);
                }
            });
        }

        private void layoutComps() {
            this.add(dividerSlider);
            this.add(dividerLabel);
            this.add(dividerButton);
            this.add(branchScroll);
            // The constraints below put the slider across the top, leaving 110 pixels on the right
            // for the label and the button stacked there, and stretch the branch list from 20
            // pixels under the slider to 10 pixels above the bottom.
            this.setLayout(sLayout);
            String sEast = SpringLayout.EAST;
            String sW = SpringLayout.WEST;
            String sN = SpringLayout.NORTH;
            String sS = SpringLayout.SOUTH;
            sLayout.putConstraint(sW, dividerSlider, 0, sW, this);
            sLayout.putConstraint(sEast, dividerSlider, -110, sEast, this);
            sLayout.putConstraint(sN, dividerSlider, 5, sN, this);

            sLayout.putConstraint(sW, dividerLabel, 5, sEast, dividerSlider);
            sLayout.putConstraint(sEast, dividerLabel, -5, sEast, this);
            sLayout.putConstraint(sN, dividerLabel, 0, sN, dividerSlider);

            sLayout.putConstraint(sW, dividerButton, 5, sEast, dividerSlider);
            sLayout.putConstraint(sN, dividerButton, 2, sS, dividerLabel);
            sLayout.putConstraint(sEast, dividerButton, -5, sEast, this);

            sLayout.putConstraint(sEast, branchScroll, 0, sEast, this);
            sLayout.putConstraint(sW, branchScroll, 0, sW, this);
            sLayout.putConstraint(sN, branchScroll, 20, sS, dividerSlider);
            sLayout.putConstraint(sS, branchScroll, -10, sS, this);
        }

        /**
         * Records the current slider position as a split and rebuilds every branch from all splits
         * in ascending order: below the first split, between each pair, at or above the last, plus
         * the lacks-a-value row. With splits at 3 and 7 the ranges are (infinite,3.0), [3.0,7.0),
         * [7.0,infinity) and the lacks entry.
         */
        private void createDivider() {
            int v = this.dividerSlider.getValue();
            float per = v / (float) (Integer.MAX_VALUE - 4);
            float dulRange = maxF - minF;
            float dulVal = minF + (dulRange * per);
            this.currentDividers.put(v, dulVal);

            //repaint slider labels
            Hashtable<Integer, JLabel> lTable = createLabels(minF, maxF);
            dividerSlider.setLabelTable(lTable);

            //create branch map
            branchMap = new TreeMap<String, AAMComponents.MapEntry>();
            // Float.MAX_VALUE marks the first pass, whose branch has only an upper bound. The new
            // split is put into currentDividers above, so the loop runs at least once and
            // previousValue ends holding the largest split.
            float previousValue = Float.MAX_VALUE;
            // Keys come from a float counter stepped by 0.00001 per branch and turned into
            // strings; the TreeMap lists the rows by those strings.
            float hashkey = 1.000001f;
            for (Float d : currentDividers.values()) {
                float upper = d;

                JCheckBox b = new JCheckBox();
                List<String> strings = new ArrayList<String>();
                String s;
                String range;

                if (previousValue == Float.MAX_VALUE) {
                    // "&#60;" is the HTML entity for '<'. These strings end up in an "<html>"
                    // label, where a bare '<' would start a tag.
                    s = "values &#60; " + upper;
                    range = "(infinite," + upper + ")";
                } else {
                    s = previousValue + " &#60;= values &#60; " + upper;
                    range = "[" + previousValue + "," + upper + ")";
                }

                List<AAMComponents.DualFloat> dual = new ArrayList<AAMComponents.DualFloat>();

                if (previousValue == Float.MAX_VALUE) {
                    // Only the upper bound is set on the first branch; the lower side keeps
                    // DualFloat's default.
                    AAMComponents.DualFloat df = new AAMComponents.DualFloat();
                    df.setFloatB(upper);
                    dual.add(df);

                } else {
                    dual.add(new AAMComponents.DualFloat(previousValue, upper));
                }

                previousValue = upper;

                strings.add(s);

                AAMComponents.MapEntry mapEntry = new AAMComponents.MapEntry(b, strings, range);
                mapEntry.values = dual;
                branchMap.put("" + hashkey, mapEntry);
                hashkey += 0.00001f;
            }

            // Closing branch for values at or above the largest split, with only the lower bound
            // set.
            JCheckBox b = new JCheckBox();
            List<String> strings = new ArrayList<String>();
            String s = previousValue + " &#60;= values";
            String range = "[" + previousValue + ",infinity)";
            strings.add(s);

            AAMComponents.MapEntry mapEntry = new AAMComponents.MapEntry(b, strings, range);
            List<AAMComponents.DualFloat> dual = new ArrayList<AAMComponents.DualFloat>();
            AAMComponents.DualFloat df = new AAMComponents.DualFloat();
            df.setFloatA(previousValue);
            dual.add(df);
            mapEntry.values = dual;

            branchMap.put("" + hashkey, mapEntry);

            hashkey += 0.00001f;
            b = new JCheckBox();
            strings = new ArrayList<String>();
            strings.add(" Lacks an Attribute Value");

            mapEntry = new AAMComponents.MapEntry(b, strings, " Lacks an Attribute Value");
            dual = new ArrayList<AAMComponents.DualFloat>();
            dual.add(new AAMComponents.DualFloat());
            mapEntry.values = dual;

            branchMap.put("" + hashkey, mapEntry);

            this.populateCenterScroll();


        }


        /**
         * Clears scrollBox before rebuilding, so rows from an earlier branchMap do not pile up.
         * Each row puts the entry's own checkbox on the left, its strings joined into one html
         * label with line breaks in the centre, and gen's selector on the right.
         */
        private void populateCenterScroll() {
            this.scrollBox.removeAll();

            if (branchMap != null) {
                for (Map.Entry<String, AAMComponents.MapEntry> entry : branchMap.entrySet()) {
                    JPanel panel = new JPanel();
                    JCheckBox checkBox = entry.getValue().checkBox;
                    List<String> strings = entry.getValue().strings;
                    String s = new String("<html>");
                    for (String e : strings) {
                        s = s.concat(e + "<br>");
                    }
                    JLabel jL = new JLabel(s);

                    Component selectComp = this.gen.generateComponent("", 0);

                    panel.setBorder(BorderFactory.createLineBorder(Color.gray));
                    panel.setLayout(new BorderLayout());

                    panel.add(checkBox, BorderLayout.WEST);
                    panel.add(jL, BorderLayout.CENTER);
                    panel.add(selectComp, BorderLayout.EAST);

                    scrollBox.add(panel);

                }

            }

            // Rows are removed and added after the panel may already be on screen, so layout and
            // painting are refreshed before the box is set as the view.
            this.validate();
            this.repaint();
            this.branchScroll.getViewport().setView(scrollBox);

        }

        /**
         * Builds five tick labels at even steps of the slider's integer range, each showing the
         * mapped value to three decimals, then a bullet at each split's position. intIncrement is
         * (Integer.MAX_VALUE - 4) / 4 = 536870910 by integer division, so the last tick sits at
         * 2147483640, three below the slider maximum. For min 0 and max 8 the ticks read 0.000,
         * 2.000, 4.000, 6.000 and 8.000.
         */
        private Hashtable<Integer, JLabel> createLabels(float min, float max) {
            Hashtable<Integer, JLabel> lTable = new Hashtable<Integer, JLabel>();
            int numMarks = 4;
            float dulRange = max - min;
            float increment = dulRange / numMarks;
            int intIncrement = ((Integer.MAX_VALUE) - 4) / numMarks;
            for (int i = 0; i <= numMarks; i++) {
                lTable.put(new Integer(0 + (intIncrement * i)), new JLabel(String.format("%.3f", new Float(min + (increment * i)))));
            }

            JLabel small = new JLabel("<html>&#8226;");

            // A split at the same position as a tick replaces that tick's number with the bullet.
            for (Integer e : this.currentDividers.keySet()) {
                lTable.put(new Integer(e), small);
            }

            return lTable;
        }
    }

}
