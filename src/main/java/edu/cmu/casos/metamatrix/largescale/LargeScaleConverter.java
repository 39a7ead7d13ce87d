/*
 * Copies the large-scale in-memory model into MetaMatrix and DynamicMetaNetwork objects.
 * toMetaMatrix first registers the matrix's property identities and then its values. For each
 * nodeset it creates the output nodeset, its property values, its node property identities and
 * then one node per label in label-array order. For each graph it creates the output graph, copies
 * its property values and passes every stored edge to setEdge as its integer row and column.
 * toDynamicMetaNetwork runs toMetaMatrix once per keyframe and decides whether the result emulates
 * a single meta matrix.
 */
package edu.cmu.casos.metamatrix.largescale;

import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

public class LargeScaleConverter {
    /**
     * Registers each identity in the container by id, type and single-valued flag.
     */
    private static void createPropertyIdentities(final Collection<IPropertyIdentity> identities, final IPropertyIdentityContainer container) throws Exception {
        for (final IPropertyIdentity identity : identities) {
            container.getOrCreatePropertyIdentity(identity.getId(), identity.getType(), identity.isSingleValued());
        }
    }

    /**
     * Adds the values stored at position index of each property to the container; a property whose
     * value list at that index is null is skipped. The target identity is looked up by id in the
     * container's own identity container, so it has to be registered before this runs.
     */
    private static void createPropertyValues(final Collection<LargeScaleProperty> properties, final int index, final IPropertyContainer container) throws XMLStreamException {
        for (final LargeScaleProperty property : properties) {
            final List<String> values = property.getStringValues(index);
            if (null != values) {
                final IProperty p = container.getOrCreateProperty(container.getPropertyIdentityContainer().getPropertyIdentity(property.getIdentity().getId()));
                for (final String value : values) {
                    p.addValue(value);
                }
            }
        }
    }

    /**
     * Container-level properties keep their values at position 0.
     */
    private static void createPropertyValues(final Collection<LargeScaleProperty> properties, final IPropertyContainer container) throws XMLStreamException {
        final int index = 0;
        createPropertyValues(properties, index, container);
    }

    public static MetaMatrix toMetaMatrix(final LargeScaleMetaMatrix matrix) throws Exception {
        final MetaMatrix metaMatrix = new MetaMatrix(matrix.getId());
        metaMatrix.setDate(matrix.getDate());
        createPropertyIdentities(matrix.getPropertyValuesMap().getPropertyIdentities(), metaMatrix.getPropertyIdentityContainer());
        createPropertyValues(matrix.getPropertyValuesMap().getProperties(), metaMatrix);

        for (final LargeScaleMetaMatrix.Nodeset nodeset : matrix.getNodesets()) {
            final Nodeset outNodeset = nodeset.getInfo().getOrCreate(metaMatrix);
            createPropertyValues(nodeset.getPropertyValues(), outNodeset);
            // Node property identities are registered before the node loop below, because the
            // per-node value copy looks identities up by id.
            createPropertyIdentities(nodeset.getNodePropertyIdentities(), outNodeset);

            // Position i in this array is also the value index used for that node's properties.
            final String[] labels = nodeset.labelmap.getIndexToLabelArray();
            for (int i = 0; i < labels.length; ++i) {
                final OrgNode node = outNodeset.getOrCreateNode(labels[i]);
                createPropertyValues(nodeset.getNodePropertyValues(), i, node);
            }
        }

        for (final Map.Entry<GraphInfo, LargeScaleMetaMatrix.Graph> entry : matrix.getGraphs()) {
            final GraphInfo info = entry.getKey();
            final LargeScaleGraph data = entry.getValue().getData();
            final Graph outGraph = info.getOrCreate(metaMatrix);
            createPropertyValues(entry.getValue().getPropertyValues(), outGraph);
            // The callback returns true for each edge it receives.
            data.forEachEdge(new LargeScaleGraph.IForEachEdge() {
                @Override
                public boolean edge(final int row, final int col, final float weight) {
                    outGraph.setEdge(row, col, weight);
                    return true;
                }
            });
        }
        return metaMatrix;
    }

    /**
     * Keyframes are converted in the order getKeyframes returns them and added one by one.
     */
    public static DynamicMetaNetwork toDynamicMetaNetwork(final LargeScaleDynamicMetaNetwork dm) throws Exception {
        final DynamicMetaNetwork dynamicMetaNetwork = new DynamicMetaNetwork(dm.getId());
        dynamicMetaNetwork.setDateMode(dm.getDateMode());
        for (final LargeScaleMetaMatrix keyframe : dm.getKeyframes()) {
            dynamicMetaNetwork.addKeyframe(toMetaMatrix(keyframe));
        }
        final int keyframeCount = dynamicMetaNetwork.getKeyframeCount();
        // Emulation is on when there are no keyframes, or exactly one keyframe with a null date;
        // for example, one keyframe dated with any non-null MetaDate turns it off.
        dynamicMetaNetwork.setMetaMatrixEmulation(keyframeCount == 0 || (keyframeCount == 1 && dynamicMetaNetwork.getKeyframeList().get(0).getDate() == null));
        return dynamicMetaNetwork;
    }
}
