/*
 * Shows two stacked, scrollable groups of layer labels. The GIS file layers can be reordered by
 * depth with Move Up and Move Down. The node sets and graphs of the controller's visible
 * sub-meta-network are rebuilt whenever that network changes. The dialog registers itself as mouse
 * listener on every label, so clicks on either group go through mouseClicked and setSelectedLayer,
 * which track one highlighted selection and enable the buttons and menu items only for a GIS
 * layer. Changes to the meta-network or the sub-meta-network both end in updateNetworkLayer, and
 * save renders the network panel to a PNG or JPEG file.
 */
package edu.cmu.casos.gis.dialogs;

import edu.cmu.casos.draft.model.MetaNetworkChangeEvent;
import edu.cmu.casos.draft.model.MetaNetworkChangeListener;
import edu.cmu.casos.draft.model.SubMetaNetworkChangeEvent;
import edu.cmu.casos.draft.model.interfaces.ISubMetaNetwork;
import edu.cmu.casos.draft.views.SubMetaNetworkChangeListener;
import edu.cmu.casos.gis.AbstractGISFrame;
import edu.cmu.casos.gis.GISMapManager;
import edu.cmu.casos.gis.dialogs.labels.GISGraphLabel;
import edu.cmu.casos.gis.dialogs.labels.GISLayerLabel;
import edu.cmu.casos.gis.dialogs.labels.GISNodesetLabel;
import edu.cmu.casos.gis.dialogs.labels.LayerLabel;
import edu.cmu.casos.gis.layers.GISFileLayer;
import edu.cmu.casos.gis.model.LocationNetwork;
import edu.cmu.casos.gui.CasosImageChooser;
import edu.cmu.casos.gui.CasosMenuBar;
import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.util.MenuBuilder;
import edu.cmu.casos.visualizer.ImageBuilder;
import edu.cmu.casos.visualizer.ImageBuilder.Format;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

public class LayerManagerDialog extends CasosDialog implements MouseListener, MetaNetworkChangeListener, SubMetaNetworkChangeListener {
	private JPanel layerPanelContainer;
	private JPanel gisLayersPanel,  networkLayerPanel, buttonPanel;
	private DefaultListModel gisLayers = new DefaultListModel();
	private JButton moveUpButton, moveDownButton;
	/**
	 * The highlighted label from either panel, or null when none; clicking it again clears it.
	 */
	private LayerLabel selectedLayer = null;
	/**
	 * Number of GIS layer labels, used as depth and panel index for the next added label; addLayer
	 * increments it and removeLayer decrements it.
	 */
	private int layerCount = 0;
	private GISMapManager mapManager;
	private AbstractGISFrame gisFrame;
	private CasosMenuBar menuBar;
	/**
	 * The sub-meta-network this dialog is registered on; resetNetworkLayer moves the registration
	 * and dispose drops it.
	 */
	private ISubMetaNetwork subMetaNetwork;

	/**
	 * Constructor that initializes this JDialog to the input frame
	 *
	 * @param frame  AbstractGISFrame
	 */
	public LayerManagerDialog(AbstractGISFrame frame, GISMapManager mapManager) {
		super(frame, false, frame.getPreferencesModel());
		this.gisFrame = frame;
		this.mapManager = mapManager;
		setTitle("GIS Layer Manager");
		// Order matters: init creates the buttons and createMenuBar the menu bar that
		// setSelectedLayer enables and disables, so both must exist before the last call here.
		init();
		createMenuBar();
		MetaMatrix mm = gisFrame.getController().getMetaNetwork();
		if (mm != null) resetNetworkLayer(mm);
		this.gisFrame.getController().addNetworkChangeListener(this);
		setSelectedLayer(null);
	}

	/**
	 * Initialize the layout of the layerManager and add the components to the JDialog.
	 */
	protected void init() {
		setLayout(new BorderLayout());

		getContentPane().setBackground(Color.WHITE);

		layerPanelContainer = new JPanel(); // holds the dynamic network panel and the gis layers panel
		// Zero rows and one column let any number of children stack vertically with a 5-pixel gap,
		// each getting an equal share of the height.
		GridLayout gl = new GridLayout(0, 1, 0, 5);
		layerPanelContainer.setLayout(gl);
		layerPanelContainer.setBackground(Color.WHITE);
		add(layerPanelContainer, BorderLayout.CENTER);

		// Created first so it sits above the GIS layers group in the grid.
		networkLayerPanel = createLayersPanel("Dynamic Network Layer"); // add the network layer panel
		gisLayersPanel = createLayersPanel("GIS Layers"); // create the gis layers panel

		// create the button panel that holds the up and down buttons
		buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);
		moveUpButton = new JButton("Move Up");
		moveUpButton.addActionListener(new ActionListener() {
			// when the up button is pressed, swap the selected layer with the
			// layer above it if there is one. If the selected layer is the top layer, then do nothing
			public void actionPerformed(ActionEvent e) {
				// find the selected layer
				int indx = 0;
				// Index 0 is the top layer; the loop stops at the selected label's panel index.
				Component[] comps = gisLayersPanel.getComponents();
				for (; indx < comps.length; indx++) {
					if (comps[indx] == selectedLayer) {
						break;
					}
				}

				// The buttons are only enabled while a GIS layer label is selected, so the
				// selection is expected among these components.
				assert indx < comps.length;
				assert comps[indx] == selectedLayer;

				if ((indx - 1) >= 0) {
					LayerLabel layerAbove = (LayerLabel)comps[indx - 1];
					// The selected label goes first because swapLayers needs its second argument
					// to be the upper label, the one with the smaller depth.
					swapLayers(selectedLayer, layerAbove);
				}
			}
		});
		buttonPanel.add(moveUpButton);

		moveDownButton = new JButton("Move Down");
		moveDownButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// find the selected layer
				int indx = 0;
				Component[] comps = gisLayersPanel.getComponents();
				for (; indx < comps.length; indx++) {
					if (comps[indx] == selectedLayer) {
						break;
					}
				}

				// if the layer label actually has a layer below it entry in the panel then swap positions
				assert indx < comps.length;
				assert comps[indx] == selectedLayer;

				// The bottom label has nothing below it, so nothing happens.
				if ((indx + 1) < comps.length) {
					LayerLabel layerBelow = (LayerLabel)comps[indx + 1];
					// The lower label is passed first so the upper one is still the second
					// argument, as swapLayers requires.
					swapLayers(layerBelow, selectedLayer);
				}
			}
		});
		buttonPanel.add(moveDownButton);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Always returns false, whether or not an image was written.
	 */
	public boolean save() {
		JPanel panel = networkLayerPanel;

		CasosImageChooser chooser = new CasosImageChooser(gisFrame.getPreferencesModel(), false, panel);
		chooser.setAcceptAllFileFilterUsed(false);

		List<Format> formats = Arrays.asList(ImageBuilder.Format.values());
		for (Format aFormat : formats) {
			// Only formats other than PDF, ORA, SVG and TIFF are offered; the last filter set
			// stays the chooser's current one.
			if (!(aFormat == Format.PDF || aFormat == Format.ORA || aFormat == Format.SVG || aFormat == Format.TIFF))
				chooser.setFileFilter(aFormat.getFilter());
		}

		int returnVal = chooser.showSaveDialog(this);
		// The format comes from the chosen filter's description and is read even when the dialog
		// was cancelled.
		Format format = Format.fromDescription(chooser.getFileFilter().getDescription());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String fname = chooser.getSelectedFile().getAbsolutePath();
			if (fname.length() != 0) {
				File f = null;
				try {
					f = writeImageToFile(fname, format, chooser.getScale() / 100.0, chooser.useGrayscale(), panel);
				} catch (IOException e) {
					// On failure f stays null, so no confirmation is shown.
					e.printStackTrace();
				}
				// do a confirmation dialog
				if (f != null) {
					JOptionPane.showMessageDialog(this, "<html>" + "Image file saved to: <br>" + f.getAbsolutePath());
				}

			}
		}

		return false;
	}

	private File writeImageToFile(String filename, Format format, double zoom, boolean grayscale, JPanel panel) throws IOException {
		BufferedImage image = null;

		String extension = format.getExtension();
		// The format's extension is appended when missing, so "map" becomes "map.png".
		if (!filename.endsWith("." + extension)) filename += "." + extension;
		File f = new File(filename);

		// Only PNG and JPEG are rendered and written here.
		if (format == ImageBuilder.Format.PNG || format == ImageBuilder.Format.JPEG) {
			if (image == null) {
				image = writeImageToBitmap(panel.getWidth(), panel.getHeight(), zoom, grayscale, panel);
			}
			writePixelImage(image, format, f);
		}

		return f;
	}

	public BufferedImage writeImageToBitmap(int width, int height, double scale, boolean grayscale, JPanel panel) {
		BufferedImage image;

		// A negative scale falls back to 1. A scale of 0 gives zero-size dimensions, which
		// BufferedImage rejects.
		if (scale < 0) scale = 1;
		// Sizes are truncated: a 250 by 500 panel at scale 1.5 gives a 375 by 750 image.
		int w2 = (int) (width * scale);
		int h2 = (int) (height * scale);

		if (grayscale)
			image = new BufferedImage(w2, h2, BufferedImage.TYPE_USHORT_GRAY);
		else
			image = new BufferedImage(w2, h2, BufferedImage.TYPE_INT_RGB);

		Graphics2D g = image.createGraphics();
		// The graphics are scaled by the same factor so the panel, painted at its own size, fills
		// the larger image.
		g.scale(scale, scale);
		panel.paint(g);
		return image;
	}

	/**
	 * Writes the image to a "pixel" format. Those formats include PNG and JPEG *
	 *
	 * @param image
	 * @param format
	 * @param file
	 * @throws IOException
	 */
	private void writePixelImage(BufferedImage image, Format format, File file) throws IOException {
		// ImageIO.write returns false when no writer matches the extension; this is thrown
		// unchecked, so the IOException handler in save does not catch it.
		if (!ImageIO.write(image, format.getExtension(), file)) {
		  	throw new RuntimeException( "Format: " + format + " could not be found");
		}
	}

	/**
	 * Creates a layer panel with the specified title, adds it to the layer panel container, and returns its body panel
	 *
	 * @param title String
	 */
	protected JPanel createLayersPanel(String title) {
		JPanel bodyPanel = new JPanel();
		bodyPanel.setBackground(Color.white);
		// Labels stack vertically; putting this body in the NORTH slot of a BorderLayout wrapper
		// keeps them packed at the top instead of stretched.
		bodyPanel.setLayout(new BoxLayout(bodyPanel, BoxLayout.Y_AXIS));
		bodyPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(bodyPanel, BorderLayout.NORTH);
		panel.setBackground(Color.WHITE);
		JScrollPane scrollPane = new JScrollPane(panel);
		scrollPane.setOpaque(false);
		scrollPane.setBackground(Color.WHITE);
		scrollPane.setBorder(new CompoundBorder(BorderFactory.createEmptyBorder(9, 9, 9, 9), new TitledBorder(title)));
		// Under the container's GridLayout the constraint has no effect; position follows the
		// order of the calls.
		layerPanelContainer.add(scrollPane, BorderLayout.CENTER);
		return bodyPanel;
	}

	protected void createMenuBar() {
		if (mapManager == null) return;
		// The menu is built from the map manager's description file under the "layer_manager" key;
		// setSelectedLayer later looks up items by name in it.
		menuBar = MenuBuilder.createMenuBar(mapManager.getMenuBarDescriptionFile(), mapManager, "layer_manager");
		setJMenuBar(menuBar);
	}

	/**
	 * Swap the depth of two layer labels AND their positions in the panel
	 *
	 * @param label1 LayerLabel
	 * @param label2 LayerLabel
	 */
	protected void swapLayers(LayerLabel label1, LayerLabel label2) {
		// Relies on depth equal to panel index. For A, B, C at depths 0, 1, 2, swapLayers(B, A)
		// removes both, leaving [C]; B is added at 0 and A at 1, giving [B, A, C]. Inserting the
		// lower index first is what keeps the result right, which is why label2 must be the upper
		// label.
		int label1Depth = label1.getDepth();
		int label2Depth = label2.getDepth();

		System.out.println("swapping " + label1.getLabelName() + " depth: " + label1Depth + " and " + label2.getLabelName() + " depth: " + label2Depth);

		gisLayersPanel.remove(label1);
		gisLayersPanel.remove(label2);

		label1.setDepth(label2Depth);
		label2.setDepth(label1Depth);
		gisLayersPanel.add(label1, label2Depth);
		gisLayersPanel.add(label2, label1Depth);
		gisLayersPanel.validate();
		gisLayersPanel.repaint();
	}

	/**
	 * Print out the entries for the layer manager for the debug-er
	 */
	protected void printLayers() {
		System.out.println("Layers:");
	}

	/**
	 * Add a layer with the specified initialName
	 *
	 * @param initialName String
	 */
	public void addLayer(String initialName) {
		// The new label goes at the bottom, with depth equal to its panel index.
		LayerLabel layerLabel = new LayerLabel(initialName, layerCount);
		layerLabel.addMouseListener(this);
		gisLayersPanel.add(layerLabel, layerCount);
		layerCount++;
	}

	public void addLayer(GISFileLayer layer) {
		LayerLabel gisLayerLabel = new GISLayerLabel(mapManager.getGISController(), layer, layerCount);
		gisLayerLabel.addMouseListener(this);
		gisLayersPanel.add(gisLayerLabel, layerCount);
		// A newly added file layer starts checked.
		gisLayerLabel.checkBox.setSelected(true);
		layerCount++;
		// Validation is needed because the panel may already be showing when a layer is added.
		gisLayersPanel.validate();
		gisLayersPanel.repaint();
		repaint();
	}

	public void resetNetworkLayer(MetaMatrix mm) {
		// The listener is moved from the old sub-network to the controller's current visible one
		// so that only that one triggers rebuilds.
		if (subMetaNetwork != null)
			subMetaNetwork.removeSubMetaNetworkChangeListener(this);
		subMetaNetwork = mapManager.getGISController().getVisibleSubMetaNetwork();
		if (subMetaNetwork != null) {
			subMetaNetwork.addSubMetaNetworkChangeListener(this);
		}
		updateNetworkLayer();
	}

	public void dispose() {
		super.dispose();
		// Both listeners are removed so the controller and the sub-network stop calling back into
		// a disposed dialog.
		if (gisFrame != null) {
			gisFrame.getController().removeNetworkChangeListener(this);
			gisFrame = null;
		}
		if (subMetaNetwork != null) {
			subMetaNetwork.removeSubMetaNetworkChangeListener(this);
			subMetaNetwork = null;
		}
		mapManager = null;
		menuBar = null;
		gisLayers = null;
		networkLayerPanel.removeAll();
		
	}

	/**
	 * Creates a LayerLabel for each non-temporary node set and graph, and adds it to the networkLayerPanel
	 */
	public void updateNetworkLayer() {
		// Cleared first, so a null sub-network leaves an empty panel.
		networkLayerPanel.removeAll();
		if (subMetaNetwork == null) return;

		int panelIndx = 0;
		for (Nodeset ns : (List<Nodeset>) (List) subMetaNetwork.getOriginalMetaNetwork().getNodesets()) {
			// Node sets come before graphs; temporary ones that LocationNetwork recognizes are
			// skipped.
			if (LocationNetwork.isTempNodeset(ns)) continue;
			GISNodesetLabel label = new GISNodesetLabel(mapManager.getGISController(), ns);
			// Each checkbox mirrors the node set's or graph's selection state in the sub-network.
			label.checkBox.setSelected(subMetaNetwork.isNodesetSelected(ns));
			label.addMouseListener(this);
			networkLayerPanel.add(label, panelIndx++);
		}
		for (Graph g : (List<Graph>) (List) subMetaNetwork.getOriginalMetaNetwork().getGraphs()) {
			if (LocationNetwork.isTempGraph(g)) continue;
			GISGraphLabel label = new GISGraphLabel(mapManager.getGISController(), g);
			label.checkBox.setSelected(subMetaNetwork.isGraphSelected(g));
			label.addMouseListener(this);
			networkLayerPanel.add(label, panelIndx++);
		}
		networkLayerPanel.validate();
		networkLayerPanel.repaint();
		toggle(true);
	}

	protected void setDefaultBounds() {
		setBounds(100, 100, 250, 500);
	}

	public void mouseClicked(MouseEvent e) {
		// The previous highlight is cleared before the new click is handled, including when the
		// same label is clicked again to deselect it.
		if (selectedLayer != null) selectedLayer.unhighlight();
		LayerLabel clickedLayerLabel = (LayerLabel)e.getComponent();

		if (clickedLayerLabel == null) {
			System.err.println("Couldn't find the layer");
			return;
		}
		System.out.println("Clicked layer " + clickedLayerLabel.getLabelName() + " depth: " + clickedLayerLabel.getDepth());
		if (clickedLayerLabel == selectedLayer) {
			setSelectedLayer(null);
			return;
		}
		setSelectedLayer(clickedLayerLabel);
	}

	public void setSelectedLayer(LayerLabel layer) {
		selectedLayer = layer;
		// Only a GIS file layer label enables the move buttons and the three layer menu items. A
		// network label is still highlighted but leaves them disabled, and null only disables
		// them. This needs menuBar and the three named menus to exist.
		if(selectedLayer instanceof GISLayerLabel) {
			moveUpButton.setEnabled(true);
			moveDownButton.setEnabled(true);
			menuBar.getMenu("removeSelectedLayer").setEnabled(true);
			menuBar.getMenu("addAsNodeset").setEnabled(true);
			menuBar.getMenu("addAsAttribute").setEnabled(true);
			if (selectedLayer != null) selectedLayer.highlight();
		} else {
			if (selectedLayer != null) selectedLayer.highlight();
			moveUpButton.setEnabled(false);
			moveDownButton.setEnabled(false);
			menuBar.getMenu("removeSelectedLayer").setEnabled(false);
			menuBar.getMenu("addAsNodeset").setEnabled(false);
			menuBar.getMenu("addAsAttribute").setEnabled(false);
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public GISFileLayer getSelectedGISLayer() {
		if (selectedLayer instanceof GISLayerLabel) {
			// Returns null when nothing or a network label is selected.
			return ((GISLayerLabel)selectedLayer).layer;
		} else {
			return null;
		}
	}

	public void metaNetworkChanged(MetaNetworkChangeEvent event) {
		// The meta-network changed, so the visible sub-network is fetched again before rebuilding.
		resetNetworkLayer(event.getSource());
	}

	public void subMetaNetworkChanged(SubMetaNetworkChangeEvent event) {
		// Only the selection changed, so the labels are rebuilt from the same sub-network.
		updateNetworkLayer();
	}

	public void removeLayer(GISFileLayer remove) {
		for (Component c : gisLayersPanel.getComponents()) {
			// Labels are matched by identity with the layer, and each match decrements layerCount.
			if (c instanceof GISLayerLabel) {
				GISLayerLabel l = (GISLayerLabel) c;
				if (l.layer == remove) {
					layerCount--;
					gisLayersPanel.remove(l);
				}
			}
		}
		// Renumber the remaining labels so each depth equals its panel index again.
		Component[] rest = gisLayersPanel.getComponents();
		// For example, removing the middle of depths 0, 1, 2 leaves depths 0 and 1 and layerCount
		// 2, so the next addLayer inserts at index 2 and swapLayers sees matching depths.
		for (int i = 0; i < rest.length; i++) {
			((LayerLabel) rest[i]).setDepth(i);
		}
		gisLayersPanel.repaint();
	}
}
