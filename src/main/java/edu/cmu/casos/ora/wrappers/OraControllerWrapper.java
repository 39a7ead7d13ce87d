/*
 * Holds a lazily built controller and frame shared by every wrapper, plus a cache of parsed
 * network files keyed by path.
 */
package edu.cmu.casos.ora.wrappers;

import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.util.PropertiesManager;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;

import java.util.HashMap;
import java.util.Map;

public class OraControllerWrapper {

    protected static OraController m_controller;
    protected static OraFrame m_frame;
    protected static Map<String, MetaMatrix> m_fileMap = new HashMap<String, MetaMatrix>();

    /**
     * The properties file is loaded before the controller is built, and only on that first call;
     * later calls return the same instance.
     */
    public static OraController getOraController() {
        if (m_controller == null) {
            String propertiesFile = OraConstants.PROPERTIES;
            PropertiesManager.loadProperties(propertiesFile);
            String preferencesFile = ".OraPreferences";
            m_controller = new OraController(preferencesFile);
        }
        return m_controller;
    }

    public static OraFrame getOraFrame() {
        if (m_frame == null) {
            // Obtaining the controller first ensures its properties are loaded before the frame is
            // built on it.
            m_frame = new OraFrame(getOraController());
        }
        return m_frame;
    }

    public static MetaMatrix[] getMetaMatricesFromFiles(String[] graphFiles) throws Exception {

        MetaMatrix[] matrices = new MetaMatrix[graphFiles.length];
        for (int i = 0; i < matrices.length; i++) {
            // The cache key is the path text, so two spellings of one file are parsed separately.
            // Cached matrices are shared, so changes made by one caller are visible to later
            // callers. If a read fails, the exception propagates while files read earlier stay
            // cached.
            MetaMatrix m = m_fileMap.get(graphFiles[i]);
            if (m == null) {
                m = MetaMatrixFactory.readFile(graphFiles[i]);
                m_fileMap.put(graphFiles[i], m);
            }
            matrices[i] = m;

        }

        return matrices;
    }
}
