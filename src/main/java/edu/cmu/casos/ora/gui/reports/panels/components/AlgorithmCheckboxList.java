/*
 * Shows the algorithms in a JIDE CheckBoxList. A ticked box marks an algorithm as chosen, while
 * the highlighted row decides whose parameter component appears below the list. Two listeners keep
 * these in step: the checkbox listener enables components to match the ticked set and highlights
 * the row just toggled, and the row listener swaps in the highlighted algorithm's panel.
 * algorithmsSelected mirrors the ticked state so the toggled row can be found by comparison.
 * getPanel returns null until initializeUserInterface has run.
 */
package edu.cmu.casos.ora.gui.reports.panels.components;

import com.jidesoft.swing.CheckBoxList;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.reports.panels.subgroup.SubgroupParametersComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class AlgorithmCheckboxList<AlgorithmGeneric> extends AbstractAlgorithmAndParameterSelector<AlgorithmGeneric> {
    private JPanel panel;
    private AlgorithmGeneric[] algorithms;
    /**
     * One flag per algorithm, all false at start, kept equal to the list's ticked state after each
     * change.
     */
    private boolean[] algorithmsSelected;

    private CheckBoxList checkboxList;
    private JPanel parameterPanel;
    private JLabel parameterLabel;


    public AlgorithmCheckboxList(Component parent, AlgorithmGeneric[] algorithms) {
        super(parent, algorithms);
        this.algorithms = algorithms;
        this.algorithmsSelected = new boolean[algorithms.length];
        Arrays.fill(algorithmsSelected, false);
        // The list is built from the same array, so row i is algorithms[i] and matches
        // algorithmsSelected[i].
        this.checkboxList = new CheckBoxList(algorithms);
    }

    public void initializeUserInterface() {
        panel = new JPanel(new BorderLayout(0, 10));

        parameterPanel = new JPanel(new BorderLayout());
        parameterLabel = new JLabel();

        // Creates and caches every parameter component up front, so the base class's reset,
        // initialize and validateParameters reach all of them.
        for (AlgorithmGeneric algorithm : algorithms) {
            getParametersComponent(algorithm);
        }

        // Single selection means one highlighted row, and so one parameter panel shown at a time.
        checkboxList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        checkboxList.getCheckBoxListSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    updateEnableAlgorithmParameters();

                    // Highlighting the toggled row makes the second listener show its parameters.
                    // For example, ticking row 2 while rows 0–3 are unticked returns 2, and row 2
                    // becomes highlighted.
                    int i = getCheckboxSelectionChangedIndex();
                    if (i >= 0) {
                        checkboxList.setSelectedIndex(i);
                    }
                }
            }
        });

        checkboxList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    showSelectedAlgorithmParameters();
                }
            }
        });

        // Done after both listeners are registered, so the first algorithm's parameters appear at
        // start.
        if (algorithms.length > 0) {
            checkboxList.setSelectedIndex(0);
        }

        panel.add(new JScrollPane(checkboxList), BorderLayout.NORTH);

        WindowUtils.VerticalBoxPanel p = new WindowUtils.VerticalBoxPanel();
        p.alignLeft(parameterLabel);
        p.strut(8);
        p.alignLeft(parameterPanel);

        panel.add(p, BorderLayout.CENTER);
    }

        /**
         * Returns the first index where the flags and the list disagree and flips that flag to
         * match; returns -1 when they agree. Each call settles only one difference.
         */
        protected int getCheckboxSelectionChangedIndex() {
        for (int i = 0; i < algorithmsSelected.length; ++i) {
            final boolean checkedSelection =
                    checkboxList.getCheckBoxListSelectionModel().isSelectedIndex(i);

            if (algorithmsSelected[i] != checkedSelection) {
                algorithmsSelected[i] = !algorithmsSelected[i];
                return i;
            }
        }
        return -1;
    }

    protected AlgorithmGeneric getSelectedAlgorithm() {
        return (AlgorithmGeneric) checkboxList.getSelectedValue();
    }

    /**
     * Enables each row's component exactly when its algorithm is ticked; the set makes each
     * membership test constant-time.
     */
    protected void updateEnableAlgorithmParameters() {
        Set<AlgorithmGeneric> selectedSet = new HashSet<AlgorithmGeneric>(getSelectedAlgorithms());
        for (int i = 0; i < checkboxList.getModel().getSize(); ++i) {
            AlgorithmGeneric algorithm = (AlgorithmGeneric) checkboxList.getModel().getElementAt(i);
            if (algorithm != null) {
                super.getParametersComponent(algorithm).setEnabled(selectedSet.contains(algorithm));
            }
        }
    }

    /**
     * The old component is removed first so only one is ever shown. Its enabled state follows
     * whether the highlighted algorithm is ticked, so an unticked algorithm's parameters are
     * visible but greyed. validate and repaint are needed after the children change.
     */
    protected void showSelectedAlgorithmParameters() {
        clearAlgorithmParameterPanel();

        AlgorithmGeneric algorithm = getSelectedAlgorithm();
        if (algorithm != null) {
            final SubgroupParametersComponent<AlgorithmGeneric> component = super.getParametersComponent(algorithm);
            parameterPanel.add(new JScrollPane(component), BorderLayout.CENTER);
            parameterLabel.setText(algorithm.toString() + " algorithm parameters:");
            component.setEnabled(getSelectedAlgorithms().contains(algorithm));
        }
        getPanel().validate();
        getPanel().repaint();
    }

    private void clearAlgorithmParameterPanel() {
        parameterPanel.removeAll();
    }

    public JPanel getPanel() { return panel; }

    /**
     * Builds a fresh list from the ticked values each time, in list order.
     */
    public List<AlgorithmGeneric> getSelectedAlgorithms() {
        List<AlgorithmGeneric> algorithms = new ArrayList<AlgorithmGeneric>();
        final Object[] checkBoxListSelectedValues = checkboxList.getCheckBoxListSelectedValues();
        for(Object o : checkBoxListSelectedValues) {
            algorithms.add((AlgorithmGeneric)o);
        }
        return algorithms;
    }

}
