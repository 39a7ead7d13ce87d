/*
 * Holds a set of delete-list concepts, and can load the set from a file or save it back, one
 * concept per line. Loading from a file and adding a single concept both go through the inner
 * Reader's line handling, so every entry is trimmed, ASCII-lowercased and rejected when null or
 * empty. Queries, size and clear go straight to the inner ConceptSet. Reader and Writer are inner
 * classes and reach that set through DeleteList.this.
 */
package edu.cmu.casos.automap.deletelist;

import edu.cmu.casos.automap.ConceptSet;
import edu.cmu.casos.automap.IConceptSet;
import edu.cmu.casos.automap.conceptmap.AbstractLineFileReader;
import edu.cmu.casos.automap.conceptmap.AbstractLineFileWriter;
import edu.cmu.casos.metamatrix.AsciiLowercase;

import java.util.Collection;
import java.util.Set;

/**
 * Wrapper for a set of delete list concepts.
 */
public class DeleteList implements IConceptSet {
    private final Reader reader = new Reader();

    private final IConceptSet set = new ConceptSet();

    public void load(String path) throws Exception {
        // The set is cleared first, so loading a file replaces the current concepts instead of
        // merging with them.
        set.clear();
        reader.process(path, false);
    }

    @Override
    public void add(String concept) throws Exception {
        // A single concept is sent through the same cleanLine, validateLine and addLine steps as a
        // file line, so adding "  The " stores "the".
        reader.read(concept);
    }

    @Override
    public void addAll(Collection<String> collection) throws Exception {
        for (String concept : collection) {
            add(concept);
        }
    }

    @Override
    public boolean contains(String concept) {
        return set.contains(concept);
    }

    @Override
    public int size() {
        return set.size();
    }

    @Override
    public Set<String> getConcepts() {
        return set.getConcepts();
    }

    @Override
    public void clear() {
        set.clear();
    }

    public void save(String path) throws Exception {
        new Writer().write(path);
    }

    private class Writer extends AbstractLineFileWriter {
        /**
         * One array is reused for every concept, so writeNext gets the same array each time with
         * new content in cell 0.
         */
        public String[] line = new String[1];

        public void write(final String path) throws Exception {
            super.write(path);
        }

        protected String[] getHeaderStrings() {
            return null;
        }

        protected void write(final IWriteEventListener listener) throws Exception {
            for (String concept : DeleteList.this.set.getConcepts()) {
                line[0] = concept;
                listener.writeNext(line);
            }
        }
    }

    private class Reader extends AbstractLineFileReader {
        private String[] line = new String[1];

        public Reader() {
        }

        public void read(final String concept) throws Exception {
            line[0] = concept;
            processLine(line);
        }

        @Override
        protected void validateColumnHeaders(final String[] headers) throws Exception {
            if (headers.length == 0) {
                throw new Exception("Expected delete list file with at least one column.");
            }
        }

        @Override
        protected void cleanLine(String[] cells) throws Exception {
            // A line with no cells or a null first cell is rejected before trimming could fail on
            // null.
            if (cells.length == 0 || cells[0] == null) {
                throw new Exception("Ignoring null delete list line.");
            }
            // Only the first cell is kept and normalised, and any other columns are ignored; for
            // example "  Paris\t" becomes "paris".
            cells[0] = AsciiLowercase.toLowerCase(cells[0].trim());
        }

        @Override
        protected void validateLine(String[] cells) throws Exception {
            // Trimming happens in cleanLine before this check, so a line of only spaces also fails
            // here.
            if (cells[0].isEmpty()) {
                throw new Exception("Ignore empty delete list line.");
            }
        }

        @Override
        protected void addLine(String[] cells) throws Exception {
            DeleteList.this.set.add(cells[0]);
        }
    }
}
