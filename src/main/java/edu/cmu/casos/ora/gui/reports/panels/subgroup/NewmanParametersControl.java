package edu.cmu.casos.ora.gui.reports.panels.subgroup;

/**
 * Panel for controlling Newman network parameters
 */
public class NewmanParametersControl extends GenericNewmanParametersControl
{
	public NewmanParametersControl()
	{
		super(SubgroupAlgorithm.NEWMAN);
	}

}
