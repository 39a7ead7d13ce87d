package iitb2.Model;

import iitb2.CRF.DataSequence;

/**
 * Stand-in for iitb2.Model.FeatureTypes of the iitb2 CRF library (not served by any registry): base of
 * a feature type. The stand-in feature generator collects no feature types, so none of these is scanned.
 */
public abstract class FeatureTypes {
	protected FeatureGenImpl model;

	public FeatureTypes(FeatureGenImpl fgen) {
		model = fgen;
	}

	public abstract boolean startScanFeaturesAt(DataSequence data, int prevPos, int pos);

	public abstract boolean hasNext();

	public abstract void next(FeatureImpl f);

	public int maxFeatureId() {
		return Integer.MAX_VALUE;
	}

	public boolean featureCollectMode() {
		return false;
	}

	public void setFeatureIdentifier(int id, int stateId, String name, FeatureImpl f) {
		f.yend = stateId;
	}
}
