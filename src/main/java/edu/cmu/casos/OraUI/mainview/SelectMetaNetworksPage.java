/*
 * Wizard page for a meta-network union that offers two exclusive sources: meta-networks already
 * loaded, picked from a tree, or the XML files in a directory chosen by a folder browser.
 * `createContentPanel` builds all controls, so `populate` and the getters depend on it having run
 * first. `populate` fills the tree from the owning dialog's dataset model and copies its current
 * selection. The dialog reads `isDirectorySelected` to decide which source to use, then calls
 * `getDirectory` or `getSelectedMetaMatrixList`.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.CasosFolderChooser;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.gui.controls.MetaNetworkTreeSelector;
import edu.cmu.casos.Utils.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

class SelectMetaNetworksPage extends MultiplePageCasosDialog.Page
{

    /**
     * Owning dialog, used to reach the controller's dataset model and preferences, and as the
     * parent of the folder chooser.
     */
    private final MetaMatrixUnionDialog dialog;
    private JRadioButton useLoadedButton;
    private MetaNetworkTreeSelector treeSelector;
    private JRadioButton useDirectoryButton;
    private JButton directoryBrowserButton;
    private JTextField directoryBrowserField;

    public SelectMetaNetworksPage(MetaMatrixUnionDialog dialog)
    {
        this.dialog = dialog;
        setTitle("Meta-Networks");
    }

    public void populate()
    {
        treeSelector.initialize(dialog.getOraController().getDatasetModel().getDynamicMetaMatrixList());
        treeSelector.select(dialog.getOraController().getDatasetModel().getSelectedDynamicMetaMatrixList(), 
                dialog.getOraController().getDatasetModel().getSelectedMetaMatrixList());
    }

    public boolean isDirectorySelected()
    {
        return useDirectoryButton.isSelected();
    }

    public String getDirectory()
    {
        // Appends `OraConstants.FILE_SEPARATOR` so callers can append a file name directly; an
        // empty field yields just the separator.
        return directoryBrowserField.getText() + OraConstants.FILE_SEPARATOR ;
    }

    public List<MetaMatrix> getSelectedMetaMatrixList()
    {
        return treeSelector.getSelectedMetaMatrixList();
    }

    @Override
    protected JPanel createContentPanel()
    {
        useLoadedButton = new JRadioButton("Union meta-networks already loaded:", true);
        treeSelector = new MetaNetworkTreeSelector();
        useDirectoryButton = new JRadioButton("<html>Union the meta-network files (.xml) in the directory:", false);
        directoryBrowserButton = new JButton("Browse...");
        directoryBrowserField = new JTextField();

        // Layout the buttons.
        WindowUtils.createButtonGroup(useLoadedButton, useDirectoryButton);
        // Links the tree selector to the "already loaded" radio button.
        ButtonTriggerEnable.Create(useLoadedButton, treeSelector);
        directoryBrowserButton.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                CasosFolderChooser casosFolderChooser = new CasosFolderChooser(dialog.getOraController().getPreferencesModel());
                // Only directories can be picked, because the page unions every meta-network file
                // inside the chosen folder.
                casosFolderChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                if (casosFolderChooser.showOpenDialog(dialog) == JFileChooser.APPROVE_OPTION) {
                    // The text field changes only when the user approves; cancelling leaves the
                    // previous path in place.
                    directoryBrowserField.setText(casosFolderChooser.getSelectedFile().getAbsolutePath());
                }
            }
        });

        // Layout the meta-matrix selector.
        JPanel panel = new JPanel(new BorderLayout(0, 5));
        WindowUtils.VerticalBoxPanel mainPanel = new WindowUtils.VerticalBoxPanel();
        mainPanel.alignLeft(useLoadedButton);
        // The right border mirrors the 25-pixel left indent, so the tree is inset evenly under its
        // radio button.
        treeSelector.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 25));
        mainPanel.indentLeft(treeSelector, 25);
        // In the center, the tree gets the spare height; the directory row sits at the south edge
        // with its preferred height.
        panel.add(mainPanel, BorderLayout.CENTER);
        mainPanel = new WindowUtils.VerticalBoxPanel();
        mainPanel.alignLeft(useDirectoryButton);
        mainPanel.indentLeft(WindowUtils.createHorizontalBox(directoryBrowserField, directoryBrowserButton), 25);
        panel.add(mainPanel, BorderLayout.SOUTH);
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray),
                BorderFactory.createEmptyBorder(3, 3, 3, 3)));
        return panel;
    }
}
