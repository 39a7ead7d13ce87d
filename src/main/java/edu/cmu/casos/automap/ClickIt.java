package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Relocates the source material of a meta-network: every URI property but Image (of the network
 * or its nodes, e.g. the Document of a text) is pointed at the file of the same name in the new
 * location, so clicking it opens the moved texts.
 */
public class ClickIt {

	public static void main(String[] args) {
		if (args.length != 3) {
			System.out.println("usage: network_file output_file location");
			System.exit(1);
		}
		try {
			MetaMatrix metaMatrix = MetaMatrixFactory.readFile(args[0]);
			// The copy keeps the network's own property list unchanged while node properties are
			// added, so one loop rewrites both.
			List<IProperty> properties = new ArrayList<IProperty>(metaMatrix.getProperties());
			for (OrgNode node : metaMatrix.getAllNodes())
				properties.addAll(node.getProperties());
			for (IProperty property : properties)
				if (property.getIdentity().getType() == IPropertyIdentity.Type.URI && !property.getName().equals("Image")) {
					// Values are copied before clearValues, so the loop still has them after the
					// property is emptied.
					List<String> values = new ArrayList<String>(property.getValues());
					property.clearValues();
					for (String value : values)
						property.addValue(new File(args[2], new File(value.replace('\\', '/')).getName()).getPath());
				}
			metaMatrix.writeToFile(new File(args[1]));
		} catch (Exception e) {
			Debug.exceptHandler(e, "ClickIt");
		}
	}
}
