/*
 * Gates what a dynetml read loads: the handlers ask these checks before keeping sources,
 * properties, nodesets, nodes, graphs or edges.
 */
package edu.cmu.casos.metamatrix.dynetml;

/**
 * Interface for a MetaMatrix Filter
 */
public interface IMetaMatrixFilter {

    /**
     * True makes the loaders abort the parse once they reach content past the header.
     */
    boolean isHeadersOnly();

    void setHeadersOnly(boolean headersOnly);

    boolean isReducedForm();

    boolean acceptSources();

    boolean acceptProperties();

    boolean acceptNodeset(String nodeset);

    boolean acceptNode(String nodeset, String node);

    boolean acceptGraph(String network, String source, String target);

    boolean acceptEdge(String network, String source, String target, float value);
}
