/*
 * Shows one network of a meta-network as a colored adjacency grid in its own window, with a combo
 * box for choosing which network the grid shows. One constructor offers the meta-network's own
 * network list; the other turns fuzzy groups into new networks whose rows are groups, columns are
 * members and edge weights are membership values. Picking a combo item calls setGraph, which swaps
 * in a new ColorGridPanel; reload rebuilds the networks and the combo contents in place. The combo
 * box and grid panel must both exist before layoutStuff runs, because the layout adds and pins
 * those fields. The File menu saves the panel as a PNG or JPEG image.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.gui.worker.UI_SimpleProgressTask;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.fog.model.FuzzyGroup;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.wordcloud.WordCloudController;

import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SpringLayout;
import javax.swing.filechooser.FileFilter;

/**
 * A 2-d matrix image of a graph
 */
public class ColorGridFrame extends CasosFrame {

	/**
	 * Replaced by a new panel whenever another network is selected, so other code must not keep a
	 * reference to an old one.
	 */
	private ColorGridPanel gridPanel;
	private JComboBox comboBox;
	/**
	 * Kept in a field so that reload can detach it while it empties and refills the combo box.
	 */
	private ActionListener comboListener;
	private MetaMatrix metaMatrix;
	/**
	 * Gap in pixels between the content pane's edges, the combo box and the grid.
	 */
	private int border = 5;
	private JMenuBar menuBar;
	private boolean allowComboBox = true;

	private SpringLayout layout;

	/**
	 * The first network of the meta-network is the one shown when the window opens.
	 */
	public ColorGridFrame(OraController c, MetaMatrix meta) {
		super(c.getPreferencesModel());
		this.metaMatrix = meta;

		setDefaultBounds();
		this.restorePreferredLocation();

		List<Graph> graphs = metaMatrix.getGraphList();
		initializeComboBox(graphs);
		initializeGridWithGraph(metaMatrix.getGraph(0));

		initializeOtherStuff();
		layoutStuff();
	}

	public ColorGridFrame(OraController c,
			List<? extends FuzzyGroup> fuzzyGroups, MetaMatrix meta) {
		super(c.getPreferencesModel());
		setDefaultBounds();
		this.restorePreferredLocation();

		Set<Graph> graphs = new HashSet<Graph>();
		// A separate meta-network holds the group networks, so the caller's meta-network gets no
		// new nodesets or networks.
		MetaMatrix meta_fuzzy = new MetaMatrix(
				"No One Should Ever See This");

		// Copies each nodeset's id and type, so members found below resolve to nodesets with the
		// same ids as in the source.
		for (Nodeset n : meta.getNodesets()) {
			meta_fuzzy.getOrCreateNodeClass(n.getId(), n.getType());
		}

		// Just need to get the name of the nodeset
		int naming = 1;
		boolean ok = false;
		Nodeset fuzNodeSet = null;
		// Tries "grouping 1", "grouping 2" and so on until createNodeset does not throw; the
		// chosen number also ends each network's name below.
		while (!ok) {
			try {
				fuzNodeSet = meta_fuzzy.createNodeset(
						"grouping " + naming, "group");
				ok = true;
			} catch (Exception e) {
				naming++;
			}
		}

		Nodeset groupSet = fuzNodeSet;

		// make a fake "network"; the edge value is the membership value
		for (int i = 0; i < fuzzyGroups.size(); i++) {
			FuzzyGroup fuzzy = fuzzyGroups.get(i);
			OrgNode fuzzyNode = groupSet.createNode("Group_" + (i + 1),
					"Group " + (i + 1));

			for (OrgNode o : fuzzy.getMembers()) {
				double value = fuzzy.getMembership(o);
				OrgNode new_o = meta_fuzzy.getOrCreateNodeClass(
						o.getContainer().getId(), o.getContainer().getType())
						.getOrCreateNode(o.getId(), o.getTitle());

				Nodeset o_nodeset = new_o.getContainer();
				Graph fuzzyNet = meta_fuzzy.getOrCreateNetwork(
						o_nodeset.getId() + " grouping " + naming,
						groupSet, o_nodeset);
				fuzzyNet.createEdge(fuzzyNode, new_o, (float) value);
				// getOrCreateNetwork hands back the same network for every member of a nodeset,
				// and the set keeps it once, so the combo box lists one entry per member nodeset.
				graphs.add(fuzzyNet);
			}
		}

		// This assigns only the parameter; the constructor leaves the metaMatrix field unset.
		meta = meta_fuzzy;
		List<Graph> iterableGraph = new ArrayList<Graph>();
		iterableGraph.addAll(graphs);
		initializeComboBox(iterableGraph);
		// The set's iteration order, not group order, picks the first network; if no group has any
		// members the set is empty and this index throws.
		initializeGridWithGraph((Graph) graphs.toArray()[0]);

		initializeOtherStuff();
		layoutStuff();
	}

	/**
	 * Builds the networks exactly as the fuzzy-group constructor does, then updates the existing
	 * combo box and panel instead of creating new ones.
	 */
	public void reload(List<? extends FuzzyGroup> fuzzyGroups, MetaMatrix meta) {
		Set<Graph> graphs = new HashSet<Graph>();
		MetaMatrix meta_fuzzy = new MetaMatrix(
				"No One Should Ever See This");

		for (Nodeset n : meta.getNodesets()) {
			meta_fuzzy.getOrCreateNodeClass(n.getId(), n.getType());
		}

		// Just need to get the name of the nodeset
		int naming = 1;
		boolean ok = false;
		Nodeset fuzNodeSet = null;
		while (!ok) {
			try {
				fuzNodeSet = meta_fuzzy.createNodeset(
						"grouping " + naming, "group");
				ok = true;
			} catch (Exception e) {
				naming++;
			}
		}

		Nodeset groupSet = fuzNodeSet;

		// make a fake "network"; the edge value is the membership value
		for (int i = 0; i < fuzzyGroups.size(); i++) {
			FuzzyGroup fuzzy = fuzzyGroups.get(i);
			OrgNode fuzzyNode = groupSet.createNode("Group_" + (i + 1),
					"Group " + (i + 1));

			for (OrgNode o : fuzzy.getMembers()) {
				double value = fuzzy.getMembership(o);
				OrgNode new_o = meta_fuzzy.getOrCreateNodeClass(
						o.getContainer().getId(), o.getContainer().getType())
						.getOrCreateNode(o.getId(), o.getTitle());

				Nodeset o_nodeset = new_o.getContainer();
				Graph fuzzyNet = meta_fuzzy.getOrCreateNetwork(
						o_nodeset.getId() + " grouping " + naming,
						groupSet, o_nodeset);
				fuzzyNet.createEdge(fuzzyNode, new_o, (float) value);
				graphs.add(fuzzyNet);
			}
		}

		meta = meta_fuzzy;
		List<Graph> iterableGraph = new ArrayList<Graph>();
		iterableGraph.addAll(graphs);

		// Without detaching, removing and adding items would fire the listener and rebuild the
		// panel for each change.
		comboBox.removeActionListener(comboListener);
		comboBox.removeAllItems();
		for (Graph g : iterableGraph) {
			comboBox.addItem(g);
		}
		comboBox.addActionListener(comboListener);

		// The list was filled from the same set, so element 0 here is also combo item 0.
		gridPanel.loadGraph((Graph) graphs.toArray()[0]);
		// The listener is attached again, so this selection fires it and setGraph replaces the
		// panel just loaded with a new one for the same network.
		comboBox.setSelectedIndex(0);
		this.validate();
		this.repaint();
		System.out.println("reload");
	}

	/**
	 * Fixed 800 by 600 size at the origin; the preferred location restored next may override it.
	 */
	protected void setDefaultBounds() {
		this.setBounds(0, 0, 800, 600);
	}

	/**
	 * Initialize the Frame adding menus and listeners
	 */
	private void initializeOtherStuff() {
		setTitle("Color Grid");

		menuBar = new JMenuBar();

		// 'File' menu
		JMenu fileMenu = new JMenu("File");

		// 'Save as Image' item
		JMenuItem saveImageMenuItem = new JMenuItem("Save Image as...");
		fileMenu.add(saveImageMenuItem);
		saveImageMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveImageDialog();
			}
		});

		// 'close' menu item in File menu
		JMenuItem closeMenuItem = new JMenuItem("Close");
		fileMenu.add(closeMenuItem);
		closeMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Hides the window without disposing it, so it can be shown again with its state
				// intact.
				setVisible(false);
			}
		});

		JMenu optionsMenu = new JMenu("Options");
		JMenuItem toggleMenuItem = new JMenuItem("Toggle Headers");
		optionsMenu.add(toggleMenuItem);
		toggleMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				toggleHeaders();
			}
		});

		menuBar.add(fileMenu);
		menuBar.add(optionsMenu);

		setJMenuBar(menuBar);
	}

	private void toggleHeaders() {
		gridPanel.toggleHeaders();
	}

	private void saveImageDialog() {
		CasosFileChooser fileChooser = new CasosFileChooser(
				getPreferencesModel());

		// Override acceptAll
		fileChooser.setAcceptAllFileFilterUsed(false);

		// These formats are left out of the dialog.
		List<ImageBuilder.Format> excluded = Arrays.asList(
				ImageBuilder.Format.PDF, ImageBuilder.Format.ORA,
				ImageBuilder.Format.SVG, ImageBuilder.Format.TIFF);

		// Add possible file types
		for (ImageBuilder.Format format : ImageBuilder.Format.values()) {
			if (excluded.contains(format)) {
				continue;
			}
			// Get JPG, PNG, etc...
			FileFilter fileFilter = format.getFilter();
			// Each call makes that format's filter the current one, so the last format in enum
			// order is the one selected when the dialog opens.
			fileChooser.setFileFilter(fileFilter);
		}

		int returnValue = fileChooser.showSaveDialog(this);
		// The chosen format is looked up from the selected filter's description
		ImageBuilder.Format format = ImageBuilder.Format.fromDescription(fileChooser
				.getFileFilter().getDescription());
		if (returnValue == JFileChooser.APPROVE_OPTION) {
			// Stays empty-checked because only a non-empty path leads to writing and the
			// confirmation message.
			String fileName = fileChooser.getSelectedFile().getAbsolutePath();
			// Write the image
			if (fileName.length() != 0) {

				File imageFile = null;
				try {
					imageFile = writeImageToFile(fileName, format);

					// Inform user of completion
					JOptionPane.showMessageDialog(this,
							"<html>Image file saved to: <br>"
									+ imageFile.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Write the grid to the image format file specified
	 * 
	 * @param filePath The full path of the image file where presentation will
	 *            be written.
	 * @param imageFormat The format of the image file like PNG, JPG, etc...
	 * @return The new image file
	 * @throws IOException If an error occurred writing the image
	 */
	private File writeImageToFile(String filePath,
			ImageBuilder.Format imageFormat) throws IOException {
		// Appends the extension when missing, for example "grid" with extension "png" becomes
		// "grid.png". Only PNG and JPEG are drawn and written; any other format returns the path
		// without writing to it.
		BufferedImage image = null;
		String extension = imageFormat.getExtension();
		if (!filePath.endsWith("." + extension)) {
			filePath += "." + extension;
		}
		File imageFile = new File(filePath);
		if (imageFormat == ImageBuilder.Format.PNG
				|| imageFormat == ImageBuilder.Format.JPEG) {

			if (image == null) {
				image = prepareImage();
			}
			writePixelImage(image, imageFormat, imageFile);
		}
		return imageFile;
	}

	/**
	 * Paints the grid to a new buffered image
	 * 
	 * @return A buffered image with the grid painted
	 */
	private BufferedImage prepareImage() {
		// Sized as grid plus row header width and column header height even when the headers are
		// toggled off; paintSpecial fills the background white first.
		BufferedImage image = new BufferedImage(gridPanel.getTotalGridWidth(),
				gridPanel.getTotalGridHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = (Graphics2D) image.createGraphics();
		gridPanel.paintSpecial(g);
		return image;
	}

	/**
	 * Writes the buffered image to the file with the specified format
	 * 
	 * @param image The image information for the file
	 * @param format File format
	 * @param file The output pixel image file
	 * @throws IOException
	 */
	private void writePixelImage(BufferedImage image,
			ImageBuilder.Format format, File file) throws IOException {

		// ImageIO returns false when it has no writer for that format name; this turns into a
		// RuntimeException, which the IOException catch in saveImageDialog does not handle.
		boolean written = ImageIO.write(image, format.getExtension(), file);
		if (!written) {
			throw new RuntimeException("Format: " + format
					+ " could not be found");
		}
	}

	private void initializeGridWithGraph(Graph g) {
		gridPanel = new ColorGridPanel(g);
	}

	private void initializeComboBox(List<Graph> graphs) {
		comboBox = new JComboBox();
		for (Graph g : graphs) {
			comboBox.addItem(g);
		}
		// Reads the selection from the event source, so the same listener would work for any combo
		// box whose items are Graph objects.
		comboListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComboBox box = (JComboBox) e.getSource();
				Graph g = (Graph) box.getSelectedItem();
				setGraph(g);
			}
		};
		comboBox.addActionListener(comboListener);
	}

	private void layoutStuff() {
		Container c = getContentPane();
		layout = new SpringLayout();
		c.setLayout(layout);

		// With the combo box shown it is pinned to the top, left and right edges with a fixed
		// height of 20 pixels, and the grid starts border pixels below it; otherwise the grid
		// starts at the top.
		if (allowComboBox) {
			c.add(comboBox);
		}
		c.add(gridPanel);
		if (allowComboBox) {
			layout.putConstraint(SpringLayout.NORTH, comboBox, border,
					SpringLayout.NORTH, c);
			layout.putConstraint(SpringLayout.EAST, comboBox, -border,
					SpringLayout.EAST, c);
			layout.putConstraint(SpringLayout.WEST, comboBox, border,
					SpringLayout.WEST, c);
			layout
					.putConstraint(SpringLayout.SOUTH, comboBox, 20,
							SpringLayout.NORTH, comboBox);
			layout.putConstraint(SpringLayout.NORTH, gridPanel, border,
					SpringLayout.SOUTH, comboBox);
		} else {
			layout.putConstraint(SpringLayout.NORTH, gridPanel, border,
					SpringLayout.NORTH, c);
		}
		layout.putConstraint(SpringLayout.EAST, gridPanel, -border,
				SpringLayout.EAST, c);
		layout.putConstraint(SpringLayout.WEST, gridPanel, border,
				SpringLayout.WEST, c);
		layout.putConstraint(SpringLayout.SOUTH, gridPanel, -border,
				SpringLayout.SOUTH, c);
	}

	/**
	 * A new panel has no SpringLayout constraints, so all four edges are pinned again; validate
	 * and repaint then show it in place of the removed one.
	 */
	private void setGraph(Graph g) {
		Container c = getContentPane();
		c.remove(gridPanel);
		gridPanel = new ColorGridPanel(g);
		c.add(gridPanel);
		layout.putConstraint(SpringLayout.NORTH, gridPanel, border,
				SpringLayout.SOUTH, comboBox);
		layout.putConstraint(SpringLayout.EAST, gridPanel, -border,
				SpringLayout.EAST, c);
		layout.putConstraint(SpringLayout.WEST, gridPanel, border,
				SpringLayout.WEST, c);
		layout.putConstraint(SpringLayout.SOUTH, gridPanel, -border,
				SpringLayout.SOUTH, c);
		c.validate();
		c.repaint();
	}

	private void setMetaMatrix(MetaMatrix metaMatrix) {
		this.metaMatrix = metaMatrix;
	}

	public static ColorGridFrame createColorGrid(final MetaMatrix meta,
			final List<? extends FuzzyGroup> fuzzyGroups,
			OraController controller, JFrame frame) {
		final ColorGridFrame frameGridFrame = new ColorGridFrame(
				controller, fuzzyGroups, meta);
		// The task's background work only makes the new frame visible; the progress dialog is
		// parented to the given frame.
		final UI_SimpleProgressTask<WordCloudController, Object> wordCloudTask = new UI_SimpleProgressTask<WordCloudController, Object>(
				frame, "WordCloud is Running", "Running...") {

			protected WordCloudController doInBackground() {
				frameGridFrame.setVisible(true);
				return null;
			}

			protected void done() {
			}
		};
		wordCloudTask.execute();
		wordCloudTask.setVisible(true);
		return frameGridFrame;
	}

	public static ColorGridFrame createColorGrid(final MetaMatrix meta,
			OraController controller) {
		final ColorGridFrame frameGridFrame = new ColorGridFrame(
				controller, meta);
		// Unlike the fuzzy-group variant, the frame is shown before the task runs, and the
		// background work only stores the meta-network that the constructor already stored.
		frameGridFrame.setVisible(true);
		final UI_SimpleProgressTask<WordCloudController, Object> wordCloudTask = new UI_SimpleProgressTask<WordCloudController, Object>(
				frameGridFrame, "WordCloud is Running", "Running...") {
			protected WordCloudController doInBackground() {
				frameGridFrame.setMetaMatrix(meta);
				return null;
			}

			protected void done() {
			}
		};
		wordCloudTask.execute();
		wordCloudTask.setVisible(true);
		return frameGridFrame;
	}

}
