/*
 * Base for report widgets in which the user picks algorithms and sets each one's parameters.
 * Subclasses supply the Swing layout and say which algorithms are selected. This class keeps one
 * parameter component per algorithm, made on first request through createControl and cached in a
 * map. reset, initialize and validateParameters act only on components already in that map, and
 * both subclasses here fill it during initializeUserInterface.
 */
package edu.cmu.casos.ora.gui.reports.panels.components;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.reports.panels.SelectDataPage;
import edu.cmu.casos.ora.gui.reports.panels.subgroup.SubgroupParametersComponent;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public abstract class AbstractAlgorithmAndParameterSelector<AlgorithmGeneric> {
    private final Component parent;
    /**
     * Lazy cache keyed by algorithm; because it is a HashMap, lookups rely on the algorithm type's
     * equals and hashCode.
     */
    private final Map<AlgorithmGeneric, SubgroupParametersComponent<AlgorithmGeneric>> algorithmParametersControlMap;
    private final AlgorithmGeneric[] algorithms;

    public AbstractAlgorithmAndParameterSelector(Component parent, AlgorithmGeneric[] algorithms) {
        this.algorithmParametersControlMap = new HashMap<AlgorithmGeneric, SubgroupParametersComponent<AlgorithmGeneric>>();
        this.parent = parent;
        this.algorithms = algorithms;
    }

    public AlgorithmGeneric[] getAlgorithms() { return algorithms; }

    public abstract void initializeUserInterface();
    public abstract JPanel getPanel();
    protected abstract SubgroupParametersComponent<AlgorithmGeneric> createControl(AlgorithmGeneric algorithm);
    public abstract List<AlgorithmGeneric> getSelectedAlgorithms();

    /**
     * Resets each cached component, whether or not its algorithm is selected.
     */
    public void reset() {
        for(SubgroupParametersComponent<AlgorithmGeneric> component : algorithmParametersControlMap.values())
            component.reset();
    }

    /**
     * Hands the analysis mode and the chosen node sets and graphs to every cached component.
     */
    public void initialize(SelectDataPage.AnalysisMode analysis_mode, List<Nodeset> nodesets, List<Graph> graphs) {
        for (SubgroupParametersComponent<AlgorithmGeneric> component : algorithmParametersControlMap.values()) {
            component.initialize(analysis_mode, nodesets, graphs);
        }
    }

    /**
     * Validates that at least one algorithm is selected and all parameters are valid.
     * Display a dialog for the user to fix any invalid parameters.
     *
     * @return true if the algorithm and parameters are valid.
     */
    public boolean validateParameters() {
        // The empty case is checked first so the user gets one clear message. After that, the loop
        // stops at the first component whose validateValues fails, so later components are not
        // checked.
        List<AlgorithmGeneric> algorithms = getSelectedAlgorithms();
        if (algorithms.isEmpty()) {
            JOptionPane.showMessageDialog(parent,
                    "<html>Please select at least one algorithm.",
                    "No Algorithm Selected",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        for (AlgorithmGeneric algorithm : algorithms) {
            SubgroupParametersComponent<AlgorithmGeneric> component = algorithmParametersControlMap.get(algorithm);
            if (!component.validateValues()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Uses each algorithm's toString, in the order getSelectedAlgorithms returns them.
     */
    public List<String> getSelectedAlgorithmsAsStrings() {
        List<String> list = new ArrayList<String>();
        for (AlgorithmGeneric algorithm : getSelectedAlgorithms()) {
            list.add(algorithm.toString());
        }
        return list;
    }

    /**
     * Creates the component on first request and returns that same instance afterwards, so the
     * displayed control and the one validated are one object.
     */
    public SubgroupParametersComponent<AlgorithmGeneric> getParametersComponent(AlgorithmGeneric algorithm) {
        SubgroupParametersComponent<AlgorithmGeneric> control = algorithmParametersControlMap.get(algorithm);
        if (control == null) {
            control = createControl(algorithm);
            algorithmParametersControlMap.put(algorithm, control);
        }
        return control;
    }

    /**
     * Needs the algorithm's component to be cached already, because it does a plain map lookup.
     */
    public void enableAlgorithmOptions(AlgorithmGeneric algorithm, boolean enable) {
        algorithmParametersControlMap.get(algorithm).setEnabled(enable);
    }

}
