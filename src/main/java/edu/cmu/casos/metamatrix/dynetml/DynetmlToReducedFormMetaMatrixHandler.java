package edu.cmu.casos.metamatrix.dynetml;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrixUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads a reduced form metamatrix.
 */
public class DynetmlToReducedFormMetaMatrixHandler extends DynetmlToDynamicMetaMatrixHandler {

    // If we have to transpose our matrix, this will be true
    private boolean transposeEdges = false;
    // If we have a symmetrical matrix, we only want the top half of it
    private boolean graphBeingParsedIsSymmetric = false;
    // Whether the graph being parsed is square
    private boolean currentGraphIsSquare;
    // If we know the matrix is symmetric, but this field is true, then we load every value
    private boolean dynetmlUndirectedCompressed = false;

    /**
     * Construct the reader to handle reduced form MetaMatrix.
     *
     * @param inputUrl the input to read
     */
    public DynetmlToReducedFormMetaMatrixHandler(String inputUrl) {
        super(inputUrl);
    }

    /**
     * Edges whose endpoints are not already nodes of the resolved nodesets are dropped. Every
     * accepted edge goes through incrementLinkValue; the branches differ only in which edges reach
     * it.
     */
    protected void loadEdge(Attributes attr) throws SAXException {
        // Short circuit hook from file header reading system
        if(getFilter().isHeadersOnly()) {
            throw MetaMatrixSax.EARLY_TERMINATION_EXCEPTION;
        }

        if (currentGraph == null || currentSourceNodeset == null || currentTargetNodeset == null) return;

        // Swap source and target when the nodesets were transposed
        String source = transposeEdges ? safeGetValue(attr, DynetmlElement.ATTRIBUTE_TARGET) : safeGetValue(attr, DynetmlElement.ATTRIBUTE_SOURCE);
        String target = transposeEdges ? safeGetValue(attr, DynetmlElement.ATTRIBUTE_SOURCE) : safeGetValue(attr, DynetmlElement.ATTRIBUTE_TARGET);

        float w = 1F;
        String valueText = safeGetValue(attr, DynetmlElement.ATTRIBUTE_VALUE);
        if (!valueText.isEmpty()) {
            w = Edge.parseWeight(valueText);
        }

        OrgNode sourceNode = currentSourceNodeset.getNode(source);
        OrgNode targetNode = currentTargetNodeset.getNode(target);

        if (sourceNode != null && targetNode != null) {
            if (currentGraphIsSquare) {
                if (graphBeingParsedIsSymmetric) {
                    // In compressed form each undirected pair appears once, so every edge is kept.
                    if (dynetmlUndirectedCompressed) {
                        currentGraph.incrementLinkValue(sourceNode,targetNode,w);
                    }
                    else{
                        // The matrix was symmetric
                        if (sourceNode.hashCode() < targetNode.hashCode())
                            currentGraph.incrementLinkValue(sourceNode,targetNode,w);
                    }
                } else {
                    // We have a square matrix, but it was not symmetric
                    currentGraph.incrementLinkValue(sourceNode,targetNode,w);
                }
            } else {
                // Matrix was not square
                currentGraph.incrementLinkValue(sourceNode,targetNode,w);
            }
        }
    }

    /**
     * Resolves nodesets as in the base handler, then orders them so the source type's ordinal is
     * never above the target's. For example, source ordinal 3 and target 1 are swapped and
     * transposeEdges is set.
     */
    private boolean setCurrentGraphNodesets(Attributes attr) {
        final String sourceType = safeGetValue(attr, DynetmlElement.ATTRIBUTE_SOURCETYPE);
        final String targetType = safeGetValue(attr, DynetmlElement.ATTRIBUTE_TARGETTYPE);
        final String sourceId = safeGetValue(attr, DynetmlElement.ATTRIBUTE_SOURCE);
        final String targetId = safeGetValue(attr, DynetmlElement.ATTRIBUTE_TARGET);

        if(sourceId.length() > 0) {
            currentSourceNodeset = currentMetaMatrix.getNodeset(sourceId);
        }
        else {
            currentSourceNodeset = currentMetaMatrix.getNodesetByType(sourceType);
        }

        if(targetId.length() > 0) {
            currentTargetNodeset = currentMetaMatrix.getNodeset(targetId);
        }
        else {
            currentTargetNodeset = currentMetaMatrix.getNodesetByType(targetType);
        }

        if ((currentSourceNodeset == null) || (currentTargetNodeset == null))
            return false;

        // Transpose when the nodeset types are not in reduced form order
        transposeEdges = false;
        if (currentSourceNodeset.getNodesetType().ordinal() > currentTargetNodeset.getNodesetType().ordinal()) {
            transposeEdges = true;
            final Nodeset swapNodeset = currentTargetNodeset;
            currentTargetNodeset = currentSourceNodeset;
            currentSourceNodeset = swapNodeset;
        }
        return true;
    }

    protected void loadGraph(Attributes attr) throws DuplicateGraphException, SAXException {
        // Short circuit hook from file header reading system
        if(getFilter().isHeadersOnly()) {
            throw MetaMatrixSax.EARLY_TERMINATION_EXCEPTION;
        }

        if (!setCurrentGraphNodesets(attr)) {
            return;
        }

        // Any id attribute is ignored: the network always gets the default id for its ordered
        // nodeset pair, and repeated tags for that pair reuse one network.
        final String defaultNetId = MetaMatrixUtils.createDefaultGraphId(currentSourceNodeset, currentTargetNodeset);
        currentGraph = currentMetaMatrix.getOrCreateNetwork(defaultNetId, currentSourceNodeset, currentTargetNodeset);
        // Reduced form graphs are always undirected with no self loops; isDirected only sets the
        // symmetry flag below.
        currentGraph.setDirected(false);
        currentGraph.setAllowSelfLoops(false);

        // Take an explicit external value for binary setting
        final String isBinary = safeGetValue(attr, DynetmlElement.ATTRIBUTE_ISBINARY);
        if (!isBinary.isEmpty()) {
            currentGraph.setBinary(Boolean.valueOf(isBinary));
        }
        
        // Not symmetric unless the graph is stated to be undirected
        graphBeingParsedIsSymmetric = false;
        final String isDirected = safeGetValue(attr, DynetmlElement.ATTRIBUTE_ISDIRECTED);
        if (!isDirected.isEmpty()) {
        	//  The sense of isDirected is opposite of symmetric.
            graphBeingParsedIsSymmetric = !( Boolean.valueOf(isDirected) );
        }
        
        // Not compressed unless stated otherwise
        dynetmlUndirectedCompressed = false;
        final String undirectedCompressed = safeGetValue(attr, DynetmlElement.ATTRIBUTE_DYNETML_UNDIRECTRED_COMPRESSED);
        if (!undirectedCompressed.isEmpty()) {
        	dynetmlUndirectedCompressed = Boolean.valueOf(undirectedCompressed);
        }
        
        // Square matrices get symmetry special case...
        currentGraphIsSquare = currentGraph.isSquare();
    }
}
