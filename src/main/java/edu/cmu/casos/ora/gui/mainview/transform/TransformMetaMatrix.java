/*
 * Defines the parameter types that describe a transform task, and the static methods that apply
 * those parameters to meta-networks. applyTransform reads a TaskList, takes the first non-null
 * parameter group in a fixed order, and passes it to the matching apply method. Each apply method
 * wraps its work in an anonymous TransformRunnable. Its run disables meta-network events, turns
 * any Throwable into a failed TransformResult, and restores the saved event state afterwards.
 * transformGraphs and transformMetaMatrix repeat one transform over a list and stop at the first
 * failure. The remaining helpers remove isolates, keep nodes by an attribute value, and add an
 * image-folder property.
 */
package edu.cmu.casos.ora.gui.mainview.transform;

import edu.cmu.casos.automap.AutomapUtilities;
import edu.cmu.casos.automap.LexisNexisCleaner;
import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.GraphGeneration;
import edu.cmu.casos.gui.util.MetaMatrixGuiUtils;
import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.IteratorUtils;
import edu.cmu.casos.metamatrix.KeyframeFactory;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.mainview.recode.RecodeController;
import edu.cmu.casos.ora.gui.mainview.recode.Recoding;
import edu.cmu.casos.ora.gui.matrixeditor.panel.attributes.PropertyTransformController;
import edu.cmu.casos.ora.gui.matrixeditor.panel.attributes.PropertyTransformParameters;
import edu.cmu.casos.ora.gui.reports.panels.TransformParameters;
import edu.cmu.casos.util.ParametersMap;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TransformMetaMatrix {
    /**
     * Bundles optional parameter groups, each left null when unused. applyTransform acts only on
     * the first non-null group in its dispatch order, so any later groups that are also set are
     * ignored there.
     */
    public static class TaskList {
        public TransformParameters metaMatrixParameters;
        public TransformParameters graphParameters;
        public List<String> selectedGraphIds;
        public NodesetPropertyParameters nodesetPropertyParameters;
        public RecodeParameters recodeParameters;
        public SparsifyParameters sparsifyParameters;
        public DeltaMetaNetwork deltaParameters;
        public LexisNexisParameters lexisNexisParameters;
        public MiscParameters miscParameters;

        /**
         * Returns false as soon as any group would do work. The graph group counts only when both
         * the parameters and the selected id list are present and non-empty. The delta group is
         * judged by whether its nodeset list is empty.
         */
        public boolean isEmpty() {
            if (metaMatrixParameters != null && !metaMatrixParameters.isEmpty()) return false;
            if (graphParameters != null && selectedGraphIds != null && !graphParameters.isEmpty() && !selectedGraphIds.isEmpty()) {
                return false;
            }
            if (nodesetPropertyParameters != null && !nodesetPropertyParameters.isEmpty()) return false;
            if (deltaParameters != null && !deltaParameters.getNodesets().isEmpty()) return false;
            if (miscParameters != null && !miscParameters.isEmpty()) return false;
            if (recodeParameters != null && !recodeParameters.isEmpty()) return false;
            if (sparsifyParameters != null && !sparsifyParameters.isEmpty()) return false;
            if (lexisNexisParameters != null && !lexisNexisParameters.isEmpty()) return false;
            return true;
        }
    }

    public static class NodesetPropertyParameters {
        public String nodesetId;
        public PropertyTransformParameters params;

        /**
         * Emptiness depends on nodesetId alone; params is not checked.
         */
        public boolean isEmpty() {
            return nodesetId == null;
        }
    }

    public static class SparsifyParameters {
        public enum Method {BACKBONE, TRUSS}

        public List<String> selectedGraphIds;
        public Method method;
        /**
         * Converted to a string array and passed to sparsifyGraph, together with the name of the
         * chosen method.
         */
        public final ParametersMap<String> methodParameters = new ParametersMap<String>();

        /**
         * Only the selected graph list decides emptiness; method and methodParameters are not
         * consulted.
         */
        public boolean isEmpty() {
            return selectedGraphIds.isEmpty();
        }
    }

    public static class RecodeParameters {
        public List<String> selectedGraphIds;
        public Recoding recoding;

        /**
         * Only the recoding decides emptiness; the selected graph list is not checked.
         */
        public boolean isEmpty() {
            return recoding.isEmpty();
        }
    }

    public static class MiscParameters {
        /**
         * Each option takes effect only when its enabled flag is set, and its value is the
         * argument used then.
         */
        public EnabledValue<DateFormat> changeKeyframeIdsToDate = new EnabledValue<>();
        public EnabledValue<String> setImageFolderName = new EnabledValue<>();
        public EnabledValue<RetainNodesByAttribute> retainNodesByAttribute = new EnabledValue<>();
        public EnabledValue<RemoveProperties> removeProperties = new EnabledValue<>();

        /**
         * Fills in the two object-valued options so callers can set their fields directly. The
         * date format and the folder name start out null.
         */
        public MiscParameters() {
            retainNodesByAttribute.value = new RetainNodesByAttribute();
            removeProperties.value = new RemoveProperties();
        }

        public boolean isEmpty() {
            return !changeKeyframeIdsToDate.enabled && !setImageFolderName.enabled && !retainNodesByAttribute.enabled && !removeProperties.enabled;
        }
    }

    public static class LexisNexisParameters {
        public List<LexisNexisCleaner.Entry> entryList = new ArrayList<LexisNexisCleaner.Entry>();
        /**
         * When true, the reduced form is built after the entries have been cleaned.
         */
        public boolean createReducedForm = false;

        public boolean isEmpty() {
            return entryList.isEmpty();
        }
    }

    public static class RemoveProperties {
        /**
         * When true, every nodeset's property identities are cleared and
         * removeOnlyThesePropertyIds is ignored.
         */
        public boolean removeAllPropertiesFromAllNodesets;
        public List<String> removeOnlyThesePropertyIds = new ArrayList<String>();
    }

    public static class RetainNodesByAttribute {
        public NodesetType nodesetType;
        public String attributeId;
        public String attributeValue;
    }

    /**
     * Pairs a value with an on/off switch; enabled defaults to false, so a new instance is
     * inactive.
     */
    public static class EnabledValue<T> {
        public boolean enabled = false;
        public T value;
    }

    /**
     * Base class for one transform on one meta-network. Subclasses implement applyTransform and
     * report their outcome through setSuccess or setErrorMessage; callers invoke run, which
     * returns the result.
     */
    public abstract static class TransformRunnable {
        protected final MetaMatrix metaMatrix;
        /**
         * There is one result per runnable, and it starts as successful; run returns this same
         * instance.
         */
        private final TransformResult transformResult = new TransformResult();

        public TransformRunnable(MetaMatrix metaMatrix) {
            this.metaMatrix = metaMatrix;
        }

        public abstract void applyTransform() throws Exception;

        public final TransformResult run() {
            // Events are switched off while the transform runs, and the previous state is kept so
            // it can be put back afterwards.
            boolean oldEventState = metaMatrix.setEnableEvents(false);
            try {
                applyTransform();
            } catch (Throwable exception) {
                setErrorMessage(exception.getMessage());
                setSuccess(false);
            } finally {
                // Runs on both the success and the failure path, handing back the event state
                // saved before the transform.
                MetaMatrixGuiUtils.restoreEventsFireChange(metaMatrix, oldEventState);
            }
            return transformResult;
        }

        protected void setSuccess(boolean success) {
            transformResult.success = success;
        }

        protected void setErrorObject(MetaMatrix errorObject) {
            transformResult.errorObject = errorObject;
        }

        /**
         * Setting a message also marks the result failed, so callers need no separate
         * setSuccess(false).
         */
        protected void setErrorMessage(String message) {
            transformResult.errorMessage = message;
            setSuccess(false);
        }
    }

    public static class TransformResult {
        /**
         * Defaults to true, so a transform that neither throws nor reports anything counts as
         * successful.
         */
        public boolean success = true;
        public MetaMatrix errorObject;
        public String errorMessage;
    }

    /**
     * Starts from every node and drops both endpoints of each link in the given graphs that is not
     * a self loop; the nodes left over are removed. A node whose only link is a self loop
     * therefore counts as an isolate. Example: nodes A, B and C with links A-B and C-C leave {C},
     * so C is removed. Links in graphs that are not passed in are not considered.
     */
    public static void removeIsolates(MetaMatrix metaMatrix, Collection<Graph> graphs) {
        Set<OrgNode> allNodesExceptIsolates = new HashSet<OrgNode>();
        IteratorUtils.addAll(allNodesExceptIsolates, metaMatrix.getAllNodes());
        for (Graph graph : graphs) {
            for (Edge edge : graph.getLinks()) {
                if (!edge.isSelfLoop()) {
                    allNodesExceptIsolates.remove(edge.getSourceNode());
                    allNodesExceptIsolates.remove(edge.getTargetNode());
                }
            }
        }
        metaMatrix.removeNodes(allNodesExceptIsolates);
    }

    /**
     * Judges isolation against every graph in the meta-network.
     */
    public static void removeIsolates(MetaMatrix metaMatrix) {
        removeIsolates(metaMatrix, metaMatrix.getGraphs());
    }

    /**
     * Applies the graph transform to each meta-network in turn and returns the first failing
     * result, or otherwise the last result. An empty list returns a new successful result.
     */
    public static TransformResult transformGraphs(List<MetaMatrix> metaMatrixList, TransformParameters parameters, List<String> selectedGraphIds) {
        TransformResult result = new TransformResult();
        for (MetaMatrix metaMatrix : metaMatrixList) {
            result = applyGraphTransform(parameters, metaMatrix, selectedGraphIds);
            if (!result.success) {
                break;
            }
        }
        return result;
    }

    /**
     * With a factory, each input is copied under its id plus " - Transformed" (for example "Net1"
     * becomes "Net1 - Transformed") and only the copy is changed. Without a factory, each input is
     * changed in place. Processing stops at the first failure.
     */
    public static TransformResult transformMetaMatrix(List<MetaMatrix> metaMatrixList, final TransformParameters parameters, final MetaMatrixFactory metaMatrixFactory) {
        TransformResult result = new TransformResult();
        for (MetaMatrix mm : metaMatrixList) {
            final MetaMatrix metaMatrix;
            if (metaMatrixFactory != null) {
                metaMatrix = metaMatrixFactory.copyMetaMatrix(mm, mm.getId() + " - Transformed");
            } else {
                metaMatrix = mm;
            }
            result = applyMetaNetworkTransform(parameters, metaMatrix);
            if (!result.success) {
                break;
            }
        }
        return result;
    }

    /**
     * Gets or creates a text property identity named "Image Folder" and stores the folder there.
     * Exceptions are printed and swallowed, so the caller gets no failure signal.
     */
    public static void addImageFolderProperty(IPropertyContainer propertyContainer, String imageFolder) {
        try {
            propertyContainer.getOrCreateProperty(propertyContainer.getPropertyIdentityContainer()
                    .getOrCreatePropertyIdentity("Image Folder", IPropertyIdentity.Type.TEXT, false)).setValue(imageFolder);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Supplies copies to transformMetaMatrix so the transform can run on a copy instead of the
     * input.
     */
    public abstract static class MetaMatrixFactory {
        public abstract MetaMatrix copyMetaMatrix(MetaMatrix metaMatrix, String id);
    }

    /**
     * Only nodesets whose type equals nodesetType are examined; nodes in other nodesets are kept.
     * A node is kept when any of its values for the property matches ignoring case, and a node
     * without the property is removed. Removals are collected and done once, after the loops, so
     * the node lists are not changed while being iterated.
     */
    public static void retainNodesMatchingAttributeValue(MetaMatrix metaMatrix, NodesetType nodesetType, String nodesetPropertyId, String nodesetPropertyValue) {
        List<OrgNode> nodesToRemove = new ArrayList<OrgNode>();
        for (Nodeset nodeset : metaMatrix.getNodesets()) {
            if (nodeset.getNodesetType() == nodesetType) {
                for (OrgNode node : nodeset.getNodes()) {
                    boolean isNodeMatch = false;
                    IProperty nodeProperty = node.getProperty(nodesetPropertyId);
                    if (nodeProperty != null) {
                        for (String nodeValue : nodeProperty.getValues()) {
                            if (nodeValue.equalsIgnoreCase(nodesetPropertyValue)) {
                                isNodeMatch = true;
                                break;
                            }
                        }
                    }
                    if (!isNodeMatch) {
                        nodesToRemove.add(node);
                    }
                }
            }
        }
        metaMatrix.removeNodes(nodesToRemove);
    }

    public static TransformResult applyMetaNetworkTransform(final TransformParameters metaMatrixParameters, final MetaMatrix metaMatrix) {
        return new TransformRunnable(metaMatrix) {
            @Override
            public void applyTransform() throws Exception {
                Algorithms.transformMetaMatrix(metaMatrix, metaMatrixParameters);
            }
        }.run();
    }

    /**
     * Removes the graphs listed for removal, then transforms the selected graphs. The boolean
     * returned by the algorithm becomes the success flag.
     */
    public static TransformResult applyGraphTransform(final TransformParameters networkParameters, MetaMatrix metaMatrix, final List<String> selectedGraphIds) {
        return new TransformRunnable(metaMatrix) {
            @Override
            public void applyTransform() throws Exception {
                String[] ids = selectedGraphIds.toArray(new String[selectedGraphIds.size()]);
                for (Graph graphToRemove : networkParameters.getRemoveGraphsList()) {
                    // Each listed graph is looked up by id in this meta-network, rather than the
                    // listed object itself being removed.
                    metaMatrix.removeGraph(metaMatrix.getGraph(graphToRemove.getId()));
                }
                boolean result = Algorithms.transformGraphs(metaMatrix, ids, networkParameters);
                setSuccess(result);
            }
        }.run();
    }

    public static TransformResult applyDeltaTransform(final KeyframeFactory keyframeFactory, final DeltaMetaNetwork deltaParameters, MetaMatrix metaMatrix) {
        return new TransformRunnable(metaMatrix) {
            @Override
            public void applyTransform() throws Exception {
                keyframeFactory.applyDelta(metaMatrix, deltaParameters);
            }
        }.run();
    }

    /**
     * Applies the enabled options in a fixed order: rename by date, image folder, retain nodes by
     * attribute, then remove properties.
     */
    public static TransformResult applyMiscTransform(final MiscParameters miscTransform, MetaMatrix metaMatrix) {
        return new TransformRunnable(metaMatrix) {
            @Override
            public void applyTransform() throws Exception {
                if (miscTransform.changeKeyframeIdsToDate.enabled) {
                    // Renames the meta-network to its own date written in the chosen format.
                    metaMatrix.setId(miscTransform.changeKeyframeIdsToDate.value.format(metaMatrix.getDate()));
                }
                if (miscTransform.setImageFolderName.enabled) {
                    addImageFolderProperty(metaMatrix, miscTransform.setImageFolderName.value);
                }
                if (miscTransform.retainNodesByAttribute.enabled) {
                    retainNodesMatchingAttributeValue(metaMatrix, miscTransform.retainNodesByAttribute.value.nodesetType, miscTransform.retainNodesByAttribute.value.attributeId, miscTransform.retainNodesByAttribute.value.attributeValue);
                }
                if (miscTransform.removeProperties.enabled) {
                    if (miscTransform.removeProperties.value.removeAllPropertiesFromAllNodesets) {
                        for (final Nodeset nodeset : metaMatrix.getNodesets()) {
                            nodeset.clearPropertyIdentities();
                        }
                    } else {
                        for (final Nodeset nodeset : metaMatrix.getNodesets()) {
                            // Each listed property id is removed from every nodeset.
                            for (String propertyIdToRemove : miscTransform.removeProperties.value.removeOnlyThesePropertyIds) {
                                nodeset.removePropertyIdentity(propertyIdToRemove);
                            }
                        }
                    }
                }
            }
        }.run();
    }

    /**
     * For a dynamic meta-network only the image-folder option applies, and no result is returned.
     */
    public static void applyMiscTransform(final TransformMetaMatrix.MiscParameters miscTransform, DynamicMetaNetwork dynamicMetaNetwork) {
        if (miscTransform.setImageFolderName.enabled) {
            addImageFolderProperty(dynamicMetaNetwork, miscTransform.setImageFolderName.value);
        }
    }

    /**
     * Runs exactly one transform: the first non-null group in this order is used: meta-network,
     * graph, delta, misc, recode, sparsify, nodeset property, LexisNexis. If every group is null,
     * a new successful result is returned unchanged. On failure, the meta-network is attached as
     * errorObject.
     */
    public static TransformResult applyTransform(MetaMatrix metaMatrix, KeyframeFactory keyframeFactory, TaskList parameters) {
        TransformResult result = new TransformResult();
        if (parameters.metaMatrixParameters != null) {
            result = applyMetaNetworkTransform(parameters.metaMatrixParameters, metaMatrix);
        } else if (parameters.graphParameters != null) {
            result = applyGraphTransform(parameters.graphParameters, metaMatrix, parameters.selectedGraphIds);
        } else if (parameters.deltaParameters != null) {
            if ( keyframeFactory == null ) {
                // Uses a default factory when the caller supplies none.
                keyframeFactory = new KeyframeFactory();
            }
            result = applyDeltaTransform(keyframeFactory, parameters.deltaParameters, metaMatrix);
        } else if (parameters.miscParameters != null) {
            result = applyMiscTransform(parameters.miscParameters, metaMatrix);
        } else if (parameters.recodeParameters != null) {
            result = applyRecodeTransform(parameters.recodeParameters, metaMatrix);
        } else if (parameters.sparsifyParameters != null) {
            result = applySparsifyTransform(parameters.sparsifyParameters, metaMatrix);
        } else if (parameters.nodesetPropertyParameters != null) {
            result = applyNodesetPropertyTransform(parameters.nodesetPropertyParameters, metaMatrix);
        } else if (parameters.lexisNexisParameters != null) {
            result = applyLexisNexisTransform(parameters.lexisNexisParameters, metaMatrix);
        }

        if (!result.success) {
            result.errorObject = metaMatrix;
        }
        return result;
    }

    /**
     * Recodes each selected graph that exists, skipping ids that are not found. The first failed
     * recoding sets the message and stops the loop, and graphs recoded before it stay changed.
     */
    public static TransformResult applyRecodeTransform(final RecodeParameters recodeTransform, MetaMatrix metaMatrix) {
        return new TransformRunnable(metaMatrix) {
            @Override
            public void applyTransform() throws Exception {
                for (String graphId : recodeTransform.selectedGraphIds) {
                    Graph graph = metaMatrix.getGraph(graphId);
                    if (graph != null) {
                        if (!RecodeController.applyRecoding(graph, recodeTransform.recoding).success) {
                            setErrorMessage("Could not recode the link values.");
                            break;
                        }
                    }
                }
            }
        }.run();
    }

    public static TransformResult applyNodesetPropertyTransform(final NodesetPropertyParameters nodesetPropertyParameters, MetaMatrix metaMatrix) {
        return new TransformRunnable(metaMatrix) {
            @Override
            public void applyTransform() throws Exception {
                // A nodeset id that is not found gives a successful result with no change.
                Nodeset nodeset = metaMatrix.getNodeset(nodesetPropertyParameters.nodesetId);
                if (nodeset != null) {
                    try {
                        PropertyTransformController.run(nodeset, nodesetPropertyParameters.params);
                    } catch (Exception e) {
                        setErrorMessage("Could not transform the nodeset attributes.");
                    }
                }
            }
        }.run();
    }

    /**
     * Sparsifies each selected graph that exists, using the method's enum name and its parameters.
     * Missing ids are skipped, and the first failure sets the message and stops the loop.
     */
    public static TransformResult applySparsifyTransform(final SparsifyParameters sparsifyParameters, MetaMatrix metaMatrix) {
        return new TransformRunnable(metaMatrix) {
            @Override
            public void applyTransform() throws Exception {
                for (String graphId : sparsifyParameters.selectedGraphIds) {
                    Graph graph = metaMatrix.getGraph(graphId);
                    if (graph != null) {
                        boolean success = GraphGeneration.sparsifyGraph(metaMatrix, graph, sparsifyParameters.method.name(), sparsifyParameters.methodParameters.toStringArray());
                        if (!success) {
                            setErrorMessage("Could not compute the sparsification.");
                            break;
                        }
                    }
                }
            }
        }.run();
    }

    /**
     * Cleans the keyframe with the entry list, then optionally builds the reduced form, all inside
     * one runnable.
     */
    public static TransformResult applyLexisNexisTransform(final LexisNexisParameters lexisNexisParameters, MetaMatrix keyframe) {
        return new TransformRunnable(keyframe) {
            @Override
            public void applyTransform() throws Exception {
                LexisNexisCleaner.run(lexisNexisParameters.entryList, keyframe);
                if (lexisNexisParameters.createReducedForm) {
                    AutomapUtilities.makeReducedForm(keyframe);
                }
            }
        }.run();
    }
}
