/*
 * Swing form that gathers an email source, output locations and two options, turns them into an
 * XML configuration string and hands that string to CasosParser. The source is either a local file
 * (MBOX or TXT) or the server, port, credentials and folder for POP3 or IMAP. The constructor
 * builds a 14-by-2 grid, shows a modal notice, then displays the frame. Every browse button shares
 * one JFileChooser and copies the chosen absolute path into its paired text field. Pressing Start
 * calls analyzeEmails, which gets the XML from inputFieldsToExecuteConfigurationString, loads it
 * into a new parser and runs the parse through a LongTaskProgressMonitor or directly, depending on
 * executionType.
 */
package edu.cmu.casos.parser.view;

import edu.cmu.casos.parser.CBDisplayParserCallBack;
import edu.cmu.casos.parser.CasosParser;
import edu.cmu.casos.parser.CasosParserCallBack;
import edu.cmu.casos.parser.HardFileParserCallBack;
import edu.cmu.casos.parser.LongTaskProgressMonitor;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Widgets are kept as fields so the listeners and the XML builder read their current values when
 * Start is pressed, not when the layout is built.
 */
public class ParserFrame extends JFrame {
	/**
	 * The selected text picks the branch in the XML builder; only POP3, IMAP, MBOX and TXT produce
	 * a configuration.
	 */
	JComboBox cbAnalysisType;
	JComboBox outputFormatType;
	JTextField userInputConfigFile;
	/**
	 * Input file path for MBOX and TXT, set by its browse button or typed by hand; the POP3 and
	 * IMAP branches do not read it.
	 */
	JTextField tfInputDataSet;
	/**
	 * Optional output directories, one per directory template; a blank or whitespace-only field
	 * leaves its template out of the XML.
	 */
	JTextField tfDestTexts;
	JTextField tfDestNewTexts;
	JTextField tfDestForwardedTexts;
	JTextField tfDestSubjectTexts;
	/**
	 * Target file for the network template; unlike the directory fields it is always written,
	 * untrimmed, even when blank.
	 */
	JTextField tfDestNetwork;
	
	/**
	 * server, port, user, password, mailbox and wantSSL are read only when the input style is POP3
	 * or IMAP.
	 */
	JTextField server; 
	JTextField port;
	JTextField user;
	JPasswordField password;
	JTextField mailbox;
	JCheckBox wantSSL;
	JTextField serverType;
	
	HashMap inputTypeDataMap=new HashMap();

	JButton bUserInputConfigFile;
	
	JLabel dummy;
	JButton bStart;
	JButton bTextDir;
	JButton bInputDataSet;
	JButton bNewTextDir;
	JButton bForwardedTextDir;
	JButton bSubjectTextDir;
	JButton bResultFile;
	
	/**
	 * Both states are written as true or false into the top-level fields of every generated
	 * configuration.
	 */
	JCheckBox emailAgentAnonymousCheckbox;
	JCheckBox distinctMsgCheckbox;
	
	/**
	 * Selects how analyzeEmails runs the parse: 1 hands the parser to a LongTaskProgressMonitor,
	 * any other value parses on the calling thread.
	 */
	private int executionType;
	/**
	 * One chooser serves every browse button, so each handler sets its selection mode before
	 * opening it; otherwise the mode left by the last button would apply.
	 */
	private JFileChooser fc=new JFileChooser();
	JLabel 	l;	
	JLabel  l2;
		
	/**
	 * Passed to each new CasosParser and, in direct mode, to performCallBackParse.
	 */
	CasosParserCallBack cb;
	
	
	/**
	 * The constructor both builds and shows the frame, so nothing else has to be called here.
	 */
	public static void main(String[] args) {
		new HardFileParserCallBack();
		new ParserFrame(
				new CBDisplayParserCallBack());
	}
	
	public ParserFrame(CasosParserCallBack incb) {
		// Threaded mode is chosen here; no other method in this class assigns executionType.
		this.cb=incb;
		// 1 = threaded execution
	    this.executionType=1;
		// buildLayout has to run before pack(), because pack sizes the frame from the components
		// that buildLayout adds.
		buildLayout();
		pack();
		// The dialog is modal and blocks here, so setVisible runs only after the user closes the
		// notice.
		JOptionPane.showMessageDialog(new Frame(),
				"This menu item is a feature scheduled to be removed in future versions of ORA.\nPlease use the menu option for \"CEMAP\" instead.\nThis feature here does conitinue to operate properly.",
				"User Notice",
				JOptionPane.WARNING_MESSAGE);
		
		setVisible(true);
	}
	
	/**
	 * Adds exactly 28 components to a 14-row, 2-column grid, filled left to right and top to
	 * bottom, so each label or button sits beside its field. GridLayout derives the column count
	 * from the rows, so a 29th component would give (29+13)/14 = 3 columns and shift every pair.
	 */
	private void buildLayout() {
		setTitle("CASOS CEMAP - Email Analyzer");
		getContentPane().setLayout(new GridLayout(14,2));	
	
		l = new JLabel("Input Style");
		getContentPane().add(l);	
		
		// The combo is not editable and starts on its first entry, MBOX, so the builder always
		// finds a selected item.
		String[] analysisTypes = {
								"MBOX", "POP3", "IMAP", "TXT", "CASOSDB", "DYNETML"
		};
		cbAnalysisType = new JComboBox(analysisTypes);
		cbAnalysisType.setEditable(false);
		
		getContentPane().add(cbAnalysisType);
		
		tfInputDataSet = new JTextField(40);

		bInputDataSet = new JButton("Input File -or- HTTP URL");
	    // Switches the shared chooser to files only; on approval it copies the absolute path into
	    // tfInputDataSet, and a cancel leaves the field unchanged.
	    bInputDataSet.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				//Handle open button action.

			    System.out.println("## action:"+ae.getSource());
					fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
					
				int returnVal = fc.showOpenDialog(ParserFrame.this);

				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File f = fc.getSelectedFile();
					tfInputDataSet.setText(f.getAbsolutePath());
				}
			}
	    });
		
		getContentPane().add(bInputDataSet);
		getContentPane().add(tfInputDataSet);
		
		
		l = new JLabel("Server");
		getContentPane().add(l);
	
		server = new JTextField(40);
		getContentPane().add(server);
		
		l = new JLabel("Port");
		getContentPane().add(l);
	
		port = new JTextField(40);
		getContentPane().add(port);
		
		l = new JLabel("UserId");
		getContentPane().add(l);
	
		user = new JTextField(40);
		getContentPane().add(user);
		
		l = new JLabel("Password");
		getContentPane().add(l);
	
		password = new JPasswordField(40);
		getContentPane().add(password);
		
		l = new JLabel("Mailbox/Folder");
		getContentPane().add(l);
	
		mailbox = new JTextField(40);
		getContentPane().add(mailbox);

		tfDestTexts = new JTextField(40);
		bTextDir = new JButton("Select Output Directory for full document bodies");
	    // Same pattern as the input button, but in directories-only mode and writing into
	    // tfDestTexts; the next three handlers repeat it for their own directory fields.
	    bTextDir.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				//Handle open button action.
			    
					fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					
				int returnVal = fc.showOpenDialog(ParserFrame.this);

				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File f = fc.getSelectedFile();
					tfDestTexts.setText(f.getAbsolutePath());
				}
			}
	    });
		
		getContentPane().add(bTextDir);
		getContentPane().add(tfDestTexts);

		tfDestNewTexts = new JTextField(40);
		bNewTextDir = new JButton("Select Output Directory for document bodies (new content Only)");
	    bNewTextDir.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				//Handle open button action.

					fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					
				int returnVal = fc.showOpenDialog(ParserFrame.this);

				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File f = fc.getSelectedFile();
					tfDestNewTexts.setText(f.getAbsolutePath());
				}
			}
	    });
		
		getContentPane().add(bNewTextDir);
		getContentPane().add(tfDestNewTexts);

		tfDestForwardedTexts = new JTextField(40);
		bForwardedTextDir = new JButton("Select Output Directory for document bodies (forwarded content Only)");
	    bForwardedTextDir.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				//Handle open button action.

					fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					
				int returnVal = fc.showOpenDialog(ParserFrame.this);

				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File f = fc.getSelectedFile();
					tfDestForwardedTexts.setText(f.getAbsolutePath());
				}	
				
			}
		});
		
		getContentPane().add(bForwardedTextDir);
		getContentPane().add(tfDestForwardedTexts);	

		tfDestSubjectTexts = new JTextField(40);
		bSubjectTextDir = new JButton("Select Output Directory for SubjectLine Bodies");
	    bSubjectTextDir.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
					fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					
				int returnVal = fc.showOpenDialog(ParserFrame.this);

				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File f = fc.getSelectedFile();
					tfDestSubjectTexts.setText(f.getAbsolutePath());
				}				
			}
		});
		
		getContentPane().add(bSubjectTextDir);
		getContentPane().add(tfDestSubjectTexts);	

		tfDestNetwork = new JTextField(40);
	    bResultFile = new JButton("Select Output Filename for Header Network File");
	    // Files-only mode, like the input button, because this field names a single output file
	    // rather than a directory.
	    bResultFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				//Handle open button action.
			    
					fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
					
				int returnVal = fc.showOpenDialog(ParserFrame.this);

				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File f = fc.getSelectedFile();
					tfDestNetwork.setText(f.getAbsolutePath());
				}
			}
	    });
		
		getContentPane().add(bResultFile);
		getContentPane().add(tfDestNetwork);
		
		// These two checkboxes fill row 13; the SSL box and Start fill row 14.
		emailAgentAnonymousCheckbox = new JCheckBox("Anonymize Agents");
		
		getContentPane().add(emailAgentAnonymousCheckbox);
			
		distinctMsgCheckbox = new JCheckBox("De-Dupe Messages"); 
		getContentPane().add(distinctMsgCheckbox);
		
		// Read only by the POP3/IMAP branch; other input styles ignore it.
		wantSSL = new JCheckBox("SSL (For IMAP and POP3 only)");
		getContentPane().add(wantSSL);
		
		bStart = new JButton("Start extraction");
		getContentPane().add(bStart);
		// Each click rebuilds and runs the whole configuration from the fields as they are at that
		// moment.
		bStart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				analyzeEmails();
				

			}
		});
		
	}



	/**
	 * Returns the full configuration document, or "" after a notice when the input style has no
	 * branch. Each branch opens the casosCemap root, writes the global fields and one tableset
	 * with id VersionONE. The shared tail then appends the templates and closes the root. User
	 * text passes through escapeXml so that <, > and & stay as text inside the markup.
	 */
	public String inputFieldsToExecuteConfigurationString(){
		System.out.println("START VERSION 1 INPUTSTRING");
		String inString = "";
	    
		// put Input fields in Execute XML configuration string
		if( 	(cbAnalysisType.getSelectedItem().toString().equals("POP3") ) ||
				(cbAnalysisType.getSelectedItem().toString().equals("IMAP") ) ){

			// Server branch: the tableset class is formatEmailServer, and the combo text itself,
			// POP3 or IMAP, becomes the ServerType field.
			inString = "<?xml version=\"1.0\"?>"+
			"<casosCemap version=\"200805\">"+
			"<fields>"+
			"<field id=\"AnonymizeAgents\">"+emailAgentAnonymousCheckbox.isSelected()+"</field>"+
	           "<field id=\"EmailDedupe\">"+distinctMsgCheckbox.isSelected()+"</field>"+
	           "</fields>";
			
			// Four tables, each with an EMAILID column: one per recipient kind (TO, CC, BCC), plus
			// IDMAIN with date, subject and the BODY, NEW, FORWARD and RAW columns that the
			// templates below refer to.
			inString+="<tablesets>"+
			"<tableset id='VersionONE' classType='formatEmailServer'>"+
			"<fields>"+
			"<field id=\"InputType\">SERVER</field>"+
			"<field id=\"ServerType\">"+cbAnalysisType.getSelectedItem().toString()+"</field>"+
			"<field id=\"Server\">"+escapeXml(server.getText())+"</field>"+
			"<field id=\"Port\">"+escapeXml(port.getText())+"</field>"+
			"<field id=\"UserId\">"+escapeXml(user.getText())+"</field>"+
			"<field id=\"Password\">"+escapeXml(password.getText())+"</field>"+
			"<field id=\"SSL\">"+wantSSL.isSelected()+"</field>"+
			"<field id=\"Mailbox/Folder\">"+escapeXml(mailbox.getText())+"</field>"+
			"</fields>"+
			"<tables>"+
			"<table id='IDFROMTO'>"+
			"<fields>"+
			"</fields>"+
			"<columns>"+
			"<column id='EMAILID'/>"+
			"<column id='FROM'/>"+
			"<column id='TO'/>"+
		    "<column id='SUBJECT'/>"+			
			"</columns>"+
			"</table>"+

			"<table id='IDFROMCC'>"+
			"<fields>"+
			"</fields>"+
			"<columns>"+
			"<column id='EMAILID'/>"+
			"<column id='FROM'/>"+
			"<column id='CC'/>"+
		    "<column id='SUBJECT'/>"+			
			"</columns>"+
			"</table>"+
			
			"<table id='IDFROMBCC'>"+
			"<fields>"+
			"</fields>"+
			"<columns>"+
			"<column id='EMAILID'/>"+
			"<column id='FROM'/>"+
			"<column id='BCC'/>"+
		    "<column id='SUBJECT'/>"+			
			"</columns>"+
			"</table>"+
			
		    "<table id='IDMAIN'>"+
			"<fields>"+
			"</fields>"+
			"<columns>"+
			"<column id='EMAILID'/>"+
			"<column id='FROM'/>"+
		    "<column id='SUBJECT'/>"+
			"<column id='CCYYMMDD'/>"+
			"<column id='BODY'/>"+
			"<column id='NEW'/>"+
			"<column id='FORWARD'/>"+
			"<column id='RAW'/>"+
			"</columns>"+
			"</table>"+
			
			"</tables>"+
			"</tableset>"+
			"</tablesets>";

		} // end if IMAP / POP3

		else if(	cbAnalysisType.getSelectedItem().toString().equals("MBOX") ){
			
			// MBOX branch: same global fields and tables as the server branch, but the tableset
			// class is formatMBOXTableset and its only field is the input file path.
			inString = "<?xml version=\"1.0\"?>"+
		           "<casosCemap version=\"200805\">"+
		           "<fields>"+
			"<field id=\"AnonymizeAgents\">"+emailAgentAnonymousCheckbox.isSelected()+"</field>"+			
	           "<field id=\"EmailDedupe\">"+distinctMsgCheckbox.isSelected()+"</field>"+
	           "</fields>";
			
			inString+="<tablesets>"+
		      "<tableset id='VersionONE' classType='formatMBOXTableset'>"+
		      "<fields>"+
		        "<field id=\"InputFile\">"+escapeXml(tfInputDataSet.getText())+"</field>"+
		      "</fields>"+     	
			"<tables>"+
			"<table id='IDFROMTO'>"+
			"<fields>"+
			"</fields>"+
			"<columns>"+
			"<column id='EMAILID'/>"+
			"<column id='FROM'/>"+
			"<column id='TO'/>"+   
		    "<column id='SUBJECT'/>"+			
			"</columns>"+
			"</table>"+
			
			"<table id='IDFROMCC'>"+
			"<fields>"+
			"</fields>"+
			"<columns>"+
			"<column id='EMAILID'/>"+
			"<column id='FROM'/>"+
			"<column id='CC'/>"+    
		    "<column id='SUBJECT'/>"+			
			"</columns>"+
			"</table>"+

			"<table id='IDFROMBCC'>"+
			"<fields>"+
			"</fields>"+
			"<columns>"+
			"<column id='EMAILID'/>"+
			"<column id='FROM'/>"+
			"<column id='BCC'/>"+    
		    "<column id='SUBJECT'/>"+			
			"</columns>"+
			"</table>"+
			
			"<table id='IDMAIN'>"+
			"<fields>"+
			"</fields>"+
			"<columns>"+
			"<column id='EMAILID'/>"+
			"<column id='FROM'/>"+
		    "<column id='SUBJECT'/>"+
			"<column id='CCYYMMDD'/>"+
			"<column id='BODY'/>"+
			"<column id='NEW'/>"+
			"<column id='FORWARD'/>"+
			"<column id='RAW'/>"+
			"</columns>"+
			"</table>"+
			
			"</tables>"+
		      "</tableset>"+
		      "</tablesets>";			
		} // end if MBOX
		else if( cbAnalysisType.getSelectedItem().toString().equals("TXT") ){
			
			// TXT branch differs from the MBOX branch only in its tableset class,
			// formatCSVTableset.
			inString = "<?xml version=\"1.0\"?>"+
		           "<casosCemap version=\"200805\">"+
		           "<fields>"+
			"<field id=\"AnonymizeAgents\">"+emailAgentAnonymousCheckbox.isSelected()+"</field>"+			
	           "<field id=\"EmailDedupe\">"+distinctMsgCheckbox.isSelected()+"</field>"+
	           "</fields>";
			
			inString+="<tablesets>"+
		      "<tableset id='VersionONE' classType='formatCSVTableset'>"+
		      "<fields>"+
		        "<field id=\"InputFile\">"+escapeXml(tfInputDataSet.getText())+"</field>"+
		      "</fields>"+     	
			"<tables>"+
			"<table id='IDFROMTO'>"+
			"<fields>"+
			"</fields>"+
			"<columns>"+
			"<column id='EMAILID'/>"+
			"<column id='FROM'/>"+
			"<column id='TO'/>"+   
		    "<column id='SUBJECT'/>"+			
			"</columns>"+
			"</table>"+
			
			"<table id='IDFROMCC'>"+
			"<fields>"+
			"</fields>"+
			"<columns>"+
			"<column id='EMAILID'/>"+
			"<column id='FROM'/>"+
			"<column id='CC'/>"+    
		    "<column id='SUBJECT'/>"+			
			"</columns>"+
			"</table>"+

			"<table id='IDFROMBCC'>"+
			"<fields>"+
			"</fields>"+
			"<columns>"+
			"<column id='EMAILID'/>"+
			"<column id='FROM'/>"+
			"<column id='BCC'/>"+    
		    "<column id='SUBJECT'/>"+			
			"</columns>"+
			"</table>"+
			
			"<table id='IDMAIN'>"+
			"<fields>"+
			"</fields>"+
			"<columns>"+
			"<column id='EMAILID'/>"+
			"<column id='FROM'/>"+
		    "<column id='SUBJECT'/>"+
			"<column id='CCYYMMDD'/>"+
			"<column id='BODY'/>"+
			"<column id='NEW'/>"+
			"<column id='FORWARD'/>"+
			"<column id='RAW'/>"+
			"</columns>"+
			"</table>"+
			
			"</tables>"+
		      "</tableset>"+
		      "</tablesets>";			
		} // end if TXT

		
		else{
			// CASOSDB and DYNETML reach this branch.
			JOptionPane.showMessageDialog(new Frame(),
					cbAnalysisType.getSelectedItem().toString()+" is an internal-use only feature.",
					"A plain message",
					JOptionPane.PLAIN_MESSAGE);
			// Returning here keeps a partial document out of the result; analyzeEmails treats ""
			// as nothing to run.
			return "";
		}
		
		
		// now move on to add all the template stuff to it...
		inString+="<templates>";
				
		// The network template is always added. Each _TABLE value names tableset VersionONE and
		// one or more of its tables, and each bracketed name matches a column declared above. Each
		// list carries one entry per listed table, e.g. source [FROM,FROM,FROM] and target
		// [TO,CC,BCC] across IDFROMTO, IDFROMCC and IDFROMBCC.
		inString+="<template id='OUTFORMATA' classType='OutFormatDynetMLTemplate'>"+
		"<fields>"+
			"<field id=\"networkFile\">"+escapeXml(tfDestNetwork.getText())+"</field>"+
		"</fields>"+
		"<outForm>"+
		"<!--<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>-->"+
		"<DynamicNetwork>"+
		"<MetaMatrix timePeriod='' id='Email'>"+

		"<nodes>"+
		"<nodeclass id='EAGENT' type='agent'>"+
		"<node _TABLE='VersionONE.IDMAIN,VersionONE.IDFROMTO,VersionONE.IDFROMCC,VersionONE.IDFROMBCC' id='[FROM,TO,CC,BCC]'>"+
		"</node>"+
		"</nodeclass>"+

		"<nodeclass id='EMAIL' type='task'>"+
		"<node _TABLE='VersionONE.IDMAIN' id='[EMAILID]'>"+
		"<properties>"+
        "<property _TABLE='VersionONE.IDMAIN' _NODEID='[EMAILID]' name='CCYYMMDD' value='[CCYYMMDD]' type='String'/>"+
        "<property _TABLE='VersionONE.IDMAIN' _NODEID='[EMAILID]' name='subjectLine' value='[SUBJECT]' type='String'/>"+
		"</properties>"+
		"</node>"+
		"</nodeclass>"+
		
		"<nodeclass id='SUBJECT' type='knowledge'>"+
		"<node _TABLE='VersionONE.IDMAIN' id='[SUBJECT]'>"+
		"</node>"+
		"</nodeclass>"+		
		
		"</nodes>"+

		"<networks>"+
		"<network id='eAgent2eAgent' source='EAGENT' target='EAGENT' isDirected='true' >"+
		"<link _TABLE='VersionONE.IDFROMTO,VersionONE.IDFROMCC,VersionONE.IDFROMBCC' source='[FROM,FROM,FROM]' target='[TO,CC,BCC]' type='double' value='1' Xvalue='[_COUNT]' />"+
		"</network>"+

		"<network id='FROM' source='EAGENT' isDirected='true' target='EMAIL'>"+
		"<link _TABLE='VersionONE.IDMAIN' source='[FROM]' target='[EMAILID]' type='double' value='1' Xvalue='[_COUNT]' />"+
		"</network>"+
		
		"<network id='eAgent2Subject' source='EAGENT' isDirected='true' target='SUBJECT'>"+
		"<link _TABLE='VersionONE.IDMAIN' source='[FROM]' target='[SUBJECT]' type='double' value='1' Xvalue='[_COUNT]' />"+
		"</network>"+
		
		"<network id='eAgentBCC2Subject' source='EAGENT' isDirected='true' target='SUBJECT'>"+
		"<link _TABLE='VersionONE.IDFROMBCC' source='[BCC]' target='[SUBJECT]' type='double' value='1' Xvalue='[_COUNT]' />"+
		"</network>"+
		
		"<network id='eAgentCC2Subject' source='EAGENT' isDirected='true' target='SUBJECT'>"+
		"<link _TABLE='VersionONE.IDFROMCC' source='[CC]' target='[SUBJECT]' type='double' value='1' Xvalue='[_COUNT]' />"+
		"</network>"+
		
		"<network id='eAgentFROM2Subject' source='EAGENT' isDirected='true' target='SUBJECT'>"+
		"<link _TABLE='VersionONE.IDMAIN' source='[FROM]' target='[SUBJECT]' type='double' value='1' Xvalue='[_COUNT]' />"+
		"</network>"+

		"<network id='eAgentTO2Subject' source='EAGENT' isDirected='true' target='SUBJECT'>"+
		"<link _TABLE='VersionONE.IDFROMTO' source='[TO]' target='[SUBJECT]' type='double' value='1' Xvalue='[_COUNT]' />"+
		"</network>"+

		"<network id='BCC' source='EMAIL' isDirected='true' target='EAGENT'>"+
		"<link _TABLE='VersionONE.IDFROMBCC' source='[EMAILID]' target='[BCC]' type='double' value='1' Xvalue='[_COUNT]' />"+
		"</network>"+

		"<network id='CC' source='EMAIL' isDirected='true' target='EAGENT'>"+
		"<link _TABLE='VersionONE.IDFROMCC' source='[EMAILID]' target='[CC]' type='double' value='1' Xvalue='[_COUNT]' />"+
		"</network>"+
		
		"<network id='TO' source='EMAIL' isDirected='true' target='EAGENT'>"+
		"<link _TABLE='VersionONE.IDFROMTO' source='[EMAILID]' target='[TO]' type='double' value='1' Xvalue='[_COUNT]' />"+
		"</network>"+		
		"</networks>"+
		
		"</MetaMatrix>"+
		"</DynamicNetwork>"+
		"</outForm>"+
		"</template>"; // network
		
		// now add the other template types, ex. the tfDestTexts!
		if(!tfDestTexts.getText().trim().isEmpty() )
			inString+="<template id='DestTexts' classType='OutFormatDirectoryTemplate'>"+
			"<fields>"+
				"<field id='directoryName'>"+escapeXml(tfDestTexts.getText().trim())+"</field>"+
				"<field id='fieldDelimiter'></field>"+
				"<field id='fileNamePrefix'></field>"+
				"<field id='fileNameExtension'>.txt</field>"+
			"</fields>"+
			
			"<outFile>"+
				"<fileName _TABLE='VersionONE.IDMAIN' _FILENAME='[EMAILID]' />"+
				"<rows>"+
					"<row>"+
					"<fields>"+
						"<field _FIELD='[BODY]' />"+
					"</fields>"+
					"</row>"+
				"</rows>"+
			"</outFile>"+		
			"</template>";

		// Each optional directory template has the same shape: one .txt file named after EMAILID
		// for each IDMAIN row. The templates differ only in id, directory and the column written;
		// this one writes NEW and the one before it writes BODY.
		if(!tfDestNewTexts.getText().trim().isEmpty() )
			inString+="<template id='DestNewTexts' classType='OutFormatDirectoryTemplate'>"+
			"<fields>"+
				"<field id='directoryName'>"+escapeXml(tfDestNewTexts.getText().trim())+"</field>"+
				"<field id='fieldDelimiter'></field>"+
				"<field id='fileNamePrefix'></field>"+
				"<field id='fileNameExtension'>.txt</field>"+
			"</fields>"+
			
			"<outFile>"+
				"<fileName _TABLE='VersionONE.IDMAIN' _FILENAME='[EMAILID]' />"+
				"<rows>"+
					"<row>"+
					"<fields>"+
						"<field _FIELD='[NEW]' />"+
					"</fields>"+
					"</row>"+
				"</rows>"+
			"</outFile>"+		
			"</template>";

		// Writes the FORWARD column.
		if(!tfDestForwardedTexts.getText().trim().isEmpty() )
			inString+="<template id='DestForwardedTexts' classType='OutFormatDirectoryTemplate'>"+
			"<fields>"+
			"<field id='directoryName'>"+escapeXml(tfDestForwardedTexts.getText().trim())+"</field>"+
			"<field id='fieldDelimiter'></field>"+
			"<field id='fileNamePrefix'></field>"+
			"<field id='fileNameExtension'>.txt</field>"+
			"</fields>"+
		
			"<outFile>"+
			"<fileName _TABLE='VersionONE.IDMAIN' _FILENAME='[EMAILID]' />"+
			"<rows>"+
				"<row>"+
				"<fields>"+
					"<field _FIELD='[FORWARD]' />"+
				"</fields>"+
				"</row>"+
			"</rows>"+
			"</outFile>"+		
			"</template>";

		// Writes the SUBJECT column.
		if(!tfDestSubjectTexts.getText().trim().isEmpty() )
			inString+="<template id='DestSubjectTexts' classType='OutFormatDirectoryTemplate'>"+
			"<fields>"+
			"<field id='directoryName'>"+escapeXml(tfDestSubjectTexts.getText().trim())+"</field>"+
			"<field id='fieldDelimiter'></field>"+
			"<field id='fileNamePrefix'></field>"+
			"<field id='fileNameExtension'>.txt</field>"+
			"</fields>"+
		
			"<outFile>"+
			"<fileName _TABLE='VersionONE.IDMAIN' _FILENAME='[EMAILID]' />"+
			"<rows>"+
				"<row>"+
					"<fields>"+
						"<field _FIELD='[SUBJECT]' />"+
					"</fields>"+
				"</row>"+
			"</rows>"+
			"</outFile>"+		
			"</template>";

		
		// Closes both the templates element and the root element opened in the chosen branch.
		inString+="</templates></casosCemap>";

		
		// The logged copy masks the password. escapeXml has already turned any < into &lt;, so
		// [^<]* reaches exactly to </field>: a password p<w is stored as p&lt;w and logged as
		// ****.
		System.out.println("VERSION 1.1 INPUTSTRING: "+inString.replaceAll("<field id=\"Password\">[^<]*</field>", "<field id=\"Password\">****</field>"));
		// Unlike the logged copy, the returned string holds the real password.
		return inString;
		
	}
	
	/**
	 * The ampersand is replaced first; doing it last would turn the &lt; just produced into
	 * &amp;lt;. Example: a<b & c becomes a&lt;b &amp; c. Every call site puts the result in
	 * element text, where these three characters are the ones escaped.
	 */
	private static String escapeXml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/**
	 * Runs one extraction from the current form. Any exception from building the parser, loading
	 * the configuration or starting the run is printed with its stack trace and shown in a dialog,
	 * and is not rethrown.
	 */
	private void analyzeEmails() {
		try{
			// A new parser is made on each click, tied to the frame's callback.
			CasosParser cp=new CasosParser(cb);
			
			String xml=inputFieldsToExecuteConfigurationString();
			// An empty string means the input style was rejected and the user has already seen a
			// notice.
			if(!xml.equals("")){
				// The configuration must be loaded here, before either run mode starts.
				cp.loadCasosCemapConfigurationString(xml);  
			
				if(executionType==1 ){
					// 1 = threaded 
					LongTaskProgressMonitor pm = new LongTaskProgressMonitor(cp);
					// The monitor receives the parser that already holds the loaded configuration.
					pm.start();
				} else {
					// otherwise direct 
					cp.performCallBackParse(cb);
				}
			}
		} catch(Exception e){
			// The same text goes to the console and to the dialog, so a failure is visible even
			// without a console.
			System.out.println(this.getClass().getName()+".analyzeEmails() error:"+e);
			e.printStackTrace();
			JOptionPane.showMessageDialog(new Frame(),
					"CEMAP ERROR: "+this.getClass().getName()+".analyzeEmails() error:"+e,
					"A plain message",
					JOptionPane.PLAIN_MESSAGE);
		}
		
		
	}
	
	
}
