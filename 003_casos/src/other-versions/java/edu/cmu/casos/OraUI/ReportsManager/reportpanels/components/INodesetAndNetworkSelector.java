/*
 * Declares what a nodeset-and-network selection control offers: loading from one MetaMatrix or
 * from several, reading back selected and unselected nodesets and graphs, and options for creating
 * a MetaMatrix. The Iterable form of initialize returns a boolean so an implementation can report
 * input it could not combine.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrganizationFactory;

import java.util.List;

public interface INodesetAndNetworkSelector {
	public abstract void initialize(MetaMatrix metaMatrix);

	public abstract boolean initialize(Iterable<MetaMatrix> iterable);

	/** @return true if and only if every nodeset and every network is selected */
	public abstract boolean isEverythingSelected();

	public abstract List<Nodeset> getSelectedSourceNodesets();

	public abstract List<Nodeset> getSelectedTargetNodesets();

	public abstract List<Nodeset> getSelectedNodesets();

	public abstract List<Nodeset> getNotSelectedNodesets();

	public abstract List<Nodeset> getIncidentNodesets();

	public abstract List<Graph> getSelectedGraphs();

	public abstract List<Graph> getNotSelectedGraphs();

	public abstract boolean isCreateMetaMatrix();

	public abstract OrganizationFactory.NodesetType getCreateMetaMatrixNodesetType();

	public abstract String getCreateMetaMatrixNodesetId();
}
