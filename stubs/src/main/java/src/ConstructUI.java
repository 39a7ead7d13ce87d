// Stand-in for the Construct simulation UI (sibling program, not served): a plain stand-in that
// opens nothing.
package src;

public class ConstructUI {
    public ConstructUI(String constructFilesDirectory, ConstructUIAdapter adapter) {
    }
}
