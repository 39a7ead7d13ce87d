/*
 * Turns a filled OptimizerModel into XML for the optimizer script, appending method, variables and
 * objective elements, in that order, under the parent element the caller supplies. createScript
 * reads the model at call time, so it should run after the wizard pages have stored their values.
 * A null method, variable list or measure list would throw a NullPointerException.
 */
package edu.cmu.casos.ora.gui.reports.panels.optimizer;

import java.util.List;

import org.jdom.Element;

public class OptimizerScriptWriter {

    private OptimizerModel model;

    public OptimizerScriptWriter(OptimizerModel model) {
        this.model =  model;
    }

    public void createScript(Element parent) {
        addMethodElement(parent);
        addVariablesElement(parent, model.getVariables());
        addObjectiveElement(parent, model.getOptimizationCriterion(), model.getObjectiveMeasures());
    }

    private void addMethodElement(Element parent) {
        Element methodElement = new Element("method");
        methodElement.setAttribute("type", model.getOptimizationMethod().toString());
        if (model.getOptimizationMethod() == OptimizerModel.OptimizationMethod.MonteCarlo) {
            Element monteCarloExperimentsElement = new Element ("numExperiments");
            // The int count goes through Float.toString, so 30 experiments are written as 30.0.
            monteCarloExperimentsElement.setText(Float.toString(model.getMonteCarloNumberOfExperiments()));
            methodElement.addContent(monteCarloExperimentsElement);

        }
        else {
            // Any method other than MonteCarlo takes this branch, writing the initial temperature
            // and then the coefficient as float text.
            Element simulatedAnnealingElement = new Element("initialTemperature");
            simulatedAnnealingElement.setText(Float.toString(model.getSimulatedAnnealingInitialTemperature()));
            methodElement.addContent(simulatedAnnealingElement);

            simulatedAnnealingElement = new Element("temperatureCoefficient");
            simulatedAnnealingElement.setText(Float.toString(model.getSimulatedAnnealingTemperatureCoefficient()));
            methodElement.addContent(simulatedAnnealingElement);
        }
        parent.addContent(methodElement);

    }

    private void addVariablesElement(Element parent, List<OptimizerModel.Variable> variables) {
        Element variablesElement = new Element("variables");
        for (OptimizerModel.Variable variable : variables) {
            Element matrixElement = new Element("matrix");
            // Each chosen network becomes a matrix element keyed by graph id; the density and
            // constrained attributes appear only when those options were ticked, so a plain
            // variable yields just an id attribute.
            matrixElement.setAttribute("id", variable.graph.getId());
            if (variable.isSpecifiedDensity) {
                matrixElement.setAttribute("density", Double.toString(variable.specifiedDensity));
            }
            if (variable.isConstrained) {
                matrixElement.setAttribute("constrained", "true");

            }
            variablesElement.addContent(matrixElement);
        }
        parent.addContent(variablesElement);
    }

    private void addObjectiveElement(Element parent, OptimizerModel.OptimizationCriterion optimizationCriterion, List<OptimizerModel.ObjectiveMeasure> objectiveMeasures) {
        Element objectiveElement = new Element("objective");
        // Sum adds nothing here; the measures element follows in both cases.
        if (optimizationCriterion == OptimizerModel.OptimizationCriterion.Product) {
            objectiveElement.addContent(new Element("product"));
        }

        Element measuresElement = new Element("measures");
        for (OptimizerModel.ObjectiveMeasure objectiveMeasure : objectiveMeasures) {
            Element measure = new Element("measure");
            measure.setAttribute("id", objectiveMeasure.measureId);
            if (objectiveMeasure.inputGraphId != null) {
                Element inputElement = new Element("input");
                Element matrixElement = new Element("matrix");
                matrixElement.setAttribute("id", objectiveMeasure.inputGraphId);
                inputElement.addContent(matrixElement);
                measure.addContent(inputElement);
            }
            // The element name comes from the measure's statistic and its text from the
            // optimization type, so a statistic of max with type maximize yields a max element
            // holding maximize. JDOM rejects a name that is not a legal XML name.
            Element statisticElement  = new Element(objectiveMeasure.statisticToOptimize);
            statisticElement.setText(objectiveMeasure.optimizationType);
            measure.addContent(statisticElement);

            measuresElement.addContent(measure);
        }
        objectiveElement.addContent(measuresElement);

        parent.addContent(objectiveElement);
    }
}
