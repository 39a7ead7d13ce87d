/*
 * Builds the main region-viewer window around a controller that supplies the map panel, layer
 * handler and the shape-colouring actions. The map sits in the centre, a toolbar on top and a
 * status bar at the bottom, and a legend dialog opens alongside. Menu items forward to the
 * controller. Moving the mouse over the map updates the latitude/longitude label and sets the
 * tooltip for the shape under the cursor. Saving a screenshot goes from saveImageDialog to
 * writeImageToFile, which renders every layer into an off-screen image and passes it to
 * CartographerController.writePixelImage.
 */
package edu.cmu.casos.minivisualizers.RegionViewer;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.Layer;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.gui.BasicMapPanel;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.ProjectionFactory;

import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.minivisualizers.RegionViewer.Shapefile.ShapefileOperations;
import edu.cmu.casos.visualizer.ImageBuilder;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class CartographerFrame extends CasosFrame {

	/**
	 * Supplies the map panel, layer handler and colouring actions. It is set once in the
	 * two-argument constructor and stays null with the preferences-only constructor.
	 */
	private CartographerController controller;
	/**
	 * Created in createStatusBar and overwritten on every mouse move over the map.
	 */
	private JLabel statusTextLabel;
	/**
	 * The one legend dialog for this frame. It is reopened from the Tools menu and refreshed
	 * through refreshLegend.
	 */
	private ShapeDialog shapeLegend;
	/**
	 * Non-null only after toggleGrayscale(true). toggleGrayscale(false) removes it, so a false
	 * call must follow a true call.
	 */
	private JPanel grayPanel;

	/**
	 * Builds only the base frame: no controller, menu, layout or legend are created here.
	 */
	public CartographerFrame(PreferencesModel prefs) {
		super(prefs);
	}

	/**
	 * Constructor
	 * 
	 * @param controller
	 *            Cartographer Controller
	 * @param prefs
	 *            Preferences
	 */
	public CartographerFrame(CartographerController controller, PreferencesModel prefs) {
		super(prefs);
		// The controller must be assigned before createStatusBar runs, because that method
		// registers its listener on the controller's map panel.
		this.controller = controller;
		controller.setParentFrame(this);
		setupMenubar();
		setSize(800, 600);
		setTitle("Region Viewer");

		setLayout(new BorderLayout());
		add(this.controller.getMapPanel(), BorderLayout.CENTER); // Map
		add(new CartographerToolbar(this.controller.getOraController(), null, controller), BorderLayout.NORTH); // Toolbar
		add(createStatusBar(), BorderLayout.SOUTH); // Statusbar

		// Opened straight away. The same instance is later shown again instead of being recreated,
		// so its state survives being hidden.
		shapeLegend = new ShapeDialog(this, prefs, controller);
		shapeLegend.setVisible(true);
	}

	/**
	 * Toggle a grayscale display of the map
	 * 
	 * @param shouldBlackWhite
	 *            true to show the map in grayscale, false to restore it
	 */
	public void toggleGrayscale(boolean shouldBlackWhite) {
		// Kept in a local so the restore branch can put back the same panel that was removed.
		BasicMapPanel mapPanel = controller.getMapPanel();
		if (shouldBlackWhite) {
			// On every repaint, this panel resizes the real map panel to its own size, paints it
			// into a TYPE_BYTE_GRAY image, and draws that image at the origin. The grey conversion
			// comes from the image type, not from the layers.
			grayPanel = new JPanel() {
				public void paint(Graphics g) {
					super.paint(g);
					controller.getMapPanel().setSize(getSize());
					BufferedImage image = new BufferedImage(controller.getMapPanel().getWidth(), controller.getMapPanel()
							.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
					controller.getMapPanel().paint(image.createGraphics());

					Graphics2D grayScaleGraphics = (Graphics2D) g;
					grayScaleGraphics.drawImage(image, null, 0, 0);
				}
			};
			// The map panel leaves the frame and is then only painted off-screen through the grey
			// panel.
			remove(mapPanel);
			add(grayPanel, BorderLayout.CENTER);
		} else {
			remove(grayPanel);
			add(mapPanel, BorderLayout.CENTER);
		}
		// Repaints so that the swapped centre component is drawn.
		repaint();
	}

	/**
	 * Setup the menu bar
	 */
	private void setupMenubar() {
		JMenuBar menubar = new JMenuBar();
		setJMenuBar(menubar);

		// File Menu
		JMenu fileMenu = new JMenu("File");
		menubar.add(fileMenu);

		JMenuItem screenshotMenuItem = new JMenuItem("Save Screenshot...");
		fileMenu.add(screenshotMenuItem);
		screenshotMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveImageDialog();
			}
		});

		fileMenu.addSeparator();
		JMenuItem closeMenuItem = new JMenuItem("Close");
		fileMenu.add(closeMenuItem);
		closeMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			} // end of actionPerformed
		});

		// /////////
		// Actions Menu
		// /////////
		JMenu shapesMenu = new JMenu("Actions");
		menubar.add(shapesMenu);

		JMenuItem colorAllMenuItem = new JMenuItem("Color All Shapes...");
		shapesMenu.add(colorAllMenuItem);
		colorAllMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.colorAllShapes();
			} // end of actionPerformed
		});

		JMenuItem colorAllOccupiedMenuItem = new JMenuItem("Color All Occupied Shapes...");
		shapesMenu.add(colorAllOccupiedMenuItem);
		colorAllOccupiedMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.colorAllOccupiedShapes();
			} // end of actionPerformed
		});

		JMenuItem colorAllUnoccupiedMenuItem = new JMenuItem("Color All Unoccupied Shapes...");
		shapesMenu.add(colorAllUnoccupiedMenuItem);
		colorAllUnoccupiedMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.colorAllUnOccupiedShapes();
			} // end of actionPerformed
		});

		shapesMenu.addSeparator();

		JMenuItem colorByAttributeMenuItem = new JMenuItem("Color Shapes by Attribute...");
		shapesMenu.add(colorByAttributeMenuItem);
		colorByAttributeMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.colorShapesByAttribute();
			} // end of actionPerformed
		});

		JMenuItem colorByMeasureMenuItem = new JMenuItem("Color Shapes by Measure...");
		shapesMenu.add(colorByMeasureMenuItem);
		colorByMeasureMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.colorShapesByMeasure();
			} // end of actionPerformed
		});

		shapesMenu.addSeparator();

		JMenuItem colorByExistingValueMenuItem = new JMenuItem("Color Shapes Using Existing Value");
		shapesMenu.add(colorByExistingValueMenuItem);
		colorByExistingValueMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.colorShapesByExistingValue();
			} // end of actionPerformed
		});

		//
		// //// Tools Menu
		// ////////
		JMenu toolsMenu = new JMenu("Tools");
		menubar.add(toolsMenu);

		JMenuItem shapeLegendMenuItem = new JMenuItem("Shape Legend...");
		toolsMenu.add(shapeLegendMenuItem);
		shapeLegendMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Shows the existing legend only if it is hidden. Selecting the item while it is
				// visible does nothing.
				if (!shapeLegend.isVisible()) {
					shapeLegend.setVisible(true);
				}
			} // end of actionPerformed
		});
	}

	/**
	 * Popup to save image to file in a valid format
	 */
	private void saveImageDialog() {
		CasosFileChooser chooser = new CasosFileChooser(getPreferencesModel());
		// Only the filters added below can be chosen, so the selected filter always maps back to a
		// format.
		chooser.setAcceptAllFileFilterUsed(false);
		List<ImageBuilder.Format> formats = Arrays.asList(ImageBuilder.Format.values());

		// Add all file filters
		for (ImageBuilder.Format format : formats) {
			// PDF, ORA, SVG and TIFF get no filter. writeImageToFile only renders PNG and JPEG as
			// pixel images.
			if ((format == ImageBuilder.Format.PDF) || (format == ImageBuilder.Format.ORA)
					|| (format == ImageBuilder.Format.SVG) || (format == ImageBuilder.Format.TIFF)) {
				continue;
			}
			// setFileFilter both adds the filter to the chooser's list and selects it, so the last
			// format added is the one preselected.
			chooser.setFileFilter(format.getFilter());
		}

		int returnVal = chooser.showSaveDialog(this);
		// The format is taken from the selected filter's description, which fromDescription maps
		// back to the enum value.
		ImageBuilder.Format format = ImageBuilder.Format.fromDescription(chooser.getFileFilter().getDescription());

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String filename = chooser.getSelectedFile().getAbsolutePath();
			// Guards against an empty selected path.
			if (filename.length() == 0) {
				return;
			}
			File outFile = null;
			try {
				// If writing throws, no success message is shown.
				outFile = writeImageToFile(filename, format);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}

			// Shows the final path, including any extension appended by writeImageToFile.
			JOptionPane.showMessageDialog(this, "<html>Image file saved to: <br>" + outFile.getAbsolutePath());
		}
	}

	/**
	 * Write a valid, supported, image to a given file path and format.
	 * 
	 * @param file
	 *            file path
	 * @param format
	 *            format
	 * @throws IOException
	 *             unable to write
	 */
	@SuppressWarnings("unused")
	private File writeImageToFile(final String file, final ImageBuilder.Format format) throws IOException {
		final Object shapeset = null;

		File f = null;
		// The extension is compared without regard to case. For example, "map.PNG" with suffix
		// "png" is kept as it is, while "map" becomes "map.png".
		String suffix = format.getExtension();
		String outputFile = file;
		if (!outputFile.toLowerCase().endsWith("." + suffix.toLowerCase())) {
			outputFile += "." + suffix;
		}
		f = new File(outputFile);

		// ////////
		// BUFFERED IMAGE
		// ///////
		if (((format == ImageBuilder.Format.PNG) || (format == ImageBuilder.Format.JPEG)) && (shapeset == null)) {
			final BasicMapPanel mapPanel = controller.getMapPanel();
			// JPEG gets an RGB image without alpha. PNG keeps an alpha channel.
			final BufferedImage image = new BufferedImage(mapPanel.getWidth(), mapPanel.getHeight(),
					format == ImageBuilder.Format.JPEG ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);

			final Graphics g = image.getGraphics();
			final MapBean mapBean = mapPanel.getMapBean();
			// The map bean's bounds are forced to the panel size so that the projection built next
			// matches the image dimensions.
			Rectangle lastBounds = mapBean.getBounds();
			lastBounds.height = mapPanel.getHeight();
			lastBounds.width = mapPanel.getWidth();
			mapPanel.getMapBean().setBounds(lastBounds);
			Proj lastProj = (Proj) mapBean.getProjection();
			LatLonPoint center = lastProj.getCenter();

			// Make a new projection
			Class projClass = lastProj.getClass();
			// Same projection class, centre and scale, but sized to the panel's width and height,
			// so the rendered layers fill the whole image.
			mapBean.setProjection((Proj) ProjectionFactory.makeProjection(projClass, center.getLatitude(), center
					.getLongitude(), lastProj.getScale(), mapPanel.getWidth(), mapPanel.getHeight()));

			// This runs on the thread that fired the menu action, so the window does not respond
			// during the pause. An interrupt is swallowed and rendering continues.
			try {
				// Wait two seconds before rendering the layers.
				Thread.sleep(2000);
			} catch (Exception ex) {
			}

			// Render every layer in reverse order.
			Layer[] layers = controller.getLayerHandler().getMapLayers();
			// Walking from the last index down means the layer at index 0 is painted last and ends
			// up on top.
			for (int i = layers.length - 1; i >= 0; i--) {
				layers[i].renderDataForProjection(mapBean.getProjection(), g);
			}
			// Writes the image while the graphics context is still open. The context is disposed
			// afterwards.
			CartographerController.writePixelImage(image, suffix, f);
			g.dispose();
		}

		return f;
	}

	public void refreshLegend() {
		// Refreshes the legend without supplying new shape values.
		shapeLegend.refreshDialog();
	}

	public void refreshLegend(Map<OMGraphic, Float> values) {
		// The dialog is refreshed before the new per-shape values are applied.
		shapeLegend.refreshDialog();
		shapeLegend.refreshValues(values);
	}

	public void close() {
		// The legend is disposed first, because it is a separate window and would otherwise
		// outlive the frame.
		shapeLegend.setVisible(false);
		shapeLegend.dispose();
		setVisible(false);
		dispose();
	}

	private JPanel createStatusBar() {
		JPanel statusBar = new JPanel();
		statusTextLabel = new JLabel();
		// Placeholder text until the first mouse move over the map.
		statusTextLabel.setText("Latitude: 0, Longitude: 0");

		controller.getMapPanel().addMouseMotionListener(new MouseMotionListener() {
			public void mouseDragged(MouseEvent e) {
				// Don't need to drag anything.
			}

			public void mouseMoved(MouseEvent e) {
				// The mouse pixel is converted to latitude/longitude through the map bean's
				// current projection.
				LatLonPoint point = controller.getMapPanel().getMapBean().getCoordinates(e);
				statusTextLabel.setText("Latitude: " + point.getLatitude() + ", Longitude: " + point.getLongitude());
				// Finds the shape under that coordinate. The controller builds the tooltip text
				// from it on every move.
				OMGraphic under = ShapefileOperations.getShapeUnderPoint(point,controller);
				String tooltipText = controller.generateTooltipText(under);
				controller.getMapPanel().setToolTipText(tooltipText);
			}
		});

		statusBar.setLayout(new BorderLayout());
		statusBar.add(statusTextLabel, BorderLayout.WEST);
		// Zero insets keep the label flush with the frame edges.
		statusBar.setBorder(new EmptyBorder(0, 0, 0, 0));
		return statusBar;
	}
}
