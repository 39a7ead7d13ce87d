/*
 * Decides which independent variables can actually be extracted from a meta-network series.
 * runExtraction walks each independent extractor, resolves it to one meta-matrix or to every
 * meta-matrix in the series, and keeps a Variable for each target that canExtractIndependent
 * accepts. That check rejects a target that would duplicate the dependent, and a target that lacks
 * the nodesets, node attributes or graphs the extractor names. equalsWithoutApplies supplies the
 * duplicate test by comparing extractor settings while ignoring which meta-networks they apply to.
 */
package edu.cmu.casos.ora.gui.reports.panels.qap;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Home for some extraction code.
 * 
 */
public class ExtractorController {
    /**
     * Compares two extractors for equivalence without considering applies to.
     *
     * @param op1 operand one
     * @param op2 operand two
     * @return true if equal, false otherwise
     */
    public static boolean equalsWithoutApplies(Extractor op1, Extractor op2) {
        // Checks stop at the first difference, and the meta-network selection (all, or one id) is
        // never compared.
        if (op1.getType() != op2.getType()) {
            return false;
        }
        // Attribute and measure ids go through a null-tolerant compare, so two null ids count as
        // equal.
        if (MetaMatrixUtils.compareToAllowNull(op1.getAttributeId(), op2.getAttributeId()) != 0) {
            return false;
        }
        if (MetaMatrixUtils.compareToAllowNull(op1.getMeasureId(), op2.getMeasureId()) != 0) {
            return false;
        }
        // Construction and transform are compared by reference, which matches when both return the
        // same constant.
        if (op1.getConstruction() != op2.getConstruction()) {
            return false;
        }
        if (op1.getTransform() != op2.getTransform()) {
            return false;
        }
        if (op1.getNodesetIds().size() != op2.getNodesetIds().size()) {
            return false;
        }
        // Lists of equal size are judged by their first entry alone, ignoring case, so nodesets
        // [Agent, Task] and [agent, Resource] compare equal.
        if (op1.getNodesetIds().size() > 0) {
            // Only the first nodeset is compared.
            if (!op1.getNodesetIds().get(0).equalsIgnoreCase(op2.getNodesetIds().get(0))) {
                return false;
            }
        }
        if (op1.getGraphIds().size() != op2.getGraphIds().size()) {
            return false;
        }
        if (op1.getGraphIds().size() > 0) {
            // Only the first graph is compared.
            if (!op1.getGraphIds().get(0).equalsIgnoreCase(op2.getGraphIds().get(0))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns Variables in independent order, and within an all-meta-networks independent in
     * series order, so a series of three meta-matrices and one such independent yields up to three
     * Variables. The dependent must have a meta-network id, since canExtractIndependent reads its
     * id field directly.
     */
    static List<Variable> runExtraction(IMetaMatrixSeries series, Extractors extractors) {
        List<Variable> results = new ArrayList<Variable>();
        Extractor dependent = extractors.getDependent();
        for (Extractor independent : extractors.getIndependents()) {
            if (independent.isAllMetaNetworks()) {
                for (Iterator iterator = series.iterator(); iterator.hasNext();) {
                    MetaMatrix metaMatrix = (MetaMatrix) iterator.next();
                    if (canExtractIndependent(metaMatrix, dependent, independent)) {
                        results.add(new Variable(metaMatrix, independent));
                    }
                }
            } else {
                // A single-target independent resolves to at most one meta-matrix, and a null
                // result is rejected by canExtractIndependent, so no Variable is added for it.
                MetaMatrix metaMatrix = getMetaMatrix(series, independent);
                if (canExtractIndependent(metaMatrix, dependent, independent)) {
                    results.add(new Variable(metaMatrix, independent));
                }
            }
        }
        return results;
    }

    /**
     * Returns the first meta-matrix in series order that the extractor reports as applicable, or
     * null when none matches or when the extractor applies to all meta-networks.
     */
    private static MetaMatrix getMetaMatrix(IMetaMatrixSeries series, Extractor independent) {
        MetaMatrix metaMatrix = null;
        if (independent.isAllMetaNetworks()) {
            metaMatrix = null;
        } else {
            for (Iterator iterator = series.iterator(); iterator.hasNext();) {
                MetaMatrix m = (MetaMatrix) iterator.next();
                if (independent.isApplicable(new MetaNetworkIdentifier(m))) {
                    metaMatrix = m;
                    break;
                }
            }
        }
        return metaMatrix;
    }

    private static boolean canExtractIndependent(MetaMatrix metaMatrix
            , Extractor dependent, Extractor independent) {
        boolean result = true;
        if (metaMatrix == null) {
            result = false;
        } else if (dependent.getMetaNetworkId().id.equalsIgnoreCase(metaMatrix.getId())
                && equalsWithoutApplies(dependent, independent)) {
            result = false;
        } else {
            DataType type = independent.getType();
            switch (type) {
                // Attribute types need every listed nodeset to be present and to carry the named
                // node property; an empty nodeset list passes.
                case ATTRIBUTE_VALUE_COLUMN_REPEATED:
                case ATTRIBUTE_VALUE_ROW_REPEATED: {
                    String attributeId = independent.getAttributeId();
                    List<String> nodesetIds = independent.getNodesetIds();
                    for (String nodesetId : nodesetIds) {
                        Nodeset nodeset = metaMatrix.getNodeset(nodesetId);
                        if (nodeset == null || nodeset.getNodeProperty(attributeId) == null) {
                            result = false;
                            break;
                        }
                    }
                    break;
                }
                // Measure and network types need every listed graph to be present in the
                // meta-matrix; any other type leaves the result true.
                case MEASURE_VALUE_COLUMN_REPEATED:
                case MEASURE_VALUE_ROW_REPEATED:
                case NETWORK: {
                    List<String> graphIds = independent.getGraphIds();
                    for (String graphId : graphIds) {
                        if (metaMatrix.getGraph(graphId) == null) {
                            result = false;
                            break;
                        }
                    }
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Pairs an extractor with the identifier of the meta-matrix it will read, one pair per
     * extracted variable.
     */
    static class Variable {
        public final MetaNetworkIdentifier metaNetworkIdentifier;
        public final Extractor extractor;

        Variable(MetaMatrix metaMatrix, Extractor extractor) {
            this.metaNetworkIdentifier = new MetaNetworkIdentifier(metaMatrix);
            this.extractor = extractor;
        }
    }
}
