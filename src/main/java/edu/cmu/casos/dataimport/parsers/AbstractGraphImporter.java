/*
 * Base for importers whose results are DynamicMetaNetworks. It wraps a MetaMatrix into a new
 * DynamicMetaNetwork before adding it as a result, and finds or creates the keyframe a record
 * belongs in.
 */
package edu.cmu.casos.dataimport.parsers;

import edu.cmu.casos.dataimport.DateInfo;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.util.Pair;

public abstract class AbstractGraphImporter extends AbstractImporter<DynamicMetaNetwork> {

	protected void addResult(MetaMatrix metaMatrix) {
		addResult(new DynamicMetaNetwork(metaMatrix));
	}

	/**
	 * Returns the keyframe for metaDate, paired with true only when this call created it. Without
	 * dateInfo, the new keyframe takes the network's id and metamatrix emulation is switched on.
	 * With dateInfo, the keyframe is named from the date string and stamped with metaDate.
	 * Emulation is changed only when a keyframe is created.
	 */
	protected Pair<Boolean, MetaMatrix> getOrCreateMetaMatrix(
			DateInfo dateInfo, 
			DynamicMetaNetwork dynamicMetaNetwork,
			MetaDate metaDate) {
		boolean result = false;
		MetaMatrix metaMatrix = dynamicMetaNetwork.getKeyframeMetaNetwork(metaDate);
		if (metaMatrix == null) {
			dynamicMetaNetwork.setMetaMatrixEmulation(dateInfo == null);
			result = true;
			if (dateInfo == null) {
				metaMatrix = new MetaMatrix(dynamicMetaNetwork.getId());
				dynamicMetaNetwork.addKeyframe(metaMatrix);
			} else {
				metaMatrix = new MetaMatrix(MetaDateUtils.createDateString(metaDate));
				metaMatrix.setDate(metaDate);
				dynamicMetaNetwork.addKeyframe(metaMatrix);
			}
		}
		return new Pair<Boolean, MetaMatrix>(result, metaMatrix);
	}
}
