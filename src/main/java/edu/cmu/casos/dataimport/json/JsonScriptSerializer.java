/*
 * Converts a JsonScript to and from a single JSON object with the keys nodesetBindings,
 * dateBinding, attributeBindings and graphBindings. read splits the text into top-level objects
 * with JsonSaxReader and accepts only zero or one of them. It feeds each element of a binding
 * array to an anonymous IParseHandler through forEach, and each handler adds one binding to the
 * shared script. write emits the same keys in the same order with JSONWriter, matching the key
 * names read looks for. Optional members (the date binding, format string, aggregation and edge
 * fields) are written only when present and read only when their key exists.
 */
package edu.cmu.casos.dataimport.json;

import edu.cmu.casos.dataimport.DateInfo;
import edu.cmu.casos.dataimport.JsonUtils;
import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONWriter;

public class JsonScriptSerializer {

	/**
	 * Builds a JsonScript from JSON text. The bindings are added in array order: nodeset bindings
	 * first, then the date binding, then attribute bindings, then graph bindings.
	 */
	public static JsonScript read(String text) throws Exception {
		final JsonScript script = new JsonScript();
		final List<?> objects = JsonSaxReader.getObjects(text);
		// Input with no objects yields an empty script, not an error.
		if (objects.isEmpty()) {
			return script;
		}
		// More than one object falls through to the else branch and throws, so several scripts
		// cannot be concatenated in one text.
		if (objects.size() == 1) {
			JSONObject object = (JSONObject) objects.get(0);

			// Each element needs nodesetId, nodesetType and nodeIdField; org.json's getString
			// throws a JSONException when a key is missing.
			forEach(object, "nodesetBindings", new IParseHandler() {
				@Override
				public void parseMe(JSONObject node) {
					NodesetInfo nodesetInfo = new NodesetInfo();
					nodesetInfo.id = node.getString("nodesetId");
					nodesetInfo.type = NodesetType.parse(node.getString("nodesetType"));
					JsonField nodeIdField = new JsonField(node.getString("nodeIdField"));
					script.addNodesetBinding(nodesetInfo, nodeIdField);
				}
			});

			if (object.has("dateBinding")) {
				JSONObject node = object.getJSONObject("dateBinding");
				if (node != null) {
					DateInfo dateInfo = new DateInfo();
					// The isTimePeriodString flag decides whether dateFormatString is required.
					// When the flag is true, that key is ignored even if present.
					boolean isTimePeriod = node.getBoolean("isTimePeriodString");
					if (isTimePeriod) {
						dateInfo.setTimePeriodString();
					} else {
						dateInfo.setDateFormatString(node.getString("dateFormatString"));
					}
					JsonField dateField = new JsonField(node.getString("dateField"));
					// When aggregationOption is present, aggregationAmount must be present too.
					// valueOf expects the exact enum constant name, which is what write stores
					// through name().
					if (node.has("aggregationOption")) {
						MetaDateUtils.DateIncrementOption agOption = MetaDateUtils.DateIncrementOption.valueOf(node.getString("aggregationOption"));
						dateInfo.setAggregationOption(agOption);
						dateInfo.setAggregationAmount(node.getInt("aggregationAmount"));
					}
					script.setDateBinding(dateInfo, dateField);
				}
			}

			// Attribute bindings repeat the nodeset id, type and id field inline rather than
			// referring to an entry in nodesetBindings.
			forEach(object, "attributeBindings", new IParseHandler() {
				@Override
				public void parseMe(JSONObject node) {
					NodesetInfo nodesetInfo = new NodesetInfo();
					nodesetInfo.id = node.getString("nodesetId");
					nodesetInfo.type = NodesetType.parse(node.getString("nodesetType"));
					JsonField nodeIdField = new JsonField(node.getString("nodeIdField"));
					PropertyIdentity attributeInfo = new PropertyIdentity(node.getString("attributeId"));
					attributeInfo.setType(IPropertyIdentity.Type.fromString(node.getString("attributeType")));
					// attributeSingleValued is optional and stored as a string. Only a non-empty
					// value changes the flag, and Boolean.parseBoolean turns anything other than a
					// case-insensitive "true" into false.
					String singleValued = JsonUtils.getSafeString(node, "attributeSingleValued");
					if (StringUtils.isNotEmpty(singleValued)) {
						attributeInfo.setSingleValued(Boolean.parseBoolean(singleValued));
					}
					JsonField valueField = new JsonField(node.getString("attributeValueField"));
					script.addAttributeBinding(nodesetInfo, nodeIdField, attributeInfo, valueField);
				}
			});

			forEach(object, "graphBindings", new IParseHandler() {
				@Override
				public void parseMe(JSONObject node) {
					GraphInfo graphInfo = new GraphInfo();
					graphInfo.id = node.getString("graphId");
					JsonField sourceField = new JsonField(node.getString("sourceNodeField"));
					JsonField targetField = new JsonField(node.getString("targetNodeField"));
					// The edge value and edge type fields stay null when their keys are absent,
					// and write skips null ones, so a round trip keeps them absent.
					JsonField edgeValueField = null;
					if (node.has("edgeValueField")) {
						edgeValueField = new JsonField(node.getString("edgeValueField"));
					}
					JsonField edgeTypeField = null;
					if (node.has("edgeTypeField")) {
						edgeTypeField = new JsonField(node.getString("edgeTypeField"));
					}
					script.addGraphBinding(graphInfo, sourceField, targetField, edgeValueField, edgeTypeField);
				}
			});

		} else {
			throw new Exception("Unexpected number of script file JSON objects: " + objects.size());
		}
		return script;
	}

	/**
	 * Casts the value under fieldName to a JSONArray and passes each element, in index order, to
	 * the handler. Every element must be a JSON object.
	 */
	private static void forEach(JSONObject object, String fieldName, IParseHandler parseHandler) {
		Object data = object.get(fieldName);
		if (null != data) {
			JSONArray array = (JSONArray) data;
			for (int i = 0; i < array.length(); i++) {
				JSONObject node = array.getJSONObject(i);
				parseHandler.parseMe(node);
			}
		}
	}

	/**
	 * Writes the script as one JSON object to the named file, replacing any existing content. The
	 * try-with-resources closes the writer even if serialization throws.
	 */
	public static void write(JsonScript script, String filename) throws FileNotFoundException, IOException {
		// Create output stream for the Json script
		try (FileWriter writer = new FileWriter(filename)) {
			JSONWriter jsonWriter = new JSONWriter(writer);
			jsonWriter.object();

			// write nodeset bindings
			jsonWriter.key("nodesetBindings");
			jsonWriter.array();
			for (JsonScript.NodesetBinding binding : script.getNodesetBindings()) {
				jsonWriter.object();
				jsonWriter.key("nodesetId");
				jsonWriter.value(binding.nodesetInfo.id);
				jsonWriter.key("nodesetType");
				jsonWriter.value(binding.nodesetInfo.type.toString());
				jsonWriter.key("nodeIdField");
				jsonWriter.value(binding.nodeIdField.getId());
				jsonWriter.endObject();
			}
			jsonWriter.endArray();

			// write date binding
			JsonScript.DateBinding dateBinding = script.getDateBinding();
			// With no date binding the key is left out entirely, which is the case read checks for
			// with has.
			if (dateBinding != null) {
				jsonWriter.key("dateBinding");
				jsonWriter.object();
				jsonWriter.key("isTimePeriodString");
				jsonWriter.value(dateBinding.dateInfo.isTimePeriodString());
				// The format string is written only for non-time-period dates, mirroring the
				// branch in read.
				if (!dateBinding.dateInfo.isTimePeriodString()) {
					jsonWriter.key("dateFormatString");
					jsonWriter.value(dateBinding.dateInfo.getDateFormatString());
				}
				// The option and amount are written as a pair only for aggregating dates, so read
				// finds aggregationAmount whenever it finds aggregationOption.
				if (dateBinding.dateInfo.isAggregate()) {
					MetaDateUtils.DateIncrementOption agOption = dateBinding.dateInfo.getAggregationOption();
					jsonWriter.key("aggregationOption");
					jsonWriter.value(agOption.name());
					jsonWriter.key("aggregationAmount");
					jsonWriter.value(dateBinding.dateInfo.getAggregationAmount());
				}
				jsonWriter.key("dateField");
				jsonWriter.value(dateBinding.dateField.getId());
				jsonWriter.endObject();
			}

			// write attribute bindings
			jsonWriter.key("attributeBindings");
			jsonWriter.array();
			for (JsonScript.AttributeBinding binding : script.getAttributeBindings()) {
				jsonWriter.object();
				jsonWriter.key("nodesetId");
				jsonWriter.value(binding.nodesetBinding.nodesetInfo.id);
				jsonWriter.key("nodesetType");
				jsonWriter.value(binding.nodesetBinding.nodesetInfo.type.toString());
				jsonWriter.key("nodeIdField");
				jsonWriter.value(binding.nodesetBinding.nodeIdField.getId());
				jsonWriter.key("attributeId");
				jsonWriter.value(binding.attributeInfo.getId());
				jsonWriter.key("attributeType");
				jsonWriter.value(binding.attributeInfo.getType().toString());
				jsonWriter.key("attributeSingleValued");
				// Concatenating with an empty string writes "true" or "false" as a JSON string,
				// not a boolean, which is the form read parses back.
				jsonWriter.value("" + binding.attributeInfo.isSingleValued());
				jsonWriter.key("attributeValueField");
				jsonWriter.value(binding.valueField.getId());
				jsonWriter.endObject();
			}
			jsonWriter.endArray();

			// write graph bindings
			jsonWriter.key("graphBindings");
			jsonWriter.array();
			for (JsonScript.GraphBinding binding : script.getGraphBindings()) {
				jsonWriter.object();
				jsonWriter.key("graphId");
				jsonWriter.value(binding.graphInfo.id);
				jsonWriter.key("sourceNodeField");
				jsonWriter.value(binding.sourceIdField.getId());
				jsonWriter.key("targetNodeField");
				jsonWriter.value(binding.targetIdField.getId());
				if (binding.edgeValueField != null) {
					jsonWriter.key("edgeValueField");
					jsonWriter.value(binding.edgeValueField.getId());
				}
				if (binding.edgeTypeField != null) {
					jsonWriter.key("edgeTypeField");
					jsonWriter.value(binding.edgeTypeField.getId());
				}
				jsonWriter.endObject();
			}
			jsonWriter.endArray();

			jsonWriter.endObject();
		}
	}

	/**
	 * Callback through which forEach hands each array element to the code that turns it into a
	 * binding.
	 */
	private interface IParseHandler {
		void parseMe(JSONObject node);
	}
}
