/*
 * Tests the REX train and tag jobs. train() writes a key=value script with script() and runs
 * RexTextTool on it, in a folder of its own that the TemporaryFolder rule creates for each call.
 * The tests then read the coding, model and results files that the tool leaves in that folder. The
 * inference tests train first and copy or rename the trained files to the names each inference
 * entry point loads. They then run that entry point on the resource texts under /rex/new.
 */
package edu.cmu.casos.rex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The REX jobs: train and save a CRF model from a labelled folder, then tag new text with it. */
public class RexJobsTest {
	/**
	 * JUnit makes a new empty root before each test and deletes it afterwards, so every folder
	 * that train() returns is empty when training starts.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Turns a resource path under /rex/ into an absolute file path. If the resource is missing,
	 * getResource returns null and toURI throws a NullPointerException before any tool runs.
	 */
	static String res(String path) throws Exception {
		return new File(RexJobsTest.class.getResource("/rex/" + path).toURI()).getAbsolutePath();
	}

	/** Writes a REX script; out holds the coding, model and features files named with the prefix. */
	static File script(File out, String name, String prefix, String baseDir, String heldout, int analysisMethod) throws Exception {
		// The name lets one folder hold both the training script and the inference script. Both
		// scripts point their log, CRF input and results at the same fixed names, so a later run
		// overwrites the earlier run's results.
		File f = new File(out, name);
		// The lines are joined with "\n", with no newline after the last one. Values are written
		// as they are, so a path that holds a line break would break the script.
		Files.write(f.toPath(), String.join("\n",
				"logFile=" + out + "/log.txt",
				"categoryMappingThesaurus=" + res("thesaurus.txt"),
				"heldoutSetFolderName=" + heldout,
				"trainingDataBaseDir=" + baseDir,
				"analysisMethod=" + analysisMethod,
				"crfInputValidationFile=" + out + "/crfInput.txt",
				"posTagging=POS_TAGGING_PTB_SET",
				"maxIters=10",
				"coding=" + out + "/" + prefix + "coding.txt",
				"modelFile=" + out + "/" + prefix + "model.txt",
				"featuresFile=" + out + "/" + prefix + "features.txt",
				"resultsFile=" + out + "/results.txt").getBytes());
		return f;
	}

	File train(String prefix, int analysisMethod) throws Exception {
		File out = tmp.newFolder();
		// The held-out folder name "b" is resolved inside res("labelled"). results.txt is then
		// read as the evaluation on that folder.
		RexTextTool.main(new String[] {script(out, "script.txt", prefix, res("labelled"), "b", analysisMethod).getPath()});
		return out;
	}

	@Test
	public void rexTextToolTrainsSavesAndEvaluates() throws Exception {
		// An empty prefix gives the plain names model.txt, coding.txt and features.txt, which the
		// other tests also read.
		File out = train("", 1);
		assertTrue(new File(out, "model.txt").isFile());
		assertTrue(new File(out, "completed-script.txt").isFile());
		String coding = new String(Files.readAllBytes(new File(out, "coding.txt").toPath()));
		// Each line of the coding file starts with a label and a tab. Searching for "agent\t" and
		// "location\t" checks that both labels were coded.
		assertTrue(coding, coding.contains("agent\t") && coding.contains("location\t"));
		String results = new String(Files.readAllBytes(new File(out, "results.txt").toPath()));
		// all three entity words of the held-out text were seen in training with the same label
		assertTrue(results, results.contains("case 1 XXX\nnumberOfCorrectPredictions:\t3\nnumberElementsInData:\t3\n"));
	}

	@Test
	public void tagWrappedOverTwoLinesGivesNoEmptyToken() throws Exception {
		File doc = tmp.newFile("wrapped.xml");
		// The name is split as "John ", a newline, then " Smith". The expected five tokens are
		// Today, John, Smith, left and the period, so a sixth token would mean the whitespace gap
		// became an empty token.
		Files.write(doc.toPath(), "<DOCS>\n<DOC><DOCNO>4</DOCNO>\nToday <ENAMEX TYPE=\"PERSON\">John \n Smith</ENAMEX> left .\n</DOC>\n</DOCS>\n".getBytes());
		RexTextDataSequence rds = new RexTextDataSequence(doc, RexTextTool.getThesaurusFromFile(res("thesaurus.txt")), 0);
		assertEquals(5, rds.length());
		// the name's words are its first and last word
		assertEquals("Smith", rds.x(2));
		assertEquals(3, rds.vContent.get(2).nerFeaturePos);
	}

	@Test
	public void inferenceOnlyVersionTagsNewText() throws Exception {
		File out = train("", 1);
		// The same prefix makes the inference script point at the coding, model and features files
		// that training just wrote. The base dir res("new") with the folder name "texts" selects
		// the new texts.
		RexTextToolInferenceOnlyVersionCategory.main(new String[] {script(out, "infer.txt", "", res("new"), "texts", 1).getPath()});
		String results = new String(Files.readAllBytes(new File(out, "results.txt").toPath()));
		// Each result line is the word, a tab, "null", a tab, then the predicted label.
		assertTrue(results, results.contains("Smith\tnull\tagent\n") && results.contains("Paris\tnull\tlocation\n"));
	}

	@Test
	public void inferenceEngineSuggestsThesaurus() throws Exception {
		// With this prefix, training writes files named b_500_final_catOnly_model.txt and so on.
		// These are the names that InferenceEngine reads from out once b_500_settings.txt is
		// beside them.
		File out = train("b_500_final_catOnly_", 0);
		Files.copy(new File(out, "completed-script.txt").toPath(), new File(out, "b_500_settings.txt").toPath());
		// the part-of-speech model that ships beside the entity model
		for (String model : new String[] {"transition.txt", "emission.txt"})
			Files.copy(new File("etc/CRF", model).toPath(), new File(out, model).toPath());
		File csv = new File(out, "suggestion/metaNetworkThes_suggestion.csv");
		// The suggestion folder is created up front so that the engine can write the CSV into it.
		csv.getParentFile().mkdirs();
		InferenceEngine.main(new String[] {"false", out.getPath(), res("new/texts"), csv.getPath(), InferenceEngine.CAT_ONLY});
		Vector<String> lines = new Vector<String>(Files.readAllLines(csv.toPath()));
		assertEquals("conceptFrom,conceptTo,metaOntology,POS,frequency", lines.get(0));
		assertTrue(lines.toString(), lines.size() > 1);
		// one row a line, and the tags the model was trained with
		for (String line : lines) {
			// A limit of -1 keeps trailing empty fields. Without it, a row whose last column is
			// empty would split into fewer than 5 parts.
			assertEquals(line, 5, line.split(",", -1).length);
		}
		assertTrue(lines.toString(), lines.toString().contains("John/NNP"));
	}

	@Test
	public void inferenceEngineAutoMapLabelsTokens() throws Exception {
		File out = train("", 1);
		String coding = new String(Files.readAllBytes(new File(out, "coding.txt").toPath()));
		// The tab-separated coding becomes a comma-separated file under the name that
		// InferenceEngineAutoMap loads for this analysis method.
		Files.write(new File(out, "labelCoding-ANALYSIS_METHOD_PREDICT_CLASS_LABEL.csv").toPath(), coding.replace('\t', ',').getBytes());
		new File(out, "model.txt").renameTo(new File(out, "model-ANALYSIS_METHOD_PREDICT_CLASS_LABEL.txt"));
		new File(out, "features.txt").renameTo(new File(out, "features-ANALYSIS_METHOD_PREDICT_CLASS_LABEL.txt"));
		InferenceEngineAutoMap ie = new InferenceEngineAutoMap();
		ie.baseDir = out.getPath();
		// baseDir has to be set before this call, because that is where the renamed files are read
		// from.
		ie.prepareModelForInference();
		Vector<TextElement> v = ie.getSequenceResults(ie.getCleanTextAsVector("Mary Jones flew to Berlin."));
		// "Mary Jones flew to Berlin." gives six elements: Mary, Jones, flew, to, Berlin and the
		// period. So index 1 is Jones, index 2 is flew and index 4 is Berlin.
		assertEquals(6, v.size());
		assertEquals("agent", v.get(1).getLabel());
		assertEquals("location", v.get(4).getLabel());
		assertEquals("none", v.get(2).getLabel());
	}
}
