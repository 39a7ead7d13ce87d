/*
 * Runs the NetMapper wizard window: it pages through the files, settings and output panels in that
 * order, using the Back and Next buttons. pageIdx is the index in panelList of the panel now
 * shown. Each page change calls moveFrom on the old panel and moveTo on the new one before
 * swapping them. From the last page the Next button becomes "Run". Run saves every panel, checks
 * the required settings and, if they are all present, marks the settings valid and notifies
 * registered T2NSettingsEventListeners. Closing the window resets the shared settings.
 */
package edu.cmu.casos.textToNetworkWizard.gui;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperSettings;
import edu.cmu.casos.textToNetworkWizard.T2NConstants;
import edu.cmu.casos.textToNetworkWizard.T2NController;
import edu.cmu.casos.textToNetworkWizard.T2NSettingsEventListener;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;
import javax.swing.border.CompoundBorder;

/**
 * Text To Network Wizard
 */
public class T2NWizardFrame extends CasosFrame implements ActionListener, ItemListener {
    private static final long serialVersionUID = -4937832500214254169L;

    /**
     * Page order is fixed by initializeFrame: index 0 files, 1 settings, 2 output; pageIdx indexes
     * into this list.
     */
    private final List<T2NWizardPanel> panelList = new ArrayList<T2NWizardPanel>();

    private NetMapperSettings settings;

    private List<T2NSettingsEventListener> listeners = new ArrayList<T2NSettingsEventListener>();

    private T2NController controller;

    private T2NWizardFilesPanel filesPanel;
    private T2NWizardSettingsPanel settingsPanel;
    private T2NWizardOutputPanel outputPanel;

    private ButtonPanel btnPanel;
    private JButton nxtBtn = new JButton("Next >");
    private JButton prevBtn = new JButton("< Back");

    /**
     * Starts at 0 because initializeFrame adds filesPanel, the first entry of panelList, as the
     * visible page.
     */
    private int pageIdx = 0;
    private final JMenuBar menuBar = new JMenuBar();
    /**
     * These strings are the menu item labels and also the action commands that actionPerformed
     * compares against.
     */
    private final String closeMS = new String("Close");
    private final String aboutMS = new String("About");

    public T2NWizardFrame(PreferencesModel preferencesModel, T2NController _controller) {
        super(preferencesModel);

        this.controller = _controller;
        settings = controller.getSettings();
        initializeFrame();
        setResizable(true);
    }

    /**
     * The window is disposed before the shared settings are reset, so a later wizard built from
     * the same controller starts from reset values.
     */
    public void dispose() {
        super.dispose();
        settings.reset();
    }

    private void initializeFrame() {
        this.setTitle("NetMapper " + settings.getVersion());
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        buildMenuBar();

        // Back starts disabled because the wizard opens on the first page.
        prevBtn.setEnabled(false);
        filesPanel = new T2NWizardFilesPanel(settings);
        settingsPanel = new T2NWizardSettingsPanel(settings);
        outputPanel = new T2NWizardOutputPanel(settings, getPreferencesModel());

        // Last Section - button panel for wizard
        btnPanel = new ButtonPanel();
        btnPanel.addButton(prevBtn);
        previousButtonListener();
        btnPanel.addButton(nxtBtn);
        nextButtonListener();
        // The button panel is added with the "Last" constraint, so it stays fixed while the page
        // panels are swapped.
        add(btnPanel, "Last");

        CompoundBorder border = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray), BorderFactory
                .createEmptyBorder(3, 3, 3, 3));

        filesPanel.setBorder(border);
        filesPanel.setVisible(true);
        settingsPanel.setBorder(border);
        settingsPanel.setVisible(true);
        outputPanel.setBorder(border);
        outputPanel.setVisible(true);

        // The order of these adds defines the wizard page order that nextPage and previousPage
        // step through.
        panelList.add(filesPanel);
        panelList.add(settingsPanel);
        panelList.add(outputPanel);

        setBounds(0, 0, 685, 750);

        load();

        // Only the first page is attached here; the other pages are attached by changePage as the
        // user moves through them.
        this.add(filesPanel);
    }

    public void buildMenuBar() {

        // Build the first menu.
        JMenu menu_file = new JMenu("File");
        menuBar.add(menu_file);

        // The mnemonic letters are C for Close and A for About; the click handling is done by this
        // frame's actionPerformed.
        JMenuItem mi_close = new JMenuItem(closeMS, KeyEvent.VK_C);
        mi_close.getAccessibleContext().setAccessibleDescription("Close the application");
        menu_file.add(mi_close);
        mi_close.addActionListener(this);

        // Build the help menu.
        JMenu menu_help = new JMenu("Help");
        menuBar.add(menu_help);

        JMenuItem mi_about = new JMenuItem(aboutMS, KeyEvent.VK_A);
        mi_about.getAccessibleContext().setAccessibleDescription("Text To Network Wizard Information");
        menu_help.add(mi_about);
        mi_about.addActionListener(this);

        this.setJMenuBar(menuBar);
    }

    public void addListener(T2NSettingsEventListener listener) {
        listeners.add(listener);
    }

    // Instantiates a new action for the Next button
    private void nextButtonListener() {
        nxtBtn.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                nextPage();
            }
        });
    }

    private void nextPage() {
        // On the last page, Next acts as Run: it calls applyClicked and leaves pageIdx unchanged.
        if (pageIdx == panelList.size() - 1) {
            applyClicked();
            return;
        }
        changePage(pageIdx, pageIdx + 1);
        pageIdx++;
        // After moving forward, Back is always enabled. The button reads "Run" once the new index
        // reaches the last page; with three pages, going from 1 to 2 relabels it.
        if (pageIdx > 0) {
            prevBtn.setEnabled(true);

            if (pageIdx >= panelList.size() - 1) {
                nxtBtn.setText("Run");
            } else {
                nxtBtn.setText("Next >");
            }
        }
    }

    private void previousButtonListener() {
        prevBtn.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                previousPage();
            }
        });
    }

    private void previousPage() {
        // Already on the first page, so there is nothing to go back to.
        if (pageIdx <= 0) {
            return;
        }
        changePage(pageIdx, pageIdx - 1);
        pageIdx--;
        if (pageIdx >= 0) {
            // Back is disabled on reaching page 0. Any other earlier page cannot be the last, so
            // Next is given back its "Next >" label after leaving the Run page.
            if (pageIdx == 0) {
                prevBtn.setEnabled(false);
            } else {
                nxtBtn.setText("Next >");
            }
        }
    }

    /**
     * moveFrom runs before the old panel is removed and moveTo before the new one is added, so a
     * page can refresh its contents (the output page rebuilds its file table) before it is shown.
     * revalidate and repaint are needed for Swing to lay out and draw the swapped child.
     */
    private void changePage(int oldPage, int newPage) {
        panelList.get(oldPage).moveFrom();
        this.remove(panelList.get(oldPage));
        panelList.get(newPage).moveTo();
        this.add(panelList.get(newPage));
        revalidate();
        repaint();
    }

    private void load() {
    }

    protected void applyClicked() {
        // Both buttons are disabled while saving and checking, then re-enabled at the end whether
        // or not the checks passed.
        nxtBtn.setEnabled(false);
        prevBtn.setEnabled(false);
        // Every page saves, not only the visible one, so the checks below see values from all
        // three pages.
        for (T2NWizardPanel panel : panelList) {
            panel.save();
        }
        // The checks run in this order and only the first failure is reported. For example, with
        // no input files and no output directory, only the input-file warning appears.
        if (settings.getInputFiles().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Select one or more input files before running the network generator.",
                    "Input Files Blank", JOptionPane.WARNING_MESSAGE);
        } else if (settings.getOutputDirectory().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Select an output directory before running the network generator.",
                    "Output Directory Blank", JOptionPane.WARNING_MESSAGE);
        } else if (settings.getMetaUnionNetworkName().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Enter a value for the union meta-network name.", "No Union Meta-Network Name",
                    JOptionPane.WARNING_MESSAGE);
        } else if (settings.getSemanticUnionNetworkName().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Enter a value for the semantic meta-network name.", "No Union Semantic Network Name",
                    JOptionPane.WARNING_MESSAGE);
        } else {
            // This is reached only when all four checks pass. The settings are then marked valid
            // before any listener is told they are finished.
            settings.setValidState();
            for (T2NSettingsEventListener listener : listeners) {
                listener.finishedSettings();
            }
        }
        nxtBtn.setEnabled(true);
        prevBtn.setEnabled(true);
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals(closeMS)) {
            // In standalone mode, Close also ends the JVM; otherwise only this window is disposed,
            // and the program that opened it keeps running.
            if (T2NConstants.mode() == T2NConstants.Mode.STANADALONE) {
                dispose();
                System.exit(0);
            } else
                dispose();
        } else if (e.getActionCommand().equals(aboutMS)) {
            (new T2NAboutDialog()).show(this, "*ORA-NetMapper", "*ORA-NetMapper", settings.getVersion(), " ");
        }
    }
}
