/*
 * Builds the XML configuration document for one replication of a simulation case, and creates the
 * SimulationResult tied to the same output files. The constructor copies the case's DynetML reader
 * and event list and resolves the output directory. makeSimScript2 then assembles a DOM tree under
 * a "construct" root from the private make* helpers. That tree holds fixed model parameters, node
 * classes and networks, a transactive memory block and a list of output operations. Only a few
 * values vary between runs: the input file, the time-period count, the isolation events and the
 * belief flag. Every output file name starts with the same prefix, built from the canonical output
 * directory, the input file name, the case suffix and the replication number.
 */
package edu.cmu.casos.neartermanalysis.core.datastructure.result;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.neartermanalysis.core.OraConstructBasic;
import edu.cmu.casos.neartermanalysis.core.SimulationCase;
import edu.cmu.casos.neartermanalysis.core.SimulationSetting;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.Event;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.ReadDynetML;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SimulationReplication {
	public SimulationSetting setting;
	public SimulationCase simul;
	public File outputDir;
	/**
	 * Reader for the case's DynetML input; its inputFileName names the output files and its
	 * inputFile is the path every dynetml generator in the script reads from.
	 */
	public ReadDynetML metaMat;
	public int replication;
	public String fileName;
	public String caseFilenameSuffix;
	/**
	 * Taken from the case and may be null, in which case make_isolation emits an isolation node
	 * class with no nodes.
	 */
	public Event event;
	/**
	 * Null until makeSimulationResult runs.
	 */
	public SimulationResult result;
	/**
	 * Passed unchanged to the SimulationResult built in makeSimulationResult.
	 */
	public MetaMatrix mat;
	/**
	 * Queried by makeSimScript2 through use_beliefs() to switch the belief model and the belief
	 * output on or off.
	 */
	public OraConstructBasic mainProcess;

	/**
	 * Stores references only and writes no script. If getCanonicalPath throws, the stack trace is
	 * printed and outputDir stays null, so every later method that builds a path would then fail.
	 */
	public SimulationReplication(OraConstructBasic mainProcess,SimulationSetting setting, SimulationCase simCase, File outputDir,
			int replication, String caseFilenameSuffix, MetaMatrix mat) {
		this.mainProcess = mainProcess;
		
		this.mat = mat;
		this.caseFilenameSuffix = caseFilenameSuffix;
		metaMat = simCase.metaMat;
		event = simCase.event;
		try {
			
			// Resolving to a canonical path makes every file prefix built later absolute, with
			// relative segments removed. mkdirs creates any missing parent directories before the
			// simulation writes into them.
			this.outputDir = new File(outputDir.getCanonicalPath());
			this.outputDir.mkdirs();
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.replication = replication;
		this.setting = setting;
	}

	
	/**
	 * Points the result at the same files makeSimScript2 names in its operations, using the same
	 * directory, platform separator and prefix. The last argument is the index of the final time
	 * period: with timeperiod_count 10 it passes 9.
	 */
	public void makeSimulationResult() throws Exception {
		
		// Example: directory /out, input name net, suffix caseA and replication 3 give
		// /out/net_caseA_Rep_3.
		String file_prefix = getOutputDirectoryPath() + System.getProperty("file.separator") + this.getFileNamePrefix();
		
		result = new SimulationResult(this.mainProcess,setting, this.mat, file_prefix,setting.timeperiod_count - 1);
	}

	public String getOutputDirectoryPath() throws Exception {
		return this.outputDir.getCanonicalPath();
	}

	/**
	 * Name only, with no directory. With input name net, suffix caseA and replication 3 it returns
	 * net_caseA_Rep_3.
	 */
	public String getFileNamePrefix() throws Exception {
		return (metaMat.inputFileName + "_" + caseFilenameSuffix + "_Rep_" + replication);
	}

	/**
	 * Same prefix placed under the given directory. It is joined with a literal forward slash
	 * rather than the file.separator property used by makeSimulationResult and makeSimScript2.
	 */
	public String getFileNamePrefix(File path) throws Exception {
		return path.getCanonicalPath() + "/" + metaMat.inputFileName + "_" + caseFilenameSuffix + "_Rep_" + replication;
	}

	/**
	 * Builds a nodeclass element whose type and id are both set to the given type. A properties
	 * child with one property per pair, in argument order, is added only when at least one pair is
	 * given, so calls such as makeNodesetScript(document, "location") produce a bare element. Any
	 * exception is printed and null is returned.
	 */
	private Element makeNodesetScript(Document document, String type, ParamPair... args) throws IOException {
		Element ret;
		try {
			ret = document.createElement("nodeclass");
			ret.setAttribute("type", type);
			ret.setAttribute("id", type);

			if (0 != args.length) {
				Element properties = document.createElement("properties");
				for (int i = 0; i < args.length; i++) {
					Element property = document.createElement("property");
					property.setAttribute("name", args[i]._param_name);
					property.setAttribute("value", args[i]._param_value);
					properties.appendChild(property);
				}
				ret.appendChild(properties);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}

	/**
	 * Builds one node element with the given id and title, using the same properties layout as
	 * makeNodesetScript. It returns null if creation throws.
	 */
	private Element makeNodeScript(Document document, String id, String title, ParamPair... args) throws IOException {
		Element ret;
		try {
			ret = document.createElement("node");
			ret.setAttribute("title", title);
			ret.setAttribute("id", id);

			if (0 != args.length) {
				Element properties = document.createElement("properties");
				for (int i = 0; i < args.length; i++) {
					Element property = document.createElement("property");
					property.setAttribute("name", args[i]._param_name);
					property.setAttribute("value", args[i]._param_value);
					properties.appendChild(property);
				}
				ret.appendChild(properties);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}

	/**
	 * Builds a dense network element spanning every source node by every target node, and returns
	 * null on any exception. The generator's rows run from 0 to the source class's count_minus_one
	 * symbol and its cols from 0 to the target's. For source agent and target knowledge, rows end
	 * at nodeclass::agent::count_minus_one and cols at nodeclass::knowledge::count_minus_one.
	 */
	private Element makeGraphScript(Document document, String id, String link_type, String src_nodeclass_type,
			String target_nodeclass_type, GraphGeneratorInfo info) throws IOException {
		Element ret;
		try {
			String gen_type = info._gen_type;
			ParamPair[] params = info._params;

			String first_row = "0";
			String last_row = "nodeclass::" + src_nodeclass_type + "::count_minus_one";
			String first_col = "0";
			String last_col = "nodeclass::" + target_nodeclass_type + "::count_minus_one";

			ret = document.createElement("network");
			ret.setAttribute("id", id);
			ret.setAttribute("link_type", link_type);
			ret.setAttribute("src_nodeclass_type", src_nodeclass_type);
			ret.setAttribute("target_nodeclass_type", target_nodeclass_type);
			ret.setAttribute("network_type", "dense");

			Element eGenerator = document.createElement("generator");
			eGenerator.setAttribute("type", gen_type);

			Element eRows = document.createElement("rows");
			eRows.setAttribute("first", first_row);
			eRows.setAttribute("last", last_row);
			eGenerator.appendChild(eRows);

			Element eCols = document.createElement("cols");
			eCols.setAttribute("first", first_col);
			eCols.setAttribute("last", last_col);
			eGenerator.appendChild(eCols);

			// Unlike node properties, generator parameters are written as param elements directly
			// under generator, in the order given. An empty parameter array leaves only rows and
			// cols.
			for (int i = 0; i < params.length; i++) {
				Element eParam = document.createElement("param");
				eParam.setAttribute("name", params[i]._param_name);
				eParam.setAttribute("value", params[i]._param_value);
				eGenerator.appendChild(eParam);
			}

			ret.appendChild(eGenerator);
		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}

		return ret;
	}

	/**
	 * Builds a fixed transactive memory block: a perception-based boolean agent-by-knowledge
	 * network tied to the "knowledge network" that makeSimScript2 declares. Every agent is both
	 * ego and alter and every knowledge node is covered. The false-negative rate is 0.5 and the
	 * false-positive rate and rounding threshold are 0.0. Any exception gives null.
	 */
	private Element makeTMScript(Document document) {
		Element ret;
		try {
			ret = document.createElement("transactivememory");

			Element network = document.createElement("network");
			// The single quotes are part of the attribute value, the same quoting used for the
			// input path and the isolation node names.
			network.setAttribute("id", "'knowledge transactive memory network'");
			network.setAttribute("ego_nodeclass_type", "agent");
			network.setAttribute("src_nodeclass_type", "agent");
			network.setAttribute("target_nodeclass_type", "knowledge");
			network.setAttribute("link_type", "bool");
			network.setAttribute("network_type", "TMBool");
			network.setAttribute("associated_network", "knowledge network");

			ret.appendChild(network);

			Element generator = document.createElement("generator");
			generator.setAttribute("type", "perception_based");

			network.appendChild(generator);

			// ego
			Element ego = document.createElement("ego");
			ego.setAttribute("first", "0");
			ego.setAttribute("last", "nodeclass::agent::count_minus_one");

			generator.appendChild(ego);

			// alter
			Element alter = document.createElement("alter");
			alter.setAttribute("first", "0");
			alter.setAttribute("last", "nodeclass::agent::count_minus_one");

			generator.appendChild(alter);

			// transactive
			Element transactive = document.createElement("transactive");
			transactive.setAttribute("first", "0");
			transactive.setAttribute("last", "nodeclass::knowledge::count_minus_one");

			generator.appendChild(transactive);

			// param
			Element falsePositiveRate = document.createElement("param");
			falsePositiveRate.setAttribute("name", "false_positive_rate");
			falsePositiveRate.setAttribute("value", "0.0");

			generator.appendChild(falsePositiveRate);

			// param
			Element falseNegativeRate = document.createElement("param");
			falseNegativeRate.setAttribute("name", "false_negative_rate");
			falseNegativeRate.setAttribute("value", "0.5");

			generator.appendChild(falseNegativeRate);

			// param
			Element verbose = document.createElement("param");
			verbose.setAttribute("name", "verbose");
			verbose.setAttribute("value", "true");

			generator.appendChild(verbose);

			// param
			Element roundingThreshold = document.createElement("param");
			roundingThreshold.setAttribute("name", "rounding_threshold");
			roundingThreshold.setAttribute("value", "0.0");

			generator.appendChild(roundingThreshold);

		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}

		return ret;
	}

	/**
	 * One param name/value element for the construct_parameters block; null if creation throws.
	 */
	private Element makeConstructParamScript(Document document, String name, String value) {
		Element ret;
		try {
			ret = document.createElement("param");
			ret.setAttribute("name", name);
			ret.setAttribute("value", value);
		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}

		return ret;
	}

	/**
	 * Builds an operation element with a parameters child, which is added even when no pairs are
	 * given. Each pair becomes a param element in the order given. Returns null on any exception.
	 */
	private Element makeOperationScript(Document document, String name, ParamPair... args) {
		Element ret;
		try {
			ret = document.createElement("operation");
			ret.setAttribute("name", name);
			Element parameters = document.createElement("parameters");
			for (int i = 0; i < args.length; i++) {
				Element param = document.createElement("param");
				param.setAttribute("name", args[i]._param_name);
				param.setAttribute("value", args[i]._param_value);
				// The output_filename parameter gets with=delay_interpolation added, which is the
				// same marker given to the active_models parameter in makeSimScript2.
				if (args[i]._param_name == "output_filename") {
					param.setAttribute("with", "delay_interpolation");
				}
				parameters.appendChild(param);
			}
			ret.appendChild(parameters);
		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}

		return ret;
	}

	/**
	 * Turns the events into isolation nodes. Only entries whose eventType is 1 produce a node, and
	 * that node keeps its index in the event arrays. If indices 0 and 2 qualify, the ids are iso0
	 * and iso2, not iso0 and iso1.
	 */
	private Element make_isolation(Document document) throws IOException {
		Element isolation = document.createElement("nodeclass");
		isolation.setAttribute("id", "isolation");
		isolation.setAttribute("type", "isolation");
		if (event != null) {
			for (int i = 0; i < event.length; i++) {
				if (event.eventType[i] == 1) {
					Element node = document.createElement("node");
					node.setAttribute("id", "iso" + Integer.toString(i));
					node.setAttribute("title", "iso" + Integer.toString(i));
					Element properties = document.createElement("properties");
					Element n = document.createElement("property");
					n.setAttribute("name", "isolation_timeperiod");
					// The isolation time period is the event's timing value written as a decimal
					// string; for timing 5 the value is "5".
					n.setAttribute("value", Integer.toString(event.timing[i]));
					properties.appendChild(n);
					n = document.createElement("property");
					n.setAttribute("name", "isolation_style");
					n.setAttribute("value", "named_node");
					properties.appendChild(n);
					n = document.createElement("property");
					n.setAttribute("name", "isolation_node_id");
					n.setAttribute("value", "'" + event.nodeName[i] + "'");
					properties.appendChild(n);
					n = document.createElement("property");
					n.setAttribute("name", "isolation_nodeset_name");
					// Lower-casing runs after the quotes are added and leaves them unchanged: a
					// node type Agent becomes 'agent', which matches the lower-case node class ids
					// declared in makeSimScript2.
					n.setAttribute("value", ("'" + event.nodeType[i] + "'").toLowerCase());
					properties.appendChild(n);
					node.appendChild(properties);
					isolation.appendChild(node);
				}
			}
		}
		return isolation;
	}

	/**
	 * Assembles the full script and returns the unattached DOM Document, or null if any step
	 * throws. The caller writes or serializes it. The file prefix is computed first, so a missing
	 * outputDir also ends in null. Most values are fixed. Only the input path, the time-period
	 * count, the isolation events, the belief switch and the output prefix depend on this
	 * replication's state.
	 */
	public Document makeSimScript2() throws IOException {
		Document ret;
		try {
			String output_filename_prefix = getOutputDirectoryPath() + System.getProperty("file.separator")
					+ getFileNamePrefix();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.newDocument();
			// The input path is wrapped in single quotes because the generator parameters below
			// take quoted path values.
			String inputFilePath = "'" + metaMat.inputFile.getPath() + "'";

			Element construct = document.createElement("construct");
			Element construct_vars = document.createElement("construct_vars");

			Element construct_parameters = document.createElement("construct_parameters");

			construct_parameters.appendChild(makeConstructParamScript(document, "dynamic_environment", "false"));
			construct_parameters.appendChild(makeConstructParamScript(document, "default_agent_type", "human"));
			construct_parameters.appendChild(makeConstructParamScript(document, "forgetting", "false"));
			construct_parameters.appendChild(makeConstructParamScript(document, "use_mail", "false"));

			// The belief flag picks the belief model here. It also decides, further down, whether
			// the agent belief network is written to a _Belief.csv file.
			if (mainProcess.use_beliefs()) {
				construct_parameters.appendChild(makeConstructParamScript(document, "belief_model", "mask_mode"));
			} else {
				construct_parameters.appendChild(makeConstructParamScript(document, "belief_model", "disable"));
			}
			construct_parameters
					.appendChild(makeConstructParamScript(document, "interaction_requirements", "disable"));
			construct_parameters.appendChild(makeConstructParamScript(document, "communicationWeightForBelief", "0.2"));
			construct_parameters
					.appendChild(makeConstructParamScript(document, "communicationWeightForBeliefTM", "0.1"));
			construct_parameters.appendChild(makeConstructParamScript(document, "communicationWeightForFact", "0.5"));
			construct_parameters
					.appendChild(makeConstructParamScript(document, "communicationWeightForKnowledgeTM", "0.2"));
			construct_parameters.appendChild(makeConstructParamScript(document, "thread_count", "1"));
			construct_parameters.appendChild(makeConstructParamScript(document, "transactive_memory", "enable"));

			// append active_model
			Element active_model = document.createElement("param");
			active_model.setAttribute("name", "active_models");
			active_model.setAttribute("value",
					"standard interaction model,standard influence model,standard belief model,isolation model,standard task model,task completion model");
			active_model.setAttribute("with", "delay_interpolation");
			construct_parameters.appendChild(active_model);

			// make nodes
			Element nodes = document.createElement("nodes");
			// agent_type
			Element eAgent_type = makeNodesetScript(document, "agent_type");
			// Declares the single agent type human that default_agent_type names, with every
			// communication, knowledge, belief, transactive memory and referral send/receive flag
			// enabled and direct communication.
			Element eAgent_typeNode = makeNodeScript(document, "human", "human", new ParamPair("canSendCommunication",
					"true"), new ParamPair("canReceiveCommunication", "true"), new ParamPair("canSendKnowledge",
					"true"), new ParamPair("canReceiveKnowledge", "true"), new ParamPair("canSendBeliefs", "true"),
					new ParamPair("canReceiveBeliefs", "true"), new ParamPair("canSendBeliefsTM", "true"),
					new ParamPair("canReceiveBeliefsTM", "true"), new ParamPair("canSendKnowledgeTM", "true"),
					new ParamPair("canReceiveKnowledgeTM", "true"), new ParamPair("canSendReferral", "true"),
					new ParamPair("canReceiveReferral", "true"), new ParamPair("communicationMechanism", "direct"));

			eAgent_type.appendChild(eAgent_typeNode);

			nodes.appendChild(eAgent_type);

			// make agent node
			String str_merged_agent = new String("merged_agent");
			String str_merged_knowledge = new String("merged_knowledge");
			String str_merged_belief = new String("merged_belief");
			String str_merged_binarytask = new String("merged_task");
			String nodeclass_type;

			nodeclass_type = "agent";
			String generator_type = "dynetml";
			// generator_doc_path is assigned once and reused unchanged by the knowledge,
			// binarytask and belief blocks below, so all four node classes come from the same
			// input file.
			String generator_doc_path = inputFilePath;
			String generator_nodeclass_id = str_merged_agent;
			String generator_nodeclass_type = "Unknown";
			nodes.appendChild(makeNodesetScript(document, nodeclass_type, new ParamPair("generate_nodeclass", "true"),
					new ParamPair("generator_type", generator_type), new ParamPair("generator_doc_path",
							generator_doc_path), new ParamPair("generator_nodeclass_id", generator_nodeclass_id),
					new ParamPair("generator_nodeclass_type", generator_nodeclass_type)));

			// make knowledge node
			nodeclass_type = "knowledge";
			generator_type = "dynetml";
			generator_nodeclass_id = str_merged_knowledge;
			generator_nodeclass_type = "Unknown";
			nodes.appendChild(makeNodesetScript(document, nodeclass_type, new ParamPair("generate_nodeclass", "true"),
					new ParamPair("generator_type", generator_type), new ParamPair("generator_doc_path",
							generator_doc_path), new ParamPair("generator_nodeclass_id", generator_nodeclass_id),
					new ParamPair("generator_nodeclass_type", generator_nodeclass_type)));

			// make binarytask node
			nodeclass_type = "binarytask";
			generator_type = "dynetml";
			generator_nodeclass_id = str_merged_binarytask;
			generator_nodeclass_type = "Unknown";
			nodes.appendChild(makeNodesetScript(document, nodeclass_type, new ParamPair("generate_nodeclass", "true"),
					new ParamPair("generator_type", generator_type), new ParamPair("generator_doc_path",
							generator_doc_path), new ParamPair("generator_nodeclass_id", generator_nodeclass_id),
					new ParamPair("generator_nodeclass_type", generator_nodeclass_type)));

			// make belief node
			nodeclass_type = "belief";
			generator_type = "dynetml";
			generator_nodeclass_id = str_merged_belief;
			generator_nodeclass_type = "Unknown";
			nodes.appendChild(makeNodesetScript(document, nodeclass_type, new ParamPair("generate_nodeclass", "true"),
					new ParamPair("generator_type", generator_type), new ParamPair("generator_doc_path",
							generator_doc_path), new ParamPair("generator_nodeclass_id", generator_nodeclass_id),
					new ParamPair("generator_nodeclass_type", generator_nodeclass_type)));

			// The time-period node class is generated by count. With timeperiod_count 10,
			// generator_count is the string 10, matching the final index 9 passed to
			// SimulationResult.
			nodes.appendChild(makeNodesetScript(document, "timeperiod", new ParamPair("generate_nodeclass", "true"),
					new ParamPair("generator_type", "count"), new ParamPair("generator_count", setting.timeperiod_count
							+ "")));

			// dummy_nodeclass holds exactly one node, dummy0. Networks that use it as their target
			// class therefore have one column, which gives one value per agent.
			Element dummy_nodeclass = makeNodesetScript(document, "dummy_nodeclass");
			Element dummy0 = makeNodeScript(document, "dummy0", "dummy0");
			dummy_nodeclass.appendChild(dummy0);

			nodes.appendChild(dummy_nodeclass);
			// agentgroup, knowledgegroup and location are declared with no nodes or properties,
			// but networks below still use them as dimensions.
			nodes.appendChild(makeNodesetScript(document, "agentgroup"));
			nodes.appendChild(makeNodesetScript(document, "knowledgegroup"));
			// Holds one node per isolation event, or none when event is null.
			nodes.appendChild(make_isolation(document));
			nodes.appendChild(makeNodesetScript(document, "location"));

			// make networks
			Element networks = document.createElement("networks");

			// network1: knowledge network
			Element knowledge_network;
			// dynetml generators with network_name automatic read the matrix from the quoted input
			// file. The knowledge, interaction sphere, binarytask requirement, belief-knowledge
			// weight, physical and social proximity, and influentialness networks all come from
			// the input this way.
			knowledge_network = makeGraphScript(document, "knowledge network", "float", "agent", "knowledge",
					new GraphGeneratorInfo("dynetml", new ParamPair("filesystem_path", inputFilePath), new ParamPair(
							"network_name", "automatic")));
			networks.appendChild(knowledge_network);

			// network2: interaction sphere network
			Element interaction_sphere_network;
			interaction_sphere_network = makeGraphScript(document, "interaction sphere network", "bool", "agent",
					"agent", new GraphGeneratorInfo("dynetml", new ParamPair("filesystem_path", inputFilePath),
							new ParamPair("network_name", "automatic")));
			networks.appendChild(interaction_sphere_network);

			// network3: agent message complexity network
			Element agent_message_complexity_network;
			// randomuniform with min and max both 1.0. Most weight and count networks below repeat
			// these equal bounds, so their values do not vary between replications.
			agent_message_complexity_network = makeGraphScript(document, "agent message complexity network",
					"unsigned int", "agent", "timeperiod", new GraphGeneratorInfo("randomuniform", new ParamPair("min",
							"1.0"), new ParamPair("max", "1.0"), new ParamPair("symmetric", "false")));
			networks.appendChild(agent_message_complexity_network);

			// network4: agent reception count network
			Element receive_message_count_network;
			receive_message_count_network = makeGraphScript(document, "agent reception count network", "int", "agent",
					"timeperiod", new GraphGeneratorInfo("randomuniform", new ParamPair("min", "1.0"), new ParamPair(
							"max", "1.0"), new ParamPair("symmetric", "false")));
			networks.appendChild(receive_message_count_network);

			// network5: agent initiation count network
			Element agent_initiation_count_network;
			agent_initiation_count_network = makeGraphScript(document, "agent initiation count network", "int",
					"agent", "timeperiod", new GraphGeneratorInfo("randomuniform", new ParamPair("min", "1.0"),
							new ParamPair("max", "1.0"), new ParamPair("symmetric", "false")));
			networks.appendChild(agent_initiation_count_network);

			// network6: access_network
			Element access_network;
			// The constant generator fills the matrix with one value, here 1.0 for every agent
			// pair.
			access_network = makeGraphScript(document, "access network", "float", "agent", "agent", new GraphGeneratorInfo(
					"constant", new ParamPair("constant_value", "1.0"), new ParamPair("symmetric", "false")));

			networks.appendChild(access_network);

			// network7: forbidden knowledge network
			Element forbidden_knowledge_network;
			// randombinary with mean 1.0, as used for several bool networks below.
			forbidden_knowledge_network = makeGraphScript(document, "forbidden knowledge network", "bool", "agent",
					"knowledge", new GraphGeneratorInfo("randombinary", new ParamPair("mean",
							"1.0"), new ParamPair("symmetric", "false")));
			networks.appendChild(forbidden_knowledge_network);

			// network8: binarytask_network
			Element binarytask_requirement_network;
			binarytask_requirement_network = makeGraphScript(document, "binarytask requirement network", "bool",
					"knowledge", "binarytask", new GraphGeneratorInfo("dynetml", new ParamPair("filesystem_path",
							inputFilePath), new ParamPair("network_name", "automatic")));
			networks.appendChild(binarytask_requirement_network);

			// network9: binarytask_truth network
			Element binarytask_truth_network;
			// The truth network uses mean 0.5, unlike the 1.0 mean of the other binary networks.
			binarytask_truth_network = makeGraphScript(document, "binarytask truth network", "bool", "knowledge",
					"binarytask", new GraphGeneratorInfo("randombinary", new ParamPair("mean", "0.5"), new ParamPair(
							"symmetric", "false")));
			networks.appendChild(binarytask_truth_network);

			// network10: binarytask_assignment network
			Element binarytask_assignment_network = makeGraphScript(document,
					"binarytask assignment network",
					"bool",
					"agent",
					"binarytask",
					new GraphGeneratorInfo("randombinary", new ParamPair("mean", "1.0"), new ParamPair("symmetric",
							"false")));
			networks.appendChild(binarytask_assignment_network);

			// network11: knowledge_similarity_weight network
			Element knowledge_similarity_weight_network;
			knowledge_similarity_weight_network = makeGraphScript(document, "knowledge similarity weight network",
					"float", "agent", "timeperiod", new GraphGeneratorInfo("randomuniform", new ParamPair("min",
							"1.0"), new ParamPair("max", "1.0"), new ParamPair("symmetric", "false")));
			networks.appendChild(knowledge_similarity_weight_network);

			// network12: knowledge expertise network
			Element knowledge_expertise_weight_network;
			knowledge_expertise_weight_network = makeGraphScript(document, "knowledge expertise weight network",
					"float", "agent", "timeperiod", new GraphGeneratorInfo("randomuniform", new ParamPair("min",
							"1.0"), new ParamPair("max", "1.0"), new ParamPair("symmetric", "false")));
			networks.appendChild(knowledge_expertise_weight_network);

			// network: binarytask similarity weight network
			Element binarytask_similarity_weight_network;
			binarytask_similarity_weight_network = makeGraphScript(document, "binarytask similarity weight network",
					"float", "agent", "timeperiod", new GraphGeneratorInfo("randomuniform", new ParamPair("min",
							"1.0"), new ParamPair("max", "1.0"), new ParamPair("symmetric", "false")));
			networks.appendChild(binarytask_similarity_weight_network);

			// network13: interaction knowledge weight network
			Element interaction_knowledge_weight_network;
			interaction_knowledge_weight_network = makeGraphScript(document, "interaction knowledge weight network",
					"float", "agent", "knowledge", new GraphGeneratorInfo("randomuniform", new ParamPair("min", "1.0"),
							new ParamPair("max", "1.0"), new ParamPair("symmetric", "false")));
			networks.appendChild(interaction_knowledge_weight_network);

			// network14: transmission knowledge weight network
			Element transmission_knowledge_weight_network;
			transmission_knowledge_weight_network = makeGraphScript(document, "transmission knowledge weight network",
					"float", "agent", "knowledge", new GraphGeneratorInfo("randomuniform", new ParamPair("min", "1.0"),
							new ParamPair("max", "1.0"), new ParamPair("symmetric", "false")));
			networks.appendChild(transmission_knowledge_weight_network);

			// network15: physical proximity weight network
			Element physical_proximity_weight_network;
			physical_proximity_weight_network = makeGraphScript(document, "physical proximity weight network", "float",
					"agent", "timeperiod", new GraphGeneratorInfo("randomuniform", new ParamPair("min", "1.0"),
							new ParamPair("max", "1.0"), new ParamPair("symmetric", "false")));
			networks.appendChild(physical_proximity_weight_network);

			// network16: social proximity weight network
			Element social_proximity_weight_network;
			social_proximity_weight_network = makeGraphScript(document, "social proximity weight network", "float",
					"agent", "timeperiod", new GraphGeneratorInfo("randomuniform", new ParamPair("min", "1.0"),
							new ParamPair("max", "1.0"), new ParamPair("symmetric", "false")));
			networks.appendChild(social_proximity_weight_network);

			// network17: sociodemographic proximity weight network
			Element sociodemographic_proximity_weight_network;
			sociodemographic_proximity_weight_network = makeGraphScript(document,
					"sociodemographic proximity weight network", "float", "agent", "timeperiod",
					new GraphGeneratorInfo("randomuniform", new ParamPair("min", "1.0"), new ParamPair("max", "1.0"),
							new ParamPair("symmetric", "false")));
			networks.appendChild(sociodemographic_proximity_weight_network);

			// network18: belief_knowledge_weight network
			Element belief_knowledge_weight_network;
			// Asks the dynetml generator to transpose the matrix it reads, so the result is
			// indexed belief by knowledge.
			belief_knowledge_weight_network = makeGraphScript(document, "belief knowledge weight network", "float",
					"belief", "knowledge", new GraphGeneratorInfo("dynetml", new ParamPair("filesystem_path",
							inputFilePath), new ParamPair("network_name", "automatic"), new ParamPair("transpose",
							"true")));
			networks.appendChild(belief_knowledge_weight_network);

			// network19: agent_belief_network
			Element agent_belief_network;
			// Equal bounds of 0.3 set each agent's initial belief value.
			agent_belief_network = makeGraphScript(document, "agent belief network", "float", "agent", "belief",
					new GraphGeneratorInfo("randomuniform", new ParamPair("min", "0.3"), new ParamPair("max", "0.3"),
							new ParamPair("symmetric", "false")));
			networks.appendChild(agent_belief_network);

			// network20: physical proximity network
			Element physical_proximity_network;
			physical_proximity_network = makeGraphScript(document, "physical proximity network", "float", "agent",
					"agent",
					new GraphGeneratorInfo("dynetml", new ParamPair("filesystem_path", inputFilePath), new ParamPair(
							"network_name", "automatic")));
			networks.appendChild(physical_proximity_network);

			// network21: social proximity network
			Element social_proximity_network;
			social_proximity_network = makeGraphScript(document, "social proximity network", "float", "agent", "agent",
					new GraphGeneratorInfo("dynetml", new ParamPair("filesystem_path", inputFilePath), new ParamPair(
							"network_name", "automatic")));
			networks.appendChild(social_proximity_network);

			// network22: sociodemographic proximity network
			Element sociodemographic_proximity_network;
			// Sociodemographic proximity comes from a uniform generator, while physical and social
			// proximity above are read from the input file.
			sociodemographic_proximity_network = makeGraphScript(document, "sociodemographic proximity network",
					"float", "agent", "agent", new GraphGeneratorInfo("randomuniform", new ParamPair("min", "1.0"),
							new ParamPair("max", "1.0"), new ParamPair("symmetric", "false")));
			networks.appendChild(sociodemographic_proximity_network);

			// network23: agent_active_timeperiod_network
			Element agent_active_timeperiod_network;
			agent_active_timeperiod_network = makeGraphScript(document, "agent active timeperiod network", "bool",
					"agent", "timeperiod", new GraphGeneratorInfo("randombinary", new ParamPair("mean", "1.0"),
							new ParamPair("symmetric", "false")));
			networks.appendChild(agent_active_timeperiod_network);

			// network24: membership_network
			Element agent_group_membership_network;
			agent_group_membership_network = makeGraphScript(document, "agent group membership network", "bool",
					"agent", "agentgroup", new GraphGeneratorInfo("randombinary", new ParamPair("mean", "1.0"),
							new ParamPair("symmetric", "false")));
			networks.appendChild(agent_group_membership_network);

			// network25: fact_membership_network
			Element fact_group_membership_network;
			fact_group_membership_network = makeGraphScript(document, "fact group membership network", "bool",
					"knowledgegroup", "knowledgegroup", new GraphGeneratorInfo("randombinary", new ParamPair("mean",
							"1.0"), new ParamPair("symmetric", "false")));
			networks.appendChild(fact_group_membership_network);

			// network26: agent_selective_attention_effect_network
			Element agent_selective_attention_effect_network;
			agent_selective_attention_effect_network = makeGraphScript(document,
					"agent selective attention effect network", "float", "agent", "dummy_nodeclass",
					new GraphGeneratorInfo("randomuniform", new ParamPair("min", "1.0"), new ParamPair("max", "1.0"),
							new ParamPair("symmetric", "false")));
			networks.appendChild(agent_selective_attention_effect_network);

			// network27: knowledge_priority_network
			Element knowledge_priority_network;
			knowledge_priority_network = makeGraphScript(document, "knowledge priority network", "unsigned int",
					"agent", "knowledge", new GraphGeneratorInfo("randomuniform", new ParamPair("min", "1"),
							new ParamPair("max", "1"), new ParamPair("symmetric", "false")));
			networks.appendChild(knowledge_priority_network);

			// network28: dynamic_environment_node_reset_time_period_network
			Element dynamic_environment_node_reset_time_period_network;
			// Both bounds are 0 for this bool network, consistent with dynamic_environment being
			// set to false in the parameters.
			dynamic_environment_node_reset_time_period_network = makeGraphScript(document,
					"dynamic environment reset timeperiods network", "bool", "agent", "timeperiod",
					new GraphGeneratorInfo("randomuniform", new ParamPair("min", "0"), new ParamPair("max", "0"),
							new ParamPair("symmetric", "false")));
			networks.appendChild(dynamic_environment_node_reset_time_period_network);

			// network29: susceptible_influenced_network
			Element beInfluenced_network;
			// The bounds here are 0.0 and 1.0, unlike the other uniform generators in this method,
			// whose bounds are equal. This is the one uniform generator whose values can vary from
			// one replication to the next.
			beInfluenced_network = makeGraphScript(document, "beInfluenced network", "float", "agent", "dummy_nodeclass",
					new GraphGeneratorInfo("randomuniform", new ParamPair("min", "0.0"), new ParamPair("max", "1.0"),
							new ParamPair("symmetric", "false")));
			networks.appendChild(beInfluenced_network);

			// network30: influentialness_network
			Element influentialness_network;
			influentialness_network = makeGraphScript(document, "influentialness network", "float", "agent",
					"dummy_nodeclass",
					new GraphGeneratorInfo("dynetml", new ParamPair("filesystem_path", inputFilePath), new ParamPair(
							"network_name", "automatic")));
			networks.appendChild(influentialness_network);

			// network31: agent_learning_rate_network
			Element agent_learning_rate_network;
			agent_learning_rate_network = makeGraphScript(document, "agent learning rate network", "float", "agent",
					"dummy_nodeclass",
					new GraphGeneratorInfo("randomuniform", new ParamPair("min", "1.0"), new ParamPair("max", "1.0"),
							new ParamPair("symmetric", "false")));
			networks.appendChild(agent_learning_rate_network);

			// network32: learnable_knowledge_network
			Element learnable_knowledge_network;
			learnable_knowledge_network = makeGraphScript(document, "learnable knowledge network", "bool", "agent",
					"knowledge", new GraphGeneratorInfo("randombinary", new ParamPair("mean", "1.0"), new ParamPair(
							"symmetric", "false")));
			networks.appendChild(learnable_knowledge_network);

			// network33: agent_forgetting_rate_network
			Element agent_forgetting_rate_network;
			// Zero forgetting and learn-by-doing rates, in line with the forgetting parameter
			// being false.
			agent_forgetting_rate_network = makeGraphScript(document, "agent forgetting rate network", "float",
					"agent", "dummy_nodeclass",
					new GraphGeneratorInfo("randomuniform", new ParamPair("min", "0.0"), new ParamPair("max", "0.0"),
							new ParamPair("symmetric", "false")));
			networks.appendChild(agent_forgetting_rate_network);

			// network34: agent_learn_by_doing_rate_network
			Element agent_learn_by_doing_rate_network;
			agent_learn_by_doing_rate_network = makeGraphScript(document, "agent learn by doing rate network", "float",
					"agent", "dummy_nodeclass",
					new GraphGeneratorInfo("randomuniform", new ParamPair("min", "0.0"), new ParamPair("max", "0.0"),
							new ParamPair("symmetric", "false")));
			networks.appendChild(agent_learn_by_doing_rate_network);

			// network35: agent_forgetting_mean_network
			Element agent_forgetting_mean_network;
			agent_forgetting_mean_network = makeGraphScript(document, "agent forgetting mean network", "float",
					"agent", "dummy_nodeclass",
					new GraphGeneratorInfo("randomuniform", new ParamPair("min", "1.0"), new ParamPair("max", "1.0"),
							new ParamPair("symmetric", "false")));
			networks.appendChild(agent_forgetting_mean_network);

			// network36: agent_forgetting_variance_network
			Element agent_forgetting_variance_network;
			agent_forgetting_variance_network = makeGraphScript(document, "agent forgetting variance network",
					"float", "agent", "dummy_nodeclass",
					new GraphGeneratorInfo("randomuniform", new ParamPair("min", "1.0"), new ParamPair("max", "1.0"),
							new ParamPair("symmetric", "false")));
			networks.appendChild(agent_forgetting_variance_network);

			// network: agent_location_probability_network
			Element agent_location_probability_network;
			// The location networks use zero probabilities and means. The location node class
			// declared above has no nodes.
			agent_location_probability_network = makeGraphScript(document, "agent location probability network",
					"float", "agent", "location", new GraphGeneratorInfo("randomuniform", new ParamPair("min", "0.0"),
							new ParamPair("max", "0.0"), new ParamPair("symmetric", "false")));
			networks.appendChild(agent_location_probability_network);

			// network: agent_timeperiod_probability_network
			Element agent_timeperiod_probability_network;
			agent_timeperiod_probability_network = makeGraphScript(document, "agent timeperiod probability network",
					"float", "agent", "timeperiod", new GraphGeneratorInfo("randomuniform", new ParamPair("min", "0.0"),
							new ParamPair("max", "0.0"), new ParamPair("symmetric", "false")));
			networks.appendChild(agent_timeperiod_probability_network);

			// network: agent_location_network
			Element agent_location_network;
			agent_location_network = makeGraphScript(document, "agent location network", "bool", "agent", "location",
					new GraphGeneratorInfo("randombinary", new ParamPair("mean", "0.0"), new ParamPair("symmetric",
							"false")));
			networks.appendChild(agent_location_network);

			// network: location_location_dependency_network
			Element location_location_dependency_network;
			location_location_dependency_network = makeGraphScript(document, "location location dependency network",
					"bool", "location", "location", new GraphGeneratorInfo("randombinary", new ParamPair("mean", "0.0"),
							new ParamPair("symmetric", "false")));
			networks.appendChild(location_location_dependency_network);

			// network: agent_location_degree_network
			Element agent_location_degree_network;
			agent_location_degree_network = makeGraphScript(document, "agent location degree network", "unsigned int",
					"agent", "dummy_nodeclass", new GraphGeneratorInfo("constant", new ParamPair("constant_value", "1"),
							new ParamPair("symmetric", "false")));
			networks.appendChild(agent_location_degree_network);

			// network: location_knowlegdge_network
			Element location_knowlegdge_network;
			location_knowlegdge_network = makeGraphScript(document, "location knowlegdge network", "bool", "location",
					"knowledge", new GraphGeneratorInfo("constant", new ParamPair("constant_value", "1"), new ParamPair(
							"symmetric", "false")));
			networks.appendChild(location_knowlegdge_network);

			// network37: interaction network
			Element interaction_network;
			// A constant 1 bool network between all agents. The interaction and AA operations
			// below read this network back.
			interaction_network = makeGraphScript(document, "interaction network",
					"bool",
					"agent",
					"agent",
					new GraphGeneratorInfo("constant", new ParamPair("constant_value", "1"), new ParamPair("symmetric",
							"false")));
			networks.appendChild(interaction_network);

			// network37: interaction_probability network
			Element interaction_probability_network;
			interaction_probability_network = makeGraphScript(document, "interaction probability network",
					"float",
					"agent",
					"agent",
					new GraphGeneratorInfo("constant", new ParamPair("constant_value", "1"), new ParamPair("symmetric",
							"false")));
			networks.appendChild(interaction_probability_network);

			// network38: agent_misrepresentation_probability_network
			Element agent_misrepresentation_probability_network;
			agent_misrepresentation_probability_network = makeGraphScript(document,
					"agent misrepresentation probability network", "float", "agent", "dummy_nodeclass",
					new GraphGeneratorInfo("constant", new ParamPair("constant_value", "0.0"), new ParamPair(
							"symmetric", "false")));
			networks.appendChild(agent_misrepresentation_probability_network);

			Element operations = document.createElement("operations");

			Element knowledge_diffusion_operation;
			// Each operation writes to the shared prefix plus its own suffix. For prefix
			// /out/net_caseA_Rep_3 this one writes /out/net_caseA_Rep_3_KnowledgeDiffusion.csv.
			knowledge_diffusion_operation = makeOperationScript(document, "ReadKnowledgeDiffusion", new ParamPair(
					"time", "all"), new ParamPair("no_empty_lines", "true"), new ParamPair("output_filename",
					output_filename_prefix + "_KnowledgeDiffusion.csv"), new ParamPair("output_format", "csv"));

			operations.appendChild(knowledge_diffusion_operation);

			// < operation name="ReadGraphByName" >
			Element belief_operation;
			Element knowledge_operation;
			Element interaction_operation;
			Element probInteract_operation;
			Element AT_operation;
			Element AK_operation;
			Element AA_operation;
			Element accuracy_operation;
			Element start_stop_timing_operation;
			Element task_completion_operation;
			Element task_completion_speed_operation;
			Element energy_task_operation;
			Element last_knowledge_operation;

			// Written only when beliefs are enabled, matching the belief_model choice above.
			if (mainProcess.use_beliefs()) {
				// belief_operation
				belief_operation = makeOperationScript(document, "ReadGraphByName", new ParamPair("time", "all"),
						new ParamPair("graph_name", "'agent belief network'"), new ParamPair("edge_type", "float"),
						new ParamPair("output_filename", output_filename_prefix + "_Belief.csv"), new ParamPair(
								"output_format", "csv"));
				operations.appendChild(belief_operation);

			}

			// knowledge_operation
			knowledge_operation = makeOperationScript(document, "ReadGraphByName", new ParamPair("time", "all"),
					new ParamPair("graph_name", "'knowledge network'"), new ParamPair("edge_type", "float"),
					new ParamPair("output_filename", output_filename_prefix + "_KnowledgeMatrix.xml"), new ParamPair(
							"output_format", "dynetml"));
			operations.appendChild(knowledge_operation);

			// interaction_operation
			interaction_operation = makeOperationScript(document, "ReadGraphByName", new ParamPair("time", "all"),
					new ParamPair("graph_name", "'interaction network'"), new ParamPair("edge_type", "bool"),
					new ParamPair("output_filename", output_filename_prefix + "_InteractionMatrix.xml"), new ParamPair(
							"output_format", "dynetml"));
			operations.appendChild(interaction_operation);

			// ProbInteract_operation
			probInteract_operation = makeOperationScript(document, "ReadGraphByName", new ParamPair("time", "all"),
					new ParamPair("graph_name", "'interaction probability network'"), new ParamPair("edge_type",
							"float"),
					new ParamPair("output_filename", output_filename_prefix + "_ProbInteract.xml"), new ParamPair(
							"output_format", "dynetml"));
			operations.appendChild(probInteract_operation);

			// AT_operation
			AT_operation = makeOperationScript(document, "ReadGraphByName", new ParamPair("time", "all"), new ParamPair(
					"graph_name", "'binarytask assignment network'"), new ParamPair("edge_type", "float"),
					new ParamPair("output_filename", output_filename_prefix + "_AT.xml"), new ParamPair("output_format",
							"dynetml"));
			operations.appendChild(AT_operation);

			// AK_operation
			AK_operation = makeOperationScript(document, "ReadGraphByName", new ParamPair("time", "all"), new ParamPair(
					"graph_name", "'knowledge network'"), new ParamPair("edge_type", "float"), new ParamPair(
					"output_filename", output_filename_prefix + "_AK.xml"), new ParamPair("output_format", "dynetml"));
			operations.appendChild(AK_operation);

			// AA_operation
			AA_operation = makeOperationScript(document, "ReadGraphByName", new ParamPair("time", "all"), new ParamPair(
					"graph_name", "'interaction network'"), new ParamPair("edge_type", "float"), new ParamPair(
					"output_filename", output_filename_prefix + "_AA.xml"), new ParamPair("output_format", "dynetml"));
			operations.appendChild(AA_operation);

			accuracy_operation = makeOperationScript(document, "ReadBinaryTaskAccuracy", new ParamPair("time", "all"),
					new ParamPair("no_empty_lines", "true"), new ParamPair("output_filename", output_filename_prefix
							+ "_BinaryTaskAccuracy.csv"), new ParamPair("output_format", "csv"));
			operations.appendChild(accuracy_operation);

			// time last evaluates only the final period, while time all reports every period.
			start_stop_timing_operation = makeOperationScript(document, "TaskCompletionStartStopTimes", new ParamPair(
					"time", "last"), new ParamPair("output_filename", output_filename_prefix
					+ "_start_stop_timing.csv"), new ParamPair("output_format", "csv"));
			operations.appendChild(start_stop_timing_operation);

			task_completion_operation = makeOperationScript(document, "ReadTaskCompletion", new ParamPair("time",
					"all"), new ParamPair("no_empty_lines", "true"), new ParamPair("output_filename",
					output_filename_prefix + "_start_complete_task.csv"), new ParamPair("output_format", "csv"));
			operations.appendChild(task_completion_operation);

			task_completion_speed_operation = makeOperationScript(document, "TaskCompletionSpeed", new ParamPair("time",
					"last"), new ParamPair("output_filename", output_filename_prefix + "_task_completion_speed.csv"),
					new ParamPair("output_format", "csv"));
			operations.appendChild(task_completion_speed_operation);

			energy_task_operation = makeOperationScript(document, "ReadEnergyTask", new ParamPair("time", "all"),
					new ParamPair("no_empty_lines", "true"), new ParamPair("output_filename", output_filename_prefix
							+ "_EnergyTask.csv"), new ParamPair("output_format", "csv"));
			operations.appendChild(energy_task_operation);

			// Writes the simulation state at the last period as a DynetML file ending
			// _AutomaticMatrix.xml.
			last_knowledge_operation = makeOperationScript(document, "AutomaticDynetmlOutput", new ParamPair("time",
					"last"), new ParamPair("no_empty_lines", "true"), new ParamPair("output_filename",
					output_filename_prefix + "_AutomaticMatrix.xml"), new ParamPair("output_format", "dynetml"));
			operations.appendChild(last_knowledge_operation);

			// Children are appended in a fixed order: empty construct_vars, parameters, nodes,
			// networks, transactive memory, then operations. The transactive memory block comes
			// after the knowledge network it refers to.
			construct.appendChild(construct_vars);
			construct.appendChild(construct_parameters);
			construct.appendChild(nodes);
			construct.appendChild(networks);
			construct.appendChild(makeTMScript(document));
			construct.appendChild(operations);
			document.appendChild(construct);
			ret = document;

		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}

		return ret;
	}

	/**
	 * One name/value pair, used both for node properties and for generator and operation
	 * parameters.
	 */
	private static class ParamPair {
		public String _param_name;
		public String _param_value;

		public ParamPair(String name, String value) {
			_param_name = name;
			_param_value = value;
		}
	}

	/**
	 * A generator type together with its parameters. The constructor copies the varargs array, so
	 * later writes to the caller's array do not change this object's _params, although the
	 * ParamPair objects themselves are shared.
	 */
	private static class GraphGeneratorInfo {
		public String _gen_type;
		public ParamPair[] _params;

		public GraphGeneratorInfo(String gen_type, ParamPair... args) {
			_gen_type = gen_type;
			_params = new ParamPair[args.length];
			System.arraycopy(args, 0, _params, 0, args.length);
		}
	}

}
