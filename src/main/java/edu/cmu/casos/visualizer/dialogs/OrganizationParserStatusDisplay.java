/*
 * Small dialog that shows parsing progress as six label/value rows: file size, elapsed seconds,
 * and counts of meta-matrices, entities, edges and tags. The constructor shows it at once. Callers
 * then fill the public value labels, call startTiming once and updateTime as work proceeds, and
 * finish with closeDisplay.
 */
package edu.cmu.casos.visualizer.dialogs;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.text.NumberFormat;
import java.util.Calendar;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Basic display for displaying processing parameters.
 */
class OrganizationParserStatusDisplay extends JDialog {
    public JLabel lblSize = new JLabel("File Size ");
    public JLabel lblFileSize = new JLabel("", SwingConstants.RIGHT);
    public JLabel lblElapsed = new JLabel("Elapsed(sec) ");
    public JLabel lblElapsedTime = new JLabel("", SwingConstants.RIGHT);
    public JLabel lblOrgs = new JLabel("Meta Matrices ");
    public JLabel lblOrgCount = new JLabel("", SwingConstants.RIGHT);
    public JLabel lblNodes = new JLabel("Entities ");
    public JLabel lblNodeCount = new JLabel("", SwingConstants.RIGHT);
    public JLabel lblEdges = new JLabel("Edges ");
    public JLabel lblEdgeCount = new JLabel("", SwingConstants.RIGHT);
    public JLabel lblTags = new JLabel("Total Tags ");
    public JLabel lblTagCount = new JLabel("", SwingConstants.RIGHT);
    /**
     * Times come from Calendar in milliseconds; elapsedMillis means something only after
     * startTiming has set startMillis.
     */
    public double startMillis;
    public double elapsedMillis;

    public OrganizationParserStatusDisplay(String windowTitle) {
        setTitle(windowTitle);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(300, 150);
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the 300x150 dialog; on a 1920x1080 screen it is placed at (810, 465).
        setLocation((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);

        final Container container = getContentPane();

        // Six rows by two columns filled left to right, so each caption pairs with the value label
        // added right after it.
        JPanel top = new JPanel(new GridLayout(6, 2));
        top.setBorder(new EmptyBorder(5, 5, 5, 5));
        container.add(top);

        top.add(lblSize);
        top.add(lblFileSize);

        top.add(lblElapsed);
        top.add(lblElapsedTime);

        top.add(lblOrgs);
        top.add(lblOrgCount);

        top.add(lblNodes);
        top.add(lblNodeCount);

        top.add(lblEdges);
        top.add(lblEdgeCount);

        top.add(lblTags);
        top.add(lblTagCount);

        setVisible(true);
        // After showing the window, the constructor blocks its calling thread for 100 ms.
        delay(100);
    }

    public void setFileSize(long n) {
        NumberFormat nf = NumberFormat.getInstance();
        // Grouping is on, so 1234567 appears as 1,234,567 in a locale that uses commas.
        nf.setGroupingUsed(true);

        lblFileSize.setText(nf.format(n));
    }

    public void startTiming() {
        startMillis = Calendar.getInstance().getTimeInMillis();
    }

    public void updateTime() {
        // Shown in seconds, so 2500 ms displays as 2.5.
        elapsedMillis = Calendar.getInstance().getTimeInMillis() - startMillis;
        lblElapsedTime.setText(String.valueOf(elapsedMillis / 1000.0));
        lblElapsedTime.repaint();
        try {
            Thread.sleep(0);
        } catch (Exception ie) {
            ie.printStackTrace();
        }
    }

    public void delay(long msec) {
        try {
            Thread.sleep(msec);
        } catch (Exception ie) {
            ie.printStackTrace();
        }
    }

    public void closeDisplay() {
        // Waits 200 ms before hiding so the final values stay visible briefly, then disposes the
        // window.
        delay(200);
        this.hide();
        this.dispose();
    }
}
