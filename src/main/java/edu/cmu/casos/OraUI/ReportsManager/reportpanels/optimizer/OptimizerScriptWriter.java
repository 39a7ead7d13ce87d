/*
 * Turns the optimizer model's settings into an XML description appended under a caller-supplied
 * JDOM root element. createScript builds three children, always in the order method, variables,
 * objective, and each private helper reads its data from the model held since construction. The
 * model is read when createScript is called, not when the writer is created, so any changes made
 * to it before that call are included.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.optimizer;

import java.util.List;

import org.jdom.Element;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.optimizer.OptimizerModel.ObjectiveMeasure;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.optimizer.OptimizerModel.OptimizationCriterion;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.optimizer.OptimizerModel.OptimizationMethod;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.optimizer.OptimizerModel.Variable;

public class OptimizerScriptWriter
{
	private OptimizerModel model;

	public OptimizerScriptWriter(OptimizerModel model)
	{
		this.model = model;
	}

	/**
	 * Each helper appends to rootElement rather than replacing, so calling this twice on the same
	 * root yields duplicated method, variables and objective children.
	 */
	public void createScript(Element rootElement)
	{
		addMethodElement(rootElement);
		addVariablesElement(rootElement, model.getVariables());
		addObjectiveElement(
				rootElement,
				model.getOptimizationCriterion(),
				model.getObjectiveMeasures());
	}

	private void addMethodElement(Element rootElement)
	{
		Element methodElement = new Element("method");
		methodElement.setAttribute("type", model.getOptimizationMethod().toString());

		// Monte Carlo is the only method tested explicitly; every other method value falls through
		// to the simulated annealing parameters.
		if (model.getOptimizationMethod() == OptimizationMethod.MonteCarlo)
		{
			Element childElement = new Element("numExperiments");
			// Float.toString always prints a decimal point, so an experiment count of 100 is
			// written as "100.0".
			childElement.setText(Float.toString(model.getMonteCarloNumberOfExperiments()));
			methodElement.addContent(childElement);
		}
		else
		{
			Element childElement = new Element("initialTemperature");
			childElement.setText(Float.toString(model.getSimulatedAnnealingInitialTemperature()));
			methodElement.addContent(childElement);

			childElement = new Element("temperatureCoefficient");
			childElement.setText(Float.toString(model.getSimulatedAnnealingTemperatureCoefficient()));
			methodElement.addContent(childElement);
		}

		rootElement.addContent(methodElement);
	}

	private void addVariablesElement(Element rootElement, List<Variable> variables)
	{
		Element variablesElement = new Element("variables");

		// An empty variable list still produces an empty variables element rather than omitting
		// it.
		for(Variable variable : variables)
		{
			Element variableElement = new Element("matrix");
			variableElement.setAttribute("id", variable.graph.getId());

			// The density attribute appears only when the user asked for a specific density;
			// otherwise the element carries just the id.
			if (variable.isSpecifiedDensity)
			{
				variableElement.setAttribute("density", Double.toString(variable.specifiedDensity));
			}

			// The constrained attribute is written only when true and is simply absent otherwise,
			// never "false".
			if (variable.isConstrained)
			{
				variableElement.setAttribute("constrained", "true");
			}

			variablesElement.addContent(variableElement);
		}

		rootElement.addContent(variablesElement);
	}

	private void addObjectiveElement(
			Element rootElement,
			OptimizationCriterion criterion,
			List<ObjectiveMeasure> measures)
	{
		Element objectiveElement = new Element("objective");

		// Product is marked by an empty product child; any other criterion writes no marker at
		// all.
		if (criterion == OptimizationCriterion.Product)
		{
			Element childElement = new Element("product");
			objectiveElement.addContent(childElement);
		}

		Element measuresElement = new Element("measures");

		for(ObjectiveMeasure measure : measures)
		{
			Element measureElement = new Element("measure");
			measureElement.setAttribute("id", measure.measureId);

			// A null input graph id means the measure takes no input matrix, so the input element
			// is skipped entirely.
			if (measure.inputGraphId != null)
			{
				Element inputElement = new Element("input");
				Element matrixElement = new Element("matrix");
				matrixElement.setAttribute("id", measure.inputGraphId);
				inputElement.addContent(matrixElement);
				measureElement.addContent(inputElement);
			}

			// The statistic name becomes the element name itself, so it must be a legal XML name
			// or the JDOM Element constructor throws; the optimization type is written as its
			// text.
			Element statisticElement = new Element(measure.statisticToOptimize);
			statisticElement.setText(measure.optimizationType);
			measureElement.addContent(statisticElement);
			measuresElement.addContent(measureElement);
		}

		objectiveElement.addContent(measuresElement);

		rootElement.addContent(objectiveElement);
	}
}
