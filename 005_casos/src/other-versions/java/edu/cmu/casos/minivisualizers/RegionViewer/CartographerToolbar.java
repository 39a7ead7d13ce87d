/*
 * Builds a map toolbar whose zoom buttons forward to a CartographerController and whose pan and
 * paint toggles decide what a click on the controller's map panel does: pan mode recenters the map
 * on the clicked point, and paint mode colors the shape there with the active color. The two
 * toggles are kept mutually exclusive through setMode, which swaps which of two reusable mouse
 * listeners is attached to the map panel. A swatch button opens a modal color chooser whose OK
 * action stores the new active color that later paint clicks read. The toolbar starts in pan mode.
 */
package edu.cmu.casos.minivisualizers.RegionViewer;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.gui.BasicMapPanel;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.Utils.CasosMenuManager;
import edu.cmu.casos.Utils.CasosToolBar;
import edu.cmu.casos.Utils.MenuBuilder;
import edu.cmu.casos.visualizer.VisualizerConstants;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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

public class CartographerToolbar extends CasosToolBar {
	//The mouse either pans the map or paints shapes on it
	public static enum MouseMode {pan, paint};


	/**
	 * Pan and paint are toggles whose selected states mirror the current MouseMode; setMode always
	 * selects exactly one of them.
	 */
	private AbstractButton panButton = new JToggleButton();
	private AbstractButton paintButton = new JToggleButton();
	private AbstractButton zoomInButton = new JButton();
	private AbstractButton zoomOutButton = new JButton();
	//Button for color
	private JButton colorButton = new JButton();
	/**
	 * The color applied by paint-mode clicks; it starts red and changes only when the chooser's OK
	 * action runs.
	 */
	private Color activeColor = Color.red;
	//Controller to forward the commands to
	private CartographerController controller;
	/**
	 * Each listener is created once and kept, so setMode can remove the very instance it added
	 * earlier.
	 */
	private PanMouseListener panListener;
	private PaintMouseListener paintListener;

	public CartographerToolbar(OraController oraController, CasosMenuManager.ActionMap am, 
			CartographerController controller) {
		super(oraController, am);
		this.controller = controller;

		panListener = new PanMouseListener();
		paintListener = new PaintMouseListener();

		//Put icons on the buttons
		configureButton(zoomInButton, "ZoomIn", "Zoom In");
		configureButton(zoomOutButton, "ZoomOut", "Zoom Out");
		configureButton(panButton, "Drag", "Center Map");
		configureButton(paintButton, "Color", "Paint Shapes");

		//Make a button for the color
		int swatch_w = 17;
		int swatch_h = 17;

		// Draws a solid 17 by 17 image in the active color to use as the swatch icon; the chooser
		// redraws a swatch of the same size.
		BufferedImage buffImage = new BufferedImage(swatch_w, swatch_h, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = (Graphics2D) buffImage.getGraphics();
		graphics.setColor(activeColor);
		graphics.fillRect (0, 0, swatch_w, swatch_h);
		ImageIcon icon = new ImageIcon(buffImage);
		colorButton = new JButton(icon);
		// With no border and no content fill, the button shows only the swatch.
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
		this.addActionListeners();
		// Pan mode attaches the pan listener and selects the pan button; setSelected does not fire
		// action events, so the listeners added just above are not triggered.
		this.setMode(MouseMode.pan);
	}

	/**
	 * Set in pan/paint mouse mode
	 * @param mode
	 */
	private void setMode(MouseMode mode){
		// The pan listener is removed before the paint listener is added, so a click reaches only
		// one of them.
		if (mode == MouseMode.paint){
			this.panButton.setSelected(false);
			this.paintButton.setSelected(true);
			//Removes/adds mouse listeners
			BasicMapPanel bp = this.controller.getMapPanel();
			bp.removeMouseListener(this.panListener);
			bp.addMouseListener(this.paintListener);

		}
		else{
			this.panButton.setSelected(true);
			this.paintButton.setSelected(false); 
			//Removes/adds mouse listeners
			BasicMapPanel bp = this.controller.getMapPanel();
			bp.addMouseListener(this.panListener);
			bp.removeMouseListener(this.paintListener);
		}

	}

	//Adds action listeners to all of buttons
	private void addActionListeners() {

		panButton.addActionListener(new ActionListener(){
			//Triggered events from toggling buttons
			public void actionPerformed(ActionEvent evt){
				// A click flips the toggle, so deselecting pan switches to paint instead of
				// leaving no mode selected.
				AbstractButton btn = (JToggleButton) evt.getSource();
				//If pan is selected, paint should be not selected
				if (btn.isSelected())
					setMode(MouseMode.pan);
				else
					setMode(MouseMode.paint);
			}
		});

		paintButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				// This mirrors the pan toggle: deselecting paint falls back to pan.
				AbstractButton btn = (JToggleButton) evt.getSource();
				//If paint is selected, pan should be not selected
				if (btn.isSelected())
					setMode(MouseMode.paint);
				else
					setMode(MouseMode.pan);
			}
		});

		//Color list listeners
		colorButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				colorChooser(colorButton);
			}
		});

		//Zoom listeners
		zoomInButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				controller.zoomIn();
			}
		});
		zoomOutButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				controller.zoomOut();
			}
		});


	}

	/**
	 * Sets the icon and tooltip and turns off the focus outline.
	 */
	private void configureButton(AbstractButton button, String bname, String description) {
		button.setIcon(getIcon(bname));
		button.setToolTipText(description);
		button.setFocusPainted(false);
	}



	/**
	 * Get icon image from resources
	 * 
	 * @param name Image name without extension
	 * @return The icon image
	 */
	private ImageIcon getIcon(String name) {
		String ext = "";
		// The file name is built from IMAGE_PATH, the name and ".png"; for example, "ZoomIn" gives
		// IMAGE_PATH + "ZoomIn.png".
		String fname = VisualizerConstants.IMAGE_PATH + name + ".png";
		return new ImageIcon(fname);
	}

	@Override
	public CasosFrame getFrame() {
		return null;
	}

	@Override
	protected List<MenuBuilder.CasosAction> createDefaultActionList() {
		return null;
	}

	private void colorChooser(final JButton source) {
		JColorChooser colorChooser = new JColorChooser();
		colorChooser.setPreviewPanel(new JPanel());
		final ColorSelectionModel model = colorChooser.getSelectionModel();
		model.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent arg0) {
			}
		});

		// The dialog is modal, so setVisible blocks until it closes. Only the OK listener changes
		// state, and cancelling leaves activeColor and the swatch as they were.
		JDialog dialog = JColorChooser.createDialog(this, "Select an Entity Color", true, colorChooser,
				new ActionListener() {

			public void actionPerformed(ActionEvent actionEvent) {
				// The color is taken from the chooser's selection model, and the clicked button's
				// icon is rebuilt as a 17-pixel swatch in that color.
				activeColor = model.getSelectedColor();
				//Create an icon with this color and put it on the button
				int frame = 17;
				BufferedImage buffImage = new BufferedImage(frame, frame, BufferedImage.TYPE_INT_RGB);
				Graphics2D graphics = (Graphics2D) buffImage.getGraphics();
				graphics.setColor(activeColor);
				graphics.fillRect (0, 0, frame, frame);
				ImageIcon icon = new ImageIcon(buffImage);
				source.setIcon(icon);
			}
		}, new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
			}
		});
		dialog.setVisible(true);
	}

	class PaintMouseListener extends MouseAdapter{
		public void mouseClicked(MouseEvent me) {
			BasicMapPanel bmp = controller.getMapPanel();
			// Converts the click's screen position to latitude and longitude; the controller then
			// colors the shape at that point.
			LatLonPoint p = bmp.getMapBean().getCoordinates(me);
			controller.colorAShape(activeColor, p);
		}
	}

	class PanMouseListener extends MouseAdapter{
		public void mouseClicked(MouseEvent me) {
			BasicMapPanel bmp = controller.getMapPanel();
			LatLonPoint p = bmp.getMapBean().getCoordinates(me);
			// Recenters the map on the clicked point and repaints so the new view shows at once.
			bmp.getMapBean().setCenter(p.getLatitude(), p.getLongitude());
			bmp.getMapBean().repaint();
		}
	}
}
