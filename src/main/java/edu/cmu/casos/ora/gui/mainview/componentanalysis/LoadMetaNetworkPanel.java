/*
 * Panel with a single file chooser for picking a meta-network file. Every change reported by the
 * chooser is forwarded straight to the dialog's loadFile with the chooser's current filename, so
 * no separate confirm step exists.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis;

import edu.cmu.casos.gui.controls.CasosFileChooserTextField;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LoadMetaNetworkPanel extends JPanel
{
    private CasosFileChooserTextField fileChooser;

    public LoadMetaNetworkPanel( final ComponentAnalysisDialog dialog, PreferencesModel preferencesModel )
    {
        super( new BorderLayout() );
        fileChooser = new CasosFileChooserTextField( preferencesModel, "", true );
        // The chooser's own label is blanked because the prompt line placed above it already
        // describes the field.
        fileChooser.setLabel( "" );
        WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
        panel.alignLeft( "Select a meta-network file:" );
        panel.strut( 3 );
        panel.alignLeft( fileChooser );
        add( panel, BorderLayout.NORTH );

        fileChooser.addChangeListener( new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent changeEvent) {
                dialog.loadFile( fileChooser.getFilename() );
            }
        });
    }
}
