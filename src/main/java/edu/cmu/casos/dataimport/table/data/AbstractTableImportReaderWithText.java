/*
 * Adds text mapping to the base table import reader so that NODE_TEXT columns can yield nodes. In
 * create, each such column's cells are written to a temporary file and run through concept-list
 * extraction, and a reader of the results is kept at that column's index. Each advance then moves
 * every concept reader one step along with the table row, so getTextColumnNodes reads the concepts
 * found for the current row. create must run first, because advance and close walk the reader
 * array and it stays null until then.
 */
package edu.cmu.casos.dataimport.table.data;

import edu.cmu.casos.dataimport.table.reader.AbstractTableReader;
import edu.cmu.casos.dataimport.table.reader.TableReaderFactory;
import edu.cmu.casos.dataimport.table.schema.SchemaColumnType;
import edu.cmu.casos.dataimport.table.script.TableImportScript;
import edu.cmu.casos.dataimport.table.text.TextMapperConceptListReader;
import edu.cmu.casos.dataimport.table.text.TextMapperInputFileWriter;
import edu.cmu.casos.dataimport.table.text.TextMapperRunner;
import edu.cmu.casos.metamatrix.NodesetType;

import java.io.File;

public abstract class AbstractTableImportReaderWithText<TableResults extends AbstractTableReader>
        extends AbstractTableImportReader<TableResults> {
    /**
     * Indexed by schema column index; entries stay null for columns that are not NODE_TEXT.
     */
    private TextMapperConceptListReader[] conceptListReaders;

    public AbstractTableImportReaderWithText(TableResults tableResults) {
        super(tableResults);
    }

    @Override
    public void create(TableImportScript.MetaMatrixScript script, TableImportScript.Query query) throws Exception {
        // Runs first so the query and header map are in place before the text columns are scanned.
        super.create(script, query);

        // Run text mapping on each NODE_TEXT column and keep a concept list reader for it.
        conceptListReaders = new TextMapperConceptListReader[query.schema.size()];
        // Makes sure the output directory exists before the runner writes its concept-list files
        // there.
        TextMapperRunner.OUTPUT_DIR.mkdirs();

        for (TableImportScript.Column column : query.schema) {
            if (column.getType() == SchemaColumnType.NODE_TEXT) {
                // Opens a separate table reader on the same query, so the main reader's row
                // position is not moved.
                File concatenatedFile = TextMapperInputFileWriter.createTemporaryOutputFile(
                        TableReaderFactory.create(query.queryString), column.getIndex());

                File conceptListFile = TextMapperRunner.runConceptList(concatenatedFile,
                        script.unstructuredTextOptions, null);
                conceptListFile.deleteOnExit();

                conceptListReaders[column.getIndex()] = new TextMapperConceptListReader(conceptListFile);
            }
        }
    }


    /**
     * Advances to the next row, together with every concept list reader.
     *
     * @return TRUE if successful.
     * @throws Exception on error.
     */
    @Override
    public boolean advance() throws Exception {
        // Returns before touching the concept readers, so at the end of the table they are not
        // advanced past the last row.
        if (!super.advance()) {
            return false;
        }

        // Each concept reader moves exactly once per table row, which keeps its current concepts
        // matched to the current row.
        for (TextMapperConceptListReader conceptListReader : conceptListReaders) {
            if (conceptListReader != null) {
                conceptListReader.advance();
            }
        }
        return true;
    }

    @Override
    protected boolean getTextColumnNodes(TableImportScript.NodeTextColumn column, TableImportReaderNodes nodes)
    {
        nodes.clear();

        final TextMapperConceptListReader conceptListReader =  conceptListReaders[column.getIndex()];

        // A column with no text-mapping results reports false and leaves the node list empty.
        if (conceptListReader == null) {
            return false;
        }

        for (int i=0; i < conceptListReader.getCurrentNodeCount(); i++) {
            NodesetType nodesetType = conceptListReader.getCurrentNodesetType(i);

            // Add this node to the nodeset list.
            nodes.add(nodesetType.getName(), nodesetType, conceptListReader.getCurrentNodeId(i));
        }
        return true;
    }


    /**
     * Closes any resources used by this query reader.
     */
    @Override
    public void close() {
        super.close();

        // Each reader is closed on its own; a failure is printed and the remaining readers are
        // still closed.
        for (TextMapperConceptListReader conceptListReader : conceptListReaders) {
            if (conceptListReader != null) {
                try {
                    conceptListReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
