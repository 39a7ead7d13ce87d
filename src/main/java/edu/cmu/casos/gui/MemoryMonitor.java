/*
 * Reads Runtime's allocated, free and maximum heap into three labels and a percentage bar. A
 * one-second Swing timer calls refresh. setVisible starts the timer when the dialog is shown and
 * stops it when hidden, so no polling runs while it is closed. The button runs System.gc and then
 * refreshes at once.
 */
package edu.cmu.casos.gui;

import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

/**
 * Shows the Java heap in use, allocated and allowed, refreshed every second while visible, with a
 * button that asks the collector to free memory.
 */
public class MemoryMonitor extends CasosDialog {
    /**
     * Bytes per megabyte; integer division truncates, so 1,572,864 bytes shows as 1 MB.
     */
    private static final long MB = 1024 * 1024;

    private final JLabel usedLabel = new JLabel();
    private final JLabel totalLabel = new JLabel();
    private final JLabel maxLabel = new JLabel();
    private final JProgressBar usedBar = new JProgressBar(0, 100);
    /**
     * Swing timers fire on the event dispatch thread, so refresh may update the labels directly.
     */
    private final Timer timer = new Timer(1000, e -> refresh());

    public MemoryMonitor(PreferencesModel preferencesModel) {
        super((Window) null, false, preferencesModel);
        setTitle("Memory Monitor");

        JPanel labels = new JPanel(new GridLayout(0, 1, 0, 3));
        labels.add(usedLabel);
        labels.add(totalLabel);
        labels.add(maxLabel);
        usedBar.setStringPainted(true);

        JButton collectButton = new JButton("Free Memory");
        collectButton.addActionListener(e -> {
            System.gc();
            refresh();
        });

        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));
        panel.add(labels, BorderLayout.NORTH);
        panel.add(usedBar, BorderLayout.CENTER);
        panel.add(collectButton, BorderLayout.SOUTH);
        setContentPane(panel);
        refresh();
    }

    private void refresh() {
        Runtime runtime = Runtime.getRuntime();
        long total = runtime.totalMemory();
        // Used is allocated minus the free part of it: 256 MB allocated with 100 MB free gives 156
        // MB.
        long used = total - runtime.freeMemory();
        long max = runtime.maxMemory();
        usedLabel.setText("Used: " + used / MB + " MB");
        totalLabel.setText("Allocated: " + total / MB + " MB");
        maxLabel.setText("Maximum: " + max / MB + " MB");
        // Percent of the maximum, not of the allocated heap; multiplying before dividing keeps
        // precision in long arithmetic, e.g. 156 MB of 1024 MB gives 15.
        usedBar.setValue((int) (100 * used / max));
        usedBar.setString(100 * used / max + "% of maximum");
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Refreshing before showing keeps the dialog from opening with figures from when it
            // was last hidden.
            refresh();
            timer.start();
        } else {
            timer.stop();
        }
        super.setVisible(visible);
    }

    @Override
    protected void setDefaultBounds() {
        setBounds(0, 0, 250, 160);
    }
}
