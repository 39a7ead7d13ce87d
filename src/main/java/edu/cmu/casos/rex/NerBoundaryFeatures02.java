/*
 * Emits one unigram feature per token, using the token's nerFeaturePos code from
 * RexTextSegmentDataSequence content as the feature id. startScanFeaturesAt must run before next,
 * because next reuses the boundaryCode stored there. After next emits that single feature, hasNext
 * reports false.
 */
package edu.cmu.casos.rex;

import iitb2.CRF.DataSequence;
import iitb2.Model.FeatureGenImpl;
import iitb2.Model.FeatureImpl;
import iitb2.Model.FeatureTypes;

public class NerBoundaryFeatures02 extends FeatureTypes {

    int boundaryCode = -1;
    boolean hasNext;

    public static void main ( String args[] ) {
    }

    public NerBoundaryFeatures02(FeatureGenImpl fi) {
        super(fi);
    }

    public boolean startScanFeaturesAt(DataSequence data, int prevPos, int pos) {
        boundaryCode = -1;
        if ( data instanceof RexTextSegmentDataSequence ) {
            RexTextSegmentDataSequence rtsds = (RexTextSegmentDataSequence) data;
            // The code becomes both the feature id and the label suffix, so ids are bounded by the
            // 5 returned from maxFeatureId.
            boundaryCode = rtsds.vContent.get(pos).nerFeaturePos;
            hasNext = true;
            return true;
        }
        return false;
    }

    public boolean hasNext() {
        return hasNext;
    }

    public void next(FeatureImpl f) {
        f.ystart = -1; // y; always -1 in the case of unigram features
        f.val = 1;
        if (featureCollectMode()) {
            // Both branches give the same id; only the feature name gains a W in collect mode.
            setFeatureIdentifier(boundaryCode, boundaryCode, "NerBoundarFeatures02W_" + boundaryCode, f);
        } else {
            setFeatureIdentifier(boundaryCode, boundaryCode, "NerBoundarFeatures02_" + boundaryCode, f);
        }
        hasNext = false;
    }

    public int maxFeatureId() {
        int maxFeatureId = 5;
        return maxFeatureId;
    }
}
