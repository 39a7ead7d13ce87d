package edu.cmu.casos.draft.model.interfaces;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventSource;

import java.util.Date;
import java.util.List;

/**
 *  The IDynamicMetaNetwork is an emulation of the functionality
 *  of a jamda MetaMatrix.  It allows one to create full metanetworks
 *  containing all the objects that one may wish to associate with
 *  the basic metamatrix.  It also allows users to create calculate
 *  metamatrix changes.
 *
 */
public interface IDynamicMetaNetwork extends IDynamicMetaNetworkEventSource {
    public void clear();

    // Keyframe OPERATIONS
    public boolean addKeyframe(MetaMatrix keyframe);
    /**
     * Keyframes and deltas are removed by Date, so an entry's date acts as its id.
     */
    public MetaMatrix removeKeyframe(Date keyframeId);
    public List<MetaMatrix> getKeyframeList();

    // Delta OPERATIONS
    public boolean addDelta(DeltaInterfaces.IDeltaMetaNetwork deltaMetaNetwork);
    public DeltaInterfaces.IDeltaMetaNetwork removeDelta(Date deltaId);
    public List<? extends DeltaInterfaces.IDeltaMetaNetwork> getDeltaList();

    // META-MATRIX OPERATIONS
    public MetaMatrix createMetaMatrix(Date endDate);
}
