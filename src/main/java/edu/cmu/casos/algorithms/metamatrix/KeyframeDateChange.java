/*
 * Moves a keyframe of a dynamic meta-network to a new date. If another keyframe already sits at
 * that date, the two are first combined according to the chosen option. The call does nothing when
 * the two dates use different modes or compare as equal.
 */
package edu.cmu.casos.algorithms.metamatrix;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.UnionAlgorithms;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;

public class KeyframeDateChange {
    /**
     * Chooses what happens when the target date already holds a keyframe; the label is what
     * toString shows.
     */
    public enum ChangeOption {
        REPLACE("Replace the existing keyframe with this one"),
        UNION("Union the existing keyframe with this one"),
        INTERSECT("Intersect the existing keyframe with this one");

        String label;

        ChangeOption(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public static void changeKeyframeDate(MetaMatrix keyframe, ChangeOption changeOption, boolean renameToDate, MetaDate newDate) {
        DynamicMetaNetwork dynamicMetaNetwork = keyframe.getDynamicMetaMatrix();
        String originalId = keyframe.getId();
        MetaDate originalDate = keyframe.getDate();

        // A keyframe cannot be moved between dated and non-dated modes; the call returns silently
        // and changes nothing.
        if (originalDate.isDateMode() != newDate.isDateMode()) {
            return;
        }

        if (MetaDateUtils.METADATE_COMPARATOR.compare(originalDate, newDate) == 0) {
            return;
        }

        MetaMatrix sharedKeyframe = dynamicMetaNetwork.getKeyframeMetaNetwork(newDate);
        if (sharedKeyframe != null) {
            // The series lists the keyframe already at the target date first and the moved
            // keyframe second.
            MetaMatrixCompoundSeries compoundSeries = new MetaMatrixCompoundSeries(new MetaMatrix[]{sharedKeyframe, keyframe});
            // With REPLACE the moved keyframe is kept unchanged, so the existing keyframe is
            // simply dropped when its date is removed below.
            MetaMatrix mergedKeyframe = keyframe;
            if (ChangeOption.UNION == changeOption) {
                UnionAlgorithms.UnionParameters unionParams = new UnionAlgorithms.UnionParameters();
                mergedKeyframe = UnionAlgorithms.computeUnion(compoundSeries,
                        unionParams, null).metaMatrix;
            } else if (ChangeOption.INTERSECT == changeOption) {
                mergedKeyframe = Algorithms.computeIntersect(compoundSeries, "minimum");
            }
            if (mergedKeyframe == null) {
                // the union or intersection produced no result
                return;
            }
            // The combined result takes the moved keyframe's id, so the keyframe keeps its name
            // unless renameToDate applies.
            mergedKeyframe.setId(originalId);
            keyframe = mergedKeyframe;
        }

        // Both dates are cleared before the add, so the target date ends up holding only the
        // resulting keyframe and the old date is left empty.
        dynamicMetaNetwork.removeKeyframe(originalDate);
        dynamicMetaNetwork.removeKeyframe(newDate);
        keyframe.setDate(newDate);
        if (renameToDate) {
            keyframe.setId(MetaDateUtils.createDateString(newDate));
        }
        dynamicMetaNetwork.addKeyframe(keyframe);
    }
}
