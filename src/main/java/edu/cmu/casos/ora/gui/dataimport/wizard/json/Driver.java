/*
 * Standalone launcher that builds a test dialog for the JSON import wizard on the Swing event
 * thread. NodesetPanel acts as the controller for the attribute and graph panels, so those panels
 * share its discovered fields and nodeset bindings. Choosing a JSON file samples it to fill the
 * nodeset and date panels. Load Script pushes a saved JsonScript into all four panels, while Save
 * Script and Run pull a script back out of them in the same fixed order. Run imports the chosen
 * file into a dynamic network and writes it out as DynetML.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.json;

import edu.cmu.casos.dataimport.json.DiscoverJsonFields;
import edu.cmu.casos.dataimport.json.JsonImporter;
import edu.cmu.casos.dataimport.json.JsonScript;
import edu.cmu.casos.dataimport.json.JsonScriptSerializer;
import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.controls.CasosFileChooserTextField;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.DynamicMetaMatrixWriter;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.util.PreferencesModel;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Driver 
{
	public static void main(final String args[])
	{
		// All component construction is queued onto the event dispatch thread, as Swing requires.
		SwingUtilities.invokeLater(new Runnable()
		{

			@Override
			public void run() 
			{
				// The look and feel is set before any component is created, so every component
				// picks it up.
				WindowUtils.setNativeLookAndFeel();
				final JDialog dialog = new JDialog();
				dialog.setBounds(0, 0, 700, 700);
				dialog.setLocationRelativeTo(null);
				// One preferences model is shared by the data file chooser and both script
				// choosers.
				final PreferencesModel prefs = new PreferencesModel(null);
				final CasosFileChooserTextField fileChooser = 
					new CasosFileChooserTextField(prefs, "", true);
				fileChooser.setCurrentFile(new File("F:\\sample_git\\ora_java\\test_data\\dataimport\\json\\person.json"));
				
				// Each panel needs createControls before layoutControls. The nodeset panel is
				// built first because the attribute and graph panels take it as their controller.
				final NodesetPanel nodesetPanel = new NodesetPanel();
				nodesetPanel.createControls();
				nodesetPanel.layoutControls();
				
				final AttributePanel attributePanel = new AttributePanel(nodesetPanel);
				attributePanel.createControls();
				attributePanel.layoutControls();	
				
				final GraphPanel graphPanel = new GraphPanel(nodesetPanel);
				graphPanel.createControls();
				graphPanel.layoutControls();
				
				// The date panel takes no controller; the file listener passes it the discovered
				// fields directly.
				final DatePanel datePanel = new DatePanel();
				datePanel.createControls();
				datePanel.layoutControls();
							
				// Initialize column fields based on file content
				fileChooser.addChangeListener(new ChangeListener()
				{

					@Override
					public void stateChanged(ChangeEvent event) 
					{
						// Read in (probably a subset of) the data, and get relevant columns names.
						DiscoverJsonFields discoverer = new DiscoverJsonFields();
						try
						{
							// The limit of 10 goes to the discoverer. The attribute and graph
							// panels are not refreshed here; they pull fields from the nodeset
							// panel when New is pressed or a script is loaded.
							discoverer.read(10, fileChooser.getFilename());	
							// initialize controls
							nodesetPanel.initialize(discoverer.getJsonFields());
							datePanel.initialize(discoverer.getJsonFields());
						}
						catch (Exception e)
						{
							// A read failure is only printed; the panels keep their earlier
							// contents and the dialog is still revalidated.
							e.printStackTrace();
						}
						// redraw dialog to show select content
						dialog.getContentPane().revalidate();
						// Revalidate recomputes the layout for the new contents before repaint
						// draws it.
						dialog.getContentPane().repaint();
					}
				});
				
				JButton jButtonLoadScript = new JButton("Load Script");
				jButtonLoadScript.addActionListener(new ActionListener()
				{
					
					@Override
					public void actionPerformed(ActionEvent arg0)
					{
						CasosFileChooser jFileChooserLoadScript = new CasosFileChooser(prefs, "script");
						jFileChooserLoadScript.showOpenDialog(null);
						
						File scriptFile = jFileChooserLoadScript.getSelectedFile();
						// A null selection skips loading.
						if(scriptFile != null)
						{
							try
							{
								JsonScript script = JsonScriptSerializer.read(scriptFile.getAbsolutePath());
								// The nodeset panel goes first so the attribute and graph panels
								// can resolve the script's node id fields against its bindings
								// through getNodesetBinding.
								nodesetPanel.initialize(script);
								datePanel.initialize(script);
								attributePanel.initialize(script);
								graphPanel.initialize(script);		
							}
							catch(Exception e)
							{
								// A failed read or load is only printed, and panels loaded before
								// the failure keep their new state.
								e.printStackTrace();
							}
						}
					}
				});
				
				JButton jButtonSaveScript = new JButton("Save Script");
				jButtonSaveScript.addActionListener(new ActionListener()
				{
					
					@Override
					public void actionPerformed(ActionEvent arg0)
					{
						CasosFileChooser jFileChooserLoadScript = new CasosFileChooser(prefs, "script");
						jFileChooserLoadScript.showSaveDialog(null);
						
						File scriptFile = jFileChooserLoadScript.getSelectedFile();
						if(scriptFile != null)
						{
							JsonScript script = new JsonScript();
							// A fresh script is built, and each panel writes its own part of it.
							nodesetPanel.populate(script);
							datePanel.populate(script);
							attributePanel.populate(script);
							graphPanel.populate(script);
							try
							{
								JsonScriptSerializer.write(script, scriptFile.getAbsolutePath());
							}
							catch (IOException e)
							{
								// Write failures are only printed, with no message to the user.
								e.printStackTrace();
							}
						}
					}
				});
				
				JButton jButtonRun = new JButton("Run");
				jButtonRun.addActionListener(new ActionListener()
				{

					@Override
					public void actionPerformed(ActionEvent event) 
					{
						// Same panel order as Save Script, so a run uses exactly what would be
						// saved.
						JsonScript script = new JsonScript();
						nodesetPanel.populate(script);
						datePanel.populate(script);
						attributePanel.populate(script);
						graphPanel.populate(script);
						
						String inFilename = fileChooser.getFilename();
							
						DynamicMetaNetwork dynamicNetwork = new DynamicMetaNetwork();
						JsonImporter importer = new JsonImporter();
						try
						{
							// If no date is used, create a keyframe.
							if (script.getDateBinding() == null)
							{
								// The matrix is added as a keyframe before reading, so the
								// importer fills the instance that the network already holds.
								MetaMatrix matrix = new MetaMatrix();
								dynamicNetwork.addKeyframe(matrix);
								importer.read(inFilename, script, matrix);						
							}
							// Otherwise, use the dynamic network.
							else
							{
								// With a date binding the importer receives the whole network
								// instead of a single matrix.
								importer.read(inFilename, script, dynamicNetwork);
							}
							
							// output as dynetml
							DynamicMetaMatrixWriter.toDynetML(dynamicNetwork, 
									new File("./test_results/dataimport/json/person.xml"));
						}
						catch (Exception e)
						{
							// Import and output errors are only printed.
							e.printStackTrace();
						}
					}
				});
				
				// The graph and attribute tables share one tabbed area.
				JTabbedPane metamatrixNetworkPanels = new JTabbedPane();
				metamatrixNetworkPanels.addTab("Graphs", graphPanel);
				metamatrixNetworkPanels.addTab("Attributes", attributePanel);
				
				double fill = TableLayout.FILL;
				double preferred = TableLayout.PREFERRED;
				// One column and five rows: the nodeset panel and the tabs (fill) split the spare
				// height, while the chooser, date panel and buttons keep their preferred height.
				double tableInsets[][] =
				{
						{fill},
						{preferred, fill, preferred, fill, preferred}
				};
				TableLayout tableLayout = new TableLayout(tableInsets);
				tableLayout.setVGap(5);
				JPanel mainPanel = new JPanel(tableLayout);
				// Each constraint string gives the column and row of the cell in tableInsets.
				mainPanel.add(fileChooser, "0,0");
				mainPanel.add(nodesetPanel, "0,1");		
				mainPanel.add(datePanel, "0,2");
				mainPanel.add(metamatrixNetworkPanels, "0,3");
				mainPanel.add(WindowUtils.wrapCenter(jButtonLoadScript, jButtonSaveScript, jButtonRun), "0,4");
				dialog.setContentPane(mainPanel);
				// Closing the dialog disposes it.
				dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
				// show the dialog
				dialog.setVisible(true);	
				
			}
		});	
	}
}
