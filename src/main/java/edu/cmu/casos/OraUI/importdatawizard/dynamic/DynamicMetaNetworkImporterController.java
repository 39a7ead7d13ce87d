package edu.cmu.casos.OraUI.importdatawizard.dynamic;

import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.parsers.GraphImporterDynetML;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Controller for a dynamic meta-network importer.
 * Contains an interface and two classes.
 * <p/>
 * Objects that implement IMetaMatrixSource contain both a meta-network as well
 * as additional information describing that meta-network.
 * Two classes implement IMetaMatrixSource. MetaMatrixSource is the straight
 * implementation, whereas MetaMatrixFileSource, derived from MetaMatrixSource, allows
 * for lazy loading the meta-network from its file descriptor.
 * <p/>
 * The DynamicMetaNetworkImporterController can populate a list of these IMetaMatrixSource
 * objects with data obtained from different external sources.
 * <p/>
 * Clients of the DynamicMetaNetworkImporterController can have the option of
 * refining the list of meta-networks using a GUI.
 * <p/>
 * And then the source list is ready to be passed onto the DynamicMetaNetworkImporter
 * to convert the sequence of meta-networks in a DynamicMetaNetwork.
 */
public class DynamicMetaNetworkImporterController
{
	public interface IMetaMatrixSource
	{
		MetaMatrix getMetaMatrix();

		String getId();

		void setId(String s);

		Date getDate();

		void setDate(Date date);

		boolean isKeyframe();

		void setKeyframe(boolean keyframe);
	}

	/**
	 * Sources built from a matrix start as keyframes. The matrix itself is held by reference,
	 * while its id and date are taken as copies.
	 */
	public static class MetaMatrixSource implements IMetaMatrixSource
	{
		MetaMatrix metaMatrix;
		String id;
		Date date;
		boolean keyframe = true;

		public MetaMatrixSource()
		{
		}

		public MetaMatrixSource(MetaMatrix metaMatrix)
		{
			this.metaMatrix = metaMatrix;
			// metaMatrix must be non-null with a non-null id, or this constructor throws.
			this.id = new String(metaMatrix.getId());
			this.date = (metaMatrix.getDate() != null ? (Date) metaMatrix.getDate().clone() : null);
		}

		/*
		 * (non-Javadoc)
		 * @see edu.cmu.casos.OraUI.importdatawizard.dynamic.DynamicMetaNetworkImporterController.IMetaMatrixSource#getMetaMatrix()
		 */
		@Override
		public MetaMatrix getMetaMatrix()
		{
			return metaMatrix;
		}

		/*
		 * (non-Javadoc)
		 * @see edu.cmu.casos.OraUI.importdatawizard.dynamic.DynamicMetaNetworkImporterController.IMetaMatrixSource#getId()
		 */
		@Override
		public String getId()
		{
			return id;
		}

		/*
		 * (non-Javadoc)
		 * @see edu.cmu.casos.OraUI.importdatawizard.dynamic.DynamicMetaNetworkImporterController.IMetaMatrixSource#setId(java.lang.String)
		 */
		@Override
		public void setId(String id)
		{
			this.id = id;
		}

		/*
		 * (non-Javadoc)
		 * @see edu.cmu.casos.OraUI.importdatawizard.dynamic.DynamicMetaNetworkImporterController.IMetaMatrixSource#getDate()
		 */
		@Override
		public Date getDate()
		{
			return date;
		}

		/*
		 * (non-Javadoc)
		 * @see edu.cmu.casos.OraUI.importdatawizard.dynamic.DynamicMetaNetworkImporterController.IMetaMatrixSource#setDate(java.util.Date)
		 */
		@Override
		public void setDate(Date date)
		{
			this.date = date;
		}

		/*
		 * (non-Javadoc)
		 * @see edu.cmu.casos.OraUI.importdatawizard.dynamic.DynamicMetaNetworkImporterController.IMetaMatrixSource#isKeyframe()
		 */
		@Override
		public boolean isKeyframe()
		{
			return keyframe;
		}

		/*
		 * (non-Javadoc)
		 * @see edu.cmu.casos.OraUI.importdatawizard.dynamic.DynamicMetaNetworkImporterController.IMetaMatrixSource#setKeyframe(boolean)
		 */
		@Override
		public void setKeyframe(boolean keyframe)
		{
			this.keyframe = keyframe;
		}
	}

	public static class MetaMatrixFileSource extends MetaMatrixSource
	{
		File file;

		public MetaMatrixFileSource(File file) throws Exception
		{
			// Only the headers are read here, to get the id and date cheaply. The full network is
			// loaded later, on each getMetaMatrix call.
			GraphImporterDynetML importer = new GraphImporterDynetML();
			importer.setHeadersOnly(true);
			importer.read(file.getAbsolutePath());
			metaMatrix = importer.getFirstResult().getMetaMatrix();
			this.file = file;
			this.id = metaMatrix.getId();
			// Unlike the base class, the date here is the parsed matrix's own Date object and is
			// not cloned.
			this.keyframe = true;
			this.date = metaMatrix.getDate();
		}

		/*
		 * (non-Javadoc)
		 * @see edu.cmu.casos.OraUI.importdatawizard.dynamic.DynamicMetaNetworkImporterController.MetaMatrixSource#getMetaMatrix()
		 */
		@Override
		public MetaMatrix getMetaMatrix()
		{
			try {
				// The file is re-read on every call and nothing is cached. A read failure becomes
				// null, which the importer reports as a failed import.
				return MetaMatrixFactory.readFile(file.getAbsolutePath());
			} catch (Exception e) {
				return null;
			}
		}
	}

	public static void sortSourceListByDate(List<IMetaMatrixSource> list)
	{
		// Null dates sort to the end. Validation only needs to test the last element to detect any
		// missing date.
		Collections.sort(list, new Comparator<IMetaMatrixSource>()
		{
			public int compare(IMetaMatrixSource source0, IMetaMatrixSource source1)
			{
				if (source0.getDate() == null && source1.getDate() == null) {
					return 0;
				} else if (source0.getDate() == null) {
					return 1;
				} else if (source1.getDate() == null) {
					return -1;
				}
				return source0.getDate().compareTo(source1.getDate());
			}
		});
	}

	public static List<IMetaMatrixSource> createMetaMatrixSourceList(final List<MetaMatrix> list)
	{
		List<IMetaMatrixSource> result = new ArrayList<IMetaMatrixSource>();
		for (final MetaMatrix mm : list) {
			final IMetaMatrixSource source = new MetaMatrixSource(mm);
			result.add(source);
		}
		return result;
	}

	public static DynamicMetaNetwork createDynamicMetaNetwork(List<IMetaMatrixSource> list)
			throws InterruptedException, ExecutionException
	{
		// This sorts the caller's list in place before the import.
		sortSourceListByDate(list);
		DynamicMetaNetworkImporter importer = new DynamicMetaNetworkImporter(list);

		// Runs the import synchronously on the calling thread.
		importer.run();

		return importer.get();
	}
}
