package edu.cmu.casos.OraUI.importdatawizard.dynamic;

import edu.cmu.casos.OraUI.importdatawizard.dynamic.DynamicMetaNetworkImporterController.IMetaMatrixSource;
import edu.cmu.casos.metamatrix.DeltaMetaNetworkFactory;
import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.util.List;

import javax.swing.SwingWorker;

/**
 * Imports a list of meta-networks into a dynamic meta-network.
 */
public class DynamicMetaNetworkImporter extends SwingWorker<DynamicMetaNetwork, Void>
{
	private final List<? extends IMetaMatrixSource> metaMatrixSourceList;

	/**
	 * Creates an importer and assigns it the list of meta-network information.
	 * The list can be obtained using the DynamicMetaNetworkImporterController.
	 */
	public DynamicMetaNetworkImporter(List<? extends IMetaMatrixSource> metaMatrixSourceList)
	{
		this.metaMatrixSourceList = metaMatrixSourceList;
	}

	/*
	 * Imports the meta-networks into a dynamic meta-network on a separate thread.
	 * (non-Javadoc)
	 * @see javax.swing.SwingWorker#doInBackground()
	 */
	@Override
	protected DynamicMetaNetwork doInBackground() throws Exception
	{
		DynamicMetaNetwork dmn = new DynamicMetaNetwork();
		dmn.setMetaMatrixEmulation(false);

		// Checked before any meta-network is loaded, so an unsorted or duplicate-dated list fails
		// without reading files. The check uses strict before(), so two equal dates fail here.
		if (!isDateSortedAscending(metaMatrixSourceList)) {
			throw new Exception("DataSource list is not sorted in strictly " +
		        "ascending order. This can be caused by duplicate dates.");
		}

		int count = 0;
		MetaMatrix emptyMatrix = null;
		MetaMatrix lastImportedMatrix = null;

		for (IMetaMatrixSource ds : metaMatrixSourceList) {
			// Monitor for user cancellation.
			if (isCancelled()) {
				break;
			}

			// Give progress feedback.
			int progress = 100 * count++ / metaMatrixSourceList.size();
			setProgress(progress); // This updates the progress property.
			firePropertyChange("progressNote", "", ds.getId());

			// Load the meta-network.
			MetaMatrix newMatrix = ds.getMetaMatrix();
			if (newMatrix == null) {
				throw new Exception("Could not import the meta-network: "+ds.getId());
			}

			if (ds.isKeyframe()) {
				// Import the meta-network as a keyframe.
				MetaMatrix keyframe = new MetaMatrix(ds.getMetaMatrix());
				keyframe.setDate(ds.getDate());
				keyframe.setId(ds.getId());
				if (!dmn.addKeyframe(keyframe)) {
					throw new Exception("A keyframe with the date already exists: " + ds.getDate());
				}
			} else {
				// Import the meta-network as a delta.
				// Deltas are calculated relative to the previous meta-network.
				// For the first meta-network, the deltas are from an empty meta-network.
				if (emptyMatrix == null) {
					emptyMatrix = new MetaMatrix(ds.getId());
				}

				// Create the DeltaMetaNetwork using the import meta-network to the previous one
				// and set the import's id and date accordingly.
				try {
					DeltaMetaNetwork delta = new DeltaMetaNetworkFactory.ForwardDelta(dmn,
							lastImportedMatrix != null ? lastImportedMatrix : emptyMatrix, // from matrix
							newMatrix).getDelta(); // to matrix
					delta.setDate(ds.getDate());
					delta.setId(ds.getId());
					dmn.addDelta(delta);
				} catch (Exception e) {
					// Any failure while building or adding the delta is reported by date, and the
					// original cause is not kept.
					throw new Exception("Could not create a delta for date: " + ds.getDate());
				}
			}
			// Updated for keyframes too, so a delta after a keyframe is computed against that
			// keyframe's matrix.
			lastImportedMatrix = newMatrix;
		}

		return dmn;
	}

	private <T extends IMetaMatrixSource> boolean isDateSortedAscending(List<T> list)
	{
		for (int i = 1; i < list.size(); ++i) {
			// A null date in either neighbour throws NullPointerException here, so every source
			// must have a date before the import runs.
			if (!list.get(i-1).getDate().before(list.get(i).getDate())) {
				return false;
			}
		}
		return true;
	}
}
