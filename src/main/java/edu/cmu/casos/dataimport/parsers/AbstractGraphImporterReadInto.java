/*
 * Runs importers that read each data source into a DynamicMetaNetwork through readInto. read
 * chooses one of three targets: an existing network to extend, one new network per source, or one
 * new network shared by all sources. Afterwards it optionally runs createDerivedNetworks on every
 * collected network and then createDerivedAttributes. Whether dateInfo is null decides between a
 * static and a dynamic import. In a static import a new network gets metamatrix emulation and a
 * single keyframe before anything is read. The setters configure fields that read uses, so they
 * take effect only for later calls to read.
 */
package edu.cmu.casos.dataimport.parsers;

import edu.cmu.casos.dataimport.DateInfo;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
* Base class for DynamicMetaNetwork importers that implement the readInto() method.
* 
*/
public abstract class AbstractGraphImporterReadInto extends AbstractGraphImporter {
	protected final String dataTypeName;
	protected DateInfo dateInfo = null;
	/**
	 * Defaults to true, so the derived-network and derived-attribute hooks run unless this is
	 * turned off.
	 */
	protected boolean createDerivedNetworks = true;
	protected DynamicMetaNetwork dynamicMetaNetworkToExtend;
	protected String dynamicMetaNetworkToCreateId;

	public AbstractGraphImporterReadInto(String dataTypeName) {
		this.dataTypeName = dataTypeName;
	}
	
	public String getDataTypeName() {
		return dataTypeName;
	}
	
	public void setDynamicMetaNetworkToCreateId(String id) {
		this.dynamicMetaNetworkToCreateId = id;
	}

	public void setDynamicMetaNetworkToExtend(DynamicMetaNetwork dynamicMetaNetwork) {
		this.dynamicMetaNetworkToExtend = dynamicMetaNetwork;
	}

	@Override
	public DynamicMetaNetwork getDynamicMetaNetworkToExtend() {
		return this.dynamicMetaNetworkToExtend;
	}

	public DateInfo getDateInfo() {
		return dateInfo;
	}

	public void setDateInfo(DateInfo dateInfo) {
		this.dateInfo = dateInfo;
	}

	/**
	 * An import is static exactly when no DateInfo has been set.
	 */
	protected boolean isStatic() {
		return dateInfo == null;
	}

	protected boolean isDynamic() {
		return !isStatic();
	}

	public void setCreateDerivedNetworks(boolean createDerivedNetworks) {
		this.createDerivedNetworks = createDerivedNetworks;
	}

	public boolean isCreateDerivedNetworks() {
		return createDerivedNetworks;
	}

	/**
	 * Sub-classes import graphs from the given data source
	 * into the passed in DynamicMetaNetwork.
	 * 
	 * @param dataSource file name or whatever parameters make sense 
	 * @param dynamicMetaNetwork
	 */
	protected abstract void readInto(String dataSource, DynamicMetaNetwork dynamicMetaNetwork)
			throws Exception;

	/**
	 * Hook for sub-classes to create derived attributes for the dynamic meta network.
	 *
	 * @param dynamicMetaNetwork
	 */
	protected void createDerivedAttributes(DynamicMetaNetwork dynamicMetaNetwork) {
	}

	/**
	 * Sub-classes should ensemble or otherwise create derived networks from the
	 * dynamic meta network.
	 *
	 * @param dynamicMetaNetwork
	 */
	protected void createDerivedNetworks(DynamicMetaNetwork dynamicMetaNetwork) {
	}

	/**
	 * Declared final so every subclass keeps the same order: choose the target, read each source,
	 * then derive.
	 */
	@Override
	public final void read(String... dataSources) throws Exception {
		clearResults();
		fireProgressIndeterminate("Parsing " + dataTypeName + " files...", true);

		List<DynamicMetaNetwork> dynamicMetaNetworks = new ArrayList<>();

		// Merge all the input files into a single dynamic meta network
		if (this.dynamicMetaNetworkToExtend != null) {
			DynamicMetaNetwork dynamicMetaNetwork = this.dynamicMetaNetworkToExtend;
			// An extended network is collected for the derivation steps but never passed to
			// addResult, so getResults stays empty in this mode.
			dynamicMetaNetworks.add(dynamicMetaNetwork);
			dynamicMetaNetwork.setEnableEvents(false);
			// Emulation stays on only if it was already on and this import is static. A dynamic
			// import into an emulating network turns emulation off.
			dynamicMetaNetwork.setMetaMatrixEmulation(dynamicMetaNetwork.isMetaMatrixEmulation() && isStatic());
			for (String dataSource : dataSources) {
				// Cancellation is checked between sources. The remaining sources are skipped, but
				// the derivation steps below still run on what was read.
				if (isCanceled()) {
					break;
				}
				readInto(dataSource, dynamicMetaNetwork);
			}
		}
		else if (isCreateSeparateResultPerFile()) {
			for (String dataSource : dataSources) {
				if (isCanceled()) {
					break;
				}
				DynamicMetaNetwork dynamicMetaNetwork = new DynamicMetaNetwork();
				dynamicMetaNetwork.setMetaMatrixEmulation(isStatic());
				if (isStatic()) {
					// ensure a single keyframe for static networks
					MetaMatrix metaMatrix = new MetaMatrix();
					dynamicMetaNetwork.addKeyframe(metaMatrix);
				}
				readInto(dataSource, dynamicMetaNetwork);
				// The id is set after readInto, so this file-based name replaces any id the reader
				// assigned.
				dynamicMetaNetwork.setId(FileUtils.getFilenameNoExtension(dataSource));
				dynamicMetaNetworks.add(dynamicMetaNetwork);
				// AbstractImporter.addResult drops the network if the import was canceled while
				// this source was being read.
				addResult(dynamicMetaNetwork);
			}
		} else {
			DynamicMetaNetwork dynamicMetaNetwork = new DynamicMetaNetwork();
			dynamicMetaNetwork.setMetaMatrixEmulation(isStatic());
			if (isStatic()) {
				// ensure a single keyframe for static networks
				MetaMatrix metaMatrix = new MetaMatrix();
				dynamicMetaNetwork.addKeyframe(metaMatrix);
			}
			for (String dataSource : dataSources) {
				if (isCanceled()) {
					break;
				}
				readInto(dataSource, dynamicMetaNetwork);
			}

			// The id falls back to the data type name when no explicit id was set.
			dynamicMetaNetwork.setId(dynamicMetaNetworkToCreateId == null ? dataTypeName : dynamicMetaNetworkToCreateId);
			
			dynamicMetaNetworks.add(dynamicMetaNetwork);
			addResult(dynamicMetaNetwork);
		}
		// Derived networks are created for all collected networks before any derived attributes,
		// so the attribute hook can see every derived network.
		if (isCreateDerivedNetworks()) {
			if (getWorkQueue() != null) {
				getWorkQueue().setIndeterminate("Creating derived networks...", true);
			}
			for (DynamicMetaNetwork dynamicMetaNetwork : dynamicMetaNetworks) {
				createDerivedNetworks(dynamicMetaNetwork);
			}
			if (getWorkQueue() != null) {
				getWorkQueue().setIndeterminate("Creating derived attributes...", true);
			}
			for (DynamicMetaNetwork dynamicMetaNetwork : dynamicMetaNetworks) {
				createDerivedAttributes(dynamicMetaNetwork);
			}
		}
	}
}
