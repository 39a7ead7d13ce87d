/*
 * A form panel that keeps parallel lists of labels and controls and lays them out as a two-column
 * grid, with each label right-aligned to the left of its control, one row per entry, pinned to the
 * top of a BorderLayout. Every add, change of vertical gap or change of layout style throws away
 * the grid and rebuilds it from the two lists. The per-index methods reach the label and the
 * control at the same position, so index i pairs the label and control from the i-th add call.
 */
package edu.cmu.casos.gui.controls;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class VerticalFormPanel extends JPanel {
    private List<JLabel> labels;
    private List<JComponent> controls;
    private int verticalStrutSize;
    /**
     * This sets the width of the control column: PREFFERED keeps each control at its preferred
     * width, while FILL stretches the controls across the remaining space.
     */
    private LayoutStyle componentLayoutStyle = LayoutStyle.PREFFERED;

    public enum LayoutStyle {
        PREFFERED(TableLayout.PREFERRED), FILL(TableLayout.FILL);
        double tableLayoutStyle;

        LayoutStyle(double layoutStyle) {
            this.tableLayoutStyle = layoutStyle;
        }
    }


    public VerticalFormPanel(int verticalStrutSize) {
        super(new BorderLayout());
        this.labels = new ArrayList<JLabel>();
        this.controls = new ArrayList<JComponent>();
        this.verticalStrutSize = verticalStrutSize;
    }

    public List<JComponent> getControlList() {
        return controls;
    }

    public void setVerticalStrutSize(int vgap) {
        this.verticalStrutSize = vgap;
        layoutFormControls();
    }

    public LayoutStyle getComponentLayoutStyle() {
        return componentLayoutStyle;
    }

    public void setComponentLayoutStyle(LayoutStyle componentLayoutStyle) {
        this.componentLayoutStyle = componentLayoutStyle;
        layoutFormControls();
    }


    /**
     * The label text is wrapped in a new JLabel, and the same control is returned.
     */
    public JComponent add(String label, JComponent control) {
        this.labels.add(new JLabel(label));
        this.controls.add(control);
        layoutFormControls();
        return control;
    }

    public void setLabel(int index, String label) {
        // An index at or past the end is ignored. A negative index is not checked and reaches
        // List.get, which throws.
        if (index < this.labels.size()) {
            this.labels.get(index).setText(label);
        }
    }

    public void setEnabled(int index, boolean enabled) {
        if (index < this.labels.size()) {
            this.labels.get(index).setEnabled(enabled);
        }
        if (index < this.controls.size()) {
            this.controls.get(index).setEnabled(enabled);
        }
    }

    public void setVisible(int index, boolean visible) {
        if (index < this.labels.size()) {
            this.labels.get(index).setVisible(visible);
        }
        if (index < this.controls.size()) {
            this.controls.get(index).setVisible(visible);
        }
    }


    /**
     * This drops the components and both lists but does not revalidate; the grid is rebuilt on the
     * next add.
     */
    public void clear() {
        removeAll();
        labels.clear();
        controls.clear();
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        for (JComponent control : controls) {
            control.setEnabled(isEnabled);
        }
        for (JLabel label : labels) {
            label.setEnabled(isEnabled);
        }
    }

    /**
     * Layout the controls using TableLayout
     */
    private void layoutFormControls() {
        // removeAll discards the inner grid panel from the previous layout, because each call
        // builds a new one.
        removeAll();
        TableLayout tableLayout = new TableLayout();
        tableLayout.setHGap(3);
        tableLayout.setVGap(this.verticalStrutSize);
        tableLayout.setColumn(new double[]{TableLayout.PREFERRED, getComponentLayoutStyle().tableLayoutStyle});
        double[] rows = new double[labels.size()];
        // Each entry gets one row at its preferred height, separated by verticalStrutSize. For
        // example, three entries give the rows {PREFERRED, PREFERRED, PREFERRED}.
        Arrays.fill(rows, 0, rows.length, TableLayout.PREFERRED);
        tableLayout.setRow(rows);
        JPanel alignedLabelControlPanel = new JPanel(tableLayout);
        for (Integer i = 0; i < labels.size(); i++) {
            // "0,i,r,c" right-aligns the label and centres it vertically in row i; "1,i" lets the
            // control take the whole cell in the second column.
            alignedLabelControlPanel.add(this.labels.get(i), "0," + i + ",r,c");
            alignedLabelControlPanel.add(this.controls.get(i), "1," + i);
        }
        // Placing the grid at NORTH keeps the rows at their preferred heights instead of
        // stretching them to the panel's height.
        add(alignedLabelControlPanel, BorderLayout.NORTH);
    }
}
