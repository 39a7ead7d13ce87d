package iitb2.Model;

import iitb2.CRF.DataIter;
import iitb2.CRF.Feature;

import java.io.FileWriter;

/**
 * Stand-in for iitb2.Model.FeatureGenImpl of the iitb2 CRF library (not served by any registry): the
 * feature generator of a model spec ("naive") over a number of labels. It generates no features; the
 * stand-in CRF works from the tokens alone. write leaves an empty features file, read reads nothing.
 */
public class FeatureGenImpl {
	int numLabels;

	public FeatureGenImpl(String modelSpecs, int numLabels) {
		this.numLabels = numLabels;
	}

	public int numStates() {
		return numLabels;
	}

	public int numFeatures() {
		return 0;
	}

	public void train(DataIter trainData) {
	}

	public void printStats() {
		System.out.println(getStats());
	}

	public String getStats() {
		return "states: " + numLabels + " features: 0";
	}

	public boolean hasNext() {
		return false;
	}

	public Feature next() {
		return null;
	}

	public void read(String fileName) {
	}

	public void write(String fileName) throws Exception {
		new FileWriter(fileName).close();
	}
}
