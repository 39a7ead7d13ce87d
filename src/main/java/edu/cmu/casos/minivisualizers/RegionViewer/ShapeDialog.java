/*
 * Legend dialog that lists each map shape (OMGraphic) known to the CartographerController, with
 * the titles of the nodes in its locations, a value label and a colour swatch button. Panels are
 * built once, from the controller's graphic-to-locations map at construction time, and indexed by
 * the same OMGraphic in panelMap. refreshDialog and refreshValues walk that index to update
 * swatches and values later. Picking a colour on a swatch sets that shape's fill and redraws the
 * map.
 */
package edu.cmu.casos.minivisualizers.RegionViewer;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.omGraphics.OMGraphic;

import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.minivisualizers.RegionViewer.Data.SimpleLocation;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ShapeDialog extends CasosDialog {
	private CartographerController controller;
	/**
	 * One entry per shape present when the dialog was built; shapes added to the controller
	 * afterwards get no panel.
	 */
	private Map<OMGraphic,ShapePanel> panelMap;
	public ShapeDialog(JFrame parent,PreferencesModel pModel,CartographerController cartographerController) {
		super(parent,pModel);

		setTitle("Shape Legend");
		controller = cartographerController;
		setUpEverything();
		
	}
	
	private void setUpEverything(){

		Map<OMGraphic,List<SimpleLocation>> graphicLocationMap = controller.getGraphicLocationMap();
		panelMap = new HashMap<OMGraphic,ShapePanel>();
		
		//make a new panel for each OMGraphic with set color per OMGraphic
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel,BoxLayout.Y_AXIS));

		Set<Entry<OMGraphic, List<SimpleLocation>>> entrySet = graphicLocationMap.entrySet();
		// Panels are stacked in the map's iteration order, with a 5-pixel gap after each.
		for(Entry<OMGraphic, List<SimpleLocation>> entry : entrySet){
			ShapePanel shapePanel = new ShapePanel(entry.getKey(),entry.getValue());
			mainPanel.add(shapePanel);
			mainPanel.add(Box.createVerticalStrut(5));
			panelMap.put(entry.getKey(), shapePanel);
		}
		mainPanel.setBorder(new EmptyBorder(5,5,5,5));
		add(new JScrollPane(mainPanel));
	}
	
	@Override
	protected void setDefaultBounds() {
		setBounds(0,0,300,600);
	}
	
	/**
	 * Re-reads every shape's current fill colour into its swatch, so colours changed outside this
	 * dialog show up here.
	 */
	public void refreshDialog(){
		for(ShapePanel p : panelMap.values()){
			p.refreshColor();
		}

	}
	
	/**
	 * Shapes missing from pMap get null from get, so their label reads "Value: null".
	 */
	public void refreshValues(Map<OMGraphic,Float> pMap){
		for(ShapePanel p : panelMap.values()){
			p.refreshValue(pMap.get(p.shape));
			
		}
	}
	
	private void colorChooser( final JButton passbut, final OMGraphic pShape){

		JColorChooser tcc = new JColorChooser();

		tcc.setPreviewPanel(new JPanel());
		final ColorSelectionModel model = tcc.getSelectionModel();
		model.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				

			}

		});


		final JDialog colorDialog = JColorChooser.createDialog(this, "Select an Entity Color", true, // modal
				tcc, new ActionListener() { // OK button
					@Override
					public void actionPerformed(ActionEvent e) {
						Color activeColor = model.getSelectedColor();
						int h = 17; int w = 17;
						// Create Image of given height and width
						BufferedImage buffimage = new BufferedImage(h, w,BufferedImage.TYPE_INT_RGB);
						Graphics2D g2 = (Graphics2D) buffimage.getGraphics();
						// Set the selected color
						g2.setColor(activeColor);
						// Fill the rectangle
						g2.fillRect(0, 0, h, w);
						// Create ImageIcon by buffered image
						ImageIcon  trialimage = new ImageIcon(buffimage);
						passbut.setIcon(trialimage);
						// The shape's fill is set directly, so the map shows the new colour on its
						// next draw with no separate model update.
						pShape.setFillPaint(activeColor);
						//update the map;
						MapBean mapBean = controller.getMapPanel().getMapBean();
						

						mapBean.setIgnoreRepaint(true);
						// Centre and scale are set to their own current values, so the view does
						// not move; the explicit repaint afterwards redraws the map with the new
						// fill.
						mapBean.setCenter(mapBean.getCenter());
						mapBean.setScale(mapBean.getScale());
						mapBean.setIgnoreRepaint(false);
						mapBean.repaint();

					}

				},

				new ActionListener() { // Cancel button
					@Override
					public void actionPerformed(ActionEvent e) {

					}

				});
		colorDialog.setVisible(true);
	}

	private class ShapePanel extends JPanel{
		OMGraphic shape;
		/**
		 * Locations the controller grouped under this shape; their contained nodes become the name
		 * list on the panel's left.
		 */
		List<SimpleLocation> locations;
		JButton colorButton;
		JLabel label=new JLabel("Value: N/A");
		int height = 17;
		int width = 17;
		public ShapePanel(OMGraphic pShape,List<SimpleLocation> pLocations){
			shape = pShape;
			locations = pLocations;
			setup();
		}
		
		public void refreshValue(Float value){
			// The text is capped at 20 characters; "Value: " takes 7, leaving 13 for the number.
			String valueNumber = "Value: "+value; 
			if(valueNumber.length()>20){
				valueNumber = valueNumber.substring(0, 20);
			}
			label.setText(valueNumber);

		}
		
		public void refreshColor(){

			// Create Image of given height and width
			BufferedImage buffimage = new BufferedImage(width, height,BufferedImage.TYPE_INT_RGB);
			Graphics2D g2 = (Graphics2D) buffimage.getGraphics();
			// Set the selected color
			g2.setColor(shape.getFillColor());
			// Fill the rectangle
			g2.fillRect(0, 0, width, height);
			// Create ImageIcon by buffered image
			ImageIcon  trialimage = new ImageIcon(buffimage);
			colorButton.setIcon(trialimage);
		}
		
		private void setup(){
			JPanel spanel = new JPanel();
			spanel.setLayout(new BoxLayout(spanel,BoxLayout.Y_AXIS));
			JPanel labelPanel = new JPanel();
			JPanel colorPanel = new JPanel();
			
			// Create Image of given height and width
			BufferedImage buffimage = new BufferedImage(width, height,BufferedImage.TYPE_INT_RGB);
			Graphics2D g2 = (Graphics2D) buffimage.getGraphics();
			// Set the selected color
			g2.setColor(Color.red);
			// Fill the rectangle
			g2.fillRect(0, 0, width, height);
			// Create ImageIcon by buffered image
			ImageIcon  trialimage = new ImageIcon(buffimage);
			colorButton = new JButton(trialimage);
			colorButton.setBorder(null);
			colorButton.setContentAreaFilled(false);
			colorButton.setOpaque(true);
			
			colorButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					colorChooser(colorButton,shape);
					
				}

			});

			// Each location adds one label per contained node, 2 pixels apart, followed by a
			// 6-pixel gap that separates it from the next location.
			for(SimpleLocation sl : locations){
				Set<OrgNode> containedNodes = sl.getContainedNodes();
				for(OrgNode n : containedNodes){
					spanel.add(new JLabel(n.getTitle()));
					spanel.add(Box.createVerticalStrut(2));

				}
				spanel.add(Box.createVerticalStrut(6));
			}
			labelPanel.add(label);
			colorPanel.add(colorButton);
			// Node names go west, the value label in the centre and the swatch east.
			setLayout(new BorderLayout());
			add(spanel,BorderLayout.WEST);
			add(labelPanel,BorderLayout.CENTER);
			add(colorPanel,BorderLayout.EAST);
			setBorder(BorderFactory.createTitledBorder(""));
		}
	}
}
