package edu.cmu.casos.orgahead.parsers;

import au.com.bytecode.opencsv.CSVReader;

import edu.cmu.casos.draft.model.DynamicMetaMatrixWriter;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Reads the output log file of the simulation into dynamic meta-networks,
 * one per simulation run.
 */
public class LogfileToMetaNetworkParser {
	private List<DynamicMetaNetwork> output;

	private Nodeset agents;
	private Nodeset resources;
	private Graph agentByAgent;
	private Graph agentByResource;
	private int numberOfResources;
	private AgentIndexer agentIndexer;
	private String namePrefix = "OrgAhead";

	private static final String HIERARCHY_LEVEL = "Hierarchy Level";

	/**
	 * @return the prefix name of each Meta-network.
	 */
	public String getNamePrefix() {
		return namePrefix;
	}

	/**
	 * Sets the name prefix to prepend on each Meta-network name.
	 * 
	 * @param namePrefix prefix to prepend on each Meta-network name.
	 */
	public void setNamePrefix(String namePrefix) {
		this.namePrefix = namePrefix;
	}

	/**
	 * Parses the output file of a simulation.
	 *
	 * @param fileName full path to the output file
	 * @throws IOException if the filename cannot be opened.
	 */
	public List<DynamicMetaNetwork> parse(String fileName) throws IOException {
		// Tokens are split on single spaces, so runs of spaces give empty tokens; an empty token
		// ends a hierarchy level in parseOrganizationStructure.
		CSVReader reader = new CSVReader(new FileReader(fileName), ' ');

		reader.readNext(); // skip this line (Parameters)
		reader.readNext(); // skip this line (none)
		String[] line = reader.readNext(); // parameters on one line
		// Reset on every parse. It stays 0 if no parameter token matches, and resources are then
		// created only as they are referenced.
		numberOfResources = 0;
		if (line != null) {
			for (int i = 0; i < line.length; i++) {
				if (line[i].contains("task_complexity") || line[i].contains("tc")) {
					// The value is the token right after the matching parameter name.
					numberOfResources = Integer.parseInt(line[i + 1]);
					break;
				}
			}
		}

		// A fresh list for each call, so lists returned by earlier calls are not changed.
		output = new ArrayList<>();
		// skip lines until first simulation line observed

		line = reader.readNext();
		while (line != null) {
			if (isSimulationRunLine(line)) {
				// Returns the line that ended the run, either the next run header or null, so that
				// line is checked again here without reading another.
				line = parseSimulationRun(reader, line);
			} else {
				line = reader.readNext();
			}
		}

		reader.close();

		return output;
	}

	/**
	 * Reads one run into a DynamicMetaNetwork and adds it to output. Returns the first line after
	 * the run (the next run header or null), or null without reading anything if line is not a run
	 * header.
	 */
	public String[] parseSimulationRun(CSVReader reader, String[] line) throws IOException {
		if (!isSimulationRunLine(line)) {
			return null;
		}
		// The run number in the file is zero-based, so "SIMULATION RUN 0" becomes the network " -
		// 1".
		Integer runNumber = Integer.valueOf(line[2]) + 1; // numbers should start at 1
		DynamicMetaNetwork network = new DynamicMetaNetwork(
				getNamePrefix() + " - " + runNumber);
		network.setMetaMatrixEmulation(false);
		// read number of agents per level
		line = reader.readNext();
		// The line after the run header holds the agents-per-level count in its third token.
		int agentsPerLevel = Integer.parseInt(line[2]);
		// parse until we hit another simulation run line
		line = reader.readNext();
		while (line != null && !isSimulationRunLine(line)) {
			if (isOrganizationStructureLine(line)) {
				try {
					// A structure that fails to parse is never added, so the next keyframe reuses
					// its id and ids stay 1, 2, 3, ...
					Integer keyframeId = network.getKeyframeCount() + 1; // each id starts at 1
					MetaMatrix matrix = parseOrganizationStructure(agentsPerLevel, reader);
					matrix.setId(keyframeId.toString());
					// Keyframes are spaced one second apart from the epoch; keyframe 3 gets 3000
					// ms.
					matrix.setDate(new Date(1000 * keyframeId)); // + simulated dates
					network.addKeyframe(matrix);
				} catch (Exception e) {
					e.printStackTrace();
					// let's keep parsing
				}
			}
			line = reader.readNext();
		}
		output.add(network);
		return line;
	}

	/**
	 * a line is a simulation run line if it is equal to "SIMULATION RUN N",
	 * where N is an integer.
	 *
	 * @param line the entire line read from the logfile.
	 * @return true if this is the start of a simulation run.
	 */
	private boolean isSimulationRunLine(String[] line) {
		// confirm the line is in the following form:
		// SIMULATION RUN 0
		if (line.length == 3 && line[0].equals("SIMULATION") && line[1].equals("RUN")) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if a line marks then beginning of an organizational structure
	 *
	 * @param line an array containing a line read from the logfile.
	 * @return true if a line marks then beginning of an organizational
	 *         structure.
	 */
	private boolean isOrganizationStructureLine(String[] line) {
		// Stops one token early so that line[i + 1] is always in range.
		for (int i = 0; i < line.length - 1; i++) {
			if (line[i].equalsIgnoreCase("organizational") &&
					line[i + 1].equalsIgnoreCase("structure")) {
				return true;
			}
		}
		return false;
	}

	// assuming the reader has just read the organizational structure line
	private MetaMatrix parseOrganizationStructure(int agentsPerLevel, CSVReader reader)
			throws Exception {
		// read lines until an empty line is observed
		List<String[]> lines = new ArrayList<>();
		String[] line = reader.readNext();
		// The block ends at end of file, an empty line, or a line whose first token contains "["
		// or "_". That ending line is consumed and not returned.
		while (line != null && line.length > 0 && !line[0].isEmpty() &&
				!line[0].contains("[") && !line[0].contains("_")) {
			lines.add(line);
			line = reader.readNext();
		}
		// Must be built from the real line count, before the padding entry is added below. The
		// matrix holds lines.size() levels of agentsPerLevel agents each.
		agentIndexer = new AgentIndexer(lines.size(), agentsPerLevel);
		MetaMatrix matrix = createMetaMatrix("", agentIndexer);

		Collections.reverse(lines); // put the highest level first
		// After padding, list index i equals hierarchy level i. Level 0 stays empty because it
		// stands for resources.
		lines.add(0, new String[0]); // pad 1 at the beginning so indexing is easier
		for (int i = 1; i < lines.size(); i++) { // iterate over hierarchy levels
			line = lines.get(i);
			for (int j = 0; j < line.length; j++) { // iterate over nodes on a level
				String nodeString = line[j].toUpperCase();

				// if first character is a period then assume it lacks a full
				// string `...`
				if (nodeString.isEmpty() || (nodeString.equals("."))) {
					break;
				}

				// The token's position j on line i identifies the agent itself.
				OrgNode node = getOrCreateNode(i, j);
				char c;
				final char lastChar = nodeString.charAt(nodeString.length() - 1);
				// Because the token cannot end in a digit, the digit branch below can always read
				// the character after the digit.
				if (nodeString.isEmpty() || Character.isDigit(lastChar)) {
					throw new Exception("Node string must terminate in a letter: " + nodeString);
				}

				OrgNode otherNode;
				for (int k = 0; k < nodeString.length(); k++) {
					c = nodeString.charAt(k);
					if (c == '-') {
						// indication of no relationship
						continue;
					}
					// A digit-prefixed letter such as "2B" links to node B on level 2 instead of
					// the level just below.
					if (Character.isDigit(c)) {
						// a digit names the level of the following letter
						int level = c - '0';
						k += 1;
						c = nodeString.charAt(k);
						otherNode = getOrCreateNode(level, c);
					} else {
						// A bare letter refers to the level below, so on level 1 it refers to a
						// resource.
						otherNode = getOrCreateNode(i - 1, c);
					}
					// Agent links run from the referenced agent to this node; resource links run
					// from this node to the resource.
					if (otherNode.getContainer() == agents) {
						agentByAgent.createEdge(otherNode, node);
					} else {
						agentByResource.createEdge(node, otherNode);
					}
				}
			}
		}
		return matrix;
	}

	private MetaMatrix createMetaMatrix(String name, AgentIndexer agentIndexer) throws Exception {
		MetaMatrix matrix = new MetaMatrix(name);
		agents = matrix.createNodeset("Agent", "Agent", agentIndexer.getSize());
		// adding a hierarchy level property to each agent
		IPropertyIdentity hierarchyIdentity = agents.getPropertyIdentityContainer()
				.getOrCreateIdentity(HIERARCHY_LEVEL, IPropertyIdentity.Type.NUMBER, true);
		for (int i = 0; i < agentIndexer.getSize(); i++) {
			// With 3 agents per level, index 4 gets level 4/3+1 = 2, matching
			// AgentIndexer.getIndex.
			Integer level = (i / agentIndexer.getAgentsPerLevel()) + 1;
			agents.getNode(i).addProperty(hierarchyIdentity, level.toString());
		}
		// create resources
		resources = matrix.createNodeset("Resource", "Resource", numberOfResources);
		final IPropertyIdentity resourceHierarchyIdentity = resources.getPropertyIdentityContainer()
				.getOrCreateIdentity(HIERARCHY_LEVEL, IPropertyIdentity.Type.NUMBER, true);
		for (OrgNode resource : resources.getNodeList()) {
			// Resources are level 0, the same level getOrCreateNode uses to select the resource
			// nodeset.
			resource.addProperty(resourceHierarchyIdentity, "0");
		}

		agentByAgent = matrix.createGraph("Agent x Agent", agents, agents);
		agentByResource = matrix.createGraph("Agent x Resource", agents, resources);

		return matrix;
	}

	// throws if the letter cannot be mapped to an index
	private OrgNode getOrCreateNode(final int level, final char letter) throws Exception {
		return getOrCreateNode(level, convertLetterToIndex(letter));
	}

	// level 0 refers to resources, higher levels to agents
	private OrgNode getOrCreateNode(int level, int index) throws Exception {
		OrgNode node = null;
		if (index < 0 || index > 52) { // upper case letter A-Z, or lower
										// case a-z
			throw new Exception("Could not parse the letter index: " + index);
		}
		if (level == 0) { // resource
			// Resources grow on demand past the count read from the header line.
			ensureCapacity(resources, index + 1);
			node = resources.getNode(index);
		} else { // agent
			// Agents are never grown. The index comes from AgentIndexer, sized when the block was
			// read.
			node = agents.getNode(agentIndexer.getIndex(level, index));
		}
		return node;
	}

	/**
	 * Assumes c is a character of an alphabet, {A, B, C, ...,Z, a, b,
	 * c,....,z}
	 *
	 * @param c the character to convert to an index
	 * @return the location of the alphabet character in an alphabet, e.g.,
	 *         A=0, B=1, C=2,...,Z=25.
	 */
	private int convertLetterToIndex(final char c) {
		// Java gives letters the numeric values 10 to 35 regardless of case, so 'C' maps to 12 -
		// 10 = 2.
		return Character.getNumericValue(c) - Character.getNumericValue('A');
	}

	// given nodeset with X nodes resize so that it has at least size
	// new nodes
	private void ensureCapacity(Nodeset nodes, int size) {
		while (nodes.size() < size) {
			// New nodes are named from the nodeset id and their 1-based position.
			nodes.createNode(nodes.getId() + "_" + (nodes.size() + 1));
		}
	}

	public static void main(String[] args) {
		LogfileToMetaNetworkParser parser = new LogfileToMetaNetworkParser();
		try {
			List<DynamicMetaNetwork> dynamicMetaNetworkList = parser.parse("d:/juice/data/unit13.txt");

			int count = 0;
			for (DynamicMetaNetwork dynamicMetaNetwork : dynamicMetaNetworkList) {
				// Output files are numbered from 1 in the order the runs appear in the log.
				DynamicMetaMatrixWriter.toDynetML(dynamicMetaNetwork, new File("d:/juice/output/dynamic unit13-" + (++count) + ".xml"));
			}
			System.out.println("Finished");
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (SAXException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * This private class keeps track of the set of indexes to associate with an agent. If there
	 * are N agents per level, then that means there are a total of M=LxN total
	 * agents, where L is the total number of levels.
	 *
	 * If we want to get the 1st agent on level 1, then that agent can be also be indexed by 0; if
	 * we want the M'th agent, then it can be indexed as LxN-1. If we want the 4th agent on
	 * level 6, then that agent can also be indexed as (6-1)xN+3. Generalizing this pattern to
	 * map an agent reference by (l, n), where l = level and n = agent, we can derive an agent index
	 * as Nx(l-1)+n.
	 */
	private class AgentIndexer {

		private final int maxAgentsPerLevel;
		private final int agentLevels;

		public AgentIndexer(int agentLevels, int maxAgentsPerLevel) {
			this.agentLevels = agentLevels;
			this.maxAgentsPerLevel = maxAgentsPerLevel;
		}

		/**
		 * Returns the index to refer to the n'th agent of level l.
		 * Valid ranges are l > 0, n >= 0.
		 * @param l the l'th level
		 * @param n the n'th agent per that level
		 * @return the index to refer to an agent given its level and
		 * agent per level.
		 */
		public int getIndex(int l, int n) {
			// With 5 agents per level, agent 2 on level 3 has index 2*5+2 = 12.
			return (l - 1) * maxAgentsPerLevel + n;
		}

		/**
		 * An accessor method to get the total number of agents.
		 */
		public int getSize() {
			return agentLevels * maxAgentsPerLevel;
		}

		/**
		 * An accessor method to get the number of agents per level.
		 */
		public int getAgentsPerLevel() {
			return maxAgentsPerLevel;
		}
	}
}
