package edu.cmu.casos.metamatrix.interfaces;

import edu.cmu.casos.metamatrix.MetaMatrix;

import java.util.Date;
import java.util.List;

/**
 * A meta-network over time: keyframe meta-matrices and the delta meta-networks between them,
 * from which the meta-matrix of any date is made.
 */
public interface IDynamicMetaNetwork extends IDynamicMetaNetworkElement, IDynamicMetaNetworkEventSource {
    public void clear();

    // Keyframe OPERATIONS
    public boolean addKeyframe(MetaMatrix keyframe);
    /**
     * Keyframes are removed by their date, which serves as their id.
     */
    public MetaMatrix removeKeyframe(Date keyframeId);
    public List<MetaMatrix> getKeyframeList();

    // Delta OPERATIONS
    public boolean addDelta(IDeltaMetaNetwork deltaMetaNetwork);
    /**
     * Deltas are likewise removed by their date.
     */
    public IDeltaMetaNetwork removeDelta(Date deltaId);
    public List<? extends IDeltaMetaNetwork> getDeltaList();

    // META-MATRIX OPERATIONS
    public MetaMatrix createMetaMatrix(Date endDate);
}
