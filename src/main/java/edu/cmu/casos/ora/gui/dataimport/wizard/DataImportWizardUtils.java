package edu.cmu.casos.ora.gui.dataimport.wizard;

import edu.cmu.casos.dataimport.parsers.AbstractGraphImporterReadInto;

/**
 * General utility functions related to the data import wizard. 
 */
public class DataImportWizardUtils
{
	// This is essentially a command parameter configurator
	public static void setCreateNewOrExtendImporterOptions(SelectMetaMatrixPageManager selectMetaMatrixPageManager, AbstractGraphImporterReadInto importer)
	{
		// Exactly one option is set: a new id when creating, otherwise the network to extend.
		if (selectMetaMatrixPageManager.isCreateNewMetaMatrix())
		{
			importer.setDynamicMetaNetworkToCreateId(selectMetaMatrixPageManager.getCreateNewMetaMatrixId());
		}
		else
		{
			importer.setDynamicMetaNetworkToExtend(selectMetaMatrixPageManager.getMetaMatrixToExtend());
		}
	}
}
