/*
 * Shows a DendrogramCanvas built from a meta-matrix inside a CasosFrame window, or renders the
 * same kind of canvas straight to a PNG file without opening a window.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

@SuppressWarnings({"SerializableClass"})
public class DendrogramFrame extends CasosFrame  {

   // Loads a sample DynetML file and opens the frame with preferences from .testprefs.
   public static void main(String[] srgs) throws Exception
   {
      MetaMatrix m = DynetmlImporter.readFileAsMetaMatrix("sample data/dynetml/join_graph.xml");
      DendrogramFrame d = new DendrogramFrame(m, new PreferencesModel(".testprefs"));
      d.setVisible(true);
   }

   private DendrogramCanvas canvas;

    public DendrogramFrame() {
        super(null);
    }

    public DendrogramFrame(MetaMatrix metamatrix, PreferencesModel prefs) {
        super(prefs);

        setTitle("Dendrogram: "+metamatrix.getId());
        this.canvas = new DendrogramCanvas(metamatrix,true);
        getContentPane().add(canvas);
    }
    // Any existing file at the path is deleted before writing. A write failure is printed, not
    // rethrown, so callers get no signal of it.
    public static void createDendrogramImage(MetaMatrix metamatrix, String outputfilename) {
      DendrogramCanvas dcanvas = new DendrogramCanvas(metamatrix,false);  
      BufferedImage image = dcanvas.getImage();
      new File(outputfilename).delete();
      try {
        ImageBuilder.writeFileFromImage(outputfilename,image, ImageBuilder.Format.PNG);
      }catch(IOException e) {
            e.printStackTrace();
      }
   }
}
