/*
 * Runs the ORA executable on a script generated from a bundled template that names a meta-matrix
 * input and an output path. A static block derives the executable, measures file and working
 * directory from the ORA_HOME and ORA_EXE system properties. generateKeyEntitiesXml fills the
 * template, writes it to a temporary file, runs ORA on it, waits for it to exit and then deletes
 * the script; main calls it once with fixed arguments.
 */
package edu.cmu.casos.ora;

import edu.cmu.casos.sorascs.util.FileUtils;
import edu.cmu.casos.sorascs.util.IOUtilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Properties;

public class ORACommandUtil {

    static Properties props = new Properties();

    static{
        // ORA_HOME and ORA_EXE must both be set before first use; a null value of either throws
        // during class initialization, from endsWith or from Properties.put.
        String reactusHome = System.getProperty("ORA_HOME");
        String fs = System.getProperty("file.separator");
        reactusHome = reactusHome.endsWith(fs)?reactusHome:reactusHome + fs;
        props.put("ORA_EXE", System.getProperty("ORA_EXE"));
        props.put("ORA_MEASURES", reactusHome + "include"+fs+"OraFiles"+fs+"xml"+fs+"ora_xml_measures.xml");
        props.put("WORKING_DIR", reactusHome);
    }


        /**
         * Calls generateKeyEntitiesXml with a fixed meta-matrix path and an output named
         * keyentities in the system temp directory.
         */
        public static void main(String[] args){

            String metaMatrix = "C:\\exampleuser\\projects\\SORASCS\\SORASCS\\Programs\\apache-tomcat-6.0.18\\webapps\\admin\\construct\\tmpDynet_format.xml";

            String keyEntity = FileUtils.getSystemTempDir()+"keyentities";

            generateKeyEntitiesXml(metaMatrix, keyEntity);

        }


    
        /**
         * Errors are only printed to standard error, and the method returns normally in every
         * case, including when metaMatrix does not exist.
         */
        public static void generateKeyEntitiesXml(String metaMatrix, String keyEntity)
        {
            String pathToORA = props.getProperty("ORA_EXE").trim();
            String pathToMeasure = props.getProperty("ORA_MEASURES").trim();
            String workingDir = props.getProperty("WORKING_DIR").trim();

            // Cuts the name at its first ".xml", so "out/keyentities.xml" becomes
            // "out/keyentities" before it is placed in the template.
            keyEntity = (keyEntity.endsWith(".xml"))?keyEntity.substring(0,keyEntity.indexOf(".xml")):keyEntity;

            try{
                if(new File(metaMatrix).exists()){

                    IOUtilities iou = new IOUtilities();
                    String oraScriptStr = iou.convertStreamToString(ORACommandUtil.class.getResourceAsStream("ora_script_template.xml"));


                    oraScriptStr = oraScriptStr.replace("%METAMATRIX%", metaMatrix);
                    oraScriptStr = oraScriptStr.replace("%KEYENTITIES%", keyEntity);

                    // The millisecond timestamp gives each call its own script file name in the
                    // temp directory.
                    String currentTime = Long.toString(Calendar.getInstance().getTime().getTime());
                    String oraScript = FileUtils.getSystemTempDir()+"ora_script_"+currentTime+".xml";

                    try{
                        FileWriter fstream = new FileWriter(oraScript);
                        BufferedWriter out = new BufferedWriter(fstream);
                      out.write(oraScriptStr);
                      //Close the output stream
                      out.close();
                    }catch(Exception e){
                        System.err.println("Error: " + e.getMessage());
                    }

                    //execute the generated script file
                    Runtime rt = Runtime.getRuntime();
                    // Each argument is passed separately, so paths containing spaces stay whole.
                    String[] command = {pathToORA, "-measures", pathToMeasure, "-script", oraScript};
                    // ORA runs with ORA_HOME as its working directory.
                    Process proc = rt.exec(command, null, new File(workingDir));


                     String runMessage = "";

                     BufferedReader stdInput = new BufferedReader(new
                                            InputStreamReader(proc.getInputStream()));

                     String s = null;
                     // Output is drained before waitFor so the child cannot stall on a full pipe.
                     while ((s = stdInput.readLine()) != null) {
                         runMessage += s;
                     }


                    // Waiting first means ORA has exited before the script it was given is deleted
                    // below.
                    proc.waitFor();
                    proc.destroy();

                    (new File(oraScript)).delete();
                }else{
                    System.err.println("Error: metaMatrix file doesn't exist!");
                }
            }catch(Exception e){
                System.err.println(e.getMessage());
            }
        }

}
