package edu.cmu.casos.sorascs.services;

/**
 * The page offset carried through the merge of parameter files (ParameterUtilities).
 */
class Page {

    /**
     * Kept in a mutable holder so a callee can move the offset and the caller sees it.
     */
    private int page;

    Page(int page) {
        this.page = page;
    }

    int getPage() {
        return page;
    }

    void setPage(int page) {
        this.page = page;
    }
}
