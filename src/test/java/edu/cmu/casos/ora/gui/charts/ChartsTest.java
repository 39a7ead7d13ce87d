/*
 * Checks chart helpers by their output: a bar chart of a numeric node attribute is written to a
 * PNG and read back for its size, a uniform CDF series is sampled at set points, and two
 * regression tables, one built from a commons-math3 fit and one from an older commons-math fit of
 * the same Y and X, are checked row by row.
 */
package edu.cmu.casos.ora.gui.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.charts.controller.ChartBuilder;
import edu.cmu.casos.ora.gui.charts.view.RegressionPanel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JTable;

import org.junit.Test;

/** A bar chart drawn from a numeric node attribute of a meta-network. */
public class ChartsTest {

	@Test
	public void barChartOfNodeAttribute() throws Exception {
		Nodeset agents = new MetaMatrix("m").getOrCreateNodeset("agent", "Agent");
		String[] ids = { "a", "b", "c" };
		for (int i = 0; i < ids.length; i++) {
			// Ages are stored as number-typed strings "20", "21" and "22" for a, b and c.
			agents.getOrCreateNode(ids[i]).addProperty("age", IPropertyIdentity.Type.NUMBER, String.valueOf(20 + i));
		}
		List<OrgNode> nodes = agents.getNodeList();
		double[] ages = new double[nodes.size()];
		String[] names = new String[nodes.size()];
		for (int i = 0; i < ages.length; i++) {
			names[i] = nodes.get(i).getId();
			// Values come back as strings and are parsed, so the chart gets names and ages in the
			// same node-list order.
			ages[i] = Double.parseDouble(nodes.get(i).getPropertyValue("age"));
		}
		File png = File.createTempFile("chart", ".png");
		// The image file is removed when the JVM exits.
		png.deleteOnExit();
		// The last two arguments are the pixel width and height the image is expected to have
		// below.
		ChartBuilder.createBarChartImageFile(ages, names, "age", "agent", "age", png.getPath(), 300, 200);
		BufferedImage image = ImageIO.read(png);
		assertEquals(300, image.getWidth());
		assertEquals(200, image.getHeight());
	}

	/** The uniform CDF on [1, 2] is 0 before 1, halfway at 1.5 and 1 from 2 on. */
	@Test
	public void uniformCdfRisesFromZeroToOne() {
		ChartBuilder.XYLineChartGenerator chart = new ChartBuilder.XYLineChartGenerator();
		// Sampling from 0.5 in steps of 0.5 puts indices 0, 2 and 4 at x = 0.5, 1.5 and 2.5, where
		// the CDF is 0, 0.5 and 1.
		chart.setDomain(0.5, 3, 0.5);
		chart.addUniformCDF(1, 2);
		org.jfree.data.xy.XYSeries series = chart.getDataset().getSeries(0);
		assertEquals(0, series.getY(0).doubleValue(), 1e-9);
		assertEquals(0.5, series.getY(2).doubleValue(), 1e-9);
		assertEquals(1, series.getY(4).doubleValue(), 1e-9);
	}

	private static final double[] Y = { 1.1, 1.9, 3.2, 3.9, 5.1 };
	/**
	 * Five observations of one regressor, with each Y near its x.
	 */
	private static final double[][] X = { { 1 }, { 2 }, { 3 }, { 4 }, { 5 } };

	/** The regression table's 95% interval of each coefficient has its lower limit below its upper one. */
	@Test
	public void regressionIntervalLowerBelowUpper() throws Exception {
		org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression ols =
				new org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression();
		ols.newSampleData(Y, X);
		// 95 is the confidence level in percent; columns 5 and 6 hold each row's lower and upper
		// limit as Double.
		JTable table = RegressionPanel.createAnovaOutputTable(95, Y, new String[] { "x" }, ols, false);
		for (int row = 0; row < table.getRowCount(); row++) {
			assertTrue((Double) table.getModel().getValueAt(row, 5) < (Double) table.getModel().getValueAt(row, 6));
		}
	}

	/** The same in the older window's regression table. */
	@Test
	public void olderRegressionIntervalLowerBelowUpper() throws Exception {
		org.apache.commons.math.stat.regression.OLSMultipleLinearRegression ols =
				new org.apache.commons.math.stat.regression.OLSMultipleLinearRegression();
		ols.newSampleData(Y, X);
		// The older table stores its cells as strings, so the limits are parsed before they are
		// compared.
		JTable table = edu.cmu.casos.OraUI.Charts.view.RegressionPanel.createAnovaOutputTable(95, Y, new String[] { "x" }, ols);
		for (int row = 0; row < table.getRowCount(); row++) {
			assertTrue(Double.parseDouble((String) table.getModel().getValueAt(row, 5))
					< Double.parseDouble((String) table.getModel().getValueAt(row, 6)));
		}
	}
}
