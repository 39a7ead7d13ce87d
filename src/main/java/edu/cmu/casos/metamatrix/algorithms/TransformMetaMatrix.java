package edu.cmu.casos.metamatrix.algorithms;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters;
import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.KeyframeFactory;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.Property;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.oradll.Algorithms;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Static helpers that apply one kind of transform to a meta-network, with events muted while the
 * work runs and a change event fired afterwards.
 */
public class TransformMetaMatrix {

    /**
     * Optional transforms, each applied only when its enabled flag is set; a disabled entry's
     * value is never read.
     */
    public static class MiscParameters {
        public EnabledValue<DateFormat> changeKeyframeIdsToDate = new EnabledValue<DateFormat>();
        
        public EnabledValue<String> setImageFolderName = new EnabledValue<String>();
        
        public EnabledValue<RetainNodesByAttribute> retainNodesByAttribute = new EnabledValue<RetainNodesByAttribute>();

        public EnabledValue<RemoveProperties> removeProperties = new EnabledValue<RemoveProperties>();
        
        public MiscParameters()
        {
            // These two values are created up front so callers can fill them in without a null
            // check; the other two values stay null until set.
            retainNodesByAttribute.value = new RetainNodesByAttribute();
            removeProperties.value = new RemoveProperties();
        }
        
        /**
         * Empty means no option is enabled, whatever the values hold.
         */
        public boolean isEmpty()
        {
            return !changeKeyframeIdsToDate.enabled &&
                    !setImageFolderName.enabled &&
                    !retainNodesByAttribute.enabled &&
                    !removeProperties.enabled;
        }
    }
    
    public static class RemoveProperties {
        public boolean removeAllPropertiesFromAllNodesets;
        
        public List<String> removeOnlyThesePropertyIds = new ArrayList<String>();
    }
    
    public static class ApplyMergeList {
        public NodesetType nodesetType;
        
        public String mergelistFilename;
    }
    
    public static class RetainNodesByAttribute {
        public NodesetType nodesetType;
        
        public String attributeId;
        
        public String attributeValue;
    }
    
    public static class EnabledValue<T> {
        public boolean enabled = false;
        
        public T value;
    }
    
    public static class TaskList {
        public List<String> selectedGraphIds;  // selected graphs
        
        public TransformParameters metaMatrixParameters;
        
        public TransformParameters graphParameters;
        
        public DeltaMetaNetwork deltaParameters;
        
        public MiscParameters miscParameters;
        
        /**
         * The task list is empty when none of its parts would do anything. Graph parameters count
         * only when graph IDs are also selected, so parameters with an empty or null selection
         * still leave the list empty.
         */
        public boolean isEmpty()
        {
            if (metaMatrixParameters != null && !metaMatrixParameters.isEmpty())
                return false;
            
            if (graphParameters != null)
                if (selectedGraphIds != null && !graphParameters.isEmpty() && !selectedGraphIds.isEmpty())
                    return false;
            
            if (deltaParameters != null) {
                // This assumes getNodeClassList() never returns null once delta parameters are
                // set.
                if (!deltaParameters.getNodesets().isEmpty())
                    return false;
            }
            
            if (miscParameters != null && !miscParameters.isEmpty())
                return false;
            
            return true;
        }
    }
    
    /**
     * Transform the graphs of all selected meta-networks independently.
     * 
     * @param metaMatrices
     * @param graphParameters
     * @param selectedGraphIds
     * @return error MetaMatrix, or null if no error
     */
    public static MetaMatrix transformGraphs(List<MetaMatrix> metaMatrices, TransformParameters graphParameters, List<String> selectedGraphIds)
    {
        // Stays null when every meta-network succeeds, and also when the list is empty.
        MetaMatrix errorMetaMatrix = null;
        
        for (MetaMatrix metaMatrix : metaMatrices)
        {
            // Apply transformation.
            if (!applyGraphTransform(graphParameters, metaMatrix, selectedGraphIds))
            {
                errorMetaMatrix = metaMatrix;
                // Stops at the first failure, so meta-networks after it are left untouched while
                // those before it are already transformed.
                break;
            }
        }
        
        return errorMetaMatrix;
    }
    
    public abstract static class MetaMatrixFactory {
        public abstract MetaMatrix copyMetaMatrix(MetaMatrix metaMatrix);
    }
    
    /**
     * Transform all selected meta-networks independently.
     * 
     * @param metaMatrices
     * @param metaNetworkParameters
     * @param factory
     * @return error MetaMatrix, or null if no error
     */
    public static MetaMatrix transformMetaMatrix(List<MetaMatrix> metaMatrices, TransformParameters metaNetworkParameters, MetaMatrixFactory factory)
    {
        MetaMatrix errorMetaMatrix = null;
        
        for (MetaMatrix metaMatrix : metaMatrices)
        {
            // With a factory, the copy is the one transformed and the input is left as is. Without
            // one, each input is changed in place.
            if (factory != null)
            {
                metaMatrix = factory.copyMetaMatrix(metaMatrix);
                
                // For example, ID "Net1" becomes "Net1 - Transformed".
                metaMatrix.setId(metaMatrix.getId() + " - Transformed");
            }
            
            // Apply transformation.
            if (!applyMetaNetworkTransform(metaNetworkParameters, metaMatrix))
            {
                // On failure this returns the copy, not the input it came from.
                errorMetaMatrix = metaMatrix;
                break;
            }
        }
        return errorMetaMatrix;
    }
    
    public static void addImageFolderProperty(IPropertyContainer propertyContainer, String propertyValue)
    {
        // Any exception is printed and swallowed, so the caller cannot tell whether the property
        // was set.
        try {
			final String PROPERTY_NAME = "Image Folder";
			
			// Look for existing property identity.
			IPropertyIdentity propId = propertyContainer.getPropertyIdentityContainer().getOrCreatePropertyIdentity(PROPERTY_NAME, IPropertyIdentity.Type.TEXT, false);
			
			// Look for existing property.
			IProperty property = propertyContainer.getProperty(propId);
			// An existing property is reused and cleared, so it ends up holding only the new
			// value.
			if (property != null)
			    // exists -- clear its values
			    property.clearValues();
			else
			    // doesn't exist -- create new property
			    property = propertyContainer.getOrCreateProperty(propId);
			
			// add property value
			property.addValue(propertyValue);
        } catch (Exception ex) { ex.printStackTrace(); } 
    }
    
    /**
     * Delete all nodes for which the given property value is not found.
     * @param metaMatrix
     * @param nodesetType
     * @param propertyId
     * @param propertyValue
     */
    public static void retainNodesMatchingAttributeValue(MetaMatrix metaMatrix, NodesetType nodesetType, String propertyId, String propertyValue)
    {
        // Only nodesets whose type equals the given type are filtered; all others are left as they
        // are.
        for (Nodeset nodeset : metaMatrix.getNodesets())
            if (nodeset.getNodesetType() == nodesetType)
            {
                // Deletions are gathered first and applied after the loop, so the node list is not
                // changed while it is being iterated.
                List<OrgNode> deleteNodes = new ArrayList<OrgNode>();
                for (OrgNode node : nodeset.getNodeList())
                {
                    boolean found = false;
                    // A node without the property is deleted. Values are compared ignoring case,
                    // so "Yes" matches "yes".
                    IProperty property = node.getProperty(propertyId);
                    if (property != null)
                        for (String value : property.getValues())
                            if (value.equalsIgnoreCase(propertyValue))
                            {
                                found = true;
                                break;
                            }

                    if (!found)
                        deleteNodes.add(node);
                }
                
                for (OrgNode node : deleteNodes)
                    nodeset.removeNode(node);
            }
    }
    
    /**
     * Transform a single meta-network based on the specified transform parameters and control logic.
     * 
     * @param transformParameters
     * @param metaNetwork
     * @return true if the transformation succeeded
     */
    public static boolean applyMetaNetworkTransform(TransformParameters transformParameters, MetaMatrix metaNetwork)
    {
        boolean success = true;
        
        try {
            // Events are muted so the transform's many edits do not each fire a notification; the
            // finally block always re-enables them and fires one change event, even on failure.
            metaNetwork.setEnableEvents(false);
            // Apply transformation.
            success = Algorithms.transformMetaMatrix(metaNetwork, transformParameters);
        } catch (Exception ex) { success = false; }
        finally
        {
            metaNetwork.setEnableEvents(true);
            metaNetwork.fireChangeEvent();
        }
        
        return success;
    }
    
    /**
     * Transform the graphs of a single meta-network based on the specified transform parameters and control logic.
     * 
     * @param transformParameters
     * @param metaMatrix
     * @param selectedGraphIds
     * @return true if the transformation succeeded
     */
    public static boolean applyGraphTransform(TransformParameters transformParameters, MetaMatrix metaMatrix, List<String> selectedGraphIds)
    {
        boolean success = true;
        
        try
        {
            metaMatrix.setEnableEvents(false);
            // Apply transformation to the selected graphs.
            success = Algorithms.transformGraphs(metaMatrix, selectedGraphIds.toArray(new String[selectedGraphIds.size()]), transformParameters);
        }
        catch (Exception ex) { success = false; }
        finally
        {
            // Events are re-enabled even on failure. A transpose reaches the whole meta-network,
            // so it fires a network-wide event; other operations notify only the selected graphs
            // that still exist.
            metaMatrix.setEnableEvents(true);                                                        
            // Fire change event.
            // NOTE: transpose always applies to the entire meta-network, even if a subset of graphs are selected.
            
            if (transformParameters.isOperation(TransformParameters.Operation.TRANSPOSE))
                metaMatrix.fireChangeEvent();
            else
                for (String id : selectedGraphIds)
                {
                    Graph graph = metaMatrix.getGraph(id);
                    if (graph != null)
                        graph.fireChangeEvent();                    
                }
        }
        
        return success;
    }
    
    public static String applyDeltaTransform(KeyframeFactory keyframeFactory, DeltaMetaNetwork deltaMetaNetworkParameters, MetaMatrix metaMatrix)
    {
        String errorMsg = null;
        
        metaMatrix.setEnableEvents(false);
        try
        {
            // Apply transformation.
            keyframeFactory.applyDelta(metaMatrix, deltaMetaNetworkParameters);
        }
        catch (Exception ex)
        {
            // A failure is reported through the exception's message, or the exception's own text
            // when it has no message, so a null return always means success.
            errorMsg = ex.getMessage() != null ? ex.getMessage() : ex.toString();
        }
        finally
        {
            metaMatrix.setEnableEvents(true);
            metaMatrix.fireChangeEvent();
        }
        
        return errorMsg;
    }
    
    public static void applyMiscTransform(MiscParameters miscParameters, MetaMatrix metaMatrix)
    {
        // For example, a format of "yyyy-MM-dd" turns the ID into something like "2020-01-31"
        // taken from the meta-network's date.
        if (miscParameters.changeKeyframeIdsToDate.enabled)
            // Change META Keyframe IDs/names to the specified format of their keyframe date.
            metaMatrix.setId(miscParameters.changeKeyframeIdsToDate.value.format(metaMatrix.getDate()));

        if (miscParameters.setImageFolderName.enabled)
            // Set image folder name.
            addImageFolderProperty(metaMatrix, miscParameters.setImageFolderName.value);

        if (miscParameters.retainNodesByAttribute.enabled)
            retainNodesMatchingAttributeValue(metaMatrix,
                    miscParameters.retainNodesByAttribute.value.nodesetType,
                    miscParameters.retainNodesByAttribute.value.attributeId,
                    miscParameters.retainNodesByAttribute.value.attributeValue);
        
        if (miscParameters.removeProperties.enabled)
        {
            // With the all-nodesets flag set, the ID list is ignored and every property identity
            // is cleared.
            if (miscParameters.removeProperties.value.removeAllPropertiesFromAllNodesets)
            {
                // Remove all nodeset properties and their values.
                for (Nodeset nodeset : metaMatrix.getNodesets())
                    nodeset.clearPropertyIdentities();
            }
            else
                // Remove specific properties from all nodesets, and their values.
                for (Nodeset nodeset : metaMatrix.getNodesets())
                    for (String propertyId : miscParameters.removeProperties.value.removeOnlyThesePropertyIds)
                        nodeset.removePropertyIdentity(propertyId);
        }
    }
    
    public static void applyMiscTransform(MiscParameters miscParameters, DynamicMetaNetwork dynamicMetaNetwork)
    {
        if (miscParameters.setImageFolderName.enabled)
            // Set image folder name.
            addImageFolderProperty(dynamicMetaNetwork, miscParameters.setImageFolderName.value);
    }
    
    /**
     * Only the first non-null parameter group is applied, in the order network, graph, delta,
     * misc; any later groups are ignored. Misc transforms never report an error.
     */
    public static String applyTransform(MetaMatrix metaMatrix, KeyframeFactory keyframeFactory, TaskList taskList)
    {
        String errorMsg = null;
        
        if (taskList.metaMatrixParameters != null)
        {
            // Apply transform.
            if (!applyMetaNetworkTransform(taskList.metaMatrixParameters, metaMatrix))
                // Note error if apply failed.
                errorMsg = new String("Network transformation error.");
        }

        else if (taskList.graphParameters != null)
        {
            // Apply transform.
            if (!applyGraphTransform(taskList.graphParameters, metaMatrix, taskList.selectedGraphIds))
                // Note error if apply failed.
                errorMsg = new String("Network transformation error.");
        }
            
        else if (taskList.deltaParameters != null)
        {
            // Fall back to a default factory when none is given.
            if (keyframeFactory == null)
                keyframeFactory = new KeyframeFactory();
                
            // Apply transform.
            errorMsg =  applyDeltaTransform(keyframeFactory, taskList.deltaParameters, metaMatrix);
        }
        
        else if (taskList.miscParameters != null)
            // Apply transform.
            applyMiscTransform(taskList.miscParameters, metaMatrix);
        
        return errorMsg;
    }
}
