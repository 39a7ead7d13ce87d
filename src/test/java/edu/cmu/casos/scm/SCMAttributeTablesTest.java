/*
 * Builds small meta-networks with node attributes and checks the SCM code that reads them. It
 * compares the SCM attribute table with the generic joint-attribute table, checks that the model
 * parameters panel rejects a zero-step range, and creates an attribute network whose name clashes
 * with an existing network.
 */
package edu.cmu.casos.scm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import edu.cmu.casos.gui.controls.attribute.AttributeValueExtractor;
import edu.cmu.casos.gui.controls.attribute.AttributeValueJointTable;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.scm.wizard.ModelParametersPanel;

import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;

import javax.swing.JTextField;

import org.junit.Test;

/** The SCM dialogs build their attribute tables from a meta-network's node attributes. */
public class SCMAttributeTablesTest {
	@Test
	public void tablesListAttributeValuesAndSelections() throws Exception {
		MetaMatrix mm = new MetaMatrix("m");
		Nodeset agents = mm.getOrCreateNodeset("agent", "Agent");
		agents.getOrCreateNodeProperty("gender", IPropertyIdentity.Type.CATEGORY_TEXT, true);
		agents.getOrCreateNodeProperty("age", IPropertyIdentity.Type.NUMBER, true);
		// Ten agents with ages 0 to 9. Only n0 and n1 get a gender, f and m, and the rest are left
		// blank.
		for (int i = 0; i < 10; i++) {
			agents.getOrCreateNode("n" + i);
			agents.setNodePropertyValue("n" + i, "age", i);
		}
		agents.setNodePropertyValues("n0", "gender", Arrays.asList("f"));
		agents.setNodePropertyValues("n1", "gender", Arrays.asList("m"));

		// the wizard's joint-attribute table and the SCM attribute table: two bins for age; blank, f, m for gender
		AttributeValueJointTable joint = new AttributeValueJointTable();
		// With 2 bins over ages 0 to 9, each bin is 4.5 wide, which gives the upper bin age[4.5,
		// 9.0] used below.
		joint.initialize(AttributeValueExtractor.getList(agents, 2, true));
		SCMAttributeTable table = new SCMAttributeTable();
		table.initialize(SCMAttributeFactory.getAttributeList(agents, 2));
		assertEquals(5, joint.getRowCount());
		assertEquals(5, table.getRowCount());
		for (int r = 0; r < 5; r++) {
			// Both tables must list the same attribute ids in the same row order.
			assertEquals(joint.getValueAt(r, 0), table.getValueAt(r, 0));
			// In both tables, column 1 marks a row attribute and column 2 a column attribute.
			// gender.f becomes the row selection and the upper age bin the column selection.
			if ("gender.f".equals(table.getValueAt(r, 0))) {
				joint.setValueAt(true, r, 1);
				table.setValueAt(true, r, 1);
			} else if ("age[4.5, 9.0]".equals(table.getValueAt(r, 0))) {
				joint.setValueAt(true, r, 2);
				table.setValueAt(true, r, 2);
			}
		}
		// getAttributeValues turns the SCM table's selected ids back into value objects, which
		// must equal those of the joint table.
		assertEquals(joint.getSelectedRowAttributes(), SCMAttributeFactory.getAttributeValues(agents, 2, table.getSelectedRowAttributes()));
		assertEquals(joint.getSelectedColAttributes(), SCMAttributeFactory.getAttributeValues(agents, 2, table.getSelectedColAttributes()));
		assertEquals("gender.f", table.getSelectedRowAttributes().get(0).getId());
		// valueOf gives 1 when the node has the value and 0 when it does not. Node 0 is f and node
		// 1 is m. Node 5, aged 5, falls in the upper bin, and node 4 does not because 4 < 4.5.
		assertEquals(1f, table.getSelectedRowAttributes().get(0).valueOf(agents, 0), 0f);
		assertEquals(0f, table.getSelectedRowAttributes().get(0).valueOf(agents, 1), 0f);
		assertEquals(1f, joint.getSelectedColAttributes().get(0).valueOf(agents, 5), 0f);
		assertEquals(0f, joint.getSelectedColAttributes().get(0).valueOf(agents, 4), 0f);
	}

	/**
	 * Sets every text field in the component tree, including those in nested containers, to the
	 * same text.
	 */
	private static void setFields(Container container, String text) {
		for (Component c : container.getComponents()) {
			if (c instanceof JTextField) ((JTextField) c).setText(text);
			else if (c instanceof Container) setFields((Container) c, text);
		}
	}

	/**
	 * A zero increment can never reach the end of the range, so the test is bounded to 10 seconds.
	 */
	@Test(timeout = 10000)
	public void rangeWithZeroIncrementIsAParseError() {
		// the model page's power and attenuation fields, both given a range whose increment is zero
		ModelParametersPanel panel = new ModelParametersPanel();
		panel.createControls();
		setFields(panel, "1:0:2");
		SCMInputParameters params = new SCMInputParameters();
		panel.getParameters(params);
		// The parse error leaves the power values unset.
		assertNull(params.minkowskiPowerValues);
	}

	@Test
	public void attributeNetworkNamedLikeANetworkOfOtherNodesetsIsRefusedWithItsReason() throws Exception {
		MetaMatrix mm = new MetaMatrix("m");
		Nodeset agents = mm.getOrCreateNodeset("agent", "Agent");
		agents.getOrCreateNodeProperty("age", IPropertyIdentity.Type.NUMBER, true);
		for (int i = 0; i < 4; i++) {
			agents.getOrCreateNode("n" + i);
			agents.setNodePropertyValue("n" + i, "age", i);
		}
		Graph friends = mm.getOrCreateNetwork("friends", agents, agents);
		friends.createEdge(agents.getNode("n0"), agents.getNode("n1"), 1f);
		try {
			// The new network would link agents to attribute values under the name of the existing
			// agent x agent network.
			SCMController.createAttributeGraph(agents, AttributeValueExtractor.getList(agents, 2, false),
					new NodesetInfo("Attribute Values", NodesetType.Unknown), "friends");
			fail("an agent x attribute network cannot take the name of the agent x agent one");
		} catch (Exception e) {
			assertEquals("There is a network with the same name, but with different source and target nodesets.", e.getMessage());
		}
		// The existing network is left as it was: its link from n0 to n1 still weighs 1.
		assertEquals(1f, friends.getLinkValue(0, 1), 0f);
	}
}
