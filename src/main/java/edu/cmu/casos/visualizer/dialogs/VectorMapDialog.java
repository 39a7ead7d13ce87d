/*
 * Plots how nodes move across timeslices as arrows on a JFreeChart vector plot, with each node's x
 * and y taken from either a node attribute or a measure. runLayout picks one of four record
 * methods from the radio buttons. Each record method walks the controller's timeslices in order
 * and fills nodelist, edgelist and nodeLookup. nodeLookup links each new position of a node id to
 * its previous one with a VectorEdge. proceed passes edgelist to VectorPanel, which draws one
 * arrow per edge; the tooltip generator reads the same static edgelist by item index, so both
 * depend on the dataset keeping edgelist order.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.Timeslice;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import edu.cmu.casos.visualizer.touchgraph.view.VectorEdge;
import edu.cmu.casos.visualizer.touchgraph.view.VectorNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.VectorSeries;
import org.jfree.data.xy.VectorSeriesCollection;
import org.jfree.data.xy.VectorXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleInsets;

/**
 * The radio buttons, coordinate controls, closeButton, runButton and the controller field used
 * below are inherited from AttributeLayoutDialog; createControls has to build them before
 * layoutControls places them.
 */
public class VectorMapDialog extends AttributeLayoutDialog {

	private static final String INSTRUCTIONS = "<html>Use this dialog to view a vector map of multiple meta-networks by choosing "
			+ "an attribute or measure for the x-coordinate and y-coordinate.";

	
	/**
	 * The constructor fills this from the frame's getController(); it supplies the timeslices,
	 * measure computation, the measure container and node property values for every record method.
	 */
	private VisualizerController vcontroller;
		
	/**
	 * Rebuilt on each run and holds every positioned copy of a node, one per timeslice in which
	 * both coordinates were found.
	 */
	private List<TGNode> nodelist;
	/**
	 * edgelist is static; the tooltip generator reads it.
	 */
	private static List<TGEdge> edgelist;
	/**
	 * Maps a node id to its positioned copies in timeslice order; the last entry is where the next
	 * arrow for that id starts.
	 */
	private Hashtable<String, List<TGNode>> nodeLookup;
	
	/**
	 * When true the record methods create plain TGNode copies instead of VectorNode copies.
	 */
	private boolean debug = false;
	
	// the actual spec for the axis
	private String xCoordinate;
	/**
	 * Set by runLayout from the selected names; VectorPanel uses them as axis labels and in the
	 * chart title.
	 */
	private String yCoordinate;
	
	/**
	 * Created on the first successful run and reused afterwards, so later runs swap the chart
	 * instead of stacking panels.
	 */
	VectorPanel panel;
	
	/**
	 * Constructor.
	 * @param controller
	 */
	public VectorMapDialog(VisualizerFrame controller, PreferencesModel prefModel) {
		super(controller, false, prefModel);
		vcontroller = controller.getController();
		
		setTitle("Vector Mapping");
		setLayout(new BorderLayout());
		
		// Without timeslices only a hint is shown and no controls are built, so runLayout cannot
		// be reached from this dialog until load builds them.
		if (vcontroller.getTimeslices() == null) {
			JPanel mainpanel = new JPanel();
			mainpanel.setLayout(new BorderLayout());
			mainpanel.setBorder(new EmptyBorder(10, 10, 10, 10));

			Box topbox = new Box(BoxLayout.Y_AXIS);
			topbox.add(WindowUtils.alignLeft("<html>To use, select multiple meta-networks in ORA<BR>and select the View Networks Over Time<BR>Visualization"));

			mainpanel.add(topbox,BorderLayout.NORTH);

			add(mainpanel);
		}
		else
		{
			createControls();
			layoutControls();
		}
	}

	/**
	 * Layout controls.
	 */
	protected void layoutControls() {

		// Clears everything first so that repeated calls from load do not stack a second set of
		// boxes; this also removes any chart panel until proceed adds it again.
		getContentPane().removeAll();
		Box topbox = new Box(BoxLayout.Y_AXIS);

		topbox.add(WindowUtils.alignLeft(new JLabel(INSTRUCTIONS)));
		topbox.add(Box.createVerticalStrut(15));

		Box xbox = Box.createVerticalBox();
		xbox.setBorder(new TitledBorder("X-Coordinate"));

		Box xradiobox = Box.createHorizontalBox();
		xradiobox.add(xAttributeRadio);
		xradiobox.add(xMeasureRadio);

		xbox.add(WindowUtils.alignLeft(xradiobox));
		xbox.add(WindowUtils.alignLeft(xCoordinateAttributeControl));
		xbox.add(WindowUtils.alignLeft(xCoordinateMeasureControl));

		Box ybox = Box.createVerticalBox();
		ybox.setBorder(new TitledBorder("Y-Coordinate"));

		Box yradiobox = Box.createHorizontalBox();
		yradiobox.add(yAttributeRadio);
		yradiobox.add(yMeasureRadio);

		ybox.add(WindowUtils.alignLeft(yradiobox));
		ybox.add(WindowUtils.alignLeft(yCoordinateAttributeControl));
		ybox.add(WindowUtils.alignLeft(yCoordinateMeasureControl));

		topbox.add(xbox);
		topbox.add(ybox);

		topbox.setBorder(new EmptyBorder(7,7,7,7));
		add(WindowUtils.alignLeft(topbox), BorderLayout.NORTH);

		Box buttonbox = new Box(BoxLayout.X_AXIS);
		buttonbox.setBorder(new EmptyBorder(7,7,7,7));
		buttonbox.add(Box.createHorizontalGlue());
		buttonbox.add(closeButton);
		buttonbox.add(Box.createHorizontalStrut(5));

		runButton.setText("View Vector Map");
		buttonbox.add(runButton);

		add(buttonbox, BorderLayout.SOUTH);
	}


	/**
	 * Run the layout.
	 */
	protected void runLayout() {
		// A selected attribute radio means that coordinate is read as a node attribute; otherwise
		// it is computed as a measure on each timeslice's sub-network.
		boolean computeAttribute1 = xAttributeRadio.isSelected();
		boolean computeAttribute2 = yAttributeRadio.isSelected();
		
		// Fresh collections on every run, so arrows from an earlier run never join the new ones;
		// this happens before the null check below, so an aborted run still clears them.
		nodelist = new ArrayList<TGNode>();
		edgelist = new ArrayList<TGEdge>();
		nodeLookup = new Hashtable<String, List<TGNode>>();
		
		xCoordinate = getXCoordinateName();
		yCoordinate = getYCoordinateName();
		// If either coordinate has no selection, the method returns without drawing and the
		// current chart stays as it is.
		if (xCoordinate == null || yCoordinate == null)
			return;
		
		// Each branch passes x first and y second. For example, a measure on x and an attribute on
		// y goes to recordMeasureAttributeForTimeslice(x, y).
		if (!computeAttribute1 && !computeAttribute2) {
			if (recordMeasuresForTimeslice(xCoordinate, yCoordinate)) {
				proceed();
			}
		} else if (!computeAttribute1 && computeAttribute2) {
			if (recordMeasureAttributeForTimeslice(xCoordinate, yCoordinate)) {
				proceed();
			}
		} else if (computeAttribute1 && !computeAttribute2) {
			if (recordAttributeMeasureForTimeslice(xCoordinate, yCoordinate)) {
				proceed();
			}
		} else { // both are attributes
			if (recordAttributesForTimeslice(xCoordinate, yCoordinate)) {
				proceed();
			}
			
		}
	}
	
	/**
	 * Shows the vector chart for the recorded edges.
	 */
	private void proceed() {
		
		// Draw the thing here
		if (panel == null) {
			// The first run builds the panel; later runs only rebuild its chart from the new
			// edgelist.
			panel = new VectorPanel(edgelist, xCoordinate, yCoordinate);
		} else {
			panel.createNewChart(edgelist, xCoordinate, yCoordinate);
		}
		// Adding to CENTER replaces whatever was there and puts the panel back after
		// layoutControls has removed it.
		add(panel, BorderLayout.CENTER);
		panel.validate();
		panel.repaint();
		validate();
		repaint();
	}
	
	
	/**
	 * Set visibility of this dialog
	 */
	public void setVisible(boolean yes) {
		super.setVisible(yes);
		// Runs after the superclass call whenever visibility changes, hiding included, and refills
		// the controls from the frame's visible meta-matrix.
		populateControls(controller.getVisibleMetaMatrix(), false);
	}

	/**
	 * Records vector nodes and edges using a measure for both coordinates.
	 */
	public boolean recordMeasuresForTimeslice(String attName1, String attName2) {
		
		// For each timeslice this builds a sub-matrix from that timeslice's nodes and edges and
		// computes both measures on it, y first. If either computation fails, the whole timeslice
		// is skipped, so a node's next arrow runs from its last recorded position across the gap.
		List<Timeslice> timeslices = this.vcontroller.getTimeslices();
		
		for (Timeslice timeslice : timeslices) {
			
			// sub-matrix of this timeslice
			List<Edge> edges = new ArrayList<Edge>();
			for (TGEdge edge : timeslice.getEdgelist()) {
				// Each view edge is cast back to its meta-matrix Edge so the sub-matrix can be cut
				// from the current meta-matrix.
				edges.add((Edge) edge.getMetaMatrixEdge());
			}
			List<OrgNode> nodes = new ArrayList<OrgNode>();
			for (TGNode node : timeslice.getNodelist()) {
				nodes.add(node.getOrgNode());
			}
			MetaMatrix submatrix = MetaMatrix.getSubMatrix(this.controller.getCurrentMetaMatrix(), nodes, edges);
			
			if (!this.vcontroller.computeMeasure(submatrix, attName2, true))
				continue;
			if (!this.vcontroller.computeMeasure(submatrix, attName1, true))
				continue;
			
			for (TGNode node : timeslice.getNodelist()) {
				// Values are read from the controller's measure container right after computing
				// them for this sub-matrix, keyed by the view node.
				Float ycoor = this.vcontroller.getMeasureContainer().getMeasureValue(attName2, node);
				Float xcoor = this.vcontroller.getMeasureContainer().getMeasureValue(attName1, node);
				// A node missing either value gets no copy for this timeslice and its history is
				// left unchanged.
				if (ycoor != null && xcoor != null) {
					TGNode n;
					if (debug) {
						n = new TGNode(node.id, node.getLabel(), this.vcontroller);
					} else {
						n = new VectorNode(node.id, node.getLabel(), "knowledge", this.vcontroller);
					}

					n.setX(xcoor);
					n.setY(ycoor);
					nodelist.add(n);
					
					// now add an edge to its previous self
					List<TGNode> history = this.nodeLookup.get(node.id);
					// Example: node A placed at (1,2), (3,5) and (4,5) in three timeslices. The
					// first starts its history with no edge, the second adds A0→A1, and the third
					// adds A1→A2, so k placements give k-1 arrows.
					if (history == null) {
						history = new ArrayList<TGNode>();
						history.add(n);
						nodeLookup.put(node.id, history);
					} else {
						TGNode previous = history.get(history.size()-1);
						VectorEdge e = new VectorEdge(previous, n, this.vcontroller);
						edgelist.add(e);
						history.add(n);
					}
				}
			}
		}
		// Returns true even when every timeslice was skipped; proceed then draws a chart with no
		// arrows.
		return true;
	}
	
	/**
	 * Records vector nodes and edges using an attribute for both coordinates.
	 * @param attName1 x-coordinate attribute
	 * @param attName2 y-coordinate attribute
	 * @return true
	 */
	public boolean recordAttributesForTimeslice(String attName1, String attName2) {
		// No sub-matrix is needed here; each value is read from the org node as it stands in that
		// timeslice.
		List<Timeslice> timeslices = this.vcontroller.getTimeslices();
		for (int t=0; t<timeslices.size(); t++) {
			Timeslice timeslice = timeslices.get(t);
			for (TGNode node : timeslice.getNodelist()) {
				// getOrgNodeForThisTime gives this timeslice's version of the node, so the
				// attribute can differ from one timeslice to the next.
				OrgNode orgnode = node.getOrgNodeForThisTime(timeslice);
				Float xcoor = this.vcontroller.getFloatPropertyValue(orgnode, attName1);
				Float ycoor = this.vcontroller.getFloatPropertyValue(orgnode, attName2);
				if (xcoor !=null && ycoor != null) {
					TGNode n;
					if (debug) {
						n = new TGNode(node.id, node.getLabel(), this.vcontroller);
					} else {
						n = new VectorNode(node.id, node.getLabel(), "knowledge", this.vcontroller);
					}
					n.setX(xcoor);
					n.setY(ycoor);
					nodelist.add(n);
					
					// now add an edge to its previous selves.
					List<TGNode> history = this.nodeLookup.get(node.id);
					if (history == null) {
						history = new ArrayList<TGNode>();
						history.add(n);
						nodeLookup.put(node.id, history);
					} else {
						TGNode previous = history.get(history.size()-1);
						VectorEdge e = new VectorEdge(previous, n, this.vcontroller);
						edgelist.add(e);
						history.add(n);
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Records vector nodes and edges using a measure for x and an attribute for y.
	 * @param attName1 x-coordinate measure
	 * @param attName2 y-coordinate attribute
	 * @return true
	 */
	public boolean recordMeasureAttributeForTimeslice(String attName1, String attName2) {
		
		List<Timeslice> timeslices = this.vcontroller.getTimeslices();
		
		for (int ii=0; ii<timeslices.size(); ii++) {
			Timeslice timeslice = timeslices.get(ii);
			// sub-matrix of this timeslice
			List<Edge> edges = new ArrayList<Edge>();
			for (TGEdge edge : timeslice.getEdgelist()) {
				edges.add((Edge) edge.getMetaMatrixEdge());
			}
			List<OrgNode> nodes = new ArrayList<OrgNode>();
			for (TGNode node : timeslice.getNodelist()) {
				nodes.add(node.getOrgNode());
			}
			MetaMatrix submatrix = MetaMatrix.getSubMatrix(this.controller.getCurrentMetaMatrix(), nodes, edges);

			// Only the x measure is computed; if it fails the timeslice is skipped, even if every
			// node there has the y attribute.
			if (!this.vcontroller.computeMeasure(submatrix, attName1, true))
				continue;

			for (TGNode node : timeslice.getNodelist()) {
				// Each coordinate comes from its own source: the x measure from the view node and
				// the y attribute from the timeslice's org node.
				OrgNode on = node.getOrgNodeForThisTime(timeslice);
				Float xcoor = this.vcontroller.getMeasureContainer().getMeasureValue(attName1, node);
				Float ycoor = this.vcontroller.getFloatPropertyValue(on, attName2);
				if (xcoor != null && ycoor != null) {
					TGNode n;
					if (debug) {
						n = new TGNode(node.id, node.getLabel(), this.vcontroller);
					} else {
						n = new VectorNode(node.id, node.getLabel(), "knowledge", this.vcontroller);
					}

					n.setX(xcoor);
					// Both the measure and the attribute value for y are null-checked above,
					// as in the all-attribute path.
					n.setY(ycoor);
					nodelist.add(n);

					// now add an edge to its previous self
					List<TGNode> history = this.nodeLookup.get(node.id);
					if (history == null) {
						history = new ArrayList<TGNode>();
						history.add(n);
						nodeLookup.put(node.id, history);
					} else {
						TGNode previous = history.get(history.size()-1);
						VectorEdge e = new VectorEdge(previous, n, this.vcontroller);
						edgelist.add(e);
						history.add(n);
					}
				}
			}
		}
		return true;
	}
	/**
	 * Records vector nodes and edges using an attribute for x and a measure for y.
	 * @param attName1 x-coordinate attribute
	 * @param attName2 y-coordinate measure
	 * @return true
	 */
	public boolean recordAttributeMeasureForTimeslice(String attName1, String attName2) {
		
		List<Timeslice> timeslices = this.vcontroller.getTimeslices();
		
		for (int ii=0; ii<timeslices.size(); ii++) {
			Timeslice timeslice = timeslices.get(ii);
			// sub-matrix of this timeslice
			List<Edge> edges = new ArrayList<Edge>();
			for (TGEdge edge : timeslice.getEdgelist()) {
				edges.add((Edge) edge.getMetaMatrixEdge());
			}
			List<OrgNode> nodes = new ArrayList<OrgNode>();
			for (TGNode node : timeslice.getNodelist()) {
				nodes.add(node.getOrgNode());
			}
			MetaMatrix submatrix = MetaMatrix.getSubMatrix(this.controller.getCurrentMetaMatrix(), nodes, edges);
			
			// Mirrors the measure-attribute path with the roles swapped; the y measure must
			// compute for the timeslice to be used at all.
			if (!this.vcontroller.computeMeasure(submatrix, attName2, true))
				continue;
			
			for (TGNode node : timeslice.getNodelist()) {
				OrgNode on = node.getOrgNodeForThisTime(timeslice);
				Float ycoor = this.vcontroller.getMeasureContainer().getMeasureValue(attName2, node);
				Float xcoor = this.vcontroller.getFloatPropertyValue(on, attName1);

				if (ycoor != null && xcoor != null) {
					TGNode n;
					if (debug) {
						n = new TGNode(node.id, node.getLabel(), this.vcontroller);
					} else {
						n = new VectorNode(node.id, node.getLabel(), "knowledge", this.vcontroller);
					}

					n.setY(ycoor);
					// Both the measure and the attribute value for x are null-checked above.
					n.setX(xcoor);
					nodelist.add(n);
					
					// now add an edge to its previous self
					List<TGNode> history = this.nodeLookup.get(node.id);
					if (history == null) {
						history = new ArrayList<TGNode>();
						history.add(n);
						nodeLookup.put(node.id, history);
					} else {
						TGNode previous = history.get(history.size()-1);
						VectorEdge e = new VectorEdge(previous, n, this.vcontroller);
						edgelist.add(e);
						history.add(n);
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Rebuilds the controls.
	 * @param timeslices
	 */
	public void load(List<Timeslice> timeslices) {
		// Rebuilds the controls and layout; the record methods later read the timeslices from
		// vcontroller.
		createControls();
		layoutControls();
	}
	
	/**
	 * Panel holding the vector chart.
	 */
	private class VectorPanel extends JPanel {
		
        /**
         * Made once per VectorPanel and kept; later charts are swapped into it so the component
         * added in the constructor stays in place.
         */
        protected ChartPanel chartPanel;
        private List<TGEdge> edgeList;
        private JFreeChart chart;
        private String xCoordinate;
        private String yCoordinate;
        
        public VectorPanel(List<TGEdge> edgeList, String xCoordinate, String yCoordinate) {

        	this.edgeList = edgeList;
        	this.xCoordinate = xCoordinate;
        	this.yCoordinate = yCoordinate;
            initUI();
            this.add(chartPanel);
        }

        /**
         * Replaces the edges and axis names, then builds a new chart from them in the existing
         * chart panel.
         */
        public void createNewChart(List<TGEdge> edgeList, String xCoordinate, String yCoordinate) {
        	this.edgeList = edgeList;
        	this.xCoordinate = xCoordinate;
        	this.yCoordinate = yCoordinate;
        	initUI();
        	validate();
        	repaint();
        }
        
        private void initUI() {
        	
            
            chart = createChart(createDataset());
            // Only the first call creates the ChartPanel; later calls use setChart so the panel
            // already added to this JPanel shows the new chart.
            if (chartPanel == null) {
            	chartPanel = new ChartPanel(chart);
                chartPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
            } else {
            	chartPanel.setChart(chart);
            }
            validate();
            repaint();
           
        }

        private JFreeChart createChart(VectorXYDataset dataset) {
            
            // Integer tick units, margins of 1% on each side and no forced zero let the range fit
            // the data. For values from 10 to 20, for example, the axis does not stretch to 0.
            final NumberAxis xaxis = new NumberAxis(xCoordinate);
            xaxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
            xaxis.setLowerMargin(0.01);
            xaxis.setUpperMargin(0.01);
            xaxis.setAutoRangeIncludesZero(false);
            
            final NumberAxis yaxis = new NumberAxis(yCoordinate);
            yaxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
            yaxis.setLowerMargin(0.01);
            yaxis.setUpperMargin(0.01);
            yaxis.setAutoRangeIncludesZero(false);
            
            CustomVectorRenderer vr = new CustomVectorRenderer();
            vr.setSeriesPaint(0, Color.blue);
            // Tooltips come from MyToolTipGenerator, which looks edges up in the static edgelist.
            vr.setBaseToolTipGenerator(new MyToolTipGenerator());
            
            XYPlot plot = new XYPlot(dataset, xaxis, yaxis,
                    vr);

            plot.setBackgroundPaint(Color.lightGray);
            plot.setDomainGridlinePaint(Color.white);
            plot.setRangeGridlinePaint(Color.white);
            plot.setAxisOffset(new RectangleInsets(5.0, 5.0, 5.0, 5.0));
            plot.setOutlinePaint(Color.black);

            // For example, x "Age" and y "Degree" give the title "Age x Degree".
            String chartTitle = xCoordinate+" x "+yCoordinate;
            JFreeChart chart = new JFreeChart(chartTitle, plot);
            
            ChartUtilities.applyCurrentTheme(chart);
            vr.setBaseToolTipGenerator(new MyToolTipGenerator());
            
            return chart;
        }

        private VectorXYDataset createDataset() {            
            final VectorSeries s1 = new VectorSeries("Series 1");
            
            for (TGEdge edge : this.edgeList) {
            	TGNode a = edge.from;
            	TGNode b = edge.to;
            	// Each edge becomes one vector whose origin is the source position and whose delta
            	// is target minus source. An edge from (1,2) to (3,5) becomes item (1, 2, 2, 3).
            	s1.add(a.getX(),a.getY(),b.getX()-a.getX(), b.getY()-a.getY());
            }

            final VectorSeriesCollection data =  new VectorSeriesCollection();
            data.addSeries(s1); 
            return data;
        }
    }

	
	private class MyToolTipGenerator implements XYToolTipGenerator {

		public String generateToolTip(XYDataset dataset, int series, int item) {
			// The item index is used directly as a position in edgelist and the series index is
			// not read, which matches the single series built in createDataset; the text reads as
			// start x,y to end x,y.
			TGEdge e = edgelist.get(item);
			TGNode a = e.from;
			TGNode b = e.to;
			return a.getX()+","+a.getY()+" to "+b.getX()+","+b.getY();
		}
	}
}
