/*
 * Shows a MetaMatrix as a dendrogram, either in a window that holds an embedded DendrogramCanvas
 * or drawn off-screen to a PNG file. The two-argument constructor titles the frame with the matrix
 * id and adds the canvas. createDendrogramImage builds a non-embedded canvas, paints it into an
 * image and writes that image out.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

public class DendrogramFrame extends CasosFrame {

    private DendrogramCanvas dendrogramCanvas;

    public static void main(String[] args) throws Exception {
        new DendrogramFrame(MetaMatrixFactory.readFile("sample data/dynetml/join_graph.xml"), new PreferencesModel(".testprefs")).setVisible(true);
    }

    public DendrogramFrame() {
        super((PreferencesModel) null);
    }

    public DendrogramFrame(MetaMatrix metaMatrix, PreferencesModel prefModel) {
        super(prefModel);

        this.setTitle("Dendrogram" + ": " + metaMatrix.getId());
        dendrogramCanvas = new DendrogramCanvas(metaMatrix, true);
        getContentPane().add(dendrogramCanvas);
    }

    public static void createDendrogramImage(MetaMatrix metaMatrix, String filename) {
        DendrogramCanvas dendrogramCanvas = new DendrogramCanvas(metaMatrix, false);
        BufferedImage image = dendrogramCanvas.getImage();
        // Any existing file is removed before writing; the result of delete is ignored, and a
        // write failure is only printed.
        new File(filename).delete();
        try {
            ImageBuilder.writeFileFromImage(filename, image, ImageBuilder.Format.PNG);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
