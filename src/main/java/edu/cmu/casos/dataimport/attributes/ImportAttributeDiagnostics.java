/*
 * Holds an import's message log and the statistics list, which the importers fill with one entry
 * per node set, in node set order.
 */
package edu.cmu.casos.dataimport.attributes;

import edu.cmu.casos.dataimport.table.diagnostic.TableImportMessageLog;

import java.util.ArrayList;
import java.util.List;

public class ImportAttributeDiagnostics {

    public TableImportMessageLog messageLog;

    public final List<ImportAttributeStatistics> statistics = new ArrayList<ImportAttributeStatistics>();

    public ImportAttributeDiagnostics() {
    }

    public ImportAttributeDiagnostics(TableImportMessageLog messageLog) {
        this.messageLog = messageLog;
    }


    /**
     * Only the error list counts, and a null log gives false.
     */
    public boolean hasMessages() {
        return messageLog != null && messageLog.getErrorList().size() > 0;
    }
}
