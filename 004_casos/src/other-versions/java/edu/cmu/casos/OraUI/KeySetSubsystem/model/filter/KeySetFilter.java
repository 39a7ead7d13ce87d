/*
 * Base for filters over KeySetItem values that carry a filter string; a filter counts as empty
 * when that string is empty.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.model.filter;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetItem;

public abstract class KeySetFilter implements FilterFactory.IFilter<KeySetItem<?>> {
    protected String filterString;

    public KeySetFilter(String filterString) {
        this.filterString = filterString;
    }

    public boolean isEmpty() {
        return filterString.isEmpty();
    }
}
