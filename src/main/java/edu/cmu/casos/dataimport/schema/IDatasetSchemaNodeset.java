/*
 * A nodeset enum entry that also supplies tooltip text.
 */
package edu.cmu.casos.dataimport.schema;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.gui.util.IToolTipProvider;

public interface IDatasetSchemaNodeset extends EnumUtility.IEnumNodeset, IToolTipProvider {

}
