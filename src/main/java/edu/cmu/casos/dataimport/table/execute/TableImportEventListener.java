/*
 * Callback through which an import reports its progress as a summary string.
 */
package edu.cmu.casos.dataimport.table.execute;

import java.util.EventListener;

public interface TableImportEventListener extends EventListener {
    public void progressUpdate(String summary);

}
