package edu.cmu.casos.metamatrix.algorithms;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters;
import edu.cmu.casos.draft.model.DeltaMetaNetworkFactory;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.draft.model.KeyframeFactory;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory;
import edu.cmu.casos.metamatrix.Property;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.oradll.Algorithms;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * TransformMetaMatrix transforms a MetaMatrix in various ways and according to various parameters.
 */
public class TransformMetaMatrix {

    /** Applies the graph transformation to each meta-network and returns the first one for which the
     * transformation failed, or null if all succeeded.
     */
    public static MetaMatrix transformGraphs(List<MetaMatrix> metaMatrixList, TransformParameters graphParameters, List<String> graphIds) {
        MetaMatrix errorMatrix = null;
        for (MetaMatrix metaMatrix : metaMatrixList) {
            if (applyGraphTransform(graphParameters, metaMatrix, graphIds) == false) {
                errorMatrix = metaMatrix;
                break;
            }
        } // End for loop.
        return errorMatrix;
    }

    /**
     * Returns the first meta-network whose transform failed, or null if every one succeeded; later
     * entries are not processed after a failure. When a factory is given, each input is copied and
     * only the copy is transformed, so the caller's list stays unchanged and the returned error
     * matrix is the copy, not the original.
     */
    public static MetaMatrix transformMetaMatrix(List<MetaMatrix> metaMatrixList, TransformParameters metaMatrixParameters, MetaMatrixFactory metaMatrixFactory) {
        MetaMatrix errorMatrix = null;
        for (MetaMatrix metaMatrix : metaMatrixList) {
            if (metaMatrixFactory != null) {
                metaMatrix = metaMatrixFactory.copyMetaMatrix(metaMatrix);
                // The copy keeps the source ID plus a suffix, for example "Net1" becomes "Net1 -
                // Transformed".
                final String newId = metaMatrix.getId() + " - Transformed";
                metaMatrix.setId(newId);
            }
            if (applyMetaNetworkTransform(metaMatrixParameters, metaMatrix) == false) {
                errorMatrix = metaMatrix;
                break;
            }
        } // End for loop.
        return errorMatrix;
    }

    /** Adds an image folder name as a property to the given property container. This method clears an existing 
     * property named 'Image Folder'.
     */
    public static void addImageFolderProperty(IPropertyContainer metaOrEdgeContainer, final String imageFolderName) {
        try {
            // Gets or creates the "Image Folder" text identity on the container, so the property
            // always has an identity to attach to.
            IPropertyIdentity imageFolderIdentity = metaOrEdgeContainer.getPropertyIdentityContainer().getOrCreateIdentity("Image Folder", IPropertyIdentity.Type.TEXT, false);
            IProperty imageFolderProperty = metaOrEdgeContainer.getProperty(imageFolderIdentity);
            // Reusing an existing property and clearing its values keeps a single folder name
            // rather than adding a second value.
            if (imageFolderProperty != null) {
                imageFolderProperty.clearValues();
            } else {
                imageFolderProperty = new Property(imageFolderIdentity);
            }
            imageFolderProperty.addValue(imageFolderName);
            metaOrEdgeContainer.addProperty(imageFolderProperty);
        } catch (Exception ex) {
            // Failures are only printed; the caller gets no signal that the property was not set.
            ex.printStackTrace();
        }
    }

    /**
     * Removes, from every nodeset of the given type, each node that has no value of the named
     * property equal to attributeValue, ignoring case. Nodes without the property at all are
     * removed. Nodesets of other types are left as they are.
     */
    public static void retainNodesMatchingAttributeValue(MetaMatrix metaMatrix, OrganizationFactory.NodesetType nodesetType, String attributeName, String attributeValue) {

        for (Nodeset nodeset : metaMatrix.getNodesets()) {
            if (nodeset.getNodesetType() != nodesetType) {
                continue;
            }

            // Make a list of node to remove.  We must remove them later so we don't interfere
            // with the iterator. Concurrent modification exception will occur otherwise.
            List<OrgNode> nodesToRemove = new ArrayList<OrgNode>();
            for (OrgNode node : nodeset.getNodeList()) {
                boolean removeThis = true;

                IProperty attributeProperty = node.getProperty(attributeName);
                if (attributeProperty != null) {
                    for (String value : attributeProperty.getValues()) {
                        if (value.equalsIgnoreCase(attributeValue)) {
                            removeThis = false;
                            break;
                        }
                    }
                }

                if (removeThis) {
                    nodesToRemove.add(node);
                }
            }

            // Remove nodes.
            for (OrgNode node : nodesToRemove) {
                nodeset.removeNode(node);
            }

        } // End loop on nodesets.

    }

    /** Applies a transformation according to the given parameters and returns true if the transformation was
     * successfully carried out.
     */
    public static boolean applyMetaNetworkTransform(TransformParameters params, MetaMatrix targetMetaMatrix) {
        // Any exception from the native transform is reported as false, the same as an
        // unsuccessful transform.
        try {
            // Disable change events during the transform.  Events are re-enabled and a change
            // event is fired in the finally{} block.
            targetMetaMatrix.setEnableEvents(false);
            return Algorithms.transformMetaMatrix(targetMetaMatrix, params);
        } catch (Exception ex) {
            return false;
        } finally {
            targetMetaMatrix.setEnableEvents(true);
            targetMetaMatrix.fireChangeEvent();
        }
    }

    /** Applies a transformation according to the given parameters and returns true if the transformation was
     * successfully carried out.
     */
    public static boolean applyGraphTransform(TransformParameters graphParameters, MetaMatrix targetMetaMatrix, List<String> graphIds) {
        try {
            // Disable change events during the transform.  Events are re-enabled and a change
            // event is fired in the finally{} block.
            targetMetaMatrix.setEnableEvents(false);
            // The graph IDs are passed as an array; a null graphIds list throws here and is
            // reported as false.
            return Algorithms.transformGraphs(targetMetaMatrix, graphIds.toArray(new String[graphIds.size()]), graphParameters);
        } catch (Exception ex) {
            return false;
        } finally {
            targetMetaMatrix.setEnableEvents(true);
            targetMetaMatrix.fireChangeEvent();
        }
    }

    /** Applies a delta to the given matrix. Returns an error message, or null on success. */
    public static String applyDeltaTransform(KeyframeFactory keyframeFactory, DeltaMetaNetworkFactory.DeltaMetaNetwork delta, MetaMatrix metaMatrix) {
        // Disable change events during the transform.  Events are re-enabled and a change
        // event is fired in the finally{} block.
        metaMatrix.setEnableEvents(false);
        String errorMessage = null;
        try {
            keyframeFactory.applyDelta(metaMatrix, delta);
        } catch (Exception e) {
            // The exception's own text stands in for a null message, so null always means success.
            errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
        } finally {
            metaMatrix.setEnableEvents(true);
            metaMatrix.fireChangeEvent();
        }
        return errorMessage;
    }

    /**
     * The steps run in a fixed order: rename, image folder, node filter, then property removal. A
     * step is skipped unless it is enabled.
     */
    public static void applyMiscTransform(MiscParameters miscParams, MetaMatrix targetMetaMatrix) {

        if (miscParams.changeKeyframeIdsToDate.enabled) {
            DateFormat dateFormat = miscParams.changeKeyframeIdsToDate.value;
            // The new ID is the meta-network's date formatted with the given format, so two
            // keyframes with the same formatted date get the same ID.
            final String newId = dateFormat.format(targetMetaMatrix.getDate());
            targetMetaMatrix.setId(newId);
        }

        if (miscParams.setImageFolderName.enabled) {
            addImageFolderProperty(targetMetaMatrix, miscParams.setImageFolderName.value);
        }

        if (miscParams.retainNodesByAttribute.enabled) {
            retainNodesMatchingAttributeValue(targetMetaMatrix, miscParams.retainNodesByAttribute.value.nodesetType, miscParams.retainNodesByAttribute.value.attributeId, miscParams.retainNodesByAttribute.value.attributeValue);
        }

        if (miscParams.removeProperties.enabled) {
            // When this is true, removeOnlyThesePropertyIds is ignored.
            if (miscParams.removeProperties.value.removeAllPropertiesFromAllNodesets) {
                for (Nodeset nodeset : targetMetaMatrix.getNodesets()) {
                    nodeset.clearPropertyIdentities();
                } // End loop on nodesets.
            } else {
                for (Nodeset nodeset : targetMetaMatrix.getNodesets()) {
                    for (String attributeId : miscParams.removeProperties.value.removeOnlyThesePropertyIds) {
                        nodeset.removePropertyIdentity(attributeId);
                    }
                } // End loop on nodesets.
            }
        }

    }

    /**
     * A dynamic meta-network supports only the image folder option; the other misc options are
     * ignored here.
     */
    public static void applyMiscTransform(MiscParameters miscParams, DynamicMetaNetwork dynMetaNet) {
        if (miscParams.setImageFolderName.enabled) {
            addImageFolderProperty(dynMetaNet, miscParams.setImageFolderName.value);
        }
    }

    /**
     * Runs only the first non-null parameter group, in the order meta-network, graph, delta, misc;
     * any later groups are ignored. Returns an error message, or null on success.
     */
    public static String applyTransform(MetaMatrix metaMatrix,
                                        KeyframeFactory keyframeFactory,
                                        TaskList taskList) {
        String result = null;
        if (taskList.metaMatrixParameters != null) {
            if (applyMetaNetworkTransform(taskList.metaMatrixParameters, metaMatrix) == false) {
                result = new String("Network transformation error.");
            }
        } else if (taskList.graphParameters != null) {
            if (applyGraphTransform(taskList.graphParameters, metaMatrix, taskList.selectedGraphIds) == false) {
                result = new String("Network transformation error.");
            }
        } else if (taskList.deltaParameters != null) {
            if (keyframeFactory == null) {
                // A default factory is created only when the caller gives none.
                keyframeFactory = new KeyframeFactory();
            }
            result = applyDeltaTransform(keyframeFactory, taskList.deltaParameters, metaMatrix);
        } else if (taskList.miscParameters != null) {
            applyMiscTransform(taskList.miscParameters, metaMatrix);
        }
        return result;
    }

    /**
     * Supplies the copy used by transformMetaMatrix, so the input meta-networks are left
     * unmodified.
     */
    public static abstract class MetaMatrixFactory {
        public abstract MetaMatrix copyMetaMatrix(MetaMatrix sourceMetaMatrix);
    }

    public static class RetainNodesByAttribute {
        public OrganizationFactory.NodesetType nodesetType;
        public String attributeId;
        public String attributeValue;
    }

    public static class RemoveProperties {
        /** When true, remove all properties from all nodesets.  Ignore removeOnlyThesePropertyIds. */
        public boolean removeAllPropertiesFromAllNodesets;
        public List<String> removeOnlyThesePropertyIds = new ArrayList<String>();
    }

    public static class ApplyMergeList {
        public OrganizationFactory.NodesetType nodesetType;
        public String mergelistFilename;
    }

    /**
     * An option value that is applied only when enabled is true; the value may be set while the
     * option is disabled.
     */
    public static class EnabledValue<T> {
        public boolean enabled = false;
        public T value;
    }

    public static class MiscParameters {

        public EnabledValue<DateFormat> changeKeyframeIdsToDate = new EnabledValue<DateFormat>();
        public EnabledValue<String> setImageFolderName = new EnabledValue<String>();
        public EnabledValue<RetainNodesByAttribute> retainNodesByAttribute = new EnabledValue<RetainNodesByAttribute>();
        public EnabledValue<RemoveProperties> removeProperties = new EnabledValue<RemoveProperties>();

        /**
         * The struct-valued options start with empty objects, so callers can fill fields without
         * null checks.
         */
        public MiscParameters() {
            retainNodesByAttribute.value = new RetainNodesByAttribute();
            removeProperties.value = new RemoveProperties();
        }

        public boolean isEmpty() {
            return (!changeKeyframeIdsToDate.enabled &&
                    !setImageFolderName.enabled &&
                    !(retainNodesByAttribute.enabled) &&
                    !(removeProperties.enabled));
        }
    }

    public static class TaskList {
        public TransformParameters metaMatrixParameters;
        public TransformParameters graphParameters;
        public List<String> selectedGraphIds;
        public DeltaMetaNetworkFactory.DeltaMetaNetwork deltaParameters;
        public MiscParameters miscParameters;

        /**
         * Returns false as soon as any group would do work. Graph parameters count only when both
         * the parameters and the selected graph IDs are non-null and non-empty.
         */
        public boolean isEmpty() {
            if (metaMatrixParameters != null) {
                if (!metaMatrixParameters.isEmpty()) {
                    return false;
                }
            }
            if (graphParameters != null && selectedGraphIds != null) {
                if (!graphParameters.isEmpty() && !selectedGraphIds.isEmpty()) {
                    return false;
                }
            }
            if (deltaParameters != null) {
                if (!deltaParameters.getNodeClassList().isEmpty()) {
                    return false;
                }
            }
            if (miscParameters != null) {
                if (!miscParameters.isEmpty()) {
                    return false;
                }
            }
            return true;
        }
    }
}
