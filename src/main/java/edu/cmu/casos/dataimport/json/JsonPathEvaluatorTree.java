package edu.cmu.casos.dataimport.json;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Steps through the combinations of values of several JSON paths in one object: the paths'
 * common array prefix is expanded, and each step gives every node the values it reaches within
 * the next element of that array, so values from the same element stay together.
 */
public class JsonPathEvaluatorTree {
    private final List<ValueNode> nodes = new ArrayList<>();
    private final List<Object> prefixObjects = new ArrayList<>();
    private String prefix = "";
    private int index;

    /**
     * Values of one path for the current step of the tree.
     */
    public static class ValueNode implements Iterable<Object> {
        final String path;
        String relativePath;
        protected final List<Object> values = new ArrayList<>();

        public ValueNode(String path, String relativePath) {
            this.path = path;
            this.relativePath = relativePath;
        }

        public Collection<Object> getValues() {
            return values;
        }

        @Override
        public Iterator<Object> iterator() {
            return values.iterator();
        }
    }

    public ValueNode createNode(JsonField field) {
        // The relative path starts as the full path, and initialize replaces it. Nodes must be
        // created before initialize, or they keep the full path.
        ValueNode node = new ValueNode(field.getId(), field.getId());
        nodes.add(node);
        return node;
    }

    /**
     * Finds the common array prefix of the created nodes in the object and moves to its first
     * element; nodes have no values when the object holds none.
     */
    public void initialize(JSONObject jsonObject) {
        String[] paths = new String[nodes.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = nodes.get(i).path;
        }
        // Nodes are relative to the common array prefix. Each step then reads the nodes within a
        // single element of that array.
        prefix = JsonPathEvaluator.getArrayPrefix(paths);
        for (ValueNode node : nodes) {
            node.relativePath = JsonPathEvaluator.getSuffix(prefix, node.path);
        }
        // The list is reused across objects, and getPathObjects clears it first.
        JsonPathEvaluator.getPathObjects(jsonObject, prefix, prefixObjects);
        index = 0;
        fill();
    }

    /**
     * Moves to the next combination.
     *
     * @return false when there is none
     */
    public boolean advance() {
        // Past the last element the tree stays on it, and the node values are left unchanged.
        if (index + 1 >= prefixObjects.size()) {
            return false;
        }
        index++;
        fill();
        return true;
    }

    private void fill() {
        // With no prefix objects, current is null and every node ends with no values.
        Object current = index < prefixObjects.size() ? prefixObjects.get(index) : null;
        for (ValueNode node : nodes) {
            // Unlike JsonPathEvaluator, a prefix element that is not an object is not skipped. It
            // makes a step in which every node is empty.
            if (current instanceof JSONObject) {
                JsonPathEvaluator.getPathObjects((JSONObject) current, node.relativePath, node.values);
            } else {
                node.values.clear();
            }
        }
    }
}
