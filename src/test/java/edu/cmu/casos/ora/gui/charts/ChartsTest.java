package edu.cmu.casos.ora.gui.charts;

import static org.junit.Assert.assertEquals;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.charts.controller.ChartBuilder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

/** A bar chart drawn from a numeric node attribute of a meta-network. */
public class ChartsTest {

	@Test
	public void barChartOfNodeAttribute() throws Exception {
		Nodeset agents = new MetaMatrix("m").getOrCreateNodeset("agent", "Agent");
		String[] ids = { "a", "b", "c" };
		for (int i = 0; i < ids.length; i++) {
			agents.getOrCreateNode(ids[i]).addProperty("age", IPropertyIdentity.Type.NUMBER, String.valueOf(20 + i));
		}
		List<OrgNode> nodes = agents.getNodeList();
		double[] ages = new double[nodes.size()];
		String[] names = new String[nodes.size()];
		for (int i = 0; i < ages.length; i++) {
			names[i] = nodes.get(i).getId();
			ages[i] = Double.parseDouble(nodes.get(i).getPropertyValue("age"));
		}
		File png = File.createTempFile("chart", ".png");
		png.deleteOnExit();
		ChartBuilder.createBarChartImageFile(ages, names, "age", "agent", "age", png.getPath(), 300, 200);
		BufferedImage image = ImageIO.read(png);
		assertEquals(300, image.getWidth());
		assertEquals(200, image.getHeight());
	}
}
