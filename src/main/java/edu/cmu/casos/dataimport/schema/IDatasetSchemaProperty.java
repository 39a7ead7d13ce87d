/*
 * A property identity that also supplies tooltip text for display.
 */
package edu.cmu.casos.dataimport.schema;

import edu.cmu.casos.gui.util.IToolTipProvider;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

public interface IDatasetSchemaProperty extends IPropertyIdentity, IToolTipProvider {

}
