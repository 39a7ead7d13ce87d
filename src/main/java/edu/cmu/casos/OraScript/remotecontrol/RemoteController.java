package edu.cmu.casos.OraScript.remotecontrol;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.metamatrix.DynamicMetaMatrixWriter;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.util.trace;
import edu.cmu.casos.visualizer.VisualizerFactory;

import java.io.File;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Runs an XML script of commands (load, visualize, save) against one current network, with or
 * without an OraController. The root element's attributes createOraController, showOraFrame and
 * showOraSplashScreen (each true by default) say how the program is started.
 */
public class RemoteController {
    private enum Command {LOAD, VISUALIZE, SAVE, UNRECOGNIZED}

    private OraController oraController;
    private DynamicMetaNetwork dynamicMetaNetwork;
    private boolean showOraFrame, createOraController;

    /**
     * Only reads the root flags; an error is logged and not rethrown.
     */
    public void parse(String filename) {
        try {
            Element root = createBuilder().build(filename).getRootElement();
            createOraController = parseBooleanAttribute(root, "createOraController");
            showOraFrame = parseBooleanAttribute(root, "showOraFrame");
            if (showOraFrame && !createOraController)
                throw new Exception("showOraFrame = true, createOraController = false is an illegal combination of parameters");
        }
        catch (Exception e) {
            trace.out("Error reading file " + filename + ": " + e);
        }
    }

    /**
     * Runs the commands in document order; the first failing command ends the script.
     */
    public void run(String filename) {
        Element commandElement = null;
        try {
            Element root = createBuilder().build(filename).getRootElement();
            for (Object child : root.getChildren()) {
                commandElement = (Element) child;
                switch (parseCommand(commandElement)) {
                    case LOAD:
                        load(commandElement);
                        break;
                    case VISUALIZE:
                        visualize(commandElement);
                        break;
                    case SAVE:
                        save(commandElement);
                        break;
                    default:
                        trace.out("Unrecognized command: " + commandElement.getName());
                        break;
                }
            }
        }
        catch (Exception e) {
            trace.out("Error processing " + (commandElement == null ? "file " + filename : "the command " + commandElement.getName()) + ": " + e);
        }
    }

    private SAXBuilder createBuilder() {
        SAXBuilder builder = new SAXBuilder();
        // Do not resolve external entities in the script file
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        return builder;
    }

    /**
     * The loaded network becomes the current one, used by later commands without a filename.
     */
    private void load(Element command) throws Exception {
        dynamicMetaNetwork = DynetmlImporter.readFile(getChildText(command, "filename", true));
        if (createOraController) {
            oraController.getDatasetModel().add(dynamicMetaNetwork);
        }
    }

    /**
     * A filename given here overrides the current network for this command only.
     */
    private void visualize(Element command) throws Exception {
        DynamicMetaNetwork network = dynamicMetaNetwork;
        String filename = getChildText(command, "filename", false);
        if (filename != null)
            network = DynetmlImporter.readFile(filename);
        if (createOraController) {
            if (!oraController.getDatasetModel().getDynamicMetaMatrixList().contains(network)) {
                oraController.getDatasetModel().add(network);
            }
            oraController.visualizeDynamicMetaMatrix(network, true);
        } else {
            // Without a controller the network goes to a standalone visualizer.
            VisualizerFactory.createVisualizer(network, null, null, false, true);
        }
    }

    /**
     * Writes the current network as DyNetML to the given filename.
     */
    private void save(Element command) throws Exception {
        DynamicMetaMatrixWriter.toDynetML(dynamicMetaNetwork, new File(getChildText(command, "filename", true)));
    }

    private String getChildText(Element parentElement, String childName, boolean isRequired) throws Exception {
        Element childEle = parentElement.getChild(childName);
        String text = (childEle == null) ? null : childEle.getText();
        if (text == null && isRequired)
            throw new Exception("Element " + parentElement.getName() + " does not have a child: " + childName);
        return text;
    }

    private boolean parseBooleanAttribute(Element parentElement, String attributeName) {
        String attributeText = parentElement.getAttributeValue(attributeName);
        return (attributeText == null) || Boolean.valueOf(attributeText).booleanValue();
    }

    /**
     * Element names are matched ignoring case; unknown names are logged, not fatal.
     */
    private Command parseCommand(Element command) {
        try {
            return Command.valueOf(command.getName().toUpperCase());
        } catch (IllegalArgumentException e) {
            return Command.UNRECOGNIZED;
        }
    }

    public boolean isShowOraFrame()                     { return showOraFrame; }
    public boolean isCreateOraController()              { return createOraController; }
    public void setOraController(OraController oraController)  { this.oraController = oraController; }
}
