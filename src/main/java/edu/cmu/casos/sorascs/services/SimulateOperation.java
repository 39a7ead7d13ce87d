/*
 * Base for simulation operations: callers must set properties first, then the input and output
 * parameters, which the data service resolves to local files; isBuilt requires both. Subclasses
 * supply the simulations, build their input and submit them, and cleanup closes both files and
 * tags the output with service and call ids. Helper methods read
 * <VIRTUAL_EXP_DIR>/<serviceName>/<serviceName>_VE.xml and write the values it selects into a
 * shared Properties object. Other helpers expand a three-variable Box-Behnken design into numbered
 * case entries and save the run's properties as an XML settings file.
 */
package edu.cmu.casos.sorascs.services;

import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.services.data.DataServiceFactory;
import edu.cmu.casos.sorascs.services.data.IDataService;
import edu.cmu.casos.sorascs.services.model.Simulation;
import edu.cmu.casos.sorascs.util.DateTimeUtils;
import edu.cmu.casos.sorascs.util.XMLUtilities;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class SimulateOperation extends AbstractOperation<Boolean> {
  
  /**
   * Local paths returned by the data service, not the raw arguments; both stay null until their
   * setters run, which keeps isBuilt false.
   */
  private String input;
  private String output;
  private String clientId;
  private String veRunDir; // virtual experiment run dir
  /**
   * Property key left out of the settings XML written by storeExperimentSettings; the comparison
   * ignores case.
   */
  public static final String PRIOR_EXPERIMENT = "priorExp";
  
  /**
   * Initialize run directory for virtual experiment. 
   */
  public void setVeRunDir() throws SORASCSException{
    if (getProperties() == null) {
      throw new SORASCSException("Must call setProperties before calling setVeRunDir");
    }
    // The directory comes from the catalina.home system property alone, e.g. /srv/tomcat gives
    // /srv/tomcat/webapps/tmp/virtualExperiment.
    String tomcatHome = System.getProperty("catalina.home");
    veRunDir = tomcatHome + "/webapps/tmp/virtualExperiment";
  }
  
  public String getVeRunDir(){
    return veRunDir;
  }
  
  public void setClientId(String clientId) {
    this.clientId = clientId;
  }
  
  public String getClientId() {
    return clientId;
  }
  
  public void setInputParameter(String input) throws SORASCSException {
    if (getProperties() == null) {
      throw new SORASCSException("Must call setProperties before calling setOutputParameter");
    }
    // Properties must be set first because the data service resolves the path with them; the
    // resolved local path is stored, not the argument.
    this.input = new DataServiceFactory().getDataService().getAsLocalFile(input, getProperties());
  }
  
  public String getInputParameter() {
    return input;
  }
  
  public void setOutputParameter(String output) throws SORASCSException {
    if (getProperties() == null) {
      throw new SORASCSException("Must call setProperties before calling setOutputParameter");
    }
    this.output = new DataServiceFactory().getDataService().getAsLocalFile(output, getProperties());
    // The property keeps the caller's original output argument, while the field keeps the resolved
    // local path.
    getProperties().setProperty("SORASCS_outDir", output);
  }
  
  public String getOutputParameter() {
    return output;
  }
  
  @Override
  public abstract Boolean doOperation() throws SORASCSException;
  
  @Override
  public boolean isBuilt() {
    // Both resolved paths must be present in addition to the base checks.
    return super.isBuilt() && input != null &&
    		output != null;
  }
  
  @Override
  public void cleanup() {
    IDataService ds = new DataServiceFactory().getDataService();
    Properties metaData = new Properties();
    // Input is closed with a fresh metadata object before the service and call ids are added, so
    // those tags go only with the output close; each tag is skipped when its property is absent.
    ds.close(input, metaData, getProperties());
    
    String serviceId = getProperties().getProperty("SORASCS.serviceId");
    if (serviceId != null) {
      metaData.setProperty("SORASCS.source", serviceId);
    }
    String callId = getProperties().getProperty("SORASCS.callId");
    if (callId != null) {
      metaData.setProperty("SORASCS.callId", callId);
    }
    ds.close(output, metaData, getProperties());
  }
  
  /**
   * A model collects the input parameters of a simulation. When multiple simulations
   * are requested, a list of model is return.
   * 
   * @return a list of model, one simulation for each model
   * @throws SORASCSException
   */
  public abstract List<Simulation> getSimulations() throws SORASCSException;
  
  public abstract void generateSimulationInput(Simulation sim) throws SORASCSException;

  public abstract String submit(Simulation sim) throws SORASCSException;
  
  /**
   * Storing the settings of the simulation that is running.
   */
  public void storeExperimentSettings() {
    Properties props = getProperties();

    // serviceName must be present, since a null value throws NullPointerException at the indexOf
    // check.
    String serviceName = props.getProperty("serviceName");
    
    // get service name without url prefix
    if (serviceName.indexOf("/") > 0) {
      serviceName = serviceName.substring(serviceName.lastIndexOf("/") + 1).trim();
    }

    // get simulation name and create filename
    String runName = props.getProperty("simulationName");

    // Nothing is written when simulationName is missing or empty.
    if (runName != null && runName.length() > 0) {

      // xml document for simulation settings
      Document settingsXML = XMLUtilities.createDom();
      Node settingsNode = settingsXML.createElement("Settings");
      settingsXML.appendChild(settingsNode);
      Node paramsNode = settingsXML.createElement("parameters");
      settingsNode.appendChild(paramsNode);

      // Every property except priorExp becomes a param element; keys and non-null values are cast
      // to String, so a non-String entry throws ClassCastException.
      Enumeration<Object> e = props.keys();
      String varName;
      String varVal;
      // get properties of simulation
      while (e.hasMoreElements()) {
        varName = (String) e.nextElement();
        varVal = (props.get(varName) == null) ? "" : (String) props.get(varName);
        if (!varName.equalsIgnoreCase(PRIOR_EXPERIMENT)) {
          // parse property name and value to xml
          Element paramNode = settingsXML.createElement("param");
          paramNode.setAttribute("name", varName);
          paramNode.setAttribute("value", varVal);
          paramsNode.appendChild(paramNode);
        }
      }

      // create settings destination
      String userDir = new DataServiceFactory().getDataService()
          .getAsLocalFile("/settings/", props);
      // mkdirs creates any missing parent directories and does nothing if the directory already
      // exists.
      new File(userDir).mkdirs();

      // create filename
      String currentDate = DateTimeUtils.getNow("MMM-dd-yyyy");
      if (runName.length() > 0) {
        // Spaces become hyphens, so run name "my run" for service Foo gives userDir +
        // Foo_my-run(<MMM-dd-yyyy date>)_config.xml.
        runName = runName.replace(" ", "-");
      } else {
        runName = "null";
      }
      // The name is appended directly to userDir, so userDir must end with a separator; otherwise
      // the file would sit beside the directory, the check below fails and nothing is written.
      String filename = userDir + serviceName + "_" + runName + "(" + currentDate
          + ")_config.xml";
      // Returns without writing when the canonical filename falls outside userDir, e.g. when
      // simulationName or serviceName contains ../ segments.
      if (!isWithinDirectory(new File(userDir), new File(filename))) {
        return;
      }
      // write to file
      XMLUtilities.domToXml(settingsXML, filename);
    }
  }
  
  /**
   * Checks that a file lies inside the given directory.
   */
  private static boolean isWithinDirectory(File dir, File file) {
    try {
      // Canonical paths resolve .. segments and symbolic links before the comparison; the trailing
      // separator on the prefix stops /a/set from matching /a/settings2.
      String base = dir.getCanonicalPath();
      String path = file.getCanonicalPath();
      String prefix = base.endsWith(File.separator) ? base : base + File.separator;
      return path.startsWith(prefix);
    } catch (IOException e) {
      // A path that cannot be resolved counts as outside the directory.
      return false;
    }
  }
  
  /**
   * Quotes a value as an XPath string literal.
   */
  private static String xpathLiteral(String value) {
    // Single quotes are used when possible, so abc gives 'abc'; a value containing ' but no " is
    // wrapped in double quotes instead.
    if (value.indexOf('\'') < 0)
      return "'" + value + "'";
    if (value.indexOf('"') < 0)
      return "\"" + value + "\"";
    // XPath 1.0 literals cannot escape quotes, so a value with both kinds is split at each ' and
    // rejoined with concat: a'b"c becomes concat('a',"'",'b"c').
    return "concat('" + value.replace("'", "',\"'\",'") + "')";
  }
  
  /**
   * Fills props from the virtual-experiment description for serviceName; the VIRTUAL_EXP_DIR
   * system property must be set, and nothing happens when the XML file is absent. When ve_case is
   * set, the template, variable and dependent-variable lookups are limited to the ve_case element
   * with that name.
   */
  public void prepareVirtualExperimentRun(Properties props, String simulatorVarPrefix){
    String fileSeparator = System.getProperty("file.separator");
    String veRootDir = System.getProperty("VIRTUAL_EXP_DIR");
    // Adds a trailing separator so that the service name forms a subdirectory.
    veRootDir = (veRootDir.endsWith(fileSeparator)) ? veRootDir : veRootDir+fileSeparator;
    String serviceName = props.getProperty("serviceName");
    String veDir = veRootDir + serviceName;
    String expCase = props.getProperty("ve_case");
    veDir = new File(veDir).getAbsolutePath();
    veDir = (veDir.endsWith(fileSeparator)) ? veDir : veDir+fileSeparator;
    if ((new File(veDir+serviceName+"_VE.xml")).exists()){
      try {
        Document veDoc = XMLUtilities.loadXml(veDir+serviceName+"_VE.xml");
        
        String pattern = "//ve_inputDeckTemplate";
        if (expCase!=null)
          pattern = "//ve_cases/ve_case[@name="+xpathLiteral(expCase)+"]/ve_inputDeckTemplate";
        // Only the first match is used; with no match, the template name and the dependent
        // attribute both become empty strings.
        Element veInputDeckTemplate = ((Element)XMLUtilities.getNodeXpath(veDoc, pattern).item(0));
        String inputDeckTemplate = (veInputDeckTemplate == null) ? "" : veInputDeckTemplate.getAttribute("name");
        String dependentVar = (veInputDeckTemplate == null) ? "" : veInputDeckTemplate.getAttribute("dependent");
        // An option whose dependentVal equals the current value of the property named by dependent
        // overrides the template, e.g. dependent="mode" with mode=fast picks
        // option[@dependentVal='fast'] and uses its value attribute.
        if (dependentVar!=null &&!"".equalsIgnoreCase(dependentVar)){
          String dependentVal = props.getProperty(dependentVar);
          if (dependentVal!=null && dependentVal.length()>0){
            pattern = pattern + "/options/option[@dependentVal="+xpathLiteral(dependentVal)+"]";
            if (XMLUtilities.getNodeXpath(veDoc, pattern).getLength()>0) {
              Element option = (Element)XMLUtilities.getNodeXpath(veDoc, pattern).item(0);
              inputDeckTemplate = option.getAttribute("value");
            }
          }
        }
        // An empty template name leaves inputDeckTemplate unchanged in props; otherwise the name
        // is made absolute against the working directory.
        if (inputDeckTemplate.length()>0) {
          inputDeckTemplate = new File(inputDeckTemplate).getAbsolutePath();
          props.put("inputDeckTemplate", inputDeckTemplate);
        }
        pattern = "//ve_variables/ve_variable";
        if (expCase!=null)
          pattern = "//ve_cases/ve_case[@name="+xpathLiteral(expCase)+"]/ve_variables/ve_variable";
        NodeList variables = XMLUtilities.getNodeXpath(veDoc, pattern);
        // Copies each listed variable under a prefixed key, e.g. prefix sim and variable rate copy
        // props[rate] to sim_rate; missing or empty values are skipped.
        for (int i=0; i < variables.getLength(); i++){
          Element var = (Element) variables.item(i);
          String newKey = simulatorVarPrefix+"_"+var.getAttribute("name");
          String value = props.getProperty(var.getAttribute("name"));
          if (value!=null && value.length()>0){
            props.put(newKey, value);
          }
        }
        pattern = "//ve_dependentVars/ve_variable";
        if (expCase!=null)
          pattern = "//ve_cases/ve_case[@name="+xpathLiteral(expCase)+"]/ve_dependentVars/ve_variable";
        NodeList dependentVars = XMLUtilities.getNodeXpath(veDoc, pattern);
        int varCnt = dependentVars.getLength();
        // Each dependent variable takes the value attribute of its first option matching the
        // current value of the property named in dependent; the added [@name=...] step narrows the
        // pattern to that variable.
        for (int i=0; i<varCnt; i++){
          Element var = (Element)dependentVars.item(i);
          String varName = var.getAttribute("name");
          String varDependent = var.getAttribute("dependent");
          String varDependentVal = props.getProperty(varDependent);
          if(varDependentVal!=null && varDependentVal.length()>0) {
            String optionPattern = pattern + "[@name="+xpathLiteral(varName)+"]/options/option[@dependentVal="+xpathLiteral(varDependentVal)+"]";
            NodeList nlist = XMLUtilities.getNodeXpath(veDoc, optionPattern);
            if (nlist!=null && nlist.getLength()>0){
              Element option = (Element)nlist.item(0);
              String varVal = option.getAttribute("value");
              props.put(varName, varVal);
            }
          }
        }
        // Model data sets are read from the whole document rather than per case, and are stored as
        // upload_0, upload_1 and so on in document order.
        pattern = "//ve_modelDataSets/ve_modelData";
        NodeList modelData = XMLUtilities.getNodeXpath(veDoc, pattern);
        for (int i=0; i<modelData.getLength(); i++){
          Element mData = (Element) modelData.item(i);
          props.put("upload_"+i,mData.getAttribute("name"));
        }
        if (veDoc.getElementsByTagName("ve_replications").getLength()>0) {
          Element replications = (Element)veDoc.getElementsByTagName("ve_replications").item(0);
          // A numberOfRun already supplied by the caller wins over the replication count, but
          // lengthOfRun below is always overwritten from ve_timesteps.
          if (props.getProperty("numberOfRun")==null)
            props.put("numberOfRun", replications.getAttribute("value"));
        }
        if (veDoc.getElementsByTagName("ve_timesteps").getLength()>0) {
          Element timesteps = (Element)veDoc.getElementsByTagName("ve_timesteps").item(0);
          props.put("lengthOfRun", timesteps.getAttribute("value"));
        }
      } catch (ParserConfigurationException e) {
        // Failures are only printed, so props may be left partly updated.
        e.printStackTrace();
      } catch (SAXException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      } catch (XPathExpressionException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Appends 13 Box-Behnken cases as casesTable_N entries, numbered from EXP_CASE_NUMBER + 1 (from
   * 1 when that property is absent), and stores the last number back in EXP_CASE_NUMBER. veCase is
   * split on ##: field 2 is the input deck and field 3 holds name=low,mid,high entries separated
   * by ;, of which the first three are used.
   */
  public void processBoxBehnken(Properties props, String veCase){
    String caseInputDeck = veCase.split("##")[2];
    String[] caseVars = veCase.split("##")[3].split(";");
    String[][] varValues = new String[3][3];
    String[] varNames = new String[3];
    String varStr = "";
    int caseNum = 0;
    if (props.getProperty("EXP_CASE_NUMBER")!=null)
      caseNum = Integer.parseInt(props.getProperty("EXP_CASE_NUMBER"));
    // Each variable in turn is held at its middle value while the other two run through all four
    // low/high pairs, giving 12 cases; with x=1,2,3;y=4,5,6;z=7,8,9 and i=0 these are x=2 with
    // (y,z) = (4,7), (4,9), (6,7) and (6,9).
    for (int i=0; i<3; i++){
      varNames[i] = caseVars[i].split("=")[0];
      varValues[i] = caseVars[i].split("=")[1].split(",");
      int a = (i+1)%3;
      int b = (i+2)%3;
      varStr = varNames[i]+"="+varValues[i][1]+";"+varNames[a]+"="+varValues[a][0]+";"+varNames[b]+"="+varValues[b][0];
      // Each entry is the assignment list followed by [INPUT_DECK]= and the deck, e.g.
      // x=2;y=4;z=7[INPUT_DECK]=deck.
      props.setProperty("casesTable_"+(++caseNum), varStr+"[INPUT_DECK]="+caseInputDeck);
      varStr = varNames[i]+"="+varValues[i][1]+";"+varNames[a]+"="+varValues[a][0]+";"+varNames[b]+"="+varValues[b][2];
      props.setProperty("casesTable_"+(++caseNum), varStr+"[INPUT_DECK]="+caseInputDeck);
      varStr = varNames[i]+"="+varValues[i][1]+";"+varNames[a]+"="+varValues[a][2]+";"+varNames[b]+"="+varValues[b][0];
      props.setProperty("casesTable_"+(++caseNum), varStr+"[INPUT_DECK]="+caseInputDeck);
      varStr = varNames[i]+"="+varValues[i][1]+";"+varNames[a]+"="+varValues[a][2]+";"+varNames[b]+"="+varValues[b][2];
      props.setProperty("casesTable_"+(++caseNum), varStr+"[INPUT_DECK]="+caseInputDeck);
    }
    // One centre point with all three variables at their middle values completes the 13 cases.
    varStr = varNames[0]+"="+varValues[0][1]+";"+varNames[1]+"="+varValues[1][1]+";"+varNames[2]+"="+varValues[2][1];
    props.setProperty("casesTable_"+(++caseNum), varStr+"[INPUT_DECK]="+caseInputDeck);
    
    props.setProperty("EXP_CASE_NUMBER", Integer.toString(caseNum)); 
  }
  
  
  /**
   * To process the new model uploads, modify the property file and adjust
   * paths of uploaded files 
   * 
   */
  public void processUploads(Properties props) {
    String fileSeparator = System.getProperty("file.separator");
    String veRootDir = System.getProperty("VIRTUAL_EXP_DIR");
    veRootDir = (veRootDir.endsWith(fileSeparator)) ? veRootDir : veRootDir+fileSeparator;
    String serviceName = props.getProperty("serviceName");
    String veDir = veRootDir + serviceName;
    props.getProperty("ve_case");
    // catalina.home gets a trailing slash so it can be joined to the part of each path that starts
    // at webapps.
    String tomcatHome = System.getProperty("catalina.home")+"/";
    veDir = new File(veDir).getAbsolutePath();
    veDir = (veDir.endsWith(fileSeparator)) ? veDir : veDir+fileSeparator;
    if ((new File(veDir+serviceName+"_VE.xml")).exists()) {
      try {
        Document veDoc = XMLUtilities.loadXml(veDir+serviceName+"_VE.xml");
        // set uploaded model paths
        String pattern = "//ve_modelDataSets/ve_modelData";
        NodeList modelData = XMLUtilities.getNodeXpath(veDoc, pattern);
        String dataPath = "";
        for (int i=0; i<modelData.getLength(); i++){
          Element mData = (Element) modelData.item(i);
          dataPath = mData.getAttribute("name"); 
          // For example, /opt/app/webapps/data/m.xml with catalina.home /srv/tomcat becomes
          // /srv/tomcat/webapps/data/m.xml; a name without webapps makes substring(-1) throw
          // StringIndexOutOfBoundsException, which is not caught here.
          dataPath = tomcatHome +dataPath.substring(dataPath.indexOf("webapps"));
          // Overwrites the upload_i keys that prepareVirtualExperimentRun sets from the same
          // elements.
          props.put("upload_"+i,dataPath);
        }
      } catch (ParserConfigurationException e) {
        e.printStackTrace();
      } catch (SAXException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      } catch (XPathExpressionException e) {
        e.printStackTrace();
      }
    }
  }

}
