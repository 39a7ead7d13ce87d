/*
 * Shows a small dialog that reports the progress of a parse as pairs of caption and value labels:
 * file size, elapsed seconds, and counts of organizations, entities, edges and tags. Callers fill
 * the public value labels directly or through setFileSize. startTiming must be called before
 * updateTime, because updateTime measures from the stored startMillis. closeDisplay hides the
 * dialog and then disposes it.
 */
package edu.cmu.casos.metamatrix;

import java.awt.Container;
import java.awt.GridLayout;
import java.text.NumberFormat;
import java.util.Calendar;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class OrganizationParserStatusDisplay extends JDialog
{
	public JLabel lblSize        = new JLabel("File Size ");
	public JLabel lblFileSize	 = new JLabel("", SwingConstants.RIGHT);
	public JLabel lblElapsed     = new JLabel("Elapsed(sec) ");
	public JLabel lblElapsedTime = new JLabel("", SwingConstants.RIGHT);
	
	public JLabel lblOrgs        = new JLabel("Organizations ");
	public JLabel lblOrgCount    = new JLabel("", SwingConstants.RIGHT);
	public JLabel lblNodes       = new JLabel("Entities ");
	public JLabel lblNodeCount   = new JLabel("", SwingConstants.RIGHT);
	public JLabel lblEdges       = new JLabel("Edges ");
	public JLabel lblEdgeCount   = new JLabel("", SwingConstants.RIGHT);
	public JLabel lblTags        = new JLabel("Total Tags ");
	public JLabel lblTagCount    = new JLabel("", SwingConstants.RIGHT);
	
	/**
	 * Holds 0 until startTiming runs, so calling updateTime first reports the time since the
	 * epoch.
	 */
	public double startMillis;
	public double elapsedMillis;
	
	public OrganizationParserStatusDisplay(String title, JFrame parent)
	{
		super(parent);
		setSize(300,150);
		setTitle(title);
		setLocationRelativeTo(parent);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		Container contentPane = this.getContentPane();
		
		// Each row is a caption followed by its right-aligned value, so the order of the add calls
		// below fixes the layout.
		JPanel panel = new JPanel(new GridLayout(6,2));
		panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		contentPane.add(panel);
		
		panel.add(lblSize);
		panel.add(lblFileSize);
		
		panel.add(lblElapsed);
		panel.add(lblElapsedTime);
		
		
		panel.add(lblOrgs);
		panel.add(lblOrgCount);
		
		
		
		panel.add(lblNodes);
		panel.add(lblNodeCount);
		
		
		
		panel.add(lblEdges);
		panel.add(lblEdgeCount);
		
		
		
		panel.add(lblTags);
		panel.add(lblTagCount);
		
		
	}
	
	public void setFileSize(long fileSize)
	{
		// With grouping on, 1234567 shows as "1,234,567" in an English locale.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setGroupingUsed(true);
		lblFileSize.setText(nf.format(fileSize));
		
	}
	
	
	public void startTiming()
	{
		Calendar calendar = Calendar.getInstance();
		startMillis = calendar.getTimeInMillis();
	}
	
	public void updateTime()
	{
		Calendar calendar   = Calendar.getInstance();
		elapsedMillis = calendar.getTimeInMillis() - startMillis;
		 
		// seconds, truncated to one decimal place
		String s  = String.valueOf( (elapsedMillis/1000.0) );
		// The text is cut after the first digit past the point, not rounded, so 1299 ms gives
		// "1.299" and then "1.2".
		int p = s.indexOf(".");
		if ( p < s.length() )
		{
			s = s.substring(0,p+2);
		}
		
		// Returns early when the tenth of a second has not changed, which skips setText and
		// repaint on frequent calls.
		if (s.equals(lblElapsedTime.getText()))
			return;
		lblElapsedTime.setText(s);
		lblElapsedTime.repaint();
		try
		{
			Thread.sleep(0);
		}
		catch (Exception e)
		{
			// Any exception from the sleep is printed and then ignored.
			e.printStackTrace();
		}
	}	
	
	
	public void closeDisplay()
	{
		this.hide();
		this.dispose();
	}
	
	
}
