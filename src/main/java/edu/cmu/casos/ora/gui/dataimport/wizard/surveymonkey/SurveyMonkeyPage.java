/*
 * Top-level page of the Survey Monkey import wizard: a file chooser for the data files, stacked
 * above the respondent, schema and option panels. Choosing files reads their questions and
 * rebuilds the schema tables. At finish the manager calls validateControlState, then getSchema and
 * getSurveyMonkeyDataFilenames. The page also acts as the ISurveyMonkeyController handed to the
 * schema panel, and answers its requests for the respondent nodeset from the respondent panel.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.surveymonkey;

import edu.cmu.casos.dataimport.surveymonkey.Question;
import edu.cmu.casos.dataimport.surveymonkey.QuestionResponseSchema;
import edu.cmu.casos.dataimport.surveymonkey.SurveyMonkeyImporter;
import edu.cmu.casos.gui.controls.CasosFileChooserTextField;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.ora.gui.dataimport.LoadSaveConfigurationButtonPanel;
import edu.cmu.casos.util.PreferencesModel;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SurveyMonkeyPage extends JPanel implements ISurveyMonkeyController {
    private final SurveyMonkeyPageManager jsonPageManager;

    private CasosFileChooserTextField fileChooser;
    private RespondentPanel respondentPanel;
    private SchemaPanel schemaPanel;
    private OptionPanel optionPanel;
    private LoadSaveConfigurationButtonPanel buttonPanel;

    public SurveyMonkeyPage(SurveyMonkeyPageManager jsonPageManager)
    {
        this.jsonPageManager = jsonPageManager;
        // createControls must run first, because layoutControls and configureButtons both use the
        // fields it assigns.
        createControls();
        layoutControls();
        configureButtons();
    }

    private PreferencesModel getPreferencesModel()
    {
        // Preferences come from the manager's controller, so the manager field must be assigned
        // before createControls runs.
        return jsonPageManager.getOraController().getPreferencesModel();
    }

    public void createControls()
    {
        fileChooser = new CasosFileChooserTextField(getPreferencesModel(), "", true);
        fileChooser.setLabel("");
        respondentPanel = new RespondentPanel();
        // Passing this gives the schema panel's link table access to getRespondentNodesetInfo
        // below.
        schemaPanel = new SchemaPanel(this);
        optionPanel = new OptionPanel();
        buttonPanel = new LoadSaveConfigurationButtonPanel(jsonPageManager.getOraController());
    }

    private void layoutControls()
    {
        WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
        panel.alignLeft("Select one or more data files:");
        panel.strut(3);
        panel.alignLeft(fileChooser);

        double fill = TableLayout.FILL;
        // One column and five rows, of which only the third fills. The schema panel therefore
        // takes all spare height, while the file chooser, respondent and option panels keep their
        // preferred sizes. Components are placed only in rows 0 to 3.
        double[][] cellsize={{fill},{TableLayout.PREFERRED, TableLayout.PREFERRED, fill, TableLayout.PREFERRED, TableLayout.PREFERRED}};

        TableLayout layout=new TableLayout(cellsize);

        layout.setVGap(5);
        setLayout(layout);

        add(panel,"0,0");
        add(respondentPanel, "0,1");
        add(schemaPanel, "0,2");
        add(optionPanel, "0,3");

    }

    private void configureButtons()
    {
        // Load
        buttonPanel.setLoadActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                if(buttonPanel.promptLoad()!=null)
                {
                }
            }
        });

        // Save
        buttonPanel.setSaveActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if(buttonPanel.promptSave()!=null)
                {
                }
            }
        });

        // File selection
        fileChooser.addChangeListener(new ChangeListener()
        {

            @Override
            public void stateChanged(ChangeEvent e)
            {
                // Each change of selection re-reads the questions from the chooser's filename and
                // reinitializes both schema tables. revalidate and repaint are needed because the
                // rebuilt tables can change size.
                Collection<Question> questions = SurveyMonkeyImporter.getQuestions(fileChooser.getFilename());
                schemaPanel.initialize(questions);

                revalidate();
                repaint();
            }

        });
    }

    public boolean validateControlState()
    {

        // Panels are checked top to bottom, and the first failure ends the check, so later panels
        // are not validated until earlier ones pass.
        if(!respondentPanel.validateControlState())
        {
            return false;
        }
        if(!schemaPanel.validateControlState())
        {
            return false;
        }
        if(! optionPanel.validateControlState())
        {
            return false;
        }

        return true;
    }

    public QuestionResponseSchema getSchema()
    {
        // Only the respondent and schema panels write into the schema; the option panel takes part
        // in validation but not here.
        QuestionResponseSchema schema = new QuestionResponseSchema();
        respondentPanel.populate(schema);
        schemaPanel.populate(schema);

        return schema;
    }

    public String[] getSurveyMonkeyDataFilenames()
    {
        return fileChooser.getFilenamesAsArray();
    }

    @Override
    public NodesetInfo getRespondentNodesetInfo() {
        return respondentPanel.getRespondentNodesetInfo();
    }
}
