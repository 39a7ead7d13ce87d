/*
 * Holds the settings gathered by the optimizer wizard pages: the search method and its parameters,
 * how measure values are combined, the networks that may change, and the measures to optimize.
 * Wizard panels fill it through the setters, and OptimizerScriptWriter later reads it to build the
 * XML script, so each value it needs must be set before that. Fields start at Java defaults,
 * meaning null references and zero numbers.
 */
package edu.cmu.casos.ora.gui.reports.panels.optimizer;

import edu.cmu.casos.metamatrix.Graph;

import java.util.ArrayList;
import java.util.List;

public class OptimizerModel {
    private OptimizationMethod optimizationMethod;

    OptimizationCriterion optimizationCriterion;
    private List<Variable> variables;
    private List<ObjectiveMeasure> objectiveMeasures;
    /**
     * The script writer reads this only when the method is MonteCarlo, and reads the two
     * temperature fields below only in the other case.
     */
    private int monteCarloNumberOfExperiments;

    private float simulatedAnnealingInitialTemperature;
    private float simulatedAnnealingTemperatureCoefficient;

    /**
     * The display names differ from the constant names; the script writer writes toString(), so
     * the script gets MonteCarlo or SimulatedAnnealing, not the text from getName().
     */
    public enum OptimizationMethod {
        MonteCarlo ("Monte Carlo", "Networks are modified by uniformly at random adding and removing links."),
        SimulatedAnnealing ("Simulated Annealing", "Networks are modified by randomly adding and removing links in a localized area.");

        private final String name;
        private final String description;
         OptimizationMethod(String name, String description) {
             this.name = name;
             this.description = description;
         }
        public String getName() {
            return name;
        }
        public String getDescription() {
            return description;
        }

    }

    /**
     * The script writer marks only Product, with an empty product element; Sum is expressed by
     * leaving that element out.
     */
    public enum OptimizationCriterion {
        Sum ("Summation", "The objective function is formed by summing the measure values."),
        Product ("Product", "The objective function is formed by multiplying the measure values.");

        private final String name;
        private final String description;
        OptimizationCriterion(String name, String description) {
            this.name = name;
            this.description = description;
        }
        public String getName() {
            return name;
        }
        public String getDescription() {
            return description;
        }

    }

    public OptimizationMethod getOptimizationMethod() {
        return optimizationMethod;
    }

    public void setOptimizationMethod(OptimizationMethod optimizationMethod) {
        this.optimizationMethod = optimizationMethod;
    }

    public OptimizationCriterion getOptimizationCriterion() {
        return optimizationCriterion;
    }

    public void setOptimizationCriterion(OptimizationCriterion optimizationCriterion) {
        this.optimizationCriterion = optimizationCriterion;
    }

    public List<Variable> getVariables() {
        return variables;
    }

    /**
     * Builds a new list on each call, one graph per variable in order, and returns an empty list
     * rather than null when no variables have been set.
     */
    public List<Graph> getVariableGraphs() {
        List<Graph> graphs = new ArrayList<>();
        if (getVariables() != null)
            for (Variable variable : getVariables()) {
                graphs.add(variable.graph);
            }
        return graphs;
    }


    public void setVariables(List<Variable> variables) {
        this.variables = variables;
    }

    public List<ObjectiveMeasure> getObjectiveMeasures() {
        return objectiveMeasures;
    }

    public void setObjectiveMeasures(List<ObjectiveMeasure> objectiveMeasures) {
        this.objectiveMeasures = objectiveMeasures;
    }

    public int getMonteCarloNumberOfExperiments() {
        return monteCarloNumberOfExperiments;
    }

    public void setMonteCarloNumberOfExperiments(int monteCarloNumberOfExperiments) {
        this.monteCarloNumberOfExperiments = monteCarloNumberOfExperiments;
    }

    public float getSimulatedAnnealingInitialTemperature() {
        return simulatedAnnealingInitialTemperature;
    }

    public void setSimulatedAnnealingInitialTemperature(float simulatedAnnealingInitialTemperature) {
        this.simulatedAnnealingInitialTemperature = simulatedAnnealingInitialTemperature;
    }

    public float getSimulatedAnnealingTemperatureCoefficient() {
        return simulatedAnnealingTemperatureCoefficient;
    }

    public void setSimulatedAnnealingTemperatureCoefficient(float simulatedAnnealingTemperatureCoefficient) {
        this.simulatedAnnealingTemperatureCoefficient = simulatedAnnealingTemperatureCoefficient;
    }

    /**
     * One network the optimizer may change; specifiedDensity counts only when isSpecifiedDensity
     * is true, and both flags start false, so a bare variable contributes only its graph id.
     */
    public static class Variable {
        Graph graph;
        boolean isSpecifiedDensity;
        double specifiedDensity;
        boolean isConstrained;
        public Variable(Graph graph) {
            this.graph = graph;
            this.isSpecifiedDensity = false;
            this.isConstrained = false;
        }
    }

    /**
     * One term of the objective: statisticToOptimize becomes the name of a child element and
     * optimizationType its text, so the former must be a legal XML name; inputGraphId is optional
     * and adds an input matrix only when not null.
     */
    public static class ObjectiveMeasure {
        String measureId;
        String inputGraphId;
        String optimizationType;

        String statisticToOptimize;
    }
}
