/*
 * Builds the Loom window, which puts a subject/cluster panel above a location panel on the left
 * and a visualization panel on the right, with a menu bar that routes file, option, clustering and
 * event actions to those panels. A trail set, either parsed from XML or passed in, goes to the
 * subject panel first, because the location and visualization panels are then initialized from the
 * subject panel's model. The loaded trail set and the event date map are shared state that the
 * export, save, similar-trails and event-grouping handlers read. Image export paints the
 * visualization panel into a raster or vector graphics target, and event grouping builds a new map
 * keyed by coarsened dates without changing the loaded one.
 */
package edu.cmu.casos.loom.gui.view;

import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.loom.convert.TrailSetToGraph;
import edu.cmu.casos.loom.gui.model.TrailVisModel;
import edu.cmu.casos.loom.gui.model.VisModel;
import edu.cmu.casos.loom.gui.view.TrailClusterPanel.ClusteringMethod;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.loom.xml.TrailSetHandler;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.charts.overtime.components.MarkerDialog;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.visualizer.ImageBuilder.Format;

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
import javax.swing.SpinnerNumberModel;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.freehep.graphics2d.VectorGraphics;
import org.freehep.graphicsio.pdf.PDFGraphics2D;
import org.freehep.graphicsio.svg.SVGGraphics2D;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class LoomFrame extends CasosFrame {

   /**
    * Null when the frame was built with the no-argument constructor; it supplies the preferences
    * model and the dataset model that the ORA export and similarity-network actions add to.
    */
   private final OraFrame oraFrame;
   private TrailClusterPanel subjectPane;
   private LocationPanel locationPane;
   private VisPanel visPane;
   private JSplitPane mainSplit;
   private JSplitPane sideSplit;
   private JMenuBar menuBar;
   /**
    * Created lazily by showSimilarTrailsMenu with the current trail set, and disposed and cleared
    * whenever another trail set is installed or the frame is disposed.
    */
   private SimilarTrailsDialog similarTrailsDialog;
   /**
    * One chooser is shared by open, save-as and event loading, so each of those dialogs starts in
    * the directory that was last used in any of them.
    */
   private JFileChooser fileChooser;
   /**
    * Stays null until setTrailSet runs; the export, save and event-loading actions read it.
    */
   private TrailSet trailSet;
   private JCheckBoxMenuItem antiAlias;
   private JCheckBoxMenuItem grayScale;
   private JCheckBoxMenuItem toggleTimeline;
   private JCheckBoxMenuItem showEvents;
   /**
    * Events as loaded from file, keyed by date and trimmed to the trail set's time span; the
    * grouping actions derive new maps from it and leave it unchanged.
    */
   private Map<Date, List<String>> dateMap;

   public LoomFrame() {
      // Passes null, so the frame gets no ORA preferences model and has no ORA frame to export to.
      this(null);
   }

   public LoomFrame(OraFrame oraFrame) {
      // The null check must sit inline because the super call has to be the first statement.
      super(oraFrame == null ? null : oraFrame.getController().getPreferencesModel());
      this.oraFrame = oraFrame;
      setTitle("Loom");
      this.trailSet = null;

      visPane = new VisPanel();
      // The subject panel holds a reference back to this frame.
      subjectPane = new TrailClusterPanel(this);
      locationPane = new LocationPanel();

      sideSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, subjectPane, locationPane);
      mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, sideSplit, visPane);
      sideSplit.setOneTouchExpandable(true);
      mainSplit.setOneTouchExpandable(true);
      // Builds the menus before the chooser; the menu listeners only reach the panels when they
      // fire, and by then every panel already exists.
      initMenuBar();
      initFileChooser();

      add(mainSplit);
   }

   public void dispose() {
      // The superclass releases the window first, and then the panel references are dropped;
      // visPane is reset before it is cleared so that its own state is released as well.
      super.dispose();
      visPane.reset();
      visPane = null;
      subjectPane = null;
      sideSplit = null;
      mainSplit = null;
      trailSet = null;
      if (similarTrailsDialog != null) {
         similarTrailsDialog.dispose();
         similarTrailsDialog = null;
      }
   }

   public TrailSet getTrailSet() {
      return trailSet;
   }

   /**
    * Requires a non-null trail set, since its id, subjects and locations are read at once.
    */
   public void setTrailSet(TrailSet trailSet) {
      this.trailSet = trailSet;
      // The old dialog was built from the previous trail set, so it is thrown away and the next
      // request builds a fresh one.
      if (similarTrailsDialog != null) {
         similarTrailsDialog.dispose();
         similarTrailsDialog = null;
      }
      this.setTitle("Loom | " + this.trailSet.getId());
      subjectPane.setTitle(this.trailSet.getSubjects().getId());
      // Must come before the next two steps, because the location list and the graph are both
      // built from the subject panel's model after it loads the trail set.
      subjectPane.loadTrailSet(this.trailSet);
      locationPane.setTitle(this.trailSet.getLocations().getId());
      locationPane.initList(this.subjectPane.getModel());
      visPane.initGraph(this.subjectPane.getModel(), this.locationPane.getModel());
      visPane.setParentFrame(this);
   }

   /**
    * Parses the chosen XML file with SAX into a TrailSetHandler and installs the result; if the
    * parse fails, the message appears and the current trail set is kept, because setTrailSet is
    * reached only after a successful parse.
    */
   private void openFileDialog() {
      if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
         return;
      }
      String filename = fileChooser.getSelectedFile().getPath();
      try {
         XMLReader xmlReader = XMLReaderFactory.createXMLReader();
         // These standard SAX features turn off external general and parameter entities, so the
         // parser reads only what the selected file itself contains.
         xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
         xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         TrailSetHandler tsHandler = new TrailSetHandler();
         xmlReader.setContentHandler(tsHandler);
         xmlReader.parse(new InputSource(filename));
         setTrailSet(tsHandler.getTrailSet());
      } catch (Exception e) {
         JOptionPane.showMessageDialog(this, "Error opening " + filename);
         e.printStackTrace();
      }
   }

   /**
    * Writes the current trail set as an XML document through StAX, with TrailSetHandler producing
    * the body between the start and end document calls.
    */
   private void saveFileDialog() {
      if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION || fileChooser.getSelectedFile() == null) {
         return;
      }
      String filename = fileChooser.getSelectedFile().getPath();
      try {
         // try-with-resources closes the FileWriter even when writing throws, and the outer catch
         // then reports the error.
         try (FileWriter out = new FileWriter(filename)) {
            XMLOutputFactory output = XMLOutputFactory.newInstance();
            XMLStreamWriter xmlWriter = output.createXMLStreamWriter(out);
            xmlWriter.writeStartDocument();

            TrailSetHandler tsHandler = new TrailSetHandler();
            tsHandler.setTrailSet(trailSet);
            tsHandler.writeXML(xmlWriter);

            xmlWriter.writeEndDocument();
            out.flush();
         }
      } catch (Exception e) {
         JOptionPane.showMessageDialog(this, "Error saving " + filename);
         e.printStackTrace();
      }
   }

   private void closeLoom() {
      this.setVisible(false);

      dispose();
   }

   /**
    * Offers one file filter for each image Format except the ora and tiff formats; because the
    * accept-all filter is turned off, a concrete filter is always selected, and its description is
    * mapped back to the Format that is used.
    */
   private void saveImageDialog() {

      CasosFileChooser fileChooser = new CasosFileChooser(getPreferencesModel());
      fileChooser.setAcceptAllFileFilterUsed(false);
      for (Format format : Arrays.asList(Format.values())) {
         if (!format.toString().equalsIgnoreCase("ora") && !format.toString().equalsIgnoreCase("tiff")) {
            fileChooser.addChoosableFileFilter(format.getFilter());
         }
      }

      int dialogOutcome = fileChooser.showSaveDialog(this);
      // The format is resolved before the outcome is checked, but it is used only when the user
      // approved.
      Format format = Format.fromDescription(fileChooser.getFileFilter().getDescription());
      if (dialogOutcome != JFileChooser.APPROVE_OPTION) {
         return;
      }
      String imageFile = fileChooser.getSelectedFile().getAbsolutePath();
      if (imageFile.length() == 0) {
         return;
      }

      File file = null;
      try {
         // A chosen path such as "loom" with the PNG filter is written to "loom.png"; an
         // IOException is only printed, and no success message appears.
         file = writeImageToFile(imageFile, format);
         JOptionPane.showMessageDialog(this, "<html>Image file saved to: <br>" + file.getAbsolutePath());
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Used by the "Save as..." menu item; it converts the trail set to a meta-matrix and writes
    * that, not the XML trail file.
    */
   private void saveMetaMatrixDialog() {

      int dialogOutcome = fileChooser.showSaveDialog(this);
      File selectedFile = fileChooser.getSelectedFile();
      if (dialogOutcome != JFileChooser.APPROVE_OPTION || selectedFile == null) {
         return;
      }
      String filename = selectedFile.getPath();
      try {
         TrailSetToGraph.toMetaMatrix(trailSet, false).writeToFile(new File(filename));
      } catch (Exception e) {
         JOptionPane.showMessageDialog(this, "Error exporting " + filename);
         e.printStackTrace();
      }
   }

   /**
    * Converts the whole trail set with TrailSetToGraph.toMetaMatrix and adds the result to ORA's
    * dataset model; any exception is only printed.
    */
   private void exportMatrixOneToOra() {
      try {
         final MetaMatrix mm = TrailSetToGraph.toMetaMatrix(trailSet, false);
         oraFrame.getController().getDatasetModel().add(mm);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void exportMatrixTwoToOra() {

      try {
         // Builds the more detailed matrix, then checks its locations against the meta-matrix for
         // the first date of the trail set's dynamic meta-network, which is created on demand.
         final MetaMatrix mm = TrailSetToGraph.toMetaMatrixThorough(trailSet, false);
         TrailSetToGraph.checkMetaMatrixForProperLocations(mm,
            trailSet.getDynamicMetaNetwork().getOrCreateMetaMatrix(
               trailSet.getDynamicMetaNetwork().getFirstDate()));
         oraFrame.getController().getDatasetModel().add(mm);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Gathers only the trails whose visualization model is currently visible, so hidden trails do
    * not count toward visitation frequencies.
    */
   private void exportMatrixFrequencyToOra() {

      List trails = new ArrayList();
      for (TrailVisModel tvm : visPane.getModel().getTrailListModel().getModels()) {
         if (tvm.isVisible()) {
            trails.add(tvm.getTrail());
         }
      }
      try {
         final MetaMatrix mm = TrailSetToGraph.toVisitationFrequencyMatrix(trails, false);
         oraFrame.getController().getDatasetModel().add(mm);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Builds the File, Options, Clustering and Events menus; every listener calls back into this
    * frame or its panels when it fires.
    */
   protected void initMenuBar() {

      menuBar = new JMenuBar();

      // File menu
      JMenu fileMenu = new JMenu("File");
      JMenuItem openItem = new JMenuItem("Open...");
      fileMenu.add(openItem);
      openItem.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            openFileDialog();
         }
      });

      JMenuItem saveAsItem = new JMenuItem("Save as...");
      fileMenu.add(saveAsItem);
      saveAsItem.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            saveMetaMatrixDialog();
         }
      });

      JMenu exportOraMenu = new JMenu("Export to ORA");
      fileMenu.add(exportOraMenu);
      JMenuItem exportOneToOraItem = new JMenuItem("Transition/Colocation/Visit Matrix...");
      exportOraMenu.add(exportOneToOraItem);
      exportOneToOraItem.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            exportMatrixOneToOra();
         }
      });

      JMenuItem exportTwoToOraItem = new JMenuItem("Trail Matrix...");
      exportOraMenu.add(exportTwoToOraItem);
      exportTwoToOraItem.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            exportMatrixTwoToOra();
         }
      });

      JMenuItem exportFreqToOraItem = new JMenuItem(
         "Visible Visitation Frequency Matrix...");
      exportOraMenu.add(exportFreqToOraItem);
      exportFreqToOraItem.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            exportMatrixFrequencyToOra();
         }
      });

      JMenuItem saveImageAsItem = new JMenuItem("Save Image as...");
      fileMenu.add(saveImageAsItem);
      saveImageAsItem.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            saveImageDialog();
         }
      });

      fileMenu.addSeparator();

      JMenuItem closeLoom = new JMenuItem("Close Loom");
      fileMenu.add(closeLoom);
      closeLoom.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent ae) {
            closeLoom();

         }
      });

      // Options menu
      JMenu optionsMenu = new JMenu("Options");

      antiAlias = new JCheckBoxMenuItem("Anti-Aliasing");
      optionsMenu.add(antiAlias);
      antiAlias.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            visPane.toggleAntiAliasing(antiAlias.isSelected());
         }
      });
      // setSelected does not fire ActionEvents, so this line only ticks the box and the listener
      // above does not run here.
      antiAlias.setSelected(true);

      grayScale = new JCheckBoxMenuItem("Grayscale");
      optionsMenu.add(grayScale);
      grayScale.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            visPane.toggleGrayscale(grayScale.isSelected());
            // The location panel is repainted too because its drawing also reflects these display
            // options.
            locationPane.repaint();
         }
      });

      toggleTimeline = new JCheckBoxMenuItem("Show Timeline");
      optionsMenu.add(toggleTimeline);

      toggleTimeline.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            visPane.toggleTimeline(toggleTimeline.isSelected());
            locationPane.repaint();
         }
      });

      JMenuItem stretch = new JMenuItem("Stretch Vertical");
      optionsMenu.add(stretch);
      stretch.addActionListener(new ActionListener() {

         @Override
         public void actionPerformed(ActionEvent e) {
            String title = "Set Desired Stretch Value";
            String label = "Input Stretch Percent";
            // The stretch percent starts at 100 and runs from 100 to 500 in steps of 25, so 150
            // stretches the view to one and a half times its height.
            SpinnerNumberModel myModel = new SpinnerNumberModel(100, 100, 500, 25);
            JSpinner spinner = new JSpinner(myModel);
            Object[] array = {label, spinner};
            Object[] options = {"Ok", "Cancel"};
            
            JOptionPane optionPane = new JOptionPane();
            optionPane.setMessage(array);
            optionPane.setMessageType(JOptionPane.QUESTION_MESSAGE);
            optionPane.setOptionType(JOptionPane.DEFAULT_OPTION);
            optionPane.setOptions(options);
            optionPane.setInitialSelectionValue(options[0]);
            JDialog dialog = optionPane.createDialog(LoomFrame.this, title);
            dialog.setVisible(true);
            // getValue returns the option string that was clicked, or null when the dialog is
            // closed without a button, so only an explicit "Ok" applies the value.
            Object choice = optionPane.getValue();
            if (choice != null && choice.equals("Ok")) {
               visPane.setStretch(((Number) spinner.getValue()).doubleValue());
            }
         }
      });

      JMenuItem barWidth = new JMenuItem("Bar Width");
      optionsMenu.add(barWidth);
      barWidth.addActionListener(new ActionListener() {

         @Override
         public void actionPerformed(ActionEvent e) {
            String title = "Set Desired Bar Width";
            String label = "Input Bar Width";
            // The bar width starts at 50 and runs from 10 to 800 in steps of 10.
            SpinnerNumberModel myModel = new SpinnerNumberModel(50, 10, 800, 10);
            JSpinner spinner = new JSpinner(myModel);
            Object[] array = {label, spinner};
            Object[] options = {"Ok", "Cancel"};
            
            JOptionPane optionPane = new JOptionPane();
            optionPane.setMessage(array);
            optionPane.setMessageType(JOptionPane.QUESTION_MESSAGE);
            optionPane.setOptionType(JOptionPane.DEFAULT_OPTION);
            optionPane.setOptions(options);
            optionPane.setInitialSelectionValue(options[0]);
            JDialog dialog = optionPane.createDialog(LoomFrame.this, title);
            dialog.setVisible(true);
            Object choice = optionPane.getValue();
            if (choice != null && choice.equals("Ok")) {
               // LOC_WIDTH is a static field of VisModel, so the new width applies to every
               // VisModel, and a repaint is enough to show it.
               VisModel.LOC_WIDTH = ((Number) spinner.getValue()).intValue();
               visPane.repaint();
            }
         }
      });
      optionsMenu.addSeparator();

      JCheckBoxMenuItem multipleNodes = new JCheckBoxMenuItem(
         "Allow Multiple Waypoints per Period");
      optionsMenu.add(multipleNodes);
      multipleNodes.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            visPane.setAllowMultipleWaypointsPerPeriod(multipleNodes.isSelected());
         }
      });
      // As with anti-aliasing, this only sets the checkbox state; the panel is told only when the
      // user clicks the item.
      multipleNodes.setSelected(true);

      // Clustering menu
      JMenu clusterMenu = new JMenu("Clustering");

      JMenuItem similarTrails = new JMenuItem("Show similar trails...");
      similarTrails.setToolTipText("<html>Show trails that are similar to the<br>currently selected subjects.");
      similarTrails.addActionListener(new ActionListener() {

         @Override
         public void actionPerformed(ActionEvent e) {
            showSimilarTrailsMenu();
         }
      });
      clusterMenu.add(similarTrails);

      JMenuItem addSMN = new JMenuItem("Add similarity network");
      addSMN.setToolTipText("<html>Create a similarity network from the last computation"
                            + " and add the meta-network to the manager.");
      addSMN.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            createSimilarityNetwork();
         }
      });

      clusterMenu.add(addSMN);

      JMenu clusterDispSubMenu = new JMenu("Show Clusters As...");
      clusterMenu.add(clusterDispSubMenu);

      // The five display modes act as an exclusive group: checking one sets the cluster mode and
      // unchecks the others, and unchecking the only checked item re-checks it, so exactly one
      // stays selected.
      final JCheckBoxMenuItem showAll = new JCheckBoxMenuItem("Show All Trails");
      final JCheckBoxMenuItem longestTrail = new JCheckBoxMenuItem(
         "Show Longest Trail");
      final JCheckBoxMenuItem lcsTrails = new JCheckBoxMenuItem(
         "Show Longest Common Subsequence");
      final JCheckBoxMenuItem lcsTrailsLONGtimelines = new JCheckBoxMenuItem(
         "Show Longest Common Subsequence Overlaid on Longest");
      final JCheckBoxMenuItem hybrid = new JCheckBoxMenuItem(
         "Show Longest Common Subsequence Visitation");

      showAll.setToolTipText("<html>Show all the trails in a cluster");
      showAll.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            boolean somethingElseSelected = longestTrail.isSelected()
                                            || lcsTrails.isSelected()
                                            || lcsTrailsLONGtimelines.isSelected()
                                            || hybrid.isSelected();
            // The source's new state is read after the click. If it is now checked, this mode
            // wins; if it was unchecked while no other mode is checked, it is restored. The
            // setSelected calls on the other items do not fire their listeners.
            if (((JCheckBoxMenuItem) e.getSource()).isSelected()) {
               subjectPane.setClusterMode(ClusteringMethod.ShowAllTrails);
               longestTrail.setSelected(false);
               lcsTrails.setSelected(false);
               lcsTrailsLONGtimelines.setSelected(false);
               hybrid.setSelected(false);
            } else if (!somethingElseSelected) {
               ((JCheckBoxMenuItem) e.getSource()).setSelected(true);
            }
         }
      });
      clusterDispSubMenu.add(showAll);

      longestTrail.setToolTipText("<html>Show the trail with the most waypoints");
      longestTrail.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            boolean somethingElseSelected = showAll.isSelected()
                                            || lcsTrails.isSelected()
                                            || lcsTrailsLONGtimelines.isSelected()
                                            || hybrid.isSelected();
            if (((JCheckBoxMenuItem) e.getSource()).isSelected()) {
               subjectPane.setClusterMode(ClusteringMethod.Archtype);
               showAll.setSelected(false);
               lcsTrails.setSelected(false);
               lcsTrailsLONGtimelines.setSelected(false);
               hybrid.setSelected(false);
            } else if (!somethingElseSelected) {
               ((JCheckBoxMenuItem) e.getSource()).setSelected(true);
            }
         }
      });
      clusterDispSubMenu.add(longestTrail);

      lcsTrails.setToolTipText("<html>Show the longest common subsequence available in the cluster.");
      // Longest common subsequence is the mode that starts checked.
      lcsTrails.setSelected(true);
      lcsTrails.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            boolean somethingElseSelected = longestTrail.isSelected()
                                            || showAll.isSelected()
                                            || lcsTrailsLONGtimelines.isSelected()
                                            || hybrid.isSelected();
            if (((JCheckBoxMenuItem) e.getSource()).isSelected()) {
               subjectPane.setClusterMode(ClusteringMethod.LongestCommonSubsequence);
               longestTrail.setSelected(false);
               showAll.setSelected(false);
               lcsTrailsLONGtimelines.setSelected(false);
               hybrid.setSelected(false);
            } else if (!somethingElseSelected) {
               ((JCheckBoxMenuItem) e.getSource()).setSelected(true);
            }
         }
      });
      clusterDispSubMenu.add(lcsTrails);

      lcsTrailsLONGtimelines.setToolTipText("<html>Show the longest common subsequence available in the cluster, using the longest trails dates.");
      lcsTrailsLONGtimelines.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            boolean somethingElseSelected = longestTrail.isSelected()
                                            || lcsTrails.isSelected()
                                            || showAll.isSelected()
                                            || hybrid.isSelected();
            if (((JCheckBoxMenuItem) e.getSource()).isSelected()) {
               subjectPane.setClusterMode(ClusteringMethod.ArchtypeLCS);
               longestTrail.setSelected(false);
               lcsTrails.setSelected(false);
               showAll.setSelected(false);
               hybrid.setSelected(false);
            } else if (!somethingElseSelected) {
               ((JCheckBoxMenuItem) e.getSource()).setSelected(true);
            }
         }
      });
      clusterDispSubMenu.add(lcsTrailsLONGtimelines);

      hybrid.setToolTipText("<html>Show the longest common subsequence available in the cluster.");
      hybrid.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            boolean somethingElseSelected = longestTrail.isSelected()
                                            || lcsTrails.isSelected()
                                            || lcsTrailsLONGtimelines.isSelected()
                                            || showAll.isSelected();
            if (((JCheckBoxMenuItem) e.getSource()).isSelected()) {
               subjectPane.setClusterMode(ClusteringMethod.ArchtypeLCSHybrid);
               longestTrail.setSelected(false);
               lcsTrails.setSelected(false);
               lcsTrailsLONGtimelines.setSelected(false);
               showAll.setSelected(false);
            } else if (!somethingElseSelected) {
               ((JCheckBoxMenuItem) e.getSource()).setSelected(true);
            }
         }
      });
      clusterDispSubMenu.add(hybrid);

      // Event menu
      JMenu eventMenu = new JMenu("Events");

      // Loading replaces dateMap; each grouping item below rebuilds the displayed map from that
      // loaded map.
      JMenuItem openEventsFromFile = new JMenuItem("Load Events from File");
      eventMenu.add(openEventsFromFile);
      openEventsFromFile.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent event) {
            loadEventsFromFileMenu();
         }
      });

      eventMenu.addSeparator();

      JMenu groupEventByMenu = new JMenu("Group Events By...");

      JMenuItem dontGroup = new JMenuItem("Don't Group");
      groupEventByMenu.add(dontGroup);
      dontGroup.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent event) {
            dontGroupMenu();
         }
      });

      groupEventByMenu.addSeparator();

      JMenuItem groupEventsByDay = new JMenuItem("Day");
      groupEventByMenu.add(groupEventsByDay);
      groupEventsByDay.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent event) {
            groupByDayMenu();
         }
      });

      JMenuItem groupEventsByMonth = new JMenuItem("Month");
      groupEventByMenu.add(groupEventsByMonth);
      groupEventsByMonth.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent event) {
            groupByMonthMenu();
         }
      });

      JMenuItem groupEventsByYear = new JMenuItem("Year");
      groupEventByMenu.add(groupEventsByYear);
      groupEventsByYear.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent event) {
            groupByYearMenu();
         }
      });

      eventMenu.add(groupEventByMenu);

      eventMenu.addSeparator();

      showEvents = new JCheckBoxMenuItem("Show Events");
      eventMenu.add(showEvents);
      showEvents.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent event) {
            visPane.setShowEventLines(showEvents.isSelected());
         }
      });
      // Events start hidden until the user checks this item.
      showEvents.setSelected(false);

      menuBar.add(fileMenu);
      menuBar.add(optionsMenu);
      menuBar.add(clusterMenu);
      menuBar.add(eventMenu);

      setJMenuBar(menuBar);
   }

   /**
    * Sets an 800 by 600 size with the left column 200 pixels wide and the side split at half,
    * centers the window, then calls restorePreferredLocation last, so any location it sets
    * replaces the centered one.
    */
   public void initDisplay() {
      setSize(new Dimension(800, 600));
      mainSplit.setDividerLocation(200);
      sideSplit.setDividerLocation(0.5);

      setLocationRelativeTo(null);
      restorePreferredLocation();
   }

   private void initFileChooser() {
      fileChooser = new JFileChooser();
   }

   /**
    * Adds the format's extension when the name lacks it, so "map" becomes "map.pdf" for PDF, but
    * "map.pdf" stays as it is. PNG and JPEG are rendered to a raster, SVG and PDF to vector
    * output, and for any other format nothing is written and only the File is returned.
    */
   private File writeImageToFile(String fileName, Format format)
   throws IOException {
      BufferedImage image = null;
      String extension = format.getExtension();
      if (!fileName.endsWith("." + extension)) {
         fileName += "." + extension;
      }

      File file = new File(fileName);
      if (format == Format.PNG || format == Format.JPEG) {
         if (image == null) {
            image = prepareImage();
         }
         writePixelImage(image, format, file);
      } else if (format == Format.SVG || format == Format.PDF) {

         writeVectorImage(format, file);

      }
      return file;
   }

   private void writeVectorImage(Format format, File file) throws IOException {
      Dimension size = visPane.getSize();
      // Subtracts the horizontal scrollbar's height so that the exported page has the same height
      // as the raster export.
      size.height -= visPane.getHorizontalScrollbarHeight();

      VectorGraphics graphics;
      if (format.equals(Format.PDF)) {
         graphics = new PDFGraphics2D(file, size);
      } else {
         graphics = new SVGGraphics2D(file, size);
      }

      // The vector export has to be opened before painting and closed after it so that the file is
      // completed.
      graphics.startExport();
      visPane.paint(graphics);
      graphics.endExport();
   }

   private BufferedImage prepareImage() {
      // For a panel 800 by 600 with a 15-pixel scrollbar, the image is 800 by 585; TYPE_INT_RGB
      // has no alpha channel.
      BufferedImage bufferedImage = new BufferedImage(visPane.getWidth(),
         visPane.getHeight() - visPane.getHorizontalScrollbarHeight(),
         BufferedImage.TYPE_INT_RGB);
      Graphics2D gr = bufferedImage.createGraphics();
      visPane.paint(gr);
      return bufferedImage;
   }

   private void writePixelImage(BufferedImage image, Format format, File file)
   throws IOException {
      // ImageIO.write returns false when it has no writer for the format name, and that case is
      // turned into an unchecked exception.
      boolean success = ImageIO.write(image, format.getExtension(), file);
      if (!success) {
         throw new RuntimeException("Format: " + format + " could not be found");
      }
   }

   public LocationPanel getLocationPane() {
      return locationPane;
   }

   /**
    * Needs a loaded trail set, because each event date is compared with the trail set's start and
    * end times. The bounds are inclusive: a date equal to either end is kept, since after and
    * before are strict.
    */
   private void loadEventsFromFileMenu() {
      if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
         return;
      }
      String filename = fileChooser.getSelectedFile().getAbsolutePath();
      if (filename == null || filename.length() == 0) {
         return;
      }
      MarkerDialog.Controller controller = new MarkerDialog.Controller();
      try {
         dateMap = controller.load(filename);

         //remove events outside range
         List<Date> datesToRemove = new ArrayList<Date>();
         for (Map.Entry<Date, List<String>> entry : dateMap.entrySet()) {
            Date d = entry.getKey();
            if (d.after(trailSet.getEndTime()) || d.before(trailSet.getStartTime())) {
               datesToRemove.add(d);
            }
         }
         for (Date d : datesToRemove) {
            dateMap.remove(d);
         }

         visPane.setDateMap(dateMap);
         visPane.repaint();

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Shows the loaded events again without grouping; it does nothing until events have been
    * loaded.
    */
   private void dontGroupMenu() {
      if (dateMap == null) {
         return;
      }
      visPane.setDateMap(dateMap);
      visPane.repaint();
   }

   /**
    * Always zeroes the seconds and, depending on the flags, the minute, hour of day, day of month
    * and month. With all four flags set, a time of 14:37:52 on day 18 of month 6 becomes 00:00:00
    * on day 1 of January in the same year. Milliseconds are left as they are.
    */
   private Date getModDate(Date oldDate, boolean clearMin, boolean clearHour,
                           boolean clearDay, boolean clearMonth) {
      Calendar cal = new GregorianCalendar();
      cal.setTime(oldDate);
      cal.set(Calendar.SECOND, 0);
      if (clearMin) {
         cal.set(Calendar.MINUTE, 0);
      }
      if (clearHour) {
         cal.set(Calendar.HOUR_OF_DAY, 0);
      }
      if (clearDay) {
         cal.set(Calendar.DAY_OF_MONTH, 1);
      }
      if (clearMonth) {
         cal.set(Calendar.MONTH, Calendar.JANUARY);
      }
      return cal.getTime();
   }

   /**
    * The four flags are passed in order to getModDate as clearMin, clearHour, clearDay and
    * clearMonth.
    */
   private void groupMenuHelper(boolean m, boolean h, boolean d, boolean mo) {
      if (dateMap == null) {
         return;
      }
      // A TreeMap keeps the grouped dates in ascending order.
      Map<Date, List<String>> newMap = new TreeMap<Date, List<String>>();
      for (Map.Entry<Date, List<String>> entry : dateMap.entrySet()) {
         Date oldDate = entry.getKey();
         Date newDate = getModDate(oldDate, m, h, d, mo);

         // Events whose dates fall into the same coarsened date share one list. Each label gets
         // its original date as a prefix, so an event named "x" at 09:15 becomes "<that date's
         // toString>:x" and still shows its exact time after grouping.
         List<String> list = newMap.get(newDate);
         if (list == null) {
            list = new ArrayList<String>();
            for (String name : entry.getValue()) {
               list.add(oldDate + ":" + name);
            }
            newMap.put(newDate, list);
         } else {
            for (String name : entry.getValue()) {
               list.add(oldDate + ":" + name);
            }
         }
      }
      visPane.setDateMap(newMap);
      visPane.repaint();
   }

   private void groupByDayMenu() {
      // Clears minutes and hours only, so every event in a calendar day falls under that day's
      // midnight.
      groupMenuHelper(true, true, false, false);
   }

   private void groupByMonthMenu() {
      // Also resets the day to 1, which groups events by calendar month.
      groupMenuHelper(true, true, true, false);
   }

   private void groupByYearMenu() {
      // Also resets the month to January, which groups events by year.
      groupMenuHelper(true, true, true, true);
   }

   private void showSimilarTrailsMenu() {
      // The dialog is created on first use and reused until another trail set is loaded, which
      // disposes it.
      if (similarTrailsDialog == null) {
         similarTrailsDialog = new SimilarTrailsDialog(visPane.getModel().getTrailListModel(), trailSet);
      }
      similarTrailsDialog.setLocationRelativeTo(this);
      similarTrailsDialog.setVisible(true);
   }

   private void createSimilarityNetwork() {
      // The similarity list is checked first, so the "not clustered" message comes before the
      // check for a missing ORA frame.
      if (subjectPane.getSimilarityList().isEmpty()) {
         JOptionPane.showMessageDialog(this,
            "<html>There are no similar trails.<br>Have the trails been clustered?");
      } else if (oraFrame == null) {
         JOptionPane.showMessageDialog(this,
            "<html>No meta-network manager is available to add the similarity network to.");
      } else {
         oraFrame.getController().getDatasetModel().add(subjectPane.getSimilarityMetaMatrix());
      }
   }

}
