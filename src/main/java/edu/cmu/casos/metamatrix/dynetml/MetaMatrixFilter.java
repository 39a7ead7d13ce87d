/*
 * Accepts every element and never limits a read to headers, so a handler using it loads the whole
 * input; subclasses can override single checks.
 */
package edu.cmu.casos.metamatrix.dynetml;

/**
 * No-op filter that could be used as a basis by MetaMatrix filters
 */
public class MetaMatrixFilter implements IMetaMatrixFilter {

    /**
     * Returning false lets loaders go past the header and mark each metamatrix fully loaded.
     */
    public boolean isHeadersOnly() {
        return false;
    }

    /**
     * The flag is ignored, so isHeadersOnly keeps returning false.
     */
    @Override
    public void setHeadersOnly(boolean headersOnly) {

    }

    @Override
    public boolean isReducedForm() {
        return false;
    }


    @Override
    public boolean acceptSources() {
        return true;
    }

    @Override
    public boolean acceptProperties() {
        return true;
    }

    public boolean acceptEdgeProperties() {
        return true;
    }

    @Override
    public boolean acceptNodeset(final String nodeset) {
        return true;
    }

    @Override
    public boolean acceptNode(final String nodeset, final String node) {
        return true;
    }

    @Override
    public boolean acceptGraph(final String network, final String source, final String target) {
        return true;
    }

    /**
     * Every weight passes, including zero or negative values.
     */
    @Override
    public boolean acceptEdge(final String network, final String source, final String target, final float value) {
        return true;
    }
}
