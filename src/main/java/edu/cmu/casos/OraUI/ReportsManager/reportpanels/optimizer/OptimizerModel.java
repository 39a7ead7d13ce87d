/*
 * Holds the settings gathered across the optimizer wizard pages: method and its parameters,
 * combination criterion, variable graphs and objective measures. Pages share one instance, each
 * writing its part through the setters. The two enums pair each choice with a display name and
 * tooltip text used by the panels. Variable and ObjectiveMeasure are plain records whose
 * package-private fields are filled directly by panels in this package.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.optimizer;

import edu.cmu.casos.metamatrix.Graph;

import java.util.ArrayList;
import java.util.List;

public class OptimizerModel {

    private OptimizationMethod optimizationMethod;
    /**
     * Package-private, unlike the other fields, but normally set through setOptimizationCriterion.
     */
    OptimizationCriterion optimizationCriterion;
    private List<Variable> variables;
    private List<ObjectiveMeasure> objectiveMeasures;
    /**
     * Numeric settings start at zero until the main page's Next handler copies the spinner values
     * in.
     */
    private int monteCarloNumberOfExperiments;
    private float simulatedAnnealingInitialTemperature;
    private float simulatedAnnealingTemperatureCoefficient;

    public enum OptimizationMethod {
        MonteCarlo("Monte Carlo", "Networks are modified by uniformly at random adding and removing links."),
        SimulatedAnnealing("Simulated Annealing", "Networks are modified by randomly adding and removing links in a localized area.");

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

    public enum OptimizationCriterion {
        Sum("Summation", "The objective function is formed by summing the measure values."),
        Product("Product", "The objective function is formed by multiplying the measure values.");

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
     * Builds a new list on each call from each variable's graph, in variable order; it is empty,
     * never null, when variables is unset.
     */
    public List<Graph> getVariableGraphs() {
        List<Graph> variableGraphs = new ArrayList<Graph>();
        if (getVariables() != null) {
            for (Variable variable : getVariables()) {
                variableGraphs.add(variable.graph);
            }
        }
        return variableGraphs;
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
     * Wraps one graph being optimized; both flags start false, and specifiedDensity keeps Java's
     * default 0.0 until set.
     */
    public static class Variable {
        Graph graph;
        boolean isSpecifiedDensity;
        double specifiedDensity;
        boolean isConstrained;

        public Variable(Graph graph) {
            this.graph = graph;
            isSpecifiedDensity = false;
            isConstrained = false;
        }
    }
 
    public static class ObjectiveMeasure {
        /** id (oraMeasureId) of the measure to optimize */
        String measureId;
        /**
         * Id of the graph the measure is computed on, taken from the page's graph combo; null when
         * the measure's input types fix it.
         */
        String inputGraphId;
        /** type of optimization to perform ('maximize' or 'minimize') */
        String optimizationType;
        /** type of statistic to analyze, such as graph-level statistics, node mean, std. dev., etc. */
        String statisticToOptimize;
    }


}
