/*
 * Records the files produced by one NetMapper run and can read the two network files into
 * DynamicMetaNetwork objects using DynetmlImporter. The network getters return null until
 * setInternalNetworks or loadNetworks has been called. Both methods read the semantic file first
 * and then the meta file. loadNetworks also adds each network it reads to the controller's dataset
 * model. The input, summary and concept-list files are only stored.
 */
package edu.cmu.casos.textToNetworkWizard.NetMapper;

import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.io.File;

public class NetMapperOutput {

	private DynamicMetaNetwork metaNet = null;

	private DynamicMetaNetwork semanticNet = null;

	private File inputFile;

	private File summaryFile;

	private File semanticNetworkFile;

	private File metaNetworkFile;

	private File conceptListFile;

    /**
     * Any of these files may be null. A null network file is simply skipped when loading.
     */
    public NetMapperOutput(File inputFile, File summaryFile, File semanticNetworkFile, File metaNetworkFile, File conceptListFile) {
        this.inputFile = inputFile;
        this.summaryFile = summaryFile;
        this.semanticNetworkFile = semanticNetworkFile;
        this.metaNetworkFile = metaNetworkFile;
        this.conceptListFile = conceptListFile;
    }

    public File getInputFile() {
        return inputFile;
    }

    public File getSummaryFile() {
        return summaryFile;
    }

    public File getSemanticNetworkFile() {
        return semanticNetworkFile;
    }

    public File getMetaNetworkFile() {
        return metaNetworkFile;
    }

    public File getConceptListFile() { return conceptListFile; }

	public DynamicMetaNetwork getMetaNetwork() {
		return metaNet;
	}

	public DynamicMetaNetwork getSemanticNetwork() {
		return semanticNet;
	}

	/**
	 * Reads whichever network files are non-null, without registering them anywhere. One try block
	 * covers both reads, so if the semantic read throws, the meta file is not read and metaNet
	 * keeps its earlier value. The exception is only printed.
	 */
	public void setInternalNetworks() {
		try {
			if (semanticNetworkFile != null) {
				semanticNet = DynetmlImporter.readFile(semanticNetworkFile.getAbsolutePath());
			}

			if (metaNetworkFile != null) {
				metaNet = DynetmlImporter.readFile(metaNetworkFile.getAbsolutePath());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Each network is added to the dataset model right after it is read. If the meta read fails,
     * the semantic network has already been added. Every call reads the files again and adds the
     * results again, replacing the stored fields.
     */
    public void loadNetworks(OraController controller)   {
        try {
            if (semanticNetworkFile != null) {
                semanticNet = DynetmlImporter.readFile(semanticNetworkFile.getAbsolutePath());
                controller.getDatasetModel().add(semanticNet);
            }

            if (metaNetworkFile != null) {
                metaNet = DynetmlImporter.readFile(metaNetworkFile.getAbsolutePath());
                controller.getDatasetModel().add(metaNet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
