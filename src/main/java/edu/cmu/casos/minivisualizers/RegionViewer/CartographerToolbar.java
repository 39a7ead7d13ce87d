/*
 * Builds the map toolbar for the region viewer: zoom buttons, a pair of pan/paint toggles and a
 * colour swatch button, all acting on the map panel that CartographerController exposes. The two
 * toggles behave as one switch: setMouseMode keeps exactly one of them selected and swaps which of
 * the two inner mouse listeners is registered on the map panel. A click in pan mode re-centres the
 * map on the clicked point. A click in paint mode asks the controller to colour the shape under
 * the point with activeColor, which the swatch's modal colour chooser sets.
 */
package edu.cmu.casos.minivisualizers.RegionViewer;

import com.bbn.openmap.gui.BasicMapPanel;

import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.gui.CasosMenuManager;
import edu.cmu.casos.gui.CasosToolBar;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.util.MenuBuilder;
import edu.cmu.casos.visualizer.VisualizerConstants;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CartographerToolbar extends CasosToolBar{

	private AbstractButton panButton = new JToggleButton();
	private AbstractButton paintButton = new JToggleButton();
	private AbstractButton zoomInButton = new JButton();
	private AbstractButton zoomOutButton = new JButton();
	private JButton colorButton = new JButton();
	/**
	 * Colour used by paint-mode clicks and drawn on the swatch; it starts as red and changes only
	 * when the colour dialog is closed with OK.
	 */
	private Color activeColor = Color.red;
	private CartographerController controller;
	private PanMouseListener panListener;
	private PaintMouseListener paintListener;
	
	public CartographerToolbar(OraController controller,
	CasosMenuManager.ActionMap actionMap,CartographerController otherController) 
	{
		super(controller, actionMap);
		this.controller =otherController;
		panListener = new PanMouseListener();
		paintListener = new PaintMouseListener();
		configureButton(zoomInButton,"ZoomIn", "Zoom In");
		configureButton(zoomOutButton,"ZoomOut", "Zoom Out");
		configureButton(panButton,"Drag", "Center Map");
		configureButton(paintButton,"Color", "Paint Shapes");
		
	
		
	
		// The swatch is a solid 17x17 image of activeColor, so it shows the paint colour instead
		// of a file icon.
		int h = 17; int w = 17;
		// Create Image of given height and width
		BufferedImage buffimage = new BufferedImage(h, w,BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = (Graphics2D) buffimage.getGraphics();
		// Set the selected color
		g2.setColor(activeColor);
		// Fill the rectangle
		g2.fillRect(0, 0, h, w);
		// Create ImageIcon by buffered image
		ImageIcon  imageIcon = new ImageIcon(buffimage);
		// Create JButton holding the imageIcon
		colorButton = new JButton(imageIcon);
		colorButton.setBorder(null);
		colorButton.setContentAreaFilled(false);
		colorButton.setOpaque(true);
		
		add(zoomInButton);
		add(zoomOutButton);
		addSeparator();

		add(panButton);
		addSeparator();
		add(paintButton);
		add(colorButton);

		addActionListeners();
		// Starting in pan mode registers the pan listener and selects the pan toggle.
		setMouseMode(MouseMode.pan);

	}
	
	/**
	 * Any mode other than paint, including pan, takes the else branch. setSelected changes the
	 * toggles without firing their ActionEvents, so the listeners below are not re-entered.
	 */
	private void setMouseMode(MouseMode mouseMode){
		if(mouseMode == MouseMode.paint){
			panButton.setSelected(false);
			paintButton.setSelected(true);
			BasicMapPanel mapPanel = controller.getMapPanel();
			mapPanel.removeMouseListener(panListener);
			mapPanel.addMouseListener(paintListener);

			
		}else{
			panButton.setSelected(true);
			paintButton.setSelected(false);
			BasicMapPanel mapPanel = controller.getMapPanel();
			mapPanel.addMouseListener(panListener);
			mapPanel.removeMouseListener(paintListener);

		}
	}
	
	private void addActionListeners(){
		panButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
                // Deselecting pan by clicking it again switches to paint, so one toggle is always
                // on.
                final AbstractButton jtb = (JToggleButton) arg0.getSource();
                if (jtb.isSelected()) {
					setMouseMode(MouseMode.pan);
                }else{
                	setMouseMode(MouseMode.paint);
                }
				
				
			}

		});
		
		paintButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
         		// Mirrors the pan handler: clicking paint off falls back to pan mode.
         		final AbstractButton jtb = (JToggleButton) arg0.getSource();
         		if (jtb.isSelected()) {
					setMouseMode(MouseMode.paint);
         		}else{

         			setMouseMode(MouseMode.pan);
         		}
				
			}

		});

		
		colorButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				colorChooser(colorButton);
			}

		});

		zoomInButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				controller.zoomIn();
				
			}

		});
		
		zoomOutButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {

				controller.zoomOut();
				
			}

		});
		
	}
	private void configureButton(AbstractButton abstractButton, String iconName,String toolTip) {
		abstractButton.setIcon(getIcon(iconName));
		abstractButton.setToolTipText(toolTip);
		abstractButton.setFocusPainted(false);
		
	}
	
	/**
	 * Builds IMAGE_PATH + name + ".png"; for example "ZoomIn" gives IMAGE_PATH + "ZoomIn.png",
	 * loaded as an ImageIcon from that file path.
	 */
	private ImageIcon getIcon(String iconName) {
		String sep = "";
		
		String iconPath = VisualizerConstants.IMAGE_PATH
		+ iconName + ".png";
		
			return new ImageIcon(iconPath);
		
	}

	@Override
	public CasosFrame getFrame() {
	
		return null;
	}

	@Override
	protected List<MenuBuilder.CasosAction> createDefaultActionList() {
	
		return null;
	}
	
	private void colorChooser( final JButton passbut){

		JColorChooser tcc = new JColorChooser();

		tcc.setPreviewPanel(new JPanel());
		final ColorSelectionModel model = tcc.getSelectionModel();
		model.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				

			}

		});


		// The dialog is modal, so setVisible blocks until OK or Cancel. Only OK changes
		// activeColor and redraws the swatch; Cancel leaves both as they were.
		final JDialog colorDialog = JColorChooser.createDialog(this, "Select an Entity Color", true, // modal
				tcc, new ActionListener() { // OK button
					@Override
					public void actionPerformed(ActionEvent e) {
						activeColor = model.getSelectedColor();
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
					}

				},

				new ActionListener() { // Cancel button
					@Override
					public void actionPerformed(ActionEvent e) {

					}

				});
		colorDialog.setVisible(true);
	}
	

	
	class PaintMouseListener extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			// Converts the click's screen position to map coordinates before handing it to the
			// controller with the current paint colour.
			Point2D point = controller.getMapPanel().getMapBean().getCoordinates(e);
			controller.colorAShape(activeColor, point);
		}
	}

	class PanMouseListener extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent event) {
			BasicMapPanel mapPanel = controller.getMapPanel();
			Point2D point = mapPanel.getMapBean().getCoordinates(event);
			// MapBean.setCenter takes latitude first, so the point's y goes before its x.
			mapPanel.getMapBean().setCenter(point.getY(),point.getX());
			mapPanel.getMapBean().repaint();

		}
	}
	/**
	 * The only two click behaviours; setMouseMode treats any value that is not paint as pan.
	 */
	public enum MouseMode{
		pan,
		paint;
	}
	
	
}
