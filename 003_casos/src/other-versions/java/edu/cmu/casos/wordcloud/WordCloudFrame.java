/*
 * Builds a window that shows a node or word cloud, with a control panel and the cloud panel side
 * by side in a split pane. Both panels are wired to one WordCloudController that the frame
 * creates. Menu items pass sizing and coloring choices to that controller and change the cloud
 * panel's font. They also export whatever the cloud panel currently paints to a PNG or JPEG file
 * or to the system clipboard. createWordCloud shows the frame first and then hands a MetaMatrix to
 * the controller from a progress task.
 */
package edu.cmu.casos.wordcloud;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.UIelements.UI_SimpleProgressTask;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.Utils.trace;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.visualizer.ImageBuilder;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;

import org.jfree.ui.FontChooserDialog;

public class WordCloudFrame extends CasosFrame {

	/**
	 * Keeps the OraController so getOraController can return it. restorePreferredLocation runs
	 * after setDefaultBounds, so the 800x600 default does not overwrite what it applies.
	 */
	public WordCloudFrame(OraController oraController) {
		super(oraController.getPreferencesModel());
		this.oraController = oraController;
		setDefaultBounds();
		initMenuBar();

		controller = new WordCloudController(this);
		controller.addDropTarget(this);

		setTitle("Node Cloud");

		this.setLayout(new BorderLayout());

		cloudPanel = new CloudPanel(this.oraController.getPreferencesModel());
		cloudPanel.setController(controller);

		controlPanel = new CloudControlPanel();
		controlPanel.setController(controller);

		mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, controlPanel,
				cloudPanel);
		mainSplit.setOneTouchExpandable(true);

		restorePreferredLocation();

		add(mainSplit, BorderLayout.CENTER);
	}
	
	/**
	 * Closing this window with the title-bar button ends the whole application, while the Close
	 * menu item only disposes the frame. This constructor never assigns oraController, so
	 * getOraController returns null for frames built here.
	 */
	public WordCloudFrame(OraFrame oraFrame) {
		super(oraFrame == null ? null : oraFrame.getController().getPreferencesModel());
		if (oraFrame == null) setDefaultBounds();
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		initMenuBar();

		controller = new WordCloudController(this);
		controller.addDropTarget(this);

		setTitle("Word Cloud");

		this.setLayout(new BorderLayout());

		cloudPanel = new CloudPanel(oraFrame.getController().getPreferencesModel());
		cloudPanel.setController(controller);

		controlPanel = new CloudControlPanel();
		controlPanel.setController(controller);

		mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, controlPanel,
				cloudPanel);
		mainSplit.setOneTouchExpandable(true);

		add(mainSplit, BorderLayout.CENTER);
	}

	protected void setDefaultBounds() {
		setBounds(0, 0, 800, 600);
	}

	/**
	 * Only delegates to the controller; createWordCloud calls this from its progress task's
	 * doInBackground.
	 */
	public void setMetaMatrix(MetaMatrix meta) {
		controller.setMetaMatrix(meta);
	}

	private CloudPanel cloudPanel;
	private CloudControlPanel controlPanel;
	private JMenuBar menuBar;
	private JSplitPane mainSplit;
	private WordCloudController controller;
	/**
	 * Stays null when the frame was built from an OraFrame.
	 */
	private OraController oraController;

	public OraController getOraController() {
		return oraController;
	}

	/**
	 * The listeners read the controller and cloudPanel fields only when an item is clicked, so
	 * this can run before the constructors assign those fields.
	 */
	private void initMenuBar() {
		// Menu Bar
		menuBar = new JMenuBar();

		// File Menu
		final JMenu menu = new JMenu("File");
		menuBar.add(menu);
		
		// Created but never added to the menu
		JMenuItem openMetaNetwork = new JMenuItem("Open Meta-Network");
		openMetaNetwork.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			}
		});
		// The chosen format comes from the file filter selected in the dialog, not from the typed
		// file name.
		final JMenuItem item1 = new JMenuItem("Save Image As...");
		menu.add(item1);
		item1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveImageDialog();
			}
		});

		final JMenuItem item2 = new JMenuItem("Copy to Clipboard");
		menu.add(item2);
		item2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				copyImageToClipboard();
			}
		});

		// Hides and disposes only this frame, unlike the exit-on-close setting of the OraFrame
		// constructor.
		final JMenuItem item4 = new JMenuItem("Close");
		menu.add(item4);
		item4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				WordCloudFrame.this.setVisible(false);
				WordCloudFrame.this.dispose();
			}
		});

		// Options Menu
		final JMenu menu3 = new JMenu("Options");
		menuBar.add(menu3);

		final JMenuItem byMeasure = new JMenuItem("Set Measure to Size By");
		menu3.add(byMeasure);
		byMeasure.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.byMeasureMenu();
			}
		});

		final JMenuItem byAttribute = new JMenuItem("Set Attribute to Size By");
		menu3.add(byAttribute);
		byAttribute.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.byAttributeMenu();
			}
		});

		menu3.addSeparator();

		final JMenuItem colorByAttributeMeasure = new JMenuItem(
				"Color by Attribute or Measure");
		menu3.add(colorByAttributeMeasure);
		colorByAttributeMeasure.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.colorByAttributeMeasureMenu();
			}
		});

		final JMenuItem colorByNodeset = new JMenuItem("Color by Nodeset");
		menu3.add(colorByNodeset);
		colorByNodeset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.colorByNodeset();
			}
		});

		menu3.addSeparator();

		final JMenuItem setFont = new JMenuItem("Set Font");
		menu3.add(setFont);
		setFont.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String currentFontName = cloudPanel.getFontName();
				// The dialog is modal, so setVisible below blocks until the user closes it. The
				// plain 12-point font only seeds the dialog with the current face.
				FontChooserDialog fontChooser = new FontChooserDialog(
						WordCloudFrame.this, "Font Selector", true, new Font(
								currentFontName, Font.PLAIN, 12));
				fontChooser.setSize(400, 500);
				fontChooser.setLocationRelativeTo(null);
				fontChooser.setVisible(true);
				if (!fontChooser.isCancelled()) {
					Font font = fontChooser.getSelectedFont();
					// Only the face name is kept; the style and size picked in the dialog are
					// dropped.
					cloudPanel.setFontName(font.getFontName());
					cloudPanel.repaint();
				}
			}
		});

		setJMenuBar(menuBar);

	}

	private void saveImageDialog() {
		CasosFileChooser chooser = new CasosFileChooser(getPreferencesModel());
		ImageBuilder.Format[] rasters = ImageBuilder.Format.values();
		chooser.setAcceptAllFileFilterUsed(false);
		// PDF, ORA, SVG and TIFF are skipped, so only the remaining formats are offered. Each
		// setFileFilter call adds a format and makes it the current filter, so the last one added
		// starts selected.
		for (final ImageBuilder.Format format : Arrays.asList(rasters)) {
			if (format == ImageBuilder.Format.PDF)
				continue;
			if (format == ImageBuilder.Format.ORA)
				continue;
            if (format == ImageBuilder.Format.SVG)
                continue;
            if (format == ImageBuilder.Format.TIFF)
               continue;

			chooser.setFileFilter(format.getFilter());
		}
		int result = chooser.showSaveDialog(WordCloudFrame.this);
		// The chosen filter's description is mapped back to a format. This happens before the
		// result is checked, so it also runs when the dialog is cancelled.
		ImageBuilder.Format type = ImageBuilder.Format.fromDescription(chooser
				.getFileFilter().getDescription());
		if (result == JFileChooser.APPROVE_OPTION) {
			String target = chooser.getSelectedFile().getAbsolutePath();
			// An empty path writes nothing and shows no message.
			if (target.length() != 0) {
				File imageFile = null;
				try {
					imageFile = writeImageToFile(target, type);
					JOptionPane.showMessageDialog(WordCloudFrame.this,
							"<html>Image file saved to: <br>"
									+ imageFile.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Appends the format's extension unless the name already ends with it. For example, "cloud"
	 * with extension png becomes "cloud.png", while "cloud.png" is left as is. Only PNG and JPEG
	 * lead to a write; for other formats the File is returned with nothing written.
	 */
	private File writeImageToFile(String filename, ImageBuilder.Format format)
			throws IOException {
		BufferedImage image = null;
		String extension = format.getExtension();
		if (!filename.endsWith("." + extension)) {
			filename = filename + "." + extension;
		}
		File file = new File(filename);
		if ((format == ImageBuilder.Format.PNG)
				|| (format == ImageBuilder.Format.JPEG)) {
			if (image == null) {
				image = prepareImage();
			}
			writePixelImage(image, format, file);
		}
		return file;
	}

	/**
	 * Snapshots the panel at its current on-screen size into an RGB image with no alpha. A zero
	 * width or height makes the BufferedImage constructor throw IllegalArgumentException.
	 */
	private BufferedImage prepareImage() {
		BufferedImage image = new BufferedImage(cloudPanel.getWidth(),
				cloudPanel.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = image.createGraphics();
		cloudPanel.paint(g2d);
		return image;
	}

	private void writePixelImage(BufferedImage image,
			ImageBuilder.Format format, File file) throws IOException {
		// ImageIO.write returns false when no writer matches the format name; this is turned into
		// an unchecked exception.
		boolean written = ImageIO.write(image, format.getExtension(), file);
		if (!written) {
			throw new RuntimeException("Format: " + format
					+ " could not be found");
		}
	}

	/**
	 * Also repaints the cloud panel explicitly, so callers of the frame's repaint refresh the
	 * cloud.
	 */
	public void repaint() {
		super.repaint();
		cloudPanel.repaint();
	}

	/**
	 * @return the cloudPanel
	 */
	public CloudPanel getCloudPanel() {
		return cloudPanel;
	}

	/**
	 * Paints the panel the same way prepareImage does, but into a 3-byte BGR image, then places it
	 * on the system clipboard. The size is read when the call is made, so a zero-sized panel
	 * throws.
	 */
	public	void copyImageToClipboard() {
		trace.out("copy image");
		Dimension d = cloudPanel.getSize();
		System.out.println("d: "+d.width+"  "+d.height);
		BufferedImage image = new BufferedImage(d.width, d.height,BufferedImage.TYPE_3BYTE_BGR);
		Graphics g = image.getGraphics();
		cloudPanel.paint(g);
		setClipboard(image);
		trace.out("done");
	}

	public int getCloudPanelHeight() {
		return cloudPanel.getHeight();
	}

	public int getCloudPanelWidth() {
		return cloudPanel.getWidth();
	}
	/**
	 * Makes the frame visible before any data is loaded. The task's doInBackground sets the
	 * MetaMatrix and returns null, and done does nothing. The frame is returned after the task is
	 * started and made visible.
	 */
	public static WordCloudFrame createWordCloud(final MetaMatrix meta, final OraController oraController) {
		final WordCloudFrame wordCloud = new WordCloudFrame(oraController);
		wordCloud.setVisible(true);
		UI_SimpleProgressTask<WordCloudController, Object> loader = new UI_SimpleProgressTask<WordCloudController, Object>(
				wordCloud, "WordCloud is Running", "Running...") {

			protected WordCloudController doInBackground() {
				wordCloud.setMetaMatrix(meta);
				return null;
			}

			protected void done() {
			}
		};
		loader.execute();
		loader.setVisible(true);
		return wordCloud;
	}

	   /**
	    * Wraps the image in a TouchgraphCanvas.ImageSelection transferable. Passing a null owner
	    * means nothing is notified when another program replaces the clipboard contents.
	    */
	   public static void setClipboard(Image img) {
	       TouchgraphCanvas.ImageSelection imgSel = new TouchgraphCanvas.ImageSelection(
	                                        img);          
	       Toolkit.getDefaultToolkit().getSystemClipboard().
	                                    setContents(imgSel, null);    
	   }
}
