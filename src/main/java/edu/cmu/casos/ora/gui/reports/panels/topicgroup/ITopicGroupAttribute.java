/*
 * Implemented by enums, whose built-in name() satisfies the name() method.
 */
package edu.cmu.casos.ora.gui.reports.panels.topicgroup;

import edu.cmu.casos.gui.util.IToolTipProvider;

public interface ITopicGroupAttribute extends IToolTipProvider {
	String name();
	String getDefaultMappedPropertyId();
}
