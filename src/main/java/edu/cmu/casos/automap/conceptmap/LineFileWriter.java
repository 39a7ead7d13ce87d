package edu.cmu.casos.automap.conceptmap;

import java.io.File;

/**
 * LineFileWriter provides a single way of writing data line-by-line without regard to whether the file
 * is being written as a delimiter-separated or fixed-length format. 
 * 
 */
public class LineFileWriter implements AutoCloseable {
    private AbstractLineFileWriter.IWriteEventListener writeAdapter = null;

    /**
     * Creates an unopened LineFileWriter instance.
     */
    public LineFileWriter() {
        super();
    }

    /**
     * Creates an open LineFileWriter instance for the specified file.
     *
     * @param fileName
     */
    public LineFileWriter(File fileName) throws Exception {
        super();
        this.open(fileName);
    }

    /**
     * Creates an open LineFileWriter instance for the named file.
     *
     * @param fileName
     */
    public LineFileWriter(String fileName) throws Exception {
        super();
        this.open(fileName);
    }

    /**
     * Creates an open LineFileWriter instance that separates columns with the given delimiter.
     */
    public LineFileWriter(String fileName, char delimiter) throws Exception {
        // Opens the default writer and then replaces it with a delimiter writer. The first writer
        // is dropped without being closed.
        super();
        this.open(fileName);
        writeAdapter = AbstractLineFileWriter.createWriteEventListener(new File(fileName), delimiter);
    }

    /**
     * Opens a LineFileWriter instance.
     *
     * @param fileName
     * @throws Exception
     */
    public void open(String fileName) throws Exception {
        open(new File(fileName));
    }

    /**
     * Opens a LineFileWriter instance.
     *
     * @param fileName
     * @throws Exception
     */
    public void open(File fileName) throws Exception {
        // Closing first means reopening releases any writer that was already open.
        this.close();
        writeAdapter = AbstractLineFileWriter.createWriteEventListener(fileName);
    }

    public boolean isOpen() {
        return writeAdapter != null;
    }

    /**
     * Writes a new line with the supplied data.
     *
     * @param lineValues
     */
    public void writeNext(final String... lineValues) {
        // Requires an open writer; before open or after close the adapter is null.
        writeAdapter.writeNext(lineValues);
    }

    public void close() {
        if (writeAdapter != null) {
            writeAdapter.close();
            // Clearing the adapter makes close idempotent and makes isOpen report false.
            writeAdapter = null;
        }
    }
}
