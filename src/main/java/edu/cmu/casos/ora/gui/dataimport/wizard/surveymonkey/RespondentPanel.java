/*
 * Collects where survey respondents go in the imported network: a combo box of canonical nodeset
 * types and a text field for the nodeset ID, defaulting to Agent and "Responder". Each call to
 * getRespondentNodesetInfo reads both controls into a new NodesetInfo. populate copies that object
 * into the schema, and validateControlState checks that its ID is not empty.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.surveymonkey;

import edu.cmu.casos.dataimport.surveymonkey.Question;
import edu.cmu.casos.dataimport.surveymonkey.QuestionResponseSchema;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;

public class RespondentPanel extends AbstractSurveyMonkeyPanel
{
    private JComboBox<NodesetType> _NS;
    private JTextField _NS_ID;

    public RespondentPanel()
    {
        creatAndLayoutControls();
    }

    private void creatAndLayoutControls()
    {
        _NS = new JComboBox<NodesetType>(NodesetType.getCanonicalTypes());
        _NS_ID = new JTextField();
        // Each time the type selection fires an action, the ID field is overwritten with the
        // selected type's name, so choosing a type replaces any ID the user typed.
        _NS.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                _NS_ID.setText(getRespondentNodesetInfo().type.toString());
            }
        });
        _NS.setSelectedItem(NodesetType.Agent);

        WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
        panel.strut(10);
        panel.alignLeft("<html>A node is created for each survey taker and added to the responder nodeset.");
        panel.strut(5);
        WindowUtils.VerticalFormPanel formPanel = new WindowUtils.VerticalFormPanel(3, 3, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL);
        formPanel.addRow("Responder nodeset:", _NS, 3, _NS_ID);
        panel.alignLeft(formPanel);
        panel.strut(5);

        // Default responder nodeset
        _NS.setSelectedItem(NodesetType.Agent);
        _NS_ID.setText("Responder");

        add(panel, BorderLayout.NORTH);
    }

    /**
     * Nothing on this panel depends on the survey questions, so initialization does nothing.
     */
    @Override
    void initialize(Collection<Question> questions)
    {
    }


    /**
     * Builds a fresh object on every call, so later edits to the controls do not change an
     * instance already handed out.
     */
    public NodesetInfo getRespondentNodesetInfo()
    {
        NodesetInfo info = new NodesetInfo();
        info.type = (NodesetType) _NS.getSelectedItem();
        info.id = _NS_ID.getText();
        return info;
    }

    @Override
    public void populate(QuestionResponseSchema schema)
    {
        schema.setRespondentNodesetInfo(getRespondentNodesetInfo());
    }

    @Override
    public boolean validateControlState()
    {
        // StringUtils.isEmpty treats both null and "" as missing, but a blank such as " " passes.
        // On failure an error dialog is shown, and returning false stops the page's validation
        // chain.
        if(StringUtils.isEmpty(getRespondentNodesetInfo().id))
        {
            JOptionPane.showMessageDialog(this, "Please specify a respondent Nodeset ID.", "No Respondent Nodeset ID", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

}
