/*
 * Loads a DynetML file into a reduced-form MetaMatrix, with two shortcuts that keep or drop
 * sources.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.parsers.GraphImporter;
import edu.cmu.casos.metamatrix.parsers.GraphImporterDynetML;
import edu.cmu.casos.metamatrix.parsers.GraphImporterFilter;

import java.io.File;

public class SudanUtils {
  
  /**
   * Reads f through a DynetML importer whose filter asks for reduced form and for sources as
   * given, then takes the first resulting dynamic meta-network.
   */
  public static MetaMatrix loadMetaMatrixAsReducedForm(File f, boolean sources) throws Exception {
    final GraphImporter importer = new GraphImporterDynetML();
    
    GraphImporterFilter filter = new GraphImporterFilter();
    filter.setReducedForm(true);
    filter.setSources(sources);
    importer.setFilter(filter);

    importer.read(f.getAbsolutePath());

    final DynamicMetaNetwork network = importer.getFirstResult();

    // A network not in meta-matrix emulation mode is rejected with an exception instead of being
    // returned.
    if (!network.isMetaMatrixEmulation()) {
      throw new Exception("Expected dynamic meta-network to be in emulation mode.");
    }

    return network.getMetaMatrix();
  }

  public static MetaMatrix loadMetaMatrixAsReducedForm(File f) throws Exception {
    return loadMetaMatrixAsReducedForm(f, true);
  }
  
  public static MetaMatrix loadMetaMatrixAsReducedFormNoSources(File f) throws Exception {
    return loadMetaMatrixAsReducedForm(f, false);
  }

}
