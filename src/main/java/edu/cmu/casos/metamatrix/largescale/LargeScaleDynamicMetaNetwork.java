/*
 * Holds the keyframes of a dynamic network, one LargeScaleMetaMatrix per date. They are kept in a
 * TreeMap ordered by a comparator that accepts null dates, so getKeyframes yields them in that
 * order.
 */
package edu.cmu.casos.metamatrix.largescale;

import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaDateUtils;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class LargeScaleDynamicMetaNetwork {
    private String id;
    private Map<MetaDate, LargeScaleMetaMatrix> map = new TreeMap<MetaDate, LargeScaleMetaMatrix>(MetaDateUtils.NULL_DATE_COMPARATOR);
    private MetaDate.Mode dateMode = MetaDate.Mode.DATE;

    public LargeScaleDynamicMetaNetwork(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the keyframe for date, creating it on first request. A non-null date also sets the
     * network's date mode to that date's mode, so the last call wins. A null-date keyframe is
     * given the network id on every call.
     */
    public LargeScaleMetaMatrix getOrCreateKeyframe(MetaDate date) {
        LargeScaleMetaMatrix keyframe = map.get(date);
        if (keyframe == null) {
            keyframe = new LargeScaleMetaMatrix(date);
            map.put(date, keyframe);
        }
        if (date != null) {
            dateMode = date.getMode();
        } else {
            keyframe.setId(getId());
        }
        return keyframe;
    }

    public MetaDate.Mode getDateMode() {
        return dateMode;
    }

    public Collection<LargeScaleMetaMatrix> getKeyframes() {
        return map.values();
    }

}
