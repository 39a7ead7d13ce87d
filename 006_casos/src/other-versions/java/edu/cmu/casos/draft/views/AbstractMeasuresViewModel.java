/*
 * Computes a measure on a MetaMatrix and writes each node-level result onto the node at the same
 * position in the named nodeset, as a number property named by getViewModelMeasureName; subclasses
 * supply that name mapping and the currency check.
 */
package edu.cmu.casos.draft.views;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

public abstract class AbstractMeasuresViewModel implements IViewModel {
	public boolean computeMeasure(MetaMatrix inputMM, String measureType, boolean supressErrors) {
		Algorithms.MeasureValue mMeasureValue;
		mMeasureValue = Measures.computeMeasure(inputMM, measureType);
		// A null result always returns false; with supressErrors false, an error
		// message alone does not stop the write.
		if (mMeasureValue == null || mMeasureValue.errorMessage != null) {
			if (supressErrors || mMeasureValue == null) {
				return false;
			}
		}

		// Values are scaled before being read, so the stored properties hold scaled numbers.
		mMeasureValue.scale();

		if (mMeasureValue.nodeLevel != null) {
			for (int iNodeSet = 0; iNodeSet < mMeasureValue.nodeLevel.length; iNodeSet++) {
				if (mMeasureValue.nodeLevel[iNodeSet] != null) {
					// The result names its nodeset, and each value's index is taken as the node's
					// position in that nodeset.
					Nodeset tNodeSet = inputMM.getNodeset(mMeasureValue.nodeLevel[iNodeSet].name);
					for (int iNode = 0; iNode < mMeasureValue.nodeLevel[iNodeSet].values.length; iNode++) {
						float fCurrent = mMeasureValue.nodeLevel[iNodeSet].values[iNode];
						OrgNode tNode = tNodeSet.getNode(iNode);
						if (tNode != null) {
							// Stored as text, so 0.5f becomes "0.5".
							tNode.addProperty(getViewModelMeasureName(measureType), IPropertyIdentity.Type.NUMBER, Float.toString(fCurrent));
						}
					}
				}
			}
		}
		// Returns true even when some positions had no node and were skipped.
		return true;
	}

	public abstract boolean getMeasureIsCurrent(String measureName);

	public abstract String getViewModelMeasureName(String measureName);
}
