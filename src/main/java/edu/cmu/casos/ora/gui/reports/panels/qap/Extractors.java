/*
 * Holds one extraction configuration: the union graph type, a single dependent extractor and an
 * ordered list of independent extractors. The GUI panels fill it, and the XML writer and the
 * extraction code read it.
 */
package edu.cmu.casos.ora.gui.reports.panels.qap;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Extractors {
    private UnionMetaMatrix.GraphType graphType;
    private Extractor dependent;
    private List<Extractor> independents = new ArrayList<Extractor>();

    public UnionMetaMatrix.GraphType getGraphType() {
        return graphType;
    }

    public void setGraphType(UnionMetaMatrix.GraphType graphType) {
        this.graphType = graphType;
    }

    public void setDependent(Extractor dependent) {
        this.dependent = dependent;
    }

    public void addIndependent(Extractor independent) {
        this.independents.add(independent);
    }

    public void clearIdependents() {
        this.independents.clear();
    }

    public Extractor getDependent() {
        return dependent;
    }

    public Collection<Extractor> getIndependents() {
        // Returns a copy, so callers iterating it are unaffected by later additions or clears.
        return new ArrayList<Extractor>(this.independents);
    }
}
