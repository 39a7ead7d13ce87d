/*
 * Merges the keyframes of a list of dynamic meta-networks into one target, as a worker that can
 * report progress and be cancelled. start walks the source list in order and hands each source,
 * with the target, to unionKeyframes. unionKeyframes takes out the target keyframe that has the
 * same date as the source keyframe, combines the two with the chosen KeyframeCombineMethod, and
 * puts the result back. The target is changed in place, and getResult returns that same object.
 * Set the combine method before calling start, because each keyframe pair reads it when it is
 * merged.
 */
package edu.cmu.casos.algorithms.metamatrix.union;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.UnionAlgorithms;
import edu.cmu.casos.gui.worker.ISwingWorkerable;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// IMPORTANT NOTE/TBD: Right now, if the union succeeds in modifying the 
// target dynamic meta-network but fails elsewhere (for example, in the
// unioning of one of the source dynamic meta-networks), then the union 
// modifies the target anyway, introducing the new keyframes into it. This may
// need to be changed so that if the union fails, no operation is performed.

public class UnionDynamicMetaNetworksAlgorithm implements
        ISwingWorkerable<DynamicMetaNetwork>
{
    /**
     * How two keyframes with the same date are merged. The label is the text that toString shows.
     */
    public static enum KeyframeCombineMethod
    {
        UNION_MAXIMUM ("Union keyframes using maximum link values"),
        INTERSECT_MINIMUM ("Intersect keyframes using minimum link values");
        
        String label;
        
        private KeyframeCombineMethod (String label)
        {
            this.label = label;
        }
        
        public String toString ()
        {
            return label;
        }
    }
    
    /**
     * Read once for each keyframe pair, so changing it while start is running affects only the
     * pairs that come after.
     */
    private KeyframeCombineMethod keyframeCombineMethod = KeyframeCombineMethod.UNION_MAXIMUM;
    /**
     * Receives every merged keyframe. When no target is passed in, it is a new empty
     * DynamicMetaNetwork.
     */
    private final DynamicMetaNetwork target;
    /**
     * Copy of the list given to the constructor, so later changes to the caller's list do not
     * change which sources get merged.
     */
    private final List<DynamicMetaNetwork> sourceList = new ArrayList<DynamicMetaNetwork>();
 
    /**
     * Set by cancel and polled between sources and between keyframes. Work already merged into the
     * target stays there.
     */
    private boolean cancelled;
    private int percentDone;
    private String progressNote;
    private String errorMessage = "";
    private boolean error = false;
    
    public UnionDynamicMetaNetworksAlgorithm (DynamicMetaNetwork target, List<DynamicMetaNetwork> list)
    {
        this.target = target;
        this.sourceList.addAll(list);
    }

    public UnionDynamicMetaNetworksAlgorithm(List<DynamicMetaNetwork> list)
    {
        this(new DynamicMetaNetwork(), list);
    }

    @Override
    public void cancel()
    {
        this.cancelled = true;
    }
    
    public boolean isCancelled ()
    {
        return cancelled;
    }

    @Override
    public int getPercentDone()
    {
        return percentDone;
    }

    public String getProgressNote()
    {
        return progressNote;
    }
    
    public KeyframeCombineMethod getKeyframeCombineMethod ()
    {
        return keyframeCombineMethod;
    }
    
    public void setKeyframeCombineMethod (KeyframeCombineMethod method)
    {
        keyframeCombineMethod = method;
    }

    private boolean unionKeyframes (DynamicMetaNetwork dynamicNetwork1,
                                    DynamicMetaNetwork dynamicNetwork2)
    {
        // Each source keyframe is merged into the target's keyframe for the same date, or added as
        // a copy if the target has no keyframe on that date.
        for (MetaMatrix metaNetwork2 : dynamicNetwork2.getKeyframeList())
        {
            // Returning false is the only failure path here, so a cancel during a source's
            // keyframes is reported by start as an error for that source.
            if (isCancelled ())
                return false;

            MetaDate date = metaNetwork2.getDate();
            // Removing the keyframe, rather than just looking it up, lets the combined keyframe
            // replace it when it is added back below.
            MetaMatrix metaNetwork1 = dynamicNetwork1.removeKeyframe(date);

            MetaMatrix keyframeUnion;

            if (metaNetwork1 == null)
            {
                // The copy means the target never shares a MetaMatrix object with a source
                // network.
                keyframeUnion = new MetaMatrix(metaNetwork2);
            }
            else
            {
                // The target keyframe comes first and the source keyframe second in the series
                // that is combined.
                MetaMatrixCompoundSeries series = new MetaMatrixCompoundSeries(new MetaMatrix[] {metaNetwork1, metaNetwork2});
                
                switch (getKeyframeCombineMethod())
                {
                    // The default label sits with UNION_MAXIMUM, so any method not listed here is
                    // merged as a union.
                    default:
                    case UNION_MAXIMUM:
                        keyframeUnion = UnionAlgorithms.computeUnion(series,
                                                                     new UnionAlgorithms.UnionParameters(),
                                                                     null).metaMatrix;
                        break;
                    case INTERSECT_MINIMUM:
                        keyframeUnion = Algorithms.computeIntersect(series, "minimum");
                }
                
                // The combined keyframe takes the id of the keyframe the target already had, so
                // that keyframe's identity survives the merge.
                keyframeUnion.setId(metaNetwork1.getId());
            }

            // The date is set again on every path, so the re-added keyframe sits on the same date
            // it was taken from.
            keyframeUnion.setDate((Date) date);
            dynamicNetwork1.addKeyframe(keyframeUnion);
        }

        return true;
    }

    @Override
    public void start()
    {
        this.progressNote = "Unioning dynamic meta-networks...";
        // There is one progress step per source. With an empty list the loop never runs, so the
        // division below never sees zero.
        int totalSteps = sourceList.size(), stepsDone = 0;

        for (DynamicMetaNetwork dynamicNetwork : sourceList)
        {
            if (isCancelled ())
                break;
            
            // Shows the share of sources finished before this one starts. With 3 sources the
            // values are 0, 33 and 66, and then 100 after the loop.
            percentDone = (100 * stepsDone++ ) / totalSteps;

            // Stops at the first failure. Sources after it are not merged, and sources before it
            // stay merged into the target.
            if (!unionKeyframes (target, dynamicNetwork))
            {
                error = true;
                errorMessage = "Could not union the dynamic meta-network " + dynamicNetwork.getId();
                break;
            }
        }

        // Set to 100 even after a cancel or an error, so callers need isError and isCancelled to
        // tell how the run ended.
        percentDone = 100;
    }

    @Override
    public DynamicMetaNetwork getResult ()
    {
        return target;
    }

    @Override
    public boolean isError()
    {
       return error;
    }

    @Override
    public String getErrorMessage()
    {
       return errorMessage;
    }
}
