package edu.cmu.casos.dataimport.github;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps each file type to its selected files and node-creation flag.
 *
 */
public class GitHubFileTypeImportMap {

    /** Value for each file type */
    public static class Value {
        /**
         * The collection is stored as given, not copied.
         */
        public Collection<String> filenames;
        public boolean createNewNodes;
    }

    private final Map<GitHubFileType, Value> map = new HashMap<>();

    public void put(GitHubFileType fileType, Collection<String> filenames, boolean createNewNodes) {
        Value value = new Value();
        value.filenames = filenames;
        value.createNewNodes = createNewNodes;
        // Putting a file type again replaces its earlier value.
        map.put(fileType, value);
    }

    /**
     * Returns null for a file type that was never put.
     */
    public Value get(GitHubFileType fileType) {
        return map.get(fileType);
    }

    public void clear() {
        map.clear();
    }


    /**
     * Sets configuration to the same as the provided map
     * @param from the source that will be copied
     */
    public void set(GitHubFileTypeImportMap from) {
        // Clears first so that only entries from the source remain. Value objects are shared with
        // the source, not copied.
        map.clear();
        map.putAll(from.map);
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    /**
     * False when the map is empty. Otherwise true if any file type asks for new nodes.
     */
    public boolean hasCreateNewNodes() {
        for (Value value : map.values()) {
            if (value.createNewNodes) {
                return true;
            }
        }

        return false;
    }

}
