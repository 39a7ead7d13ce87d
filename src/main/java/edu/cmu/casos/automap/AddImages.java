package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.OrgNode;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Gives each node of a meta-network the image of the image directory named like the node
 * (john_smith.png for john_smith, in any case) as its Image property; with -k first, nodes that
 * have an image keep it.
 */
public class AddImages {

	public static void main(String[] args) {
		// -k counts only as the first of exactly four arguments.
		boolean keep = args.length == 4 && args[0].equals("-k");
		if (args.length != (keep ? 4 : 3)) {
			System.out.println("usage: [-k] network_file output_file image_directory");
			System.exit(1);
		}
		// Offset that moves the positional arguments past -k.
		int a = keep ? 1 : 0;
		try {
			Map<String, File> images = new HashMap<String, File>();
			for (File image : new File(args[a + 2]).listFiles())
				if (image.getName().matches("(?i).*\\.(png|jpe?g|gif|bmp)"))
					images.put(image.getName().substring(0, image.getName().lastIndexOf('.')).toLowerCase(), image);
			MetaMatrix metaMatrix = MetaMatrixFactory.readFile(args[a]);
			for (OrgNode node : metaMatrix.getAllNodes()) {
				File image = images.get(node.getId().toLowerCase());
				// Without -k an existing Image is replaced; the old property is removed before the
				// new one is added.
				if (image != null && !(keep && node.getPropertyValue("Image") != null)) {
					node.removeProperty("Image");
					node.addProperty("Image", "URI", image.getAbsolutePath());
				}
			}
			metaMatrix.writeToFile(new File(args[a + 1]));
		} catch (Exception e) {
			Debug.exceptHandler(e, "AddImages");
		}
	}
}
