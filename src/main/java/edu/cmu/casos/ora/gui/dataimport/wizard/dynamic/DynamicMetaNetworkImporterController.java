/*
 * Supplies the sources that feed DynamicMetaNetworkImporter, plus a synchronous entry point.
 * IMetaMatrixSource pairs a meta-matrix with the id, date and keyframe flag the importer reads.
 * MetaMatrixSource wraps an in-memory meta-matrix. MetaMatrixFileSource reads only a DyNetML
 * file's headers up front and reloads the full meta-matrix from the file whenever asked.
 * createDynamicMetaNetwork sorts the list by date in place, then runs the importer in the calling
 * thread and returns its result.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.dynamic;

import edu.cmu.casos.dataimport.filter.GraphImporterFilter;
import edu.cmu.casos.dataimport.parsers.GraphImporterDynetml;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class DynamicMetaNetworkImporterController
{
    public interface IMetaMatrixSource
    {
        public MetaMatrix getMetaMatrix();

        public String getId();

        public void setId(String id);

        public MetaDate getDate();

        public void setDate(MetaDate date);

        public boolean isKeyframe();

        public void setKeyframe(boolean keyframe);
    }

    public static class MetaMatrixSource implements IMetaMatrixSource
    {
        MetaMatrix metaMatrix;
        String id;
        MetaDate date;
        /**
         * Sources default to keyframes, and the importer computes a delta only for a source whose
         * flag has been cleared.
         */
        boolean keyframe = true;

        public MetaMatrixSource()
        {
        }

        public MetaMatrixSource(MetaMatrix metaMatrix)
        {
            this.metaMatrix = metaMatrix;
            this.id = new String(metaMatrix.getId());
            // The date is cloned from the meta-matrix, and a meta-matrix without a date leaves the
            // source undated, which sorting places last.
            this.date = metaMatrix.getDate() != null ? (MetaDate)metaMatrix.getDate().clone() : null;
        }

        public MetaMatrix getMetaMatrix()
        {
            return metaMatrix;
        }

        public String getId()
        {
            return id;
        }

        public void setId(String id)
        {
            this.id = id;
        }

        public MetaDate getDate()
        {
            return date;
        }

        public void setDate(MetaDate date)
        {
            this.date = date;
        }

        public boolean isKeyframe()
        {
            return keyframe;
        }

        public void setKeyframe(boolean keyframe)
        {
            this.keyframe = keyframe;
        }
    }

    public static class MetaMatrixFileSource extends MetaMatrixSource
    {
        private File file;
        private GraphImporterFilter loadFilter;

        public MetaMatrixFileSource(GraphImporterFilter loadFilter, File file) throws Exception
        {
            super();
            
            GraphImporterDynetml importer = new GraphImporterDynetml();
            // Reading headers only is enough to fill the id and date without loading the whole
            // network. The full load happens in getMetaMatrix.
            importer.getFilter().setHeadersOnly(true);
            importer.read(file.getAbsolutePath());
            this.loadFilter = loadFilter;
            this.metaMatrix = importer.getFirstResult().getMetaMatrix();
            this.file = file;
            this.id = metaMatrix.getId();
            this.keyframe = true;
            // Unlike MetaMatrixSource, the date is not cloned here and is the same object held by
            // the header meta-matrix.
            date = metaMatrix.getDate();
        }

        @Override
        public MetaMatrix getMetaMatrix()
        {
            // Each call rereads the whole file with the filter captured at construction. Any
            // failure yields null, which the importer turns into an import error naming the source
            // id.
            try {
                GraphImporterDynetml importer = new GraphImporterDynetml();
                importer.setFilter(loadFilter);
                importer.read(file.getAbsolutePath());
                return importer.getFirstResult().getMetaMatrix();
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     *
     * Performs a sort by date of a list of {@code DynamicMetaNetworkImporterController.IMetaMatrixSource}.
     *
     * Sources without a date are placed after all dated sources.
     */
    public static void sortSourceListByDate(List<IMetaMatrixSource> sourceList) 
    { 
        // Collections.sort is stable, so sources with equal dates keep their relative order and
        // are then rejected by the importer's strict check.
        Collections.sort(sourceList, new Comparator<IMetaMatrixSource>() 
        {
            // Dated sources are compared with the comparison method of {@code MetaDate}.
            public int compare(IMetaMatrixSource w1, IMetaMatrixSource w2)
            {
                if ((w1.getDate() == null) && (w2.getDate() == null))
                    return 0;
                else if (w1.getDate() == null)
                    return 1;
                else if (w2.getDate() == null)
                    return -1;
                else 
                    return w1.getDate().compareTo(w2.getDate());
	        }
        }); 
    }

    /**
     * Each meta-matrix is wrapped in list order, and every resulting source starts as a keyframe.
     */
    public static List<IMetaMatrixSource> createMetaMatrixSourceList(List<MetaMatrix> metaMatrixList)
    {
        List<IMetaMatrixSource> metaMatrixSourceList = new ArrayList<IMetaMatrixSource>();
        for (MetaMatrix metaMatrix : metaMatrixList)
            metaMatrixSourceList.add(new MetaMatrixSource(metaMatrix));

        return metaMatrixSourceList;
    }

    /**
     * A failure inside the importer surfaces from get as an ExecutionException wrapping the
     * importer's exception.
     */
    public static DynamicMetaNetwork createDynamicMetaNetwork(List<IMetaMatrixSource> metaMatrixSourceList) 
        throws InterruptedException, ExecutionException 
    {
        // The caller's list is sorted in place before the importer's strict-order check, so an
        // unsorted list with distinct dates is accepted.
        sortSourceListByDate(metaMatrixSourceList);

        // Run the importer using the {@code DynamicMetaNetworkImporter}.
        DynamicMetaNetworkImporter importer = new DynamicMetaNetworkImporter(metaMatrixSourceList);

        // The importer is run synchronously in the calling thread.
        importer.run();
        
        // This will be already finished, but needs to be retrieved to get the {@code DynamicMetaNetwork}.
        return importer.get();
    }
}
