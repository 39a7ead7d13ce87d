/*
 * Loads a saved view model from an XML file and installs its rules in the current meta-network's
 * view. importXML parses the file with a fresh ViewModelHandler. processResult then computes every
 * measure the rules need and adds the collected rules to the view model. Parse problems reach the
 * static ErrorProcessor as messages rather than exceptions, so processResult still runs with
 * whatever rules were collected.
 */
package edu.cmu.casos.draft.views.xml;

import edu.cmu.casos.draft.views.ViewData;
import edu.cmu.casos.draft.views.ViewDataController;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.IRule;
import edu.cmu.casos.draft.views.viewmodel.rules.LocalRule;
import edu.cmu.casos.metamatrix.dynetml.MetaMatrixSax;
import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;
import edu.cmu.casos.visualizer.VisualizerController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class ViewModelImporter {
    /**
     * One instance is shared by every call to importXML.
     */
    private static MetaMatrixSax.ErrorProcessor errorProcessor = new MetaMatrixSax.ErrorProcessor();

    public static void importXML(File file, VisualizerController controller)
            throws FileNotFoundException {
        System.out.println(file.getAbsolutePath());
        ViewModelHandler handler = new ViewModelHandler(file.getAbsolutePath());
        parse(file.getAbsolutePath(), new FileInputStream(file.getAbsolutePath()), handler, errorProcessor);
       processResult(handler,controller);
    }

    /** 
     * Computes the measures the parsed rules need and adds the rules to the
     * view model of the current meta-network.
     * */
    public static void processResult(ViewModelHandler handler, VisualizerController controller) {
        // Measures are computed before any rule is added; a name listed twice is computed twice.
        for(String measureName : handler.getMeasuresToRun()) {
            controller.computeMeasure(measureName,false);
        }
        ViewData data = ViewDataController.getViewData(controller.getCurrentMetaMatrix());
        Map<ViewProperty, List<IRule>> map = handler.getViewMapTemp();
        for (ViewProperty prop : map.keySet()) {
            List<IRule> rules = map.get(prop);
            // Walks each list from the end, so rules are added in the reverse of parse order. Only
            // LocalRule instances are added.
            for(int i = rules.size()-1;i>=0;i--){
                IRule iRule = rules.get(i);
                if(iRule instanceof LocalRule){
                    data.getViewModel().addRule((LocalRule)iRule,prop);
                }
            }
         }
      

    }

    /**
     * Reads the stream as UTF-8 through UnicodeReader and reports failures on ep instead of
     * throwing. An I/O error sets a message. A parse error is printed, then sets a message with
     * its line and a title. Any other SAXException, the cancel signals included, is swallowed.
     */
    public static void parse(String filename, InputStream in,
            DefaultHandler defaultHandler, MetaMatrixSax.ErrorProcessor ep) {
        try {

            try (UnicodeReader u = new UnicodeReader(in, "UTF-8")) {
                InputSource i = new InputSource(u);
                parseImpl(i, defaultHandler, ep);
            }
        } catch (IOException ex) {
            ep.setErrorMessage("I/O Exception when reading file: " + filename);
        } catch (SAXParseException spe) {
            System.err.println("SAX Parser Exception at line " + spe.getLineNumber() + " column " + spe.getColumnNumber());
            System.err.println(spe.toString());
            System.err.println("SAX Exception: " + spe.getMessage());
            System.err.println("Handler filename: " + filename);
            ep.setErrorMessage("An error occurred parsing the file at line "
                    + spe.getLineNumber() + ":\n" + filename + "\n\n"
                    + "The parser returned the following message:\n" + spe.getMessage() + "");
            ep.setErrorMessageTitle("Parse Error");
        } catch (SAXException e) {
            if (e == MetaMatrixSax.EARLY_TERMINATION_EXCEPTION || e == MetaMatrixSax.CANCEL_EXCEPTION) {
                // Do nothing.  This is the cancel notification from the XML parser.
            }

        }
    }

    private static void parseImpl(InputSource source,
            DefaultHandler defaultHandler, MetaMatrixSax.ErrorProcessor ep)
            throws IOException, SAXException {
        // The platform default XMLReader receives ep as its error handler, so the content
        // handler's own error methods are not called on this path.
        XMLReader xmlReader = XMLReaderFactory.createXMLReader();
        // Keep external entities and DTDs out of the parse.
        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        xmlReader.setContentHandler(defaultHandler);
        xmlReader.setErrorHandler(ep);
        xmlReader.parse(source);
    }

   

}
