/*
 * Contract for Apply: validate controls, then map one meta-network to result meta-networks.
 */
package edu.cmu.casos.ora.gui.mainview.partition;

import edu.cmu.casos.metamatrix.MetaMatrix;

import java.util.List;

import javax.swing.JComponent;

public interface IAttributePartitionPage {
	boolean validateControlState(JComponent parent);

	List<MetaMatrix> apply(MetaMatrix metaMatrix);
}
