package edu.cmu.casos.ora.gui.keyset.nodeselector.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** The nodeset editor's model adds and removes nodes, and adds and edits attributes, of its nodeset. */
public class NodesetEditorModelTest {
	@Test
	public void addsRemovesNodesAndEditsAttributes() throws Exception {
		Nodeset agents = new MetaMatrix("m").getOrCreateNodeset("agent", "Agent");
		agents.getOrCreateNode("alice");
		KeySetNodeModel model = new KeySetNodeModel();
		model.setNodeset(agents);
		// The model starts from the nodeset's current ids, so alice is its one visible item.
		model.initialize(new ArrayList<String>(agents.getNodeIds()));

		// add a node as the editor's "create nodes" does: node in the nodeset, item in the model
		agents.createNode("bob");
		// The model keeps its own item list, so creating bob in the nodeset is followed by
		// addItem, and the count rises to 2 only after both steps.
		assertTrue(model.addItem("bob"));
		assertEquals(2, model.getVisibleItemCount());

		// add an attribute and set its value through the model
		IPropertyIdentity age = agents.getOrCreateNodeProperty("age", IPropertyIdentity.Type.NUMBER, true).getIdentity();
		assertTrue(model.getPropertyNames().contains(age));
		model.setPropertyValue("bob", age, "42");
		// The value set through the model is read back from the nodeset as the string "42", so the
		// model writes through to the nodeset.
		assertEquals("42", agents.getNodePropertyValue("bob", "age"));
		assertEquals("42", model.getPropertyValue("bob", age));

		// remove a node
		assertTrue(agents.removeNodes(Arrays.asList("alice")));
		// Removing from the nodeset and from the model are separate steps, and the count drops to
		// 1 only after removeItem.
		assertTrue(model.removeItem("alice"));
		assertEquals(1, model.getVisibleItemCount());
		assertFalse(agents.getNodeIds().contains("alice"));
	}
}
