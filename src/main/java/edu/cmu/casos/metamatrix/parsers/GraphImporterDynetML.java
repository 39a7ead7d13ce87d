package edu.cmu.casos.metamatrix.parsers;

import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.dynetml.DynetmlToDynamicMetaMatrixHandler;
import edu.cmu.casos.metamatrix.dynetml.DynetmlToReducedFormMetaMatrixHandler;
import edu.cmu.casos.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xml.sax.InputSource;

/**
 * GraphImporterDynetML manages parsing a DyNetML file into a DynamicMetaMatrix
 * data structure.
 * 
 * @see DynetmlToDynamicMetaMatrixHandler
 * 
 */
public class GraphImporterDynetML extends GraphImporterXML {
	private MetaMatrix inputMetaMatrix;
	private DynetmlToDynamicMetaMatrixHandler dynetmlHandler;

	public GraphImporterDynetML() {
	}

	@Override
	public void cancel() {
		if (dynetmlHandler != null) {
			dynetmlHandler.cancel();
		}
	}

	@Override
	public void read(String... fileNames) throws Exception {

		// Drops results from any earlier read so this call returns only the files named now.
		clearResults();

		for (String fileName : fileNames) {
			// A ".zip" extension, in any letter case, is read entry by entry; every other file is
			// parsed as DynetML directly.
			String ext = FileUtils.getExtension(fileName, false);
			if (ext.equalsIgnoreCase("zip")) {
				readZipFile(fileName);
			} else {
				InputStream is = new FileInputStream(fileName);
				readFile(fileName, is);
			}
		}
	}

	private void readZipFile(String fileName) throws Exception {

		ZipFile zipFile = new ZipFile(new File(fileName));
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		// Each zip entry becomes its own result, so one zip can yield several networks under the
		// same file name.
		while (entries.hasMoreElements()) {
			ZipEntry next = entries.nextElement();
			InputStream is = zipFile.getInputStream(next);

			// this is a little weird since there can be more than one DynamicMetaMatrix
			// per zip (and thus more than one per fileName)
			readFile("", is);
		}
	}

	private void readFile(String name,InputStream is) throws Exception {
		// A fresh handler per file, kept in a field so cancel() reaches whichever parse is
		// running.
		dynetmlHandler = createDynetmlHandler(name);
		dynetmlHandler.addMetaMatrix(inputMetaMatrix);
		try {
			doParsing(name, is, dynetmlHandler);
		} finally {
			// Runs even when parsing throws, so a partly read network is still added to the
			// results before the exception propagates.
			DynamicMetaNetwork dynamicMetaMatrix = dynetmlHandler
					.getDynamicMetaMatrix();

			dynamicMetaMatrix.setEnableEvents(true);

			// if only one keyframe, then emulate a MetaMatrix
			if (dynamicMetaMatrix.getKeyframeCount() == 1
					&& dynamicMetaMatrix.getDeltaCount() <= 0) {
			} else {
				dynamicMetaMatrix.setMetaMatrixEmulation(false);
			}
			addResult(dynamicMetaMatrix);
		}
	}

	public MetaMatrix readString(String xmlString) throws Exception {
		DynetmlToDynamicMetaMatrixHandler handler = createDynetmlHandler("");
		InputSource input = new InputSource( new StringReader( xmlString ));
		doParsing(input, handler, new ErrorProcessor());

		// TODO - have to modify this for the case where we have more than one dmm...
		// The handler adds each parsed meta-matrix to its dynamic network as a keyframe.
		return handler.getDynamicMetaMatrix().getMetaMatrix();
	}

	private DynetmlToDynamicMetaMatrixHandler createDynetmlHandler(String filename) {
		DynetmlToDynamicMetaMatrixHandler handler = new DynetmlToDynamicMetaMatrixHandler(filename);

		// The reduced-form flag picks the handler subclass; the handler built just above is always
		// replaced.
		if (getFilter().isReducedForm()) {
			handler = new DynetmlToReducedFormMetaMatrixHandler(filename);
		} else {
			handler = new DynetmlToDynamicMetaMatrixHandler(filename);
		}

		// The handler receives the same filter object, so later filter changes also affect it.
		handler.setFilter(getFilter());
		return handler;
	}

}
