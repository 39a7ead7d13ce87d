/*
 * Hosts the Loom window: a trail cluster panel stacked above a location list on the left, a
 * visualization panel on the right, and menus that drive all three. Opening a file parses XML
 * through a SAX handler into a TrailSet and passes it to setTrailSet. That method feeds the
 * subject panel's model to the location list, and both models to the visualization. Saving,
 * DyNetML export and image export read the current trailSet or paint the visualization panel.
 * Event markers loaded from a file are kept in dateMap and regrouped by day, month or year into
 * new maps that only the visualization sees.
 */
package edu.cmu.casos.loom.gui.view;

import com.megginson.sax.DataWriter;

import edu.cmu.casos.OraUI.OverTimeWindow.components.MarkerDialog;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.loom.convert.TrailSetToGraph;
import edu.cmu.casos.loom.gui.model.TrailListModel;
import edu.cmu.casos.loom.gui.model.VisModel;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.loom.xml.TrailSetHandler;
import edu.cmu.casos.visualizer.ImageBuilder;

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
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

import org.freehep.graphics2d.VectorGraphics;
import org.freehep.graphicsio.pdf.PDFGraphics2D;
import org.freehep.graphicsio.svg.SVGGraphics2D;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class LoomFrame extends CasosFrame {

	private final OraFrame oraFrame;
	private TrailClusterPanel subjectPane;
	private LocationPanel locationPane;
	private VisPanel visPane;

	private JSplitPane mainSplit, sideSplit;
	private JMenuBar menuBar;
	/**
	 * Built lazily by showSimilarTrailsMenu and dropped by setTrailSet, because it holds the
	 * models of the trail set it was built for.
	 */
	private SimilarTrailsDialog similarTrailsDialog;

	/**
	 * One chooser serves open, save, DyNetML export and event loading, so each dialog starts in
	 * the folder the previous one used.
	 */
	private JFileChooser fileChooser;
	/**
	 * Stays null until a file is opened; saving, exporting and event loading all read it.
	 */
	private TrailSet trailSet;


	private JCheckBoxMenuItem antiAlias;
	private JCheckBoxMenuItem grayScale;
	private JCheckBoxMenuItem toggleTimeline;

	private JCheckBoxMenuItem showEvents;
	/**
	 * Event markers as loaded and trimmed to the trail set's time span, keyed by event time; the
	 * grouping menus derive new maps from it and leave it unchanged, so any grouping can be
	 * followed by any other.
	 */
	private Map<Date, List<String>> dateMap;


	public LoomFrame(){
		this(null);
	}
	/**
	 * oraFrame may be null; preferences are then not passed on, and creating a similarity network
	 * is unavailable because it reaches through oraFrame.
	 */
	public LoomFrame(OraFrame oraFrame) {
		// Passes the host's preferences model to the base frame, or null when there is no host
		// frame.
		super(oraFrame == null ? null : oraFrame.getController().getPreferencesModel());
		this.oraFrame = oraFrame;

		setTitle("Loom");
		trailSet = null;
		visPane = new VisPanel();
		subjectPane = new TrailClusterPanel(this);
		locationPane = new LocationPanel();

		sideSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, subjectPane, locationPane);
		mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, sideSplit, visPane);

		sideSplit.setOneTouchExpandable(true);
		mainSplit.setOneTouchExpandable(true);

		initMenuBar();
		initFileChooser();
		add(mainSplit);
	}

	public TrailSet getTrailSet() {
		return trailSet;
	}

	// sets the trail set and loads it into the views
	public void setTrailSet(TrailSet trailSet) {
		// The subject panel is loaded first because the location list and the graph are both built
		// from the model it produces; a null trail set fails at the title line below.
		this.trailSet = trailSet;
		// The cached dialog was built from the previous trail set's model, so it is disposed here
		// and rebuilt on next use.
		if (similarTrailsDialog != null) {
			similarTrailsDialog.dispose();
			similarTrailsDialog = null;
		}
		setTitle("Loom | " + trailSet.getId());
		subjectPane.setTitle(trailSet.getSubjects().getId());
		subjectPane.loadTrailSet(trailSet);
		locationPane.setTitle(trailSet.getLocations().getId());
		locationPane.initList(subjectPane.getModel());
		visPane.initGraph(subjectPane.getModel(), locationPane.getModel());
		visPane.setParentFrame(this);
	}

	private void openFileDialog() {
		fileChooser.showOpenDialog(this);

		// A cancelled dialog leaves no selected file on a fresh chooser, which ends the method
		// here.
		if (fileChooser.getSelectedFile()==null){
			return;
		}

		String fName = fileChooser.getSelectedFile().getPath();
		try {
			//Create a "parser"
			XMLReader xmlReader = XMLReaderFactory.createXMLReader();
			// These two features stop the SAX parser from resolving external general and parameter
			// entities while reading the trail set XML.
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			TrailSetHandler handler = new TrailSetHandler();
			xmlReader.setContentHandler(handler);
			xmlReader.parse(new InputSource(fName));
			// Only reached when parsing finished, so a malformed file leaves the previous trail
			// set on screen.
			setTrailSet(handler.getTrailSet());
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Error opening " + fName);
			e.printStackTrace();
		}
	}

	private void saveFileDialog() {
		int result = fileChooser.showSaveDialog(this);

		if (result != JFileChooser.APPROVE_OPTION || fileChooser.getSelectedFile()==null){
			return;
		}

		String fName = fileChooser.getSelectedFile().getPath();
		try {
			FileWriter out = new FileWriter(fName);
			// The DataWriter turns SAX events into indented XML text; the handler emits the trail
			// set between startDocument and endDocument.
			DataWriter writer = new DataWriter();
			writer.setOutput(out);
			writer.startDocument();

			TrailSetHandler handler = new TrailSetHandler();
			handler.setTrailSet(trailSet);
			handler.writeXML(writer);

			writer.endDocument();
			out.flush();
			out.close();
			System.out.println("done");
		}

		catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Error saving " + fName);
			e.printStackTrace();
		}
	}

	private void saveImageDialog(){

		CasosFileChooser imports = new CasosFileChooser(this.getPreferencesModel());
		imports.setAcceptAllFileFilterUsed(false);

        List<ImageBuilder.Format> formats = Arrays.asList(ImageBuilder.Format.values());
		// Each format except "ora" is offered as a filter; setFileFilter also selects it, so the
		// last one set is the initial choice.
		for (ImageBuilder.Format imageFormat : formats) {
			if(!imageFormat.toString().equalsIgnoreCase("ora")){
				imports.setFileFilter(imageFormat.getFilter());
			}
		}

		int result = imports.showSaveDialog(this);
		// The format is resolved from the description of whichever filter the user left selected,
		// not from the typed file name.
		ImageBuilder.Format format = ImageBuilder.Format.fromDescription(imports.getFileFilter().getDescription());
		if (result == JFileChooser.APPROVE_OPTION) {

			String fName = imports.getSelectedFile().getAbsolutePath();

			if (fName.length() != 0) {
				File imageFile = null;
				try {
					// writeImageToFile may append the extension, so the message shows the returned
					// file's path rather than fName.
					imageFile = writeImageToFile(fName,format);
					JOptionPane.showMessageDialog(this, "<html>Image file saved to: <br>"+imageFile.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}


	private void saveMetaMatrixDialog() {
		int result = fileChooser.showSaveDialog(this);

		if (result != JFileChooser.APPROVE_OPTION || fileChooser.getSelectedFile()==null){
			return;
		}

		String fName = fileChooser.getSelectedFile().getPath();
		try {
			// Passed to toMetaMatrix as its colsPerLocation argument.
			final boolean colsPerLocation = false;
			TrailSetToGraph.toMetaMatrix(trailSet, colsPerLocation).writeToFile(new File(fName));
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Error exporting " + fName);
			e.printStackTrace();
		}
	}

	protected void initMenuBar() {
		menuBar = new JMenuBar();

		// -----------------file menu stuff--------------------
		JMenu fileMenu = new JMenu("File");

		JMenuItem openFile = new JMenuItem("Open...");
		fileMenu.add(openFile);
		openFile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openFileDialog();
			}
		});

		JMenuItem saveFile = new JMenuItem("Save as...");
		fileMenu.add(saveFile);
		saveFile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				saveFileDialog();
			}
		});

		JMenu exportMenu = new JMenu("Export");
		fileMenu.add(exportMenu);
		JMenuItem saveNC = new JMenuItem("DyNetML...");
		exportMenu.add(saveNC);
		saveNC.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				saveMetaMatrixDialog();
			}
		});


		JMenuItem saveObsPDF = new JMenuItem("Save Image as...");
		fileMenu.add(saveObsPDF);
		saveObsPDF.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				saveImageDialog();
			}
		});

		// ----------------options menu stuff-----------------
		JMenu optMenu = new JMenu("Options");

		antiAlias = new JCheckBoxMenuItem("Anti-Aliasing");
		optMenu.add(antiAlias);
		antiAlias.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				visPane.toggleAntiAliasing(antiAlias.isSelected());
			}
		});
		// setSelected fires no action event, so this only sets the check mark and does not call
		// the panel.
		antiAlias.setSelected(true);

		grayScale = new JCheckBoxMenuItem("Grayscale");
		optMenu.add(grayScale);
		grayScale.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				visPane.toggleGrayscale(grayScale.isSelected());
				locationPane.repaint();
			}
		});

		toggleTimeline = new JCheckBoxMenuItem("Show Timeline");
		optMenu.add(toggleTimeline);
		toggleTimeline.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				visPane.toggleTimeline(toggleTimeline.isSelected());
				locationPane.repaint();
			}
		});

		JMenuItem stretchValue = new JMenuItem("Stretch Vertical");
		optMenu.add(stretchValue);
		stretchValue.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				String title = "Set Desired Stretch Value";
				String msg1 = "Input Stretch Percent";

				// Percent spinner starting at 100, limited to 100–1000 in steps of 25.
				SpinnerModel sizeSpin1 = new SpinnerNumberModel(100, 100, 1000, 25);
				JSpinner sizeSpinner1 = new JSpinner(sizeSpin1);

				Object[] msgs = {msg1, sizeSpinner1};
				Object[] options = {"Ok", "Cancel"};
				JOptionPane pane = new JOptionPane();

				pane.setMessage(msgs);
				pane.setMessageType(JOptionPane.QUESTION_MESSAGE);
				pane.setOptionType(JOptionPane.DEFAULT_OPTION);
				pane.setOptions(options);
				pane.setInitialSelectionValue(options[0]);
				JDialog dialog = pane.createDialog(LoomFrame.this, title);
				dialog.setVisible(true);
				Object returnValue = pane.getValue();
				// The pane's value is the chosen option object, or null when the dialog is closed
				// without a button.
				if (returnValue != null && returnValue.equals("Ok")) {
					double stretchVal = Double.parseDouble(sizeSpinner1.getValue().toString());
					visPane.setStretch(stretchVal);
				}
			}
		});

		JMenuItem barWidth = new JMenuItem("Bar Width");
		optMenu.add(barWidth);
		barWidth.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String title = "Set Desired Bar Width";
				String msg1 = "Input Bar Width";

				// Width spinner starting at 50, limited to 10–800 in steps of 10.
				SpinnerModel sizeSpin1 = new SpinnerNumberModel(50, 10, 800, 10);
				JSpinner sizeSpinner1 = new JSpinner(sizeSpin1);
				
				Object[] msgs = {msg1, sizeSpinner1};
				Object[] options = {"Ok", "Cancel"};
				JOptionPane pane = new JOptionPane();

				pane.setMessage(msgs);
				pane.setMessageType(JOptionPane.QUESTION_MESSAGE);
				pane.setOptionType(JOptionPane.DEFAULT_OPTION);
				pane.setOptions(options);
				pane.setInitialSelectionValue(options[0]);
				JDialog dialog = pane.createDialog(LoomFrame.this, title);
				dialog.setVisible(true);
				Object returnValue = pane.getValue();
				if (returnValue != null && returnValue.equals("Ok")) {
					double stretchVal = Double.parseDouble(sizeSpinner1.getValue().toString());
					// LOC_WIDTH is a static field on VisModel, so the new width applies to every
					// model reading it, not only this frame's.
					VisModel.LOC_WIDTH = (int) stretchVal;
					visPane.repaint();
				}
			}
		});
		
		optMenu.addSeparator();
		
		JCheckBoxMenuItem multWaypoints = new JCheckBoxMenuItem("Allow Multiple Waypoints per Period");
		optMenu.add(multWaypoints);
		multWaypoints.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// multWaypoints is an effectively final local, which lets the listener read it.
				visPane.setAllowMultipleWaypointsPerPeriod(multWaypoints.isSelected());
			}
		});
		multWaypoints.setSelected(true);
		
		// -----------------clustering menu stuff------------------
		JMenu clusteringMenu = new JMenu("Clustering");

		JMenuItem showSimilarTrails = new JMenuItem("Show similar trails...");
		showSimilarTrails.setToolTipText("<html>Show trails that are similar to the<br>currently selected subjects.");
		showSimilarTrails.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showSimilarTrailsMenu();
			}
		});
		clusteringMenu.add(showSimilarTrails);

		JMenuItem addSimilarityNetwork = new JMenuItem("Add similarity network");
		addSimilarityNetwork.setToolTipText("<html>Create a similarity network from the last computation and add the meta-network to the manager.");
		addSimilarityNetwork.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				createSimilarityNetwork();
			}
		});
		clusteringMenu.add(addSimilarityNetwork);

		// -----------------events menu stuff------------------
		JMenu eventsMenu = new JMenu("Events");
		JMenuItem loadEventsFromFile = new JMenuItem("Load Events from File");
		eventsMenu.add(loadEventsFromFile);
		loadEventsFromFile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loadEventsFromFileMenu();
			}
		});

		eventsMenu.addSeparator();

		JMenu groupEventsByMenu = new JMenu("Group Events By...");
		JMenuItem dontGroup = new JMenuItem("Don't Group");
		groupEventsByMenu.add(dontGroup);
		dontGroup.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dontGroupMenu();
			}
		});

		groupEventsByMenu.addSeparator();

		JMenuItem day = new JMenuItem("Day");
		groupEventsByMenu.add(day);
		day.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				groupByDayMenu();
			}
		});

		JMenuItem month = new JMenuItem("Month");
		groupEventsByMenu.add(month);
		month.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				groupByMonthMenu();
			}
		});

		JMenuItem year = new JMenuItem("Year");
		groupEventsByMenu.add(year);
		year.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				groupByYearMenu();
			}
		});


		eventsMenu.add(groupEventsByMenu);

		eventsMenu.addSeparator();

		showEvents = new JCheckBoxMenuItem("Show Events");
		eventsMenu.add(showEvents);
		showEvents.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				visPane.setShowEventLines(showEvents.isSelected());
			}
		});
		showEvents.setSelected(true);

		//---put main menus into menu bar---------------
		menuBar.add(fileMenu);
		menuBar.add(optMenu);
		menuBar.add(clusteringMenu);
		menuBar.add(eventsMenu);

		setJMenuBar(menuBar);

	}

	public void initDisplay() {
		setSize(new Dimension(800, 600));

		// The left column starts 200 pixels wide and is split evenly between the subject and
		// location panels.
		mainSplit.setDividerLocation(200);
		sideSplit.setDividerLocation(.5);
		setLocationRelativeTo(null);

		// Runs after centering, so any location it restores takes precedence.
		restorePreferredLocation();

	}

	private void initFileChooser() {
		fileChooser = new JFileChooser();
	}

	// writes the visualization to fileName in the given format, adding the extension if missing
	private File writeImageToFile(String fileName, ImageBuilder.Format format) throws IOException{
		
		BufferedImage myImage = null;

		String extension = format.getExtension();


		// Example: "trails" with a format whose extension is "png" becomes "trails.png"; a name
		// already ending in ".png" is kept as is.
		if(!fileName.endsWith("."+extension)) {
			fileName = fileName+"."+extension;
		}

		File out = new File(fileName);

		// Raster formats are painted into a BufferedImage and written through ImageIO; vector
		// formats are streamed straight to a FreeHEP graphics context.
		if (format == ImageBuilder.Format.PNG || format == ImageBuilder.Format.JPEG) {
			if (null == myImage) myImage = prepareImage();
			writePixelImage(myImage, format, out);
		}
		else if (format == ImageBuilder.Format.SVG || format == ImageBuilder.Format.PDF) {
			writeVectorImage(format, out);
		}


		return out;
	}

	private void writeVectorImage(ImageBuilder.Format format, File out) throws IOException {
		Dimension size = visPane.getSize();
		// The horizontal scrollbar's height is subtracted so the exported page covers only the
		// drawing area.
		size.height = size.height - visPane.getHorizontalScrollbarHeight();

		VectorGraphics g2d = null;
		if (format.equals(ImageBuilder.Format.PDF)) g2d = new PDFGraphics2D(out, size);
		else g2d = new SVGGraphics2D(out, size);
		// Painting must happen between startExport and endExport, which open and finish the output
		// file.
		g2d.startExport();

		visPane.paint(g2d);

		g2d.endExport();

	}

	private BufferedImage prepareImage() {
		// TYPE_INT_RGB has no alpha channel, which JPEG output needs; the height omits the
		// scrollbar as in the vector path.
		BufferedImage image = new BufferedImage(visPane.getWidth(), visPane.getHeight() - visPane.getHorizontalScrollbarHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = image.createGraphics();
		visPane.paint(g2d);
		return image;
	}



	private void writePixelImage(BufferedImage image, ImageBuilder.Format format, File out) throws IOException {
		// ImageIO.write returns false when no writer is registered for the format name.
		if (!ImageIO.write(image, format.getExtension(), out)) {
			throw new RuntimeException("Format: " + format + " could not be found");
		}
	}


	public LocationPanel getLocationPane(){
		return locationPane;
	}

	// loads events from a file, keeping only those within the trail set's time span
	private void loadEventsFromFileMenu() {

		int result = fileChooser.showOpenDialog(this);

		if (result != JFileChooser.APPROVE_OPTION) {
			return;
		}

		String path = fileChooser.getSelectedFile().getAbsolutePath();
		if (path == null || path.length() == 0) {
			return;
		}

		MarkerDialog.Controller markerController = new MarkerDialog.Controller();

		try {
			dateMap = markerController.load(path);
			List<Date> dateList = new ArrayList<Date>();

			for (Map.Entry<Date, List<String>> entry : dateMap.entrySet()) {
				Date key = entry.getKey();
				// With no trail set loaded this lookup throws, and the catch below only prints it,
				// after dateMap has already been replaced.
				Date endTime = trailSet.getEndTime();
				Date startTime = trailSet.getStartTime();

				// Events exactly at the start or end time are kept; only those strictly outside
				// the span are collected.
				if (key.after(endTime) || key.before(startTime))
					dateList.add(key);
			}
			// remove
			for (Date date : dateList) {
				dateMap.remove(date);
			}

			visPane.setDateMap(dateMap);
			visPane.repaint();

		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}

	}

	private void dontGroupMenu() {

		if(dateMap==null){
			return;
		}

		// Shows the ungrouped events again, undoing any grouping.
		visPane.setDateMap(dateMap);
		visPane.repaint();
	}

	// this function will convert the date based on clearing certain time information
	private Date getModDate(Date date, boolean clearMinutes, boolean clearHours, boolean clearDay, boolean clearMonth){
		Calendar mydate = new GregorianCalendar();
		mydate.setTime(date);
		mydate.set(Calendar.SECOND, 0);

		if(clearMinutes) {
			mydate.set(Calendar.MINUTE, 0);
		}
		if(clearHours) {
			mydate.set(Calendar.HOUR_OF_DAY, 0);
		}
		if(clearDay) {
			mydate.set(Calendar.DAY_OF_MONTH, 1);
		}
		if(clearMonth) {
			mydate.set(Calendar.MONTH, 0);
		}

		return mydate.getTime();
	}

	//this function will add entries and group them correctly 
	private void groupMenuHelper(boolean clearMinutes, boolean clearHours, boolean clearDay, boolean clearMonth) {

		if(dateMap==null){
			return;
		}

		// A TreeMap keeps the grouped keys in chronological order.
		Map <Date, List<String>>  myMap = new TreeMap<Date, List<String>>();

		for (Map.Entry<Date, List<String>> dateEntry : dateMap.entrySet()) {
			Date key = dateEntry.getKey();
			// Several original times can map to the same key; for example, events at 09:00 and
			// 17:00 on one day share the midnight key when grouped by day.
			key = getModDate(key, clearMinutes, clearHours, clearDay, clearMonth);

			List<String> value = myMap.get(key);

			if (value == null) {

				List<String> myList = new ArrayList<String>();

				for (String keywords : dateEntry.getValue()) {
					// Each label is prefixed with the event's original time so it stays
					// identifiable after merging; new lists are built so dateMap's lists are not
					// altered.
					myList.add(dateEntry.getKey()+":"+keywords);
				}

				myMap.put(key , myList);
			} else {
				for (String keywords : dateEntry.getValue()) {
					value.add(dateEntry.getKey()+":"+keywords);
				}
			}
		}

		visPane.setDateMap(myMap);
		visPane.repaint();
	}

	private void groupByDayMenu() {
		// Day grouping clears minutes and hours; month adds day of month; year adds month too.
		groupMenuHelper(true, true, false, false);
	}

	private void groupByMonthMenu() {
		groupMenuHelper(true, true, true, false);
	}

	private void groupByYearMenu() {
		groupMenuHelper(true, true, true, true);
	}

	/**
	 * The dialog is created once per trail set and reused; loading a new file discards it so it is
	 * rebuilt with the new trail list model and trail set.
	 */
	private void showSimilarTrailsMenu() {
		if(similarTrailsDialog==null){
			TrailListModel trailListModel = visPane.getModel().getTrailListModel();
			similarTrailsDialog = new SimilarTrailsDialog(trailListModel, trailSet);
		}
		similarTrailsDialog.setLocationRelativeTo(this);
		similarTrailsDialog.setVisible(true);
	}

	private void createSimilarityNetwork() {
		// The empty-list check runs first, so a missing host frame is reported only when there is
		// something to add.
		if(subjectPane.getSimilarityList().isEmpty()) {
			JOptionPane.showMessageDialog(this, "<html>There are no similar trails.<br>Have the trails been clustered?");
		} else if (oraFrame == null) {
			JOptionPane.showMessageDialog(this, "<html>No meta-network manager is available to add the similarity network to.");
		} else {
			oraFrame.getController().getDatasetModel().add(subjectPane.getSimilarityMetaMatrix());
		}
	}
}
