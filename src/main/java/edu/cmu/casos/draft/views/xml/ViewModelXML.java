/*
 * Saves the view model of a meta-network as XML, listing its rules per view property.
 * writeXMLForMatrix asks the user for a file and hands it to saveTo. saveTo writes the XML
 * declaration and a MetaNetwork root element, plus, for a SimpleViewModel, one element per
 * property holding its override, super and base rules, each rule writing its own markup. All
 * writing goes through the static output field, which saveTo opens and closes, so the helpers work
 * only while a save is running.
 */
package edu.cmu.casos.draft.views.xml;

import edu.cmu.casos.draft.views.IViewModel;
import edu.cmu.casos.draft.views.SimpleViewModel;
import edu.cmu.casos.draft.views.ViewDataController;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.ComplexWithSuperRule;
import edu.cmu.casos.draft.views.viewmodel.rules.GlobalRule;
import edu.cmu.casos.draft.views.viewmodel.rules.LocalRule;
import edu.cmu.casos.gis.util.KMLWriter;
import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.visualizer.VisualizerFrame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFileChooser;

/**
 * Creates and saves the viewmodel as an xml file.
 *
 */
public class ViewModelXML {

    /**
     * Writer of the save in progress, set by saveTo before writeHeader and writeViewProperty use
     * it. It is shared by all calls, so two saves at once would write through the same field.
     */
    static OutputStreamWriter output;

    public static OutputStream createOutputStream(File file) throws IOException {
        // FileOutputStream creates the file or truncates an existing one.
        return new FileOutputStream(file);
    }

    /**
     * Saves the view model of the given MetaMatrix in xml format to a file
     * chosen by the user.
     *
     * @param mm MetaMatrix
     * @param visFrame frame
     * @throws IOException
     */
    public static void writeXMLForMatrix(MetaMatrix mm, VisualizerFrame visFrame) throws IOException {
        IViewModel model = ViewDataController.getViewData(mm).getViewModel();
        CasosFileChooser fc = new CasosFileChooser(visFrame.getController().getOraController().getPreferencesModel());
        int returnVal = fc.showSaveDialog(visFrame);
        File selectedFile;
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            selectedFile = fc.getSelectedFile();
        } else {
            // User either clicked cancel or an error occured.
            return;
        }
        // Force the extension to be .xml.
        String fileName = selectedFile.getAbsolutePath();
        // The check is case-sensitive, so report.XML becomes report.XML.xml.
        if (!fileName.endsWith(".xml")) {
            selectedFile = new File(fileName + ".xml");
        }
        // Do the saveAs.
        if (selectedFile != null) {
            saveTo(selectedFile, model, mm);
        }

    }

    private static void saveTo(File selectedFile, IViewModel model, MetaMatrix mm) throws IOException {
        OutputStream outputStream = createOutputStream(selectedFile);
        output = new OutputStreamWriter(outputStream, "UTF-8");
        writeHeader();
        // The id is XML-escaped, so quotes or angle brackets in it keep the file
        // well formed.
        output.write("<MetaNetwork id=\"" + KMLWriter.xmlText(mm.getId()) + "\">\n");
        // Other view model types get an empty MetaNetwork element. Properties are written in this
        // fixed order.
        if (model instanceof SimpleViewModel) {
            HashMap<ViewProperty, ComplexWithSuperRule> ruleMap = ((SimpleViewModel) model).getRuleMap();
            writeViewProperty(ruleMap, ViewProperty.NODE_COLOR, "NodeColor");
            writeViewProperty(ruleMap, ViewProperty.NODE_SIZE, "NodeSize");
            writeViewProperty(ruleMap, ViewProperty.NODE_VISIBILITY, "NodeVisibility");
            writeViewProperty(ruleMap, ViewProperty.EDGE_COLOR, "LinkColor");
            writeViewProperty(ruleMap, ViewProperty.EDGE_VISIBILITY, "LinkVisibility");
            writeViewProperty(ruleMap, ViewProperty.EDGE_WIDTH, "LinkWidth");
        }
        output.write("</MetaNetwork>");
        // Closing flushes the writer's buffered characters to the file.
        output.close();

    }

    private static void writeViewProperty(HashMap<ViewProperty, ComplexWithSuperRule> ruleMap, ViewProperty property, String name) throws IOException {
        // Writes nothing for a property with no rule entry. Otherwise it wraps the overrides, then
        // the super rule, then the base rule in an element called name, skipping a missing super
        // or base rule.
        ComplexWithSuperRule complexWithSuperRule = ruleMap.get(property);
        if (complexWithSuperRule != null) {
            output.write("<" + name + ">\n");
            for (LocalRule rule : (ArrayList<LocalRule>) complexWithSuperRule.getOverrides()) {
                rule.startElement(output);
                output.write("\n\t\t\t");
                rule.writeContents(output);
                output.write("\n");
                rule.endElement(output);
                output.write("\n");

            }
            LocalRule superRule = complexWithSuperRule.getSuperRule();
            if (superRule != null) {
                superRule.startElement(output);
                output.write("\n");
                superRule.writeContents(output);
                output.write("\n");
                superRule.endElement(output);
                output.write("\n");

            }
            GlobalRule baseRule = complexWithSuperRule.getBaseRule();
            if (baseRule != null) {
                baseRule.startElement(output);
                output.write("\n");
                baseRule.writeContents(output);
                output.write("\n");
                baseRule.endElement(output);
                output.write("\n");

            }
            output.write("</" + name + ">\n");

        }

    }

    private static void writeHeader() throws IOException {
        output.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

    }

}
