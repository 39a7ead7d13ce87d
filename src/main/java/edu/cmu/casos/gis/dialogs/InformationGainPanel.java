/*
 * Measures how much information a location network carries and shows it as two vertical bars: one
 * for network information and one for spatial information. The constructor subscribes to the
 * network, so each change event runs recalculateCurrentEntropy. That method first refreshes the
 * bounds through calculateMaxEntropy, then sums Beta-distribution entropies over location links
 * and normal-distribution entropies over node coordinates, and finally repaints. createAndShowGUI
 * wraps the panel in a dialog whose slider and text field drive the network's relative scale.
 */
package edu.cmu.casos.gis.dialogs;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.model.LocationNetwork;
import edu.cmu.casos.gis.model.LocationNetworkEvent;
import edu.cmu.casos.gis.model.LocationNetworkListener;
import edu.cmu.casos.gis.model.MetaLocation;
import edu.cmu.casos.gis.model.MetaLocationEdge;
import edu.cmu.casos.gis.util.GeometryUtilities;
import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.math3.special.Beta;

public class InformationGainPanel extends JPanel
{
	private CasosFrame mainFrame;
	
	private static double log2 = Math.log(2.0);

	/// Spatial Entropy
	private double maxSpatialEntropy;
	
	/**
	 * Lower and upper bounds for the network bar, refreshed by calculateMaxEntropy on every
	 * network change.
	 */
	private double minNetworkEntropy;
	private double maxNetworkEntropy;
	
	/**
	 * Current values start at -1, so a paint before the first change event gives 0/0 = NaN for the
	 * network fill and -0.0 for the spatial fill; both cast to a zero-height green bar.
	 */
	private double spatialEntropy;
	private double networkEntropy;

	/**
	 * Total link size divided by n squared, where n is the node count; calculateMaxEntropy assigns
	 * it.
	 */
	private double networkPriorProbability;
	
	private final GISController controller;
	
	public static final double PRIOR_STRENGTH = 0.0;
	
	public static final double EULER_CONSTANT = 0.5772156649015329;
    
	public InformationGainPanel(GISController controller)
	{
		this.controller = controller;
		
        minNetworkEntropy = -1;
        maxNetworkEntropy = -1;
        maxSpatialEntropy = -1;
        spatialEntropy = -1;
        networkEntropy = -1;
		
		// Entropies are computed only when the network reports a change, not at construction time.
		controller.getLocationNetwork().addNetworkChangeListener(new LocationNetworkListener()
		{
			public void networkChanged(LocationNetworkEvent e)
			{
				recalculateCurrentEntropy();
			}
		});
		
		setBorder(BorderFactory.createLineBorder(Color.black));
	}
	
	public Dimension getPreferredSize() {
        return new Dimension(200, 400);
    }
	
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        int width = getWidth();
        int height = getHeight();
        g2.setColor(Color.red);
        
        // The red bars fill the full drawable height, with a 10 px margin top and bottom; the
        // green fill is drawn over them from the bottom.
        g2.fillRect(20, 10, 50, height - 20);
        g2.fillRect(120, 10, 50, height - 20);
        
        g2.setColor(Color.green);
        
        // Fill fraction is how far the current entropy sits below the maximum; for max 100, min
        // 20, current 60 and height 400 it is 380 * 40/80 = 190 px.
        int rectHeight = (int) ((height - 20) * ((maxNetworkEntropy - networkEntropy) / (maxNetworkEntropy - minNetworkEntropy)));
        g2.fillRect(20, height - 10 - rectHeight, 50, rectHeight);

        // The spatial bar is scaled against the maximum alone, so zero serves as its implicit
        // minimum.
        rectHeight = (int) ((height - 20) * (( maxSpatialEntropy  - spatialEntropy) / ( maxSpatialEntropy )));
        g2.fillRect(120, height - 10 - rectHeight, 50, rectHeight);
        
        // After the quarter turn, user x = -height/2 lands at mid-height and user y 10 and 110
        // become device x. Each label therefore runs upward just left of its bar.
        g2.rotate(-Math.PI / 2);
        
        g2.setColor(Color.black);
        g2.drawString("Network Information", (int)(-0.5 * height), 10);
        g2.drawString("Spatial Information", (int)(-0.5 * height), 110);
    }
	
	
	/**
	 * Builds and sizes the dialog and returns it without making it visible.
	 */
	public static CasosDialog createAndShowGUI(final GISController controller)
	{
		final CasosDialog dialog = new CasosDialog(controller.getFrame(), controller.getPreferencesModel()) {
			protected void setDefaultBounds()
			{
				setBounds(0,0,400, 600);
			}
		};
		dialog.setTitle("Network Resolution Dialog");
	    
	    final int min = 0;
	    final int max = 1000;   
	    final int init = 0;
	    
	    final GISController ref = controller;
	    JFormattedTextField ftf;    
		
		    	// Slider units are thousandths of the network scale: 1000 means 1.0.
		    	final JSlider slider = new JSlider(JSlider.HORIZONTAL, min, max, init);
		      	slider.setMinorTickSpacing(100);
		      	slider.setPaintTicks(true);
		      	slider.setPaintLabels(true);
		       	slider.setMaximumSize(new Dimension(100, 30));

		       	slider.setValue((int)controller.getNetworkScale());
		       	
		       	NumberFormat format = NumberFormat.getInstance();
		        ftf = new JFormattedTextField(format);
		        ftf.setEditable(true);
		        ftf.setValue(0.001);
		        ftf.setBackground(Color.white);
	      
	      	JPanel panel = new JPanel();
	      	final InformationGainPanel infoPanel = new InformationGainPanel(controller);
	      	
	    	if(infoPanel == null){
	    		return null;
	    	}

	    	// Typing a value such as 0.8 sets the network scale, raises the slider maximum to 1600
	    	// and moves the slider to 800. The slider listener then finds the scale already equal,
	    	// so the update does not bounce back.
	    	ftf.addPropertyChangeListener(new PropertyChangeListener() {

				public void propertyChange(PropertyChangeEvent e) {
					System.out.println("state changed: " + e.getPropertyName() + ", " + e.getNewValue());
					if (e.getPropertyName().equalsIgnoreCase("value")) {
				    	double value = ((Number)e.getNewValue()).doubleValue();
				    	if (value != ref.getNetworkScale()) {
				    		controller.getLocationNetwork().setRelativeNetworkScale(value);
					    	if (value > 0.05) {
					    		slider.setMaximum((int)(2000 * value));
					    	}
					    	slider.setValue( (int)(1000 * value) );
				    	}
			        }
				}
			});

	    	// Dragging to 250 shows 0.25 in the field at once. The field value, and with it the
	    	// network scale, is committed only once the drag is released.
	    	slider.addChangeListener(new ChangeListener() {
	    		
	    		public void stateChanged(ChangeEvent e) {
	    			int sliderResault = slider.getValue();
	    			System.out.println("slider changed: " + sliderResault);
	    			double val = sliderResault / 1000.0;
	    			if (val != ref.getNetworkScale()) {
	    				ftf.setText("" + val);
	    				if (!slider.getValueIsAdjusting() && (val != ref.getNetworkScale()) ) {
	    					ftf.setValue(val);
	    				}
	    			}
	    		}
	    	}); 
	    	
	        panel.add(slider);
	        panel.add(ftf);
	        panel.add(infoPanel);
	        dialog.add(panel);
       
	    dialog.pack();
	    dialog.setSize(300, 500);
	    return dialog;
	}
	
	/**
	 * All nodes of all locations are pooled into one coordinate sample, with a running mean and
	 * sum of squared deviations M per axis. n counts every node, including those without geometry.
	 */
	private void calculateMaxEntropy()
	{
		LocationNetwork network = controller.getLocationNetwork();
		
		if (network == null) {
			maxSpatialEntropy = 0.0;
			maxNetworkEntropy = 0.0;
			return;
		}
		
		// Spatial Entropy
		double M[] = new double[2];
		double mean[] = new double[2];
		
		Arrays.fill(M, 0.0);
		Arrays.fill(mean, 0.0);
		maxSpatialEntropy = 0.0;
		
		// Number of Nodes
		int n = 0;
		
		// For Welford's method
		double mOld[] = new double[2];
		double mNew[] = new double[2];
		
		// Go through all the locations
		for (MetaLocation provinceNode: network.getLocations()) {
			ArrayList<OrgNode> nodes = provinceNode.getLocations();
				
			int size = nodes.size();    
			for (int i = 1; i <= size; i++) {
				OrgNode city = nodes.get(i-1);
				n++;
				Geometry geom = GeometryUtilities.getOrgNodeLocation(city);
				Envelope env = null;
				if (geom != null ) {
					env = geom.getEnvelopeInternal();;
				}
				if (env != null) {
					// Welford's method
					if (n == 1) {
						M[0] = 0.0;
						M[1] = 0.0;
						mean[0] = env.centre().x;
						mean[1] = env.centre().y;
					} else {
						mOld[0] = mean[0];
						mOld[1] = mean[1];
						mean[0] = mean[0] + (env.centre().x - mean[0]) / n;
						mean[1] = mean[1] + (env.centre().y - mean[1]) / n;
						M[0] = M[0] + (env.centre().x - mean[0]) * (env.centre().x - mOld [0]);
						M[1] = M[1] + (env.centre().y - mean[1]) * (env.centre().y - mOld [1]);
					}
				}
			}
		}
		
		// 17.079468445347132 = 2 * pi * e (entropy of a normal distribution)
		if (M[0] > 0.5) {
				// M/(n-1) is the sample variance. Axes with M at or below 0.5 are skipped; for
				// example, M = 0 would give log(0) = negative infinity.
				double entropyX = 0.5 * Math.log(17.079468445347132 * (M[0] / (n-1)));
				   maxSpatialEntropy += entropyX;
		}
		if (M[1] > 0.5) {
				double entropyY = 0.5 * Math.log(17.079468445347132 * (M[1] / (n-1)));
				   maxSpatialEntropy += entropyY;
		}

		// L is the summed size of all location links.
		double L = 0;
		for (MetaLocationEdge cityEdge : network.getLocationLinks()) {
			assert(cityEdge.getSize() > 0);
			L += cityEdge.getSize();
			
		}
		assert(L >= 0);
		assert(n >= 0);
		
		networkPriorProbability = L / (n * n);
		// The maximum treats the L link units as positives among n(n-1) ordered node pairs, scaled
		// by n squared. The minimum combines L fully certain link entropies with n squared fully
		// certain non-link entropies.
		maxNetworkEntropy = n * n * calculateEntropy((int)L, n * (n-1) - (int)L);
		minNetworkEntropy = L * calculateEntropy(1, 0) + n * n * calculateEntropy(0, 1);
	}
	
	/**
	 * Bounds must be computed before current values, because paintComponent normalizes the current
	 * values by those bounds.
	 */
	private void recalculateCurrentEntropy()
	{
		calculateMaxEntropy();
		
		LocationNetwork network = controller.getLocationNetwork();
		
		if (network == null) {
			networkEntropy = 0.0;
			spatialEntropy = 0.0;
			return;
		}

		// Network Entropy
		networkEntropy = 0.0;
		for (MetaLocationEdge cityEdge : network.getLocationLinks()) {
			int s = cityEdge.getSource().getSize();
			int t = cityEdge.getTarget().getSize();
			double l = cityEdge.getSize();
			
			// Each link between locations of sizes s and t has s*t city pairs; s=3, t=4, l=5 adds
			// 12 * calculateEntropy(5, 7).
			networkEntropy += s * t * calculateEntropy((int)l, s*t - (int)l);
		}
					
		// Spatial Entropy
		spatialEntropy = 0.0;

		// Go through all the locations
		for (MetaLocation metaLocation: network.getLocations()) {
			int n = metaLocation.getSize();
			double[] mean = new double[2];
			double[] M = new double[2];

			M[0] = 0.0;
			M[1] = 0.0;
			
			// Each location needs at least one node, or get(0) throws. When the first node has no
			// geometry, the whole location is skipped.
			OrgNode firstLocation = metaLocation.getLocations().get(0);
			Geometry geom = GeometryUtilities.getOrgNodeLocation(firstLocation);
			if(geom == null){
				continue;
			}
			Envelope env = geom.getEnvelopeInternal();	
			mean[0] = env.centre().x;
			mean[1] = env.centre().y;
			
			// Single-node locations add no spatial entropy.
			if (n > 1) {
				for (int i = 2; i <= n; i++) {
					OrgNode cityNode = metaLocation.getLocations().get(i - 1);
					Geometry geomX = GeometryUtilities.getOrgNodeLocation(cityNode);
					if(geomX == null){
						continue;
					}
					Envelope envX = geomX.getEnvelopeInternal();	
					// M is updated with (i-1)/i times the squared distance to the old mean before
					// the mean moves. Swapping the two updates would change the sums.
					M[0] = M[0] + ((double)i-1) * (envX.centre().x - mean[0]) * (envX.centre().x - mean[0]) / i;
					M[1] = M[1] + ((double)i-1) * (envX.centre().y - mean[1]) * (envX.centre().y - mean[1]) / i;
					mean[0] = mean[0] + (envX.centre().x - mean[0])/ i;
					mean[1] = mean[1] + (envX.centre().y - mean[1])/ i;
				}
			
				// 17.079468445347132 = 2 * pi * e (entropy of a normal distribution)
				if (M[0] > 0.5) {
						double entropyX = 0.5 * Math.log(17.079468445347132 * (M[0] / (n-1)));
						spatialEntropy += entropyX;
				}
				if (M[1] > 0.5) {
						double entropyY = 0.5 * Math.log(17.079468445347132 *(M[1] / (n-1)));
							spatialEntropy += entropyY; 
				}
				
			}
		}
		
		repaint();
	}
	
	/**
	 * Return the entropy of the beta distribution with the given counts. A zero
	 * count is replaced by one and the other count is scaled up by 100; the
	 * result is then divided by that factor.
	 */
	public static double calculateEntropy(int numPositives, int numNegatives)
	{
		// When both counts are zero, the first branch gives (1, 0) and the second gives (100, 1),
		// so the result is the Beta(100, 1) value divided by 100. calculateEntropy(0, 5) evaluates
		// Beta(1, 500) and divides by 100.
		int offset = 1;
		if (numPositives == 0) {
			offset = 100;
			numPositives += 1;
			numNegatives *= offset;
		}
		if (numNegatives == 0) {
			offset = 100;
			numNegatives += 1;
			numPositives *= offset;
		}
		double entropy = -1;
		
		// The expression is the differential entropy of Beta(a, b), ln B(a,b) - (a-1)ψ(a) -
		// (b-1)ψ(b) + (a+b-2)ψ(a+b), with ψ taken from calculateDigamma. The method returns the
		// negation of this value.
		entropy = (Beta.logBeta(numPositives, numNegatives) - (numPositives  - 1) * calculateDigamma(numPositives) - (numNegatives -1) * calculateDigamma(numNegatives) + (numPositives + numNegatives - 2) *calculateDigamma(numPositives + numNegatives)) ;

		return -entropy / (offset);
	}

	
	/**
	 * Approximate the digamma function of a natural number by its natural logarithm.
	 */
	public static double calculateDigamma(int positiveNaturalNumber)
	{
			// Since ψ(n) ≈ ln n - 1/(2n), the approximation gap shrinks as n grows.
			return Math.log(positiveNaturalNumber);
	}

	 /**
	  * Prints one large-count case and the zero-negative case, which is evaluated as Beta(100, 1)
	  * and divided by 100.
	  */
	 public static void main(String args[]) {
		 System.out.println(calculateEntropy(19000, 1));
		 System.out.println(calculateEntropy(1, 0));
	 }
}
