/*
 * Covers the JSON import pipeline, from reading objects and discovering field paths to path
 * evaluation and import into a meta-network. createScript builds the JsonScript shared by the
 * import tests. It binds a Mentions graph from each post's user.name to every mentions[].name, and
 * it sets a place attribute on the same agent. The last test also writes and rereads that script
 * with JsonScriptSerializer and adds a date binding so that posts fall into keyframes.
 */
package edu.cmu.casos.dataimport.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.dataimport.DateInfo;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class JsonImporterTest {

	/**
	 * alex mentions tom and kim, and tom mentions alex; the two posts fall on different days and
	 * in different places.
	 */
	private static final String POSTS = "[\n"
			+ " {\"user\":{\"name\":\"alex\"},\"date\":\"2020-01-01\",\"place\":\"Boston\",\"mentions\":[{\"name\":\"tom\"},{\"name\":\"kim\"}]},\n"
			+ " {\"user\":{\"name\":\"tom\"},\"date\":\"2020-01-02\",\"place\":\"Pittsburgh\",\"mentions\":[{\"name\":\"alex\"}]}\n"
			+ "]\n";

	private static File write(String text) throws Exception {
		File file = File.createTempFile("posts", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	private static JsonScript createScript() {
		NodesetInfo agent = new NodesetInfo("Agent", NodesetType.Agent);
		JsonScript script = new JsonScript();
		// A "[]" step walks every element of an array, so one post yields one link per mention.
		script.addGraphBinding(new GraphInfo("Mentions", agent, agent), new JsonField("user.name"), new JsonField("mentions[].name"));
		PropertyIdentity place = new PropertyIdentity("place");
		place.setType(IPropertyIdentity.Type.TEXT);
		// The place value is attached to the node named by user.name of the same post.
		script.addAttributeBinding(agent, new JsonField("user.name"), place, new JsonField("place"));
		return script;
	}

	@Test
	public void readsObjectsOneAtATimeAndFindsFields() throws Exception {
		File file = write(POSTS + "{\"user\":{\"name\":\"kim\"}}");
		// The array's two elements plus the trailing top-level object give 3 objects.
		assertEquals(3, JsonSaxReader.getObjects(file.getPath()).size());
		DiscoverJsonFields fields = new DiscoverJsonFields();
		fields.read(0, file.getPath());
		List<String> ids = new ArrayList<>();
		for (JsonField field : fields.getJsonFields()) {
			ids.add(field.getId());
		}
		// Discovered ids use the same path syntax as JsonField, with "[]" for array steps.
		assertTrue(ids.toString(), ids.contains("mentions[].name"));
		assertTrue(ids.toString(), ids.contains("user.name"));
	}

	@Test
	public void evaluatesPaths() {
		JSONObject post = new JSONObject("{\"edges\":[{\"from\":\"a\",\"to\":\"b\"},{\"from\":\"c\",\"to\":[\"d\",\"e\"]}],\"x\":{\"y\":1}}");
		List<Object> values = new ArrayList<>();
		// Values are appended into the caller's list. The second "to" is itself an array and is
		// flattened, giving [b, d, e].
		JsonPathEvaluator.getPathObjects(post, "edges[].to", values);
		assertEquals("[b, d, e]", values.toString());
		assertEquals(1, JsonPathEvaluator.getJsonObject(post, "x").getInt("y"));
		// A missing key yields null rather than an exception.
		assertNull(JsonPathEvaluator.getJsonObject(post, "missing"));

		// values of one array element stay together
		JsonPathEvaluatorTree tree = new JsonPathEvaluatorTree();
		// Value nodes must be created before initialize so that the tree knows which paths to
		// follow.
		JsonPathEvaluatorTree.ValueNode from = tree.createNode(new JsonField("edges[].from"));
		JsonPathEvaluatorTree.ValueNode to = tree.createNode(new JsonField("edges[].to"));
		tree.initialize(post);
		List<String> pairs = new ArrayList<>();
		// A do-while is needed because the first element is already current after initialize;
		// advance returns false once the last element has been read.
		do {
			pairs.add(from.getValues() + "->" + to.getValues());
		} while (tree.advance());
		assertEquals("[[a]->[b], [c]->[d, e]]", pairs.toString());
	}

	@Test
	public void importsJsonIntoMetaNetwork() throws Exception {
		JsonImporter importer = new JsonImporter();
		importer.setJsonScript(createScript());
		importer.read(write(POSTS).getPath());

		MetaMatrix metaNetwork = importer.getFirstResult().getMetaMatrix();
		Graph mentions = metaNetwork.getGraph("Mentions");
		// kim appears only as a mention target, yet is an agent node: 3 agents in all.
		assertEquals(1f, mentions.getLinkValue("alex", "tom"), 0f);
		assertEquals(1f, mentions.getLinkValue("alex", "kim"), 0f);
		assertEquals(1f, mentions.getLinkValue("tom", "alex"), 0f);
		assertEquals(3, metaNetwork.getNodeset("Agent").getSize());
		assertEquals("Boston", metaNetwork.getNodeset("Agent").getNodePropertyValue("alex", "place"));
	}

	@Test
	public void importsDatedJsonIntoKeyframesAndRereadsItsScript() throws Exception {
		JsonScript script = createScript();
		// Dates are parsed from the "date" field with the pattern yyyy-MM-dd.
		script.setDateBinding(new DateInfo(edu.cmu.casos.dataimport.DateType.DATE_STRING, "yyyy-MM-dd"), new JsonField("date"));
		File scriptFile = File.createTempFile("script", ".json");
		scriptFile.deleteOnExit();
		JsonScriptSerializer.write(script, scriptFile.getPath());
		JsonScript reread = JsonScriptSerializer.read(scriptFile.getPath());
		// The reread script must keep the graph's target field and the date pattern.
		assertEquals("mentions[].name", reread.getGraphBindings().get(0).targetIdField.getId());
		assertEquals("yyyy-MM-dd", reread.getDateBinding().dateInfo.getDateFormatString());

		JsonImporter importer = new JsonImporter();
		importer.setJsonScript(script);
		importer.read(write(POSTS).getPath());

		DynamicMetaNetwork network = importer.getFirstResult();
		// The two distinct dates give 2 keyframes, and the second keyframe holds only tom's post
		// from Pittsburgh.
		assertEquals(2, network.getKeyframeCount());
		MetaMatrix second = network.getKeyframeList().get(1);
		assertEquals(1f, second.getGraph("Mentions").getLinkValue("tom", "alex"), 0f);
		assertEquals("Pittsburgh", second.getNodeset("Agent").getNodePropertyValue("tom", "place"));
	}
}
