/*
 * Swing window that loads a trail set from an XML file and shows it in three linked views: a
 * subject clustering panel and a location list on the left, and the trail visualization on the
 * right. openFileDialog parses the file with a TrailSetHandler and passes the result to
 * setTrailSet. setTrailSet loads the subject panel first, builds the location list from that
 * panel's model, then builds the vis panel from both models. Menu actions read the one shared
 * trailSet field: some write it to a file, some add meta-matrices to the ORA dataset model, some
 * save the vis panel as a pixel or vector image. Loaded events are kept in dateMap, cut to the
 * trail set's time range, and regrouped into new maps for the vis panel.
 */
package edu.cmu.casos.loom.gui.view;

import com.megginson.sax.DataWriter;

import edu.cmu.casos.OraUI.OverTimeWindow.components.MarkerDialog;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.loom.convert.TrailSetToGraph;
import edu.cmu.casos.loom.gui.model.TrailVisModel;
import edu.cmu.casos.loom.gui.model.VisModel;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.loom.xml.TrailSetHandler;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.visualizer.ImageBuilder.Format;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.SpinnerNumberModel;

import org.freehep.graphics2d.VectorGraphics;
import org.freehep.graphicsio.pdf.PDFGraphics2D;
import org.freehep.graphicsio.svg.SVGGraphics2D;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Most menu actions read trailSet, which stays null until a file is opened or setTrailSet is
 * called.
 */
public class LoomFrame extends CasosFrame {
	/**
	 * May be null when built with the no-argument constructor; it supplies the preferences model
	 * and the dataset model that the ORA exports add to.
	 */
	private final OraFrame oraFrame;

	// GUI pieces
	private TrailClusterPanel subjectPane;
	private LocationPanel locationPane;
	private VisPanel visPane;
	/**
	 * sideSplit stacks the subject panel above the location panel, and mainSplit places that stack
	 * beside the vis panel.
	 */
	private JSplitPane mainSplit, sideSplit;
	private JMenuBar menuBar;
	/**
	 * Built on first use from the current trail list model; setTrailSet disposes it and sets it
	 * back to null so the next use rebuilds it for the new data.
	 */
	private SimilarTrailsDialog similarTrailsDialog;
	/**
	 * One chooser serves opening, XML saving, meta-matrix export and event loading, so all of them
	 * start in the directory last used by any of them.
	 */
	private JFileChooser fileChooser;

	// the loaded trail set
	private TrailSet trailSet;

	// Menu items
	private JCheckBoxMenuItem antiAlias, grayScale, toggleTimeline, showEvents;

	public LoomFrame() {
		// Delegates with null, so the frame has no preferences model and no dataset model to
		// export to.
		this(null);
	}

	/**
	 * A null OraFrame gives a frame with no preferences model. The ORA export actions use
	 * oraFrame and need the non-null form; the similarity-network action then only says so.
	 */
	public LoomFrame(OraFrame oraFrame) {
		// super must be the first statement, so the null check sits inline in the argument.
		super(oraFrame == null ? null : oraFrame.getController()
				.getPreferencesModel());
		this.oraFrame = oraFrame;
		setTitle("Loom");

		trailSet = null;
		// Create the central vis panel
		visPane = new VisPanel();

		// Set up the subject clustering
		subjectPane = new TrailClusterPanel(this);
		// Create the location list panel
		locationPane = new LocationPanel();

		// split pane on left side
		sideSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, subjectPane,
				locationPane);

		// split the side panels and the vis panel
		mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, sideSplit,
				visPane);

		sideSplit.setOneTouchExpandable(true);
		mainSplit.setOneTouchExpandable(true);

		// initMenuBar only creates listeners, and none of them touch fileChooser until a menu item
		// fires, so the chooser can be created afterwards.
		initMenuBar();
		initFileChooser();
		add(mainSplit);
	}

	public TrailSet getTrailSet() {
		return trailSet;
	}

	/**
	 * ts must be non-null because its id is read straight away. The order below matters: the
	 * subject panel must load ts before its model is handed to the location panel and the vis
	 * panel.
	 */
	public void setTrailSet(TrailSet ts) {
		trailSet = ts;
		// The old dialog was built from the previous trail list model, so it is dropped rather
		// than reused.
		if (similarTrailsDialog != null) {
			similarTrailsDialog.dispose();
			similarTrailsDialog = null;
		}
		setTitle("Loom | " + ts.getId());

		subjectPane.setTitle(ts.getSubjects().getId());
		subjectPane.loadTrailSet(ts);

		locationPane.setTitle(ts.getLocations().getId());
		locationPane.initList(subjectPane.getModel());

		// set up the vis panel
		visPane.initGraph(subjectPane.getModel(), locationPane.getModel());
		visPane.setParentFrame(this);
	}

	// PRIVATE HELPER METHODS =================================================

	private void openFileDialog() {
		// open the requested trail set
		fileChooser.showOpenDialog(this);
		// Returns without loading when the chooser has no selected file.
		if (fileChooser.getSelectedFile() == null) {
			return;
		}
		String path = fileChooser.getSelectedFile().getPath();

		try {
			// Create a XML parser to load the trails
			XMLReader parser = XMLReaderFactory.createXMLReader();
			// do not resolve external entities
			parser.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			parser.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			// The handler collects the parsed elements and builds the TrailSet; it is read back
			// after parse returns.
			TrailSetHandler handler = new TrailSetHandler();
			// Register the XML handler
			parser.setContentHandler(handler);
			// Parsing is synchronous, so the whole trail set exists once this call returns.
			parser.parse(new InputSource(path));

			// Runs only if parsing succeeded; if parsing throws, the previous trail set and views
			// stay as they were and an error dialog names the path.
			setTrailSet(handler.getTrailSet());
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Error opening " + path);
			e.printStackTrace();
		}
	}

	/**
	 * Writes the current trail set as XML. startDocument and endDocument wrap the handler's
	 * output, and the file is flushed and closed only after the document is finished.
	 */
	private void saveFileDialog() {
		int result = fileChooser.showSaveDialog(this);

		// Cancelling the dialog or having no file selected leaves disk untouched.
		if (result != JFileChooser.APPROVE_OPTION || fileChooser.getSelectedFile() == null) {
			return;
		}

		String path = fileChooser.getSelectedFile().getPath();
		try {
			// Create a writer to do the actual output
			FileWriter outfile = new FileWriter(path);
			DataWriter xmlOutputter = new DataWriter();
			xmlOutputter.setOutput(outfile);
			// Start the document
			xmlOutputter.startDocument();
			// Have the trail set handler write it out
			TrailSetHandler handler = new TrailSetHandler();
			// The handler needs the trail set before writeXML can serialise it.
			handler.setTrailSet(trailSet);
			handler.writeXML(xmlOutputter);
			// Finish the document
			xmlOutputter.endDocument();
			outfile.flush();
			outfile.close();
			System.out.println("done");
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Error saving " + path);
			e.printStackTrace();
		}
	}

	/**
	 * Writes the current image to a file chosen by the user
	 */
	private void saveImageDialog() {
		File outFile = null;
		// A separate chooser from the shared fileChooser, built on the preferences model, so image
		// saving uses its own filters.
		CasosFileChooser fileChooser = new CasosFileChooser(
				getPreferencesModel());
		// The catch-all filter is removed, so the chosen filter always names an export format.
		fileChooser.setAcceptAllFileFilterUsed(false);

		// Every format except the one whose name is "ora" gets its filter set in turn, so the last
		// one set is current when the dialog opens.
		for (Format format : Arrays.asList(Format.values())) {
			if (!format.toString().equalsIgnoreCase("ora"))
				fileChooser.setFileFilter(format.getFilter());
		}
		int result = fileChooser.showSaveDialog(this);

		// The chosen filter's description is mapped back to a Format. This is computed even on
		// cancel but used only when the user approves.
		Format formatExport = Format.fromDescription(fileChooser
				.getFileFilter().getDescription());

		if (result == JFileChooser.APPROVE_OPTION) {
			String filename = fileChooser.getSelectedFile().getAbsolutePath();
			if (filename.length() != 0) {
				try {
					// writeImageToFile adds the extension when needed and returns the final File.
					// On an IOException the trace is printed, outFile stays null and no
					// confirmation is shown.
					outFile = writeImageToFile(filename, formatExport);
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (outFile != null) {
					JOptionPane.showMessageDialog(this,
							"<html>Image file saved to: <br>"
									+ outFile.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * Converts the trail set to a meta-matrix and writes it to the chosen file; this is the action
	 * behind the "Save as..." menu item.
	 */
	private void saveMetaMatrixDialog() {
		// open the requested trail set file
		int result = fileChooser.showSaveDialog(this);
		File file = fileChooser.getSelectedFile();
		if (result != JFileChooser.APPROVE_OPTION || file == null) {
			return;
		}

		String path = file.getPath();
		try {
			// Conversion and writing share one try, so a failure in either shows the same error
			// dialog naming the path.
			TrailSetToGraph.toMetaMatrix(trailSet, false).writeToFile(file);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Error exporting " + path);
			e.printStackTrace();
		}
	}

	/**
	 * Builds the basic meta-matrix from the trail set and adds it to the ORA dataset model. With a
	 * null oraFrame the resulting exception is caught and only printed.
	 */
	private void exportMatrixOneToOra() {
		MetaMatrix mm;
		// ORA export
		try {
			mm = TrailSetToGraph.toMetaMatrix(trailSet, false);
			oraFrame.getController().getDatasetModel().add(mm);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void exportMatrixTwoToOra() {
		MetaMatrix mm;
		// ORA export
		try {
			// Uses the thorough conversion, then passes the result and the dynamic meta-network's
			// matrix for its first date to checkMetaMatrixForProperLocations before adding it.
			// getOrCreateMetaMatrix is called rather than a plain lookup.
			mm = TrailSetToGraph.toMetaMatrixThorough(trailSet, false);
			TrailSetToGraph.checkMetaMatrixForProperLocations(mm, trailSet
					.getDynamicMetaNetwork().getOrCreateMetaMatrix(
							trailSet.getDynamicMetaNetwork().getFirstDate()));
			oraFrame.getController().getDatasetModel().add(mm);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exports visitation frequencies for only the trails currently visible in the vis panel. If
	 * none are visible, an empty list is still converted and added.
	 */
	private void exportMatrixFrequencyToOra() {
		List trails = new ArrayList();
		for (TrailVisModel trailModel : visPane.getModel().getTrailListModel()
				.getModels()) {
			if (trailModel.isVisible()) {
				trails.add(trailModel.getTrail());
			}
		}

		MetaMatrix mm;
		// ORA export
		try {
			mm = TrailSetToGraph.toVisitationFrequencyMatrix(trails, false);
			oraFrame.getController().getDatasetModel().add(mm);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds four menus, File, Options, Clustering and Events, and adds them to the bar in that
	 * order. Each listener only forwards to a helper or a panel setter.
	 */
	protected void initMenuBar() {
		menuBar = new JMenuBar();

		JMenu file = new JMenu("File");

		JMenuItem open = new JMenuItem("Open...");
		file.add(open);
		open.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openFileDialog();
			}
		});

		JMenuItem save = new JMenuItem("Save as...");
		file.add(save);
		save.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveMetaMatrixDialog();
			}
		});

		// Export menu for ORA-NetScenes
		JMenu exportMenu = new JMenu("Export to ORA-NetScenes");
		file.add(exportMenu);

		// The three items below send the trail set to ORA in three different conversions; all of
		// them need a non-null oraFrame.
		JMenuItem itemOne = new JMenuItem("Transition/Colocation/Visit Matrix...");
		exportMenu.add(itemOne);
		itemOne.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exportMatrixOneToOra();
			}
		});

		JMenuItem itemTwo = new JMenuItem("Trail Matrix...");
		exportMenu.add(itemTwo);
		itemTwo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exportMatrixTwoToOra();
			}
		});

		JMenuItem itemThree = new JMenuItem(
				"Visible Visitation Frequency Matrix...");
		exportMenu.add(itemThree);
		itemThree.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exportMatrixFrequencyToOra();
			}
		});

		JMenuItem saveImage = new JMenuItem("Save Image as...");
		file.add(saveImage);
		saveImage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveImageDialog();
			}
		});

		JMenu options = new JMenu("Options");

		// turn on anti-aliasing
		antiAlias = new JCheckBoxMenuItem("Anti-Aliasing");
		options.add(antiAlias);
		antiAlias.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				visPane.toggleAntiAliasing(antiAlias.isSelected());
			}
		});
		// setSelected does not fire an ActionEvent, so this only sets the checkbox; the vis panel
		// is not told about anti-aliasing until the user toggles it.
		antiAlias.setSelected(true);

		// Grayscale
		grayScale = new JCheckBoxMenuItem("Grayscale");
		options.add(grayScale);
		grayScale.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The location panel is repainted as well as the vis panel after the grayscale
				// change.
				visPane.toggleGrayscale(grayScale.isSelected());
				locationPane.repaint();
			}
		});

		// toggle time line
		toggleTimeline = new JCheckBoxMenuItem("Show Timeline");
		options.add(toggleTimeline);
		toggleTimeline.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				visPane.toggleTimeline(toggleTimeline.isSelected());
				locationPane.repaint();
			}
		});

		// Set stretch
		JMenuItem stretch = new JMenuItem("Stretch Vertical");
		options.add(stretch);
		stretch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String promptTitle = "Set Desired Stretch Value";
				String promptMessage = "Input Stretch Percent";
				Object[] options = { "Ok", "Cancel" };

				// The spinner starts at 100 and allows 100 to 500 in steps of 25, so the stretch
				// is never below 100 percent.
				SpinnerNumberModel spinner = new SpinnerNumberModel(100, 100,
						500, 25);
				JSpinner jSpinner = new JSpinner(spinner);

				Object[] message = new Object[] { promptMessage, jSpinner };

				JOptionPane opPane = new JOptionPane();
				opPane.setMessage(message);
				opPane.setMessageType(JOptionPane.QUESTION_MESSAGE);
				opPane.setOptionType(JOptionPane.DEFAULT_OPTION);
				opPane.setOptions(options);
				opPane.setInitialSelectionValue(options[0]);
				// The dialog is modal, so getValue is read only after the user picks a button or
				// closes the window.
				opPane.createDialog(LoomFrame.this, promptTitle)
						.setVisible(true);

				Object result = opPane.getValue();
				// getValue returns the chosen option object ("Ok" or "Cancel"), or null when the
				// window is closed, so only "Ok" applies the value.
				if (result != null && result.equals("Ok")) {
					// The spinner holds an Integer; for example 150 becomes "150" and then 150.0,
					// which is passed to setStretch.
					double newDefaultFont = Double.parseDouble(jSpinner
							.getValue().toString());
					visPane.setStretch(newDefaultFont);
				}
			}
		});

		// Bar width
		JMenuItem barWidth = new JMenuItem("Bar Width");
		options.add(barWidth);
		barWidth.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String promptTitle = "Set Desired Bar Width";
				String promptMessage = "Input Bar Width";
				Object[] options = { "Ok", "Cancel" };

				// Starts at 50 and allows 10 to 800 in steps of 10, so the value is always a whole
				// number and the int cast below loses nothing.
				SpinnerNumberModel spinner = new SpinnerNumberModel(50, 10,
						800, 10);
				JSpinner jSpinner = new JSpinner(spinner);

				Object[] message = new Object[] { promptMessage, jSpinner };

				JOptionPane opPane = new JOptionPane();
				opPane.setMessage(message);
				opPane.setMessageType(JOptionPane.QUESTION_MESSAGE);
				opPane.setOptionType(JOptionPane.DEFAULT_OPTION);
				opPane.setOptions(options);
				opPane.setInitialSelectionValue(options[0]);
				opPane.createDialog(LoomFrame.this, promptTitle)
						.setVisible(true);

				Object result = opPane.getValue();
				if (result != null && result.equals("Ok")) {
					double newDefaultFont = Double.parseDouble(jSpinner
							.getValue().toString());
					// LOC_WIDTH is static, so the new width applies to every VisModel, not just
					// this frame's; the repaint makes it visible at once.
					VisModel.LOC_WIDTH = (int) newDefaultFont;
					visPane.repaint();
				}
			}
		});

		options.addSeparator();

		JCheckBoxMenuItem multipleNodes = new JCheckBoxMenuItem(
				"Allow Multiple Waypoints per Period");
		options.add(multipleNodes);
		multipleNodes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				visPane.setAllowMultipleWaypointsPerPeriod(multipleNodes
						.isSelected());
			}
		});
		// As with anti-aliasing, this sets only the checkbox; the vis panel receives the setting
		// on the first toggle.
		multipleNodes.setSelected(true);

		// Clusters
		JMenu clusterMenu = new JMenu("Clustering");
		// Both clustering actions read results held by the subject panel. The similarity network
		// needs the similarity list to be filled first.
		JMenuItem showSimilarTrails = new JMenuItem("Show similar trails...");
		showSimilarTrails
				.setToolTipText("<html>Show trails that are similar to the<br>currently selected subjects.");
		showSimilarTrails.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showSimilarTrailsMenu();
			}
		});
		clusterMenu.add(showSimilarTrails);

		JMenuItem createSimNet = new JMenuItem("Add similarity network");
		createSimNet
				.setToolTipText("<html>Create a similarity network from the last computation and add the meta-network to the manager.");
		createSimNet.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createSimilarityNetwork();
			}
		});
		clusterMenu.add(createSimNet);

		// Show Similar as menu, with checkbox options
		JMenu showSimilarAsCluster = new JMenu("Show Clusters As...");
		clusterMenu.add(showSimilarAsCluster);

		// These five checkbox items act as a radio group: in every case exactly one stays checked.
		// Each one maps to a different ClusteringMethod on the subject panel.
		final JCheckBoxMenuItem clusterMenuItem1 = new JCheckBoxMenuItem(
				"Show All Trails");
		final JCheckBoxMenuItem clusterMenuItem2 = new JCheckBoxMenuItem(
				"Show Longest Trail");
		final JCheckBoxMenuItem clusterMenuItem3 = new JCheckBoxMenuItem(
				"Show Longest Common Subsequence");
		final JCheckBoxMenuItem clusterMenuItem4 = new JCheckBoxMenuItem(
				"Show Longest Common Subsequence Overlaid on Longest");
		final JCheckBoxMenuItem clusterMenuItem5 = new JCheckBoxMenuItem(
				"Show Longest Common Subsequence Visitation");

		clusterMenuItem1.setToolTipText("<html>Show all the trails in a cluster");
		clusterMenuItem1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// wasSelected is true when some other item in the group is checked. If the user
				// unchecks this item and no other is checked, it is re-checked and the mode stays
				// the same.
				boolean wasSelected = false;
				if (clusterMenuItem2.isSelected()
						|| clusterMenuItem3.isSelected()
						|| clusterMenuItem4.isSelected()
						|| clusterMenuItem5.isSelected()) {
					wasSelected = true;
				}

				// Clearing the other items with setSelected fires no ActionEvent, so their
				// listeners do not run and the mode is set only once.
				if (((JCheckBoxMenuItem) e.getSource()).isSelected()) {
					subjectPane
							.setClusterMode(TrailClusterPanel.ClusteringMethod.ShowAllTrails);
					clusterMenuItem2.setSelected(false);
					clusterMenuItem3.setSelected(false);
					clusterMenuItem4.setSelected(false);
					clusterMenuItem5.setSelected(false);
				} else if (!wasSelected) {
					((JCheckBoxMenuItem) e.getSource()).setSelected(true);
				}
			}
		});
		showSimilarAsCluster.add(clusterMenuItem1);

		clusterMenuItem2
				.setToolTipText("<html>Show the trail with the most waypoints");
		clusterMenuItem2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				boolean wasSelected = false;
				if (clusterMenuItem1.isSelected()
						|| clusterMenuItem3.isSelected()
						|| clusterMenuItem4.isSelected()
						|| clusterMenuItem5.isSelected()) {
					wasSelected = true;
				}

				if (((JCheckBoxMenuItem) e.getSource()).isSelected()) {
					// Same one-of-five rule as the first item, selecting the Archtype mode.
					subjectPane.setClusterMode(TrailClusterPanel.ClusteringMethod.Archtype);
					clusterMenuItem1.setSelected(false);
					clusterMenuItem3.setSelected(false);
					clusterMenuItem4.setSelected(false);
					clusterMenuItem5.setSelected(false);
				} else if (!wasSelected) {
					((JCheckBoxMenuItem) e.getSource()).setSelected(true);
				}
			}
		});
		showSimilarAsCluster.add(clusterMenuItem2);

		clusterMenuItem3
				.setToolTipText("<html>Show the longest common subsequence available in the cluster.");
		// The LongestCommonSubsequence item is the one checked at start. Whether the subject panel
		// starts in that mode depends on its own default, since setSelected fires no action.
		clusterMenuItem3.setSelected(true);
		clusterMenuItem3.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				boolean wasSelected = false;
				if (clusterMenuItem2.isSelected()
						|| clusterMenuItem1.isSelected()
						|| clusterMenuItem4.isSelected()
						|| clusterMenuItem5.isSelected()) {
					wasSelected = true;
				}

				if (((JCheckBoxMenuItem) e.getSource()).isSelected()) {
					subjectPane
							.setClusterMode(TrailClusterPanel.ClusteringMethod.LongestCommonSubsequence);
					clusterMenuItem2.setSelected(false);
					clusterMenuItem1.setSelected(false);
					clusterMenuItem4.setSelected(false);
					clusterMenuItem5.setSelected(false);
				} else if (!wasSelected) {
					((JCheckBoxMenuItem) e.getSource()).setSelected(true);
				}
			}
		});
		showSimilarAsCluster.add(clusterMenuItem3);

		clusterMenuItem4
				.setToolTipText("<html>Show the longest common subsequence available in the cluster, "
						+ "using the longest trails dates.");
		clusterMenuItem4.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				boolean wasSelected = false;
				if (clusterMenuItem2.isSelected()
						|| clusterMenuItem3.isSelected()
						|| clusterMenuItem1.isSelected()
						|| clusterMenuItem5.isSelected()) {
					wasSelected = true;
				}

				if (((JCheckBoxMenuItem) e.getSource()).isSelected()) {
					// Same one-of-five rule, selecting ArchtypeLCS.
					subjectPane.setClusterMode(TrailClusterPanel.ClusteringMethod.ArchtypeLCS);
					clusterMenuItem2.setSelected(false);
					clusterMenuItem3.setSelected(false);
					clusterMenuItem1.setSelected(false);
					clusterMenuItem5.setSelected(false);
				} else if (!wasSelected) {
					((JCheckBoxMenuItem) e.getSource()).setSelected(true);
				}
			}
		});
		showSimilarAsCluster.add(clusterMenuItem4);

		clusterMenuItem5
		.setToolTipText("<html>Show the longest common subsequence available in the cluster.");
		clusterMenuItem5.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				boolean wasSelected = false;
				if (clusterMenuItem2.isSelected()
						|| clusterMenuItem3.isSelected()
						|| clusterMenuItem4.isSelected()
						|| clusterMenuItem1.isSelected()) {
					wasSelected = true;
				}

				if (((JCheckBoxMenuItem) e.getSource()).isSelected()) {
					// Same one-of-five rule, selecting ArchtypeLCSHybrid.
					subjectPane.setClusterMode(TrailClusterPanel.ClusteringMethod.ArchtypeLCSHybrid);
					clusterMenuItem2.setSelected(false);
					clusterMenuItem3.setSelected(false);
					clusterMenuItem4.setSelected(false);
					clusterMenuItem1.setSelected(false);
				} else if (!wasSelected) {
					((JCheckBoxMenuItem) e.getSource()).setSelected(true);
				}
			}
		});
		showSimilarAsCluster.add(clusterMenuItem5);

		// =========================================================
		// EVENTS MENU
		// =========================================================
		JMenu eventsMenu = new JMenu("Events");

		// Load events from file
		JMenuItem eventsLoadFile = new JMenuItem("Load Events from File");
		// Events must be loaded from a file before any grouping item does anything, because each
		// grouping helper returns early while dateMap is null.
		eventsMenu.add(eventsLoadFile);
		eventsLoadFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadEventsFromFileMenu();
			}
		});

		// Group by menu
		eventsMenu.addSeparator();
		// Each grouping builds a new map from the ungrouped dateMap, so grouping by month after
		// grouping by day does not stack the two.
		JMenu groupByEventMenu = new JMenu("Group Events By...");
		eventsMenu.add(groupByEventMenu);

		// Don't group
		JMenuItem groupNone = new JMenuItem("Don't Group");
		groupByEventMenu.add(groupNone);
		groupNone.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dontGroupMenu();
			}
		});

		// Group by
		groupByEventMenu.addSeparator();
		JMenuItem groupDay = new JMenuItem("Day");
		groupByEventMenu.add(groupDay);
		groupDay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				groupByDayMenu();
			}
		});
		JMenuItem groupMonth = new JMenuItem("Month");
		groupByEventMenu.add(groupMonth);
		groupMonth.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				groupByMonthMenu();
			}
		});
		JMenuItem groupYear = new JMenuItem("Year");
		groupByEventMenu.add(groupYear);
		groupYear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				groupByYearMenu();
			}
		});

		// Show events
		eventsMenu.addSeparator();
		showEvents = new JCheckBoxMenuItem("Show Events");
		eventsMenu.add(showEvents);
		showEvents.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				visPane.setShowEventLines(showEvents.isSelected());
			}
		});
		// Event lines start hidden, and because setSelected fires no action, the vis panel is told
		// only when the user toggles this item.
		showEvents.setSelected(false);

		// Add the menu items to the menu bar
		menuBar.add(file);
		menuBar.add(options);
		menuBar.add(clusterMenu);
		menuBar.add(eventsMenu);
		// Installs the bar on the frame; initMenuBar is called once, from the constructor.
		setJMenuBar(menuBar);
	}

	// PUBLIC API =============================================================

	public void initDisplay() {
		// Format the main frame
		setSize(new Dimension(800, 600));

		// set the divider locations
		mainSplit.setDividerLocation(200);
		// The fractional form places the side divider halfway down. The main divider was set to
		// 200 pixels just above.
		sideSplit.setDividerLocation(.5);

		// center the window
		setLocationRelativeTo(null);
		// Runs after centring the window on screen.
		restorePreferredLocation();
	}

	private void initFileChooser() {
		fileChooser = new JFileChooser();
	}

	/**
	 * Writes the image to file based on the input format. If a pixel file type
	 * is selected, the prepareImage() method is called to gather the current
	 * frame.
	 * 
	 * @param filename
	 *            Path and filename of file to be saved.
	 * @param format
	 *            Format to save image as.
	 * @return File object representing the image file.
	 * @throws IOException
	 */
	private File writeImageToFile(String filename, Format format)
			throws IOException {

		// no image prepared yet
		BufferedImage image = null;

		// Obtain the file type from the format.
		String type = format.getExtension();

		// If the type was not included in the filename typed into the saver
		// GUI,
		// then append it to the filename.
		if (!filename.endsWith("." + type)) {
			// The extension check is case-sensitive: for PNG, "map" becomes "map.png", "map.png"
			// stays as it is, and "map.PNG" becomes "map.PNG.png".
			filename = filename + "." + type;
		}

		// drawing output as file based on format and what was collected.
		File file = new File(filename);

		// if the type is a pixelized image type, then prepare the
		// image from the current canvas and write out to file.
		if (format == Format.PNG || format == Format.JPEG) {
			// image was just set to null, so prepareImage always runs for PNG and JPEG.
			if (image == null) {
				image = prepareImage();
			}
			writePixelImage(image, format, file);
		} else if (format == Format.SVG || format == Format.PDF) {
			// SVG and PDF are drawn by painting the component into vector graphics, not by
			// rasterising it.
			writeVectorImage(format, file);
		}
		return file;
	}

	/**
	 * Writes a vector image to the designated file
	 * 
	 * @param format
	 *            Format of vector image
	 * @param file
	 *            File to which to write image
	 * @throws IOException
	 */
	private void writeVectorImage(Format format, File file) throws IOException {

		// gets graphics component in which to place the output
		Component c = this.visPane;

		// set dimension for output
		Dimension size = c.getSize();
		// subtract the height of the horizontal scrollbar
		size.height -= visPane.getHorizontalScrollbarHeight();

		// create the graphics object to render as vector data
		VectorGraphics g = null;
		// getSize returns a new Dimension, so taking the scrollbar height off it (for example 600
		// - 15 = 585) sets the page size without resizing the panel.
		if (format.equals(Format.PDF)) {
			g = new PDFGraphics2D(file, size);
		} else {
			g = new SVGGraphics2D(file, size);
		}

		// startExport and endExport must wrap the paint call, so the file gets its header before
		// the drawing and is finished after it.
		g.startExport();
		// process the graphics object by having the the frame paint to it.
		c.paint(g);
		g.endExport();
	}

	/**
	 * Prepare the image by painting to an internal BufferedImage.
	 * 
	 * @return Produced BufferedImage.
	 */
	private BufferedImage prepareImage() {

		BufferedImage outImage = null;

		// The height leaves out the horizontal scrollbar, the same as the vector export.
		// TYPE_INT_RGB has no alpha channel. The width and height must both be positive, or
		// BufferedImage throws IllegalArgumentException.
		outImage = new BufferedImage(this.visPane.getWidth(),
				this.visPane.getHeight()
						- visPane.getHorizontalScrollbarHeight(),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g2D = outImage.createGraphics();
		// Painting into the image's own Graphics2D captures the panel as it is now, without
		// touching the screen.
		this.visPane.paint(g2D);
		return outImage;

	}

	/**
	 * Writes the image out as a pixellated image such as jpg or png
	 * 
	 * @param image
	 *            BufferedImage that was obtained from current canvas.
	 * @param format
	 *            Format to write as.
	 * @param file
	 *            File that this is to be written under.
	 * @throws IOException
	 */
	private void writePixelImage(BufferedImage image, Format format, File file)
			throws IOException {

		// ImageIO.write returns false when no writer exists for the extension name. That case
		// becomes an unchecked exception, which the IOException catch in saveImageDialog does not
		// handle.
		if (!ImageIO.write(image, format.getExtension(), file)) {
			throw new RuntimeException("Format: " + format
					+ " could not be found");
		}

	}

	public LocationPanel getLocationPane() {
		return locationPane;
	}

	// EVENTS FUNCTION ============================================================
	private Map<Date, List<String>> dateMap; // null ok

	/**
	 * The loaded map is kept in dateMap (null until the first successful load) as the ungrouped
	 * source for every grouping. Events before the trail set's start or after its end are dropped.
	 * trailSet must be loaded first, since its start and end times are read.
	 */
	private void loadEventsFromFileMenu() {
		int returnVal = fileChooser.showOpenDialog(this);
		if (returnVal != JFileChooser.APPROVE_OPTION) {
			return;
		}

		String filename = fileChooser.getSelectedFile().getAbsolutePath();
		if (filename == null || filename.length() == 0) {
			return;
		}

		MarkerDialog.Controller controller = new MarkerDialog.Controller();

		try {
			// MarkerDialog's controller reads the file into a map from event time to its list of
			// summary strings.
			dateMap = controller.load(filename);

			// remove events outside the trail set's time range
			List<Date> toDelete = new ArrayList<Date>();
			// Dates to drop are collected first and removed after the loop, because removing
			// during iteration over entrySet would throw ConcurrentModificationException.
			for (Map.Entry<Date, List<String>> entry : dateMap.entrySet()) {
				Date d = entry.getKey();
				// The range is inclusive: an event exactly at the start or end time is kept.
				if (d.after(trailSet.getEndTime())
						|| d.before(trailSet.getStartTime())) {
					toDelete.add(d);
				}
			}

			// delete them
			for (Date d : toDelete) {
				dateMap.remove(d);
			}

			// send to viewer
			visPane.setDateMap(dateMap);
			visPane.repaint();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Shows the ungrouped events again; before any events are loaded it does nothing.
	 */
	private void dontGroupMenu() {
		if (dateMap == null) {
			return;
		}
		visPane.setDateMap(dateMap);
		visPane.repaint();
	}

	/**
	 * Truncates a date for grouping. Seconds are always zeroed, and each flag zeroes one more
	 * field: the minutes, the hour, the day of month (set to 1), and the month (set to January).
	 * For an event at 14:35:20 on the 17th, the day flags give 00:00:00 on the 17th, the month
	 * flags give the 1st, and the year flags give the 1st of January.
	 */
	private Date getModDate(Date in, boolean min, boolean hour, boolean day,
			boolean month) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(in);
		cal.set(Calendar.SECOND, 0);
		if (min)
			cal.set(Calendar.MINUTE, 0);
		if (hour)
			cal.set(Calendar.HOUR_OF_DAY, 0);
		if (day)
			cal.set(Calendar.DAY_OF_MONTH, 1);
		if (month)
			cal.set(Calendar.MONTH, Calendar.JANUARY);
		return cal.getTime();
	}

	/**
	 * Groups the events in dateMap into buckets keyed by truncated date. Each summary is prefixed
	 * with its original date and a colon, so the exact time stays visible after grouping.
	 */
	private void groupMenuHelper(boolean min, boolean hour, boolean day,
			boolean month) {
		if (dateMap == null) {
			return;
		}
		// A TreeMap keeps the buckets in date order for the vis panel.
		Map<Date, List<String>> newDateMap = new TreeMap<Date, List<String>>();
		for (Map.Entry<Date, List<String>> entry : dateMap.entrySet()) {
			Date d = entry.getKey();

			Date d2 = getModDate(d, min, hour, day, month);

			// The first event to reach a bucket creates its list; later events in the same bucket
			// append to it in dateMap's iteration order.
			List<String> summaryList = newDateMap.get(d2);

			if (summaryList == null) {
				// don't have it yet
				summaryList = new ArrayList<String>();
				for (String s : entry.getValue()) {
					summaryList.add(d + ":" + s);
				}
				newDateMap.put(d2, summaryList);
			} else {
				// have it, add a new summary
				for (String s : entry.getValue()) {
					summaryList.add(d + ":" + s);
				}
			}
		}

		// Only the vis panel gets the grouped map; dateMap is left unchanged, so "Don't Group" can
		// restore it.
		visPane.setDateMap(newDateMap);
		visPane.repaint();
	}

	/**
	 * Clears minutes and hours, so events are grouped by calendar day.
	 */
	private void groupByDayMenu() {
		groupMenuHelper(true, true, false, false);
	}

	/**
	 * Also sets the day of month to 1, so events are grouped by month.
	 */
	private void groupByMonthMenu() {
		groupMenuHelper(true, true, true, false);
	}

	/**
	 * Also sets the month to January, so events are grouped by year.
	 */
	private void groupByYearMenu() {
		groupMenuHelper(true, true, true, true);
	}

	// SIMILARITY ============================================================
	private void showSimilarTrailsMenu() {
		// The dialog is built on first use, from the trail list model and trail set present then;
		// loading another trail set disposes it. Later calls only reposition and show it.
		if (similarTrailsDialog == null) {
			similarTrailsDialog = new SimilarTrailsDialog(visPane.getModel()
					.getTrailListModel(), trailSet);
		}

		// Recentred over the frame each time it is shown, since the frame may have moved since the
		// last time.
		similarTrailsDialog.setLocationRelativeTo(this);
		similarTrailsDialog.setVisible(true);
	}

	private void createSimilarityNetwork() {
		// The similarity list stays empty until trails have been clustered, so nothing is added
		// before then.
		if (subjectPane.getSimilarityList().isEmpty()) {
			JOptionPane
					.showMessageDialog(
							this,
							"<html>There are no similar trails.<br>Have the trails been clustered?");
			return;
		}
		if (oraFrame == null) {
			JOptionPane.showMessageDialog(this, "<html>No meta-network manager is available to add the similarity network to.");
			return;
		}

		// Adds the meta-matrix built by the subject panel from its last similarity computation to
		// the ORA dataset model.
		oraFrame.getController().getDatasetModel()
				.add(subjectPane.getSimilarityMetaMatrix());
	}
}
