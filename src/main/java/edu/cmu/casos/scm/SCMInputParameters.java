/*
 * Mutable holder of socio-cultural map settings, which createFrequencyData and run turn into XML
 * input through OraScriptFileWriter. All fields are public and are set directly by callers.
 */
package edu.cmu.casos.scm;

import edu.cmu.casos.gui.controls.attribute.AttributeValueExtractor.AttributeValue;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.util.List;

public class SCMInputParameters {
	public MetaMatrix metaMatrix;
	public FrequencyDataParameters frequencyDataParameters;
	public List<AttributeValue> rowCorrelationAttributes;
	public List<AttributeValue> colCorrelationAttributes;
	public boolean autoRemoveAttributes;
	public ModelType modelType;
	public int dimensions;
	public float[] minkowskiPowerValues;
	public float[] attenuationValues;
	public int cellRepetitions;
	public boolean invertFrequencies;
	public boolean removeRedundantAttributes;
	public boolean removeMutuallyExclusiveAttributes;
	public boolean allowNegativeMultipliers;
	public boolean ignoreZeroFrequencies;
	public long randomSeed;
	public int maxIterations;
	/**
	 * Defaults to the number of processors the JVM reports; callers may overwrite it.
	 */
	public int threads = Runtime.getRuntime().availableProcessors();
	public boolean publishBestResult;
	public boolean publishSummaryResult;
	public boolean verbose = false;
}
