/*
 * Executes XML script files against ORA. parse reads three boolean flags from the root element's
 * attributes. run walks the root's child elements in document order and dispatches each one by
 * element name to load, visualize, report or save. The current network lives in
 * dynamicMetaNetwork: LOAD replaces it, SAVE writes it, and VISUALIZE shows it unless the command
 * names its own file. parse should come before run, because createOraController decides whether
 * networks go into the OraController's dataset model, and until parse sets it the flag is false.
 */
package edu.cmu.casos.ora.script;

import edu.cmu.casos.metamatrix.DynamicMetaMatrixWriter;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.util.trace;
import edu.cmu.casos.visualizer.VisualizerFactory;

import java.io.File;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class RemoteController {
    private enum Command {LOAD, VISUALIZE, REPORT, SAVE, UNRECOGNIZED}

    private OraController oraController;
    private DynamicMetaNetwork dynamicMetaNetwork;
    /**
     * These flags hold Java's default false until parse reads them from the script's root
     * attributes.
     */
    private boolean showOraFrame, showOraSplashScreen, createOraController;

    public RemoteController(OraController oraController) {
        this.oraController = oraController;
    }

    public RemoteController() {
        oraController = null;
    }

    public void parse(String filename) {
        SAXBuilder builder = new SAXBuilder();
        // Do not resolve external entities in the script file
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        try {
            Element root = builder.build(filename).getRootElement();
            // A missing attribute defaults to true, so a root element with no attributes asks for
            // a controller, a frame and a splash screen.
            createOraController = parseBooleanAttribute(root, "createOraController", true);
            showOraFrame = parseBooleanAttribute(root, "showOraFrame", true);
            showOraSplashScreen = parseBooleanAttribute(root, "showOraSplashScreen", true);

            // This exception is caught just below and only traced, so the flags keep the values
            // just read.
            if (showOraFrame && !createOraController)
                throw new Exception("showOraFrame = true, createOraController = false is an illegal combination of parameters");
        }
        catch (Exception e) {
            trace.out("Error reading file " + filename + ": " + e);
        }
    }

    public void run(String filename) {
	    SAXBuilder builder = new SAXBuilder();
        // Do not resolve external entities in the script file
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Command command;
        try {
	        Element root = builder.build(filename).getRootElement();
            // Commands run in document order, so a LOAD must come before any SAVE or VISUALIZE
            // without a filename that relies on it.
            List<Element> commandElements = root.getChildren();
            for (Element commandElement : commandElements) {
                command = parseCommand(commandElement);
                switch (command) {
                    case LOAD:
                        load(commandElement);
                        break;

                    case VISUALIZE:
                        visualize(commandElement);
                        break;

                    case REPORT:
                        report(commandElement);
                        break;

                    case SAVE:
                        save(commandElement);
                        break;

                    case UNRECOGNIZED:
                        trace.out("Unrecognized command: " + commandElement.getName());
                        break;
                }
            }

        }
        catch (CommandException e) {
            trace.out("Error processing the command: " + e.getCommand() + ": " + e.getMessage() );
        }
        catch (Exception e) {
            trace.out("Error reading file " + filename + ": " + e);
        }
    }

    private void load(Element command) throws CommandException {
        try {
            // The filename child is required, and the loaded network replaces any earlier one held
            // by this controller.
            dynamicMetaNetwork = DynetmlImporter.readFile(getChildText(command, "filename", true));

            if (isCreateOraController()) {
                oraController.getDatasetModel().add(dynamicMetaNetwork);
            }
        }
        catch (Exception e) { throw new CommandException(e, Command.LOAD); }
    }

    private void visualize(Element command) throws CommandException {
        try {
            // The local variable shadows the field, so a network read from this command's own
            // filename is shown only here and does not replace the loaded network that SAVE
            // writes.
            DynamicMetaNetwork dynamicMetaNetwork = this.dynamicMetaNetwork;
            String filename = getChildText(command, "filename", false);
            if (filename != null)
                dynamicMetaNetwork = DynetmlImporter.readFile(filename);

            if (isCreateOraController()) {
                // The contains check keeps a network that LOAD already added from being added to
                // the dataset model a second time.
                if (!oraController.getDatasetModel().getDynamicMetaMatrixList().contains(dynamicMetaNetwork)) {
                    oraController.getDatasetModel().add(dynamicMetaNetwork);
                }
                oraController.visualizeDynamicMetaMatrix(dynamicMetaNetwork, true);
            }
            else {
                VisualizerFactory.createVisualizer(dynamicMetaNetwork, null, null, false, true);
            }

        }
        catch (Exception e) { throw new CommandException(e, Command.VISUALIZE); }
    }

    //TODO: Implement report().
    private void report(Element command) throws CommandException {
    }

    private void save(Element command) throws CommandException {
        // Writes whatever network the last LOAD set; the filename child is required.
        try { DynamicMetaMatrixWriter.toDynetML(dynamicMetaNetwork, new File(getChildText(command, "filename", true))); }
        catch (Exception e) { throw new CommandException(e, Command.SAVE); }
    }

    /**
     * Returns the text of the named child, or null when the child is absent and not required. The
     * required check fires only when that null results from a missing child element.
     */
    private String getChildText(Element parentElement, String childName, boolean isRequired) throws Exception {
        if (parentElement == null)
            throw new Exception("Null element passed into getChildElementText()");

        String text = null;
        Element childEle = parentElement.getChild(childName);
        if (childEle != null)
            text = childEle.getText();

        if (text == null && isRequired)
            throw new Exception("Element " + parentElement.getName() + " does not have a child: " + childName);

        return text;
    }

    /**
     * Boolean.valueOf is true only for "true" in any letter case: "TRUE" gives true, while "yes"
     * or "1" give false. A missing attribute gives the default.
     */
    private boolean parseBooleanAttribute(Element parentElement, String attribteName, boolean defaultBooleanValue) throws Exception {
        if (parentElement == null)
            throw new Exception("Null element passed into getChildElementText()");

        boolean value = defaultBooleanValue;
        String attributeText = parentElement.getAttributeValue(attribteName);
        if (attributeText != null)
            value = Boolean.valueOf(attributeText).booleanValue();

        return value;
    }
    /**
     * The element name is upper-cased before the enum lookup, so "load" and "Load" both map to
     * LOAD. A name that matches no constant makes valueOf throw, which is caught and leaves
     * UNRECOGNIZED.
     */
    private Command parseCommand(Element command) {
        Command enumCommand = Command.UNRECOGNIZED;
        try { enumCommand = Command.valueOf(command.getName().toUpperCase()); }
        catch (Exception e) {}

        return enumCommand;
    }

    public DynamicMetaNetwork getDynamicMetaNetwork()   { return dynamicMetaNetwork; }
    public boolean isShowOraFrame()                     { return showOraFrame; }
    public boolean isShowOraSplashScreen()              { return showOraSplashScreen;  }
    public boolean isCreateOraController()              { return createOraController; }
    public OraController getOraController()             { return oraController; }
    public void setOraController(OraController oraController)  { this.oraController = oraController; }
    
    /**
     * Wraps a failure together with the command that was running, so run can report which command
     * failed.
     */
    private class CommandException extends Exception {
        private final Command command;

        public CommandException(Exception cause, Command command) {
            super(cause);
            this.command = command;
        }

        public CommandException(Command command, String message) {
            super(message);
            this.command = command;
        }

        public Command getCommand() { return command; }
    }
}
