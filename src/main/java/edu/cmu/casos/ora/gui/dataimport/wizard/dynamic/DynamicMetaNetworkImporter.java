/*
 * Builds a dynamic meta-network on a background worker from an ordered list of meta-matrix
 * sources, and rejects the list unless its dates strictly ascend. Each source becomes either a
 * keyframe copy of its meta-matrix or a forward delta computed against the previous source's
 * meta-matrix. The loop carries that previous meta-matrix from one iteration to the next. A
 * progress value and a progressNote event carrying the source id are fired per source.
 * Cancellation stops the loop and returns the network built so far.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.dynamic;

import com.jidesoft.comparator.AlphanumComparator;

import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DeltaMetaNetworkFactory;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.util.List;

import javax.swing.SwingWorker;

public class DynamicMetaNetworkImporter extends SwingWorker<DynamicMetaNetwork, Void>
{
    /**
     * The list is held by reference, so reordering it after construction changes what
     * doInBackground processes.
     */
    private final List<? extends DynamicMetaNetworkImporterController.IMetaMatrixSource> metaMatrixSourceList;

    public DynamicMetaNetworkImporter(List<? extends DynamicMetaNetworkImporterController.IMetaMatrixSource> metaMatrixSourceList)
    {
        this.metaMatrixSourceList = metaMatrixSourceList;
    }

    /** 
     * Dynamic network importer worker thread method.
     *
     * Uses a {@code DynamicMetaNetworkImporterController.IMetaMatrixSource} list to import a
     * {@code DynamicMetaNetwork}. Firing a <i>progressNote</i> property change event per
     * meta-matrix import. Returns the consolidated dynamic network.
     */
    @Override
    protected DynamicMetaNetwork doInBackground() throws Exception 
    {
        DynamicMetaNetwork dynamicMetaNetwork = new DynamicMetaNetwork();

        dynamicMetaNetwork.setMetaMatrixEmulation(false);

        // The order check runs before any source is loaded, so a misordered list fails without
        // reading any meta-matrix.
        if (isDateSortedAscending(metaMatrixSourceList) == false)
            throw new Exception("DataSource list is not sorted in strictly ascending order. This can be caused by duplicate dates.");

        int index = 0;
        MetaMatrix lastMetaMatrix = null;
        for (DynamicMetaNetworkImporterController.IMetaMatrixSource metaSource : metaMatrixSourceList)
        {
            // Progress is set before each source is processed, so with 4 sources it reports 0, 25,
            // 50 and 75 and never 100 inside the loop. An empty list skips the loop and never
            // divides by zero.
            if (isCancelled())
                break;

            // Update progress.
            setProgress(100 * index++ / metaMatrixSourceList.size());
            firePropertyChange("progressNote", "", metaSource.getId());

            // A null result means the source could not load its meta-matrix, and the whole import
            // stops.
            MetaMatrix currentMetaMatrix = metaSource.getMetaMatrix();
            if (currentMetaMatrix == null)
                throw new Exception("Could not import the meta-network: " + metaSource.getId());

            if (metaSource.isKeyframe())
            {
                // The keyframe is a new MetaMatrix built from the source's meta-matrix and stamped
                // with the source's date and id, which may differ from those stored in the
                // meta-matrix itself.
                MetaMatrix keyframeMetaMatrix = new MetaMatrix(metaSource.getMetaMatrix());
                keyframeMetaMatrix.setDate(metaSource.getDate());
                keyframeMetaMatrix.setId(metaSource.getId());

                if (dynamicMetaNetwork.addKeyframe(keyframeMetaMatrix) == false)
                    throw new Exception("A keyframe with the date already exists: " + metaSource.getDate());

            } else {

                // When the first source is a delta there is no previous meta-matrix, so a new
                // MetaMatrix created from just the source id serves as the base for that delta.
                if (lastMetaMatrix == null)
                    lastMetaMatrix = new MetaMatrix(metaSource.getId());
                
                try
                {
                    // The delta runs forward from the previous source's meta-matrix to the current
                    // one, and takes its date and id from the source.
                    DeltaMetaNetwork deltaMetaNetwork = new DeltaMetaNetworkFactory.ForwardDelta(dynamicMetaNetwork, lastMetaMatrix, currentMetaMatrix).getDelta();
                    deltaMetaNetwork.setDate(metaSource.getDate());
                    deltaMetaNetwork.setId(metaSource.getId());
                    dynamicMetaNetwork.addDelta(deltaMetaNetwork);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The underlying exception is printed and replaced by a message naming the
                    // date, which is what the dialog shows the user.
                    throw new Exception("Could not create a delta for date: " + metaSource.getDate());
                }
            }
            // Both branches update the base, so a delta after a keyframe is computed against that
            // keyframe's loaded meta-matrix rather than its stamped copy.
            lastMetaMatrix = currentMetaMatrix;
        }

        return dynamicMetaNetwork;
    }

    /** 
     * Check if the MetaDate of the MetaMatrix is in ascending order.
     *
     * Rules are:
     * 
     * 1) If the MetaDates are in time period mode, check that they are in strictly ascending alphanumeric order.
     *
     * 2) If not the of the same mode use the MetaDate.before() method.
     */
    private <T extends DynamicMetaNetworkImporterController.IMetaMatrixSource> boolean isDateSortedAscending(List<T> sourceList)
    {
        AlphanumComparator alphaNumbericComparator = new AlphanumComparator();

        // Only adjacent pairs are compared, so lists of zero or one source pass.
        for (int i = 1; i < sourceList.size(); i++)
        {
            // A null date on any source throws NullPointerException here, because sorting only
            // moves undated sources to the end.
            MetaDate prevMetaDate = sourceList.get(i-1).getDate();
            MetaDate nextMetaDate = sourceList.get(i).getDate();
            // Alphanumeric order applies only when both dates are time-period strings, so "Week 2"
            // precedes "Week 10". A comparison of zero or more fails, which rejects duplicates.
            if (prevMetaDate.isTimePeriodMode() && nextMetaDate.isTimePeriodMode())
            {
                if (alphaNumbericComparator.compare(prevMetaDate.getTimePeriod(), nextMetaDate.getTimePeriod()) >= 0)
                    return false;
            } else {
                // Any pair that is not two time-period strings must satisfy before strictly, so
                // equal dates also fail.
                if (sourceList.get(i-1).getDate().before(sourceList.get(i).getDate()))
                    continue;
                else
                    return false;
            }    
        }
        
        return true;
    }
}
