package edu.cmu.casos.orgahead.parsers;

import com.opencsv.CSVReader;

import edu.cmu.casos.metamatrix.DynamicMetaMatrixWriter;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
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

import javax.xml.stream.XMLStreamException;

/**
 * Turns a space-delimited simulation log into one DynamicMetaNetwork per "SIMULATION RUN" section,
 * each keyframe holding one organizational structure.
 */
public class LogfileToMetaNetworkParser {
	private static final String HIERARCHY_LEVEL = "Hierarchy Level";
	private List<DynamicMetaNetwork> output; // Cumulative - everything read to date

	private Nodeset agents, resources;
	private Graph agentByAgent, agentByResource;

	private int numberOfResources; // Cumulative
	private AgentIndexer agentIndexer;
	private String namePrefix = "OrgAhead";

	public String getNamePrefix() {
		return namePrefix;
	}

	public void setNamePrefix(String namePrefix) {
		this.namePrefix = namePrefix;
	}

	public List<DynamicMetaNetwork> parse(String filepath) throws IOException {
		// Space is the separator, so consecutive spaces produce empty fields.
		CSVReader reader = new CSVReader(new FileReader(filepath), ' ');

		// The first five lines are always skipped, so the header must be the sixth line.
		reader.readNext(); // unused lines
		reader.readNext();
		reader.readNext();
		reader.readNext();
		reader.readNext();

		String[] line = reader.readNext(); // Header row
		numberOfResources = 0;
		if (line != null)
			for (int i = 0; i < line.length; i++) {
				// The token after the label holds the resource count with one wrapping character
				// on each side, e.g. "[5]" gives 5. With no label the count stays 0 and resources
				// are created on demand.
				if (line[i].contains("task_complexity") || line[i].contains("tc")) {
					String rc = line[i + 1]; // Resource count
					rc = rc.substring(1, rc.length() - 1);
					numberOfResources = Integer.parseInt(rc);
					break;
				}
			}

		// Reset on every call, so the result holds only this file's runs.
		output = new ArrayList<DynamicMetaNetwork>();
		line = reader.readNext();
		while (line != null) {
			if (isSimulationRunLine(line)) {
				// Returns the next run header or null, so the loop neither skips nor rereads a
				// line.
				line = parseSimulationRun(reader, line);
			} else {
				// Read and discard this line
				line = reader.readNext();
			}
		}
		reader.close();
		return output;
	}

	// //////////////////////////////////////
	// One run from the CSV file
	// return: The next unread line
	// //////////////////////////////////////
	public String[] parseSimulationRun(CSVReader reader, String[] line) throws IOException {
		if (!isSimulationRunLine(line))
			return null;

		// The file numbers runs from 0 and names use 1-based numbers: "SIMULATION RUN 0" gives
		// "OrgAhead - 1".
		Integer simRun = Integer.valueOf(line[2]) + 1;
		DynamicMetaNetwork run = new DynamicMetaNetwork(getNamePrefix() + " - " + simRun);
		run.setMetaMatrixEmulation(false);

		// line = [the number of agent levels line]
		line = reader.readNext();
		// The two lines after the run header must carry their count as the third token.
		int agentLevels = Integer.parseInt(line[2]);

		// [the number of agents per level line]
		line = reader.readNext();
		int agentsPerLevel = Integer.parseInt(line[2]);

		line = reader.readNext();
		while (line != null) {
			// Exit to top-level loop to handle new runs
			if (isSimulationRunLine(line))
				break;

			if (isOrganizationStructureLine(line))
				try {
					// Keyframes get ids 1, 2, 3... in reading order and dates that many seconds
					// after the epoch, e.g. the third is at 3000 ms.
					Integer time = run.getKeyframeCount() + 1;
					MetaMatrix mm = parseOrganizationStructure(agentLevels, agentsPerLevel, reader);
					mm.setId(time.toString());
					mm.setDate(new Date(time * 1000));
					run.addKeyframe(mm);
				} catch (Exception e) {
					e.printStackTrace();
				}

			// Unhandled lines
			line = reader.readNext();
		}

		// Added even when the run has no keyframes.
		output.add(run);

		return line;
	}

	private boolean isSimulationRunLine(String[] line) {
		// A run header has exactly three tokens: SIMULATION RUN n.
		if (line.length != 3)
			return false;
		if (!line[0].equals("SIMULATION") || !line[1].equals("RUN"))
			return false;
		return true;
	}

	private boolean isOrganizationStructureLine(String[] line) {
		for (int i = 0; i < line.length - 1; i++) {
			if (line[i].equalsIgnoreCase("organizational")) {
				if (line[i + 1].equalsIgnoreCase("structure")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Reads agentLevels lines, top level first. In each token the column gives the receiver, and
	 * the letters name its senders. A digit before a letter sets the sender's level. A bare letter
	 * means the level below, and level 0 means resources.
	 */
	private MetaMatrix parseOrganizationStructure(int agentLevels, int agentsPerLevel, CSVReader reader) throws Exception {
		List<String[]> lines = new ArrayList<String[]>(agentLevels);

		// Read and store all of the lines in this section
		for (int l = 0; l < agentLevels; l++)
			lines.add(reader.readNext());

		// For converting hierarchical agent_level/letter labels to linear indices
		agentIndexer = new AgentIndexer(lines.size(), agentsPerLevel);

		// Create the meta-matrix to contain this organizational structure
		MetaMatrix mm = createMetaMatrix("", agentIndexer);

		// Walk the lines reversed, to get proper working order
		Collections.reverse(lines);

		// Prepend a dummy line so that list positions match the agent levels
		String[] dummyLine = new String[0];
		// After reversing plus this dummy, list index equals hierarchy level, with 1 as the
		// bottom.
		lines.add(0, dummyLine);

		// for each line of organizational structure data
		for (int line = 1; line < lines.size(); line++) {
			String[] parts = lines.get(line);

			// for each column separated by the space delimiter,
			for (int col = 0; col < parts.length; col++) {
				System.out.println(parts[col]);

				String s = parts[col].toUpperCase();

				// An empty token (from doubled spaces) or "." ends the line.
				if (s.isEmpty() || s.equals("."))
					break; // move on to next line

				// 1. Find receiving agent/resource in this level
				OrgNode receiver = getOrCreateNode(line, col);

				// 2. Now pick apart the connections inside the following string
				char lastChar = s.charAt(s.length() - 1);
				if (s.isEmpty() || Character.isDigit(lastChar))
					throw new Exception("Node string must terminate in a letter: " + s);

				int level;
				char letter;
				for (int i = 0; i < s.length(); i++) {
					char ch = s.charAt(i);

					// Skip as necessary
					if (ch == '-')
						continue;

					if (Character.isDigit(ch)) {
						// The digit gives the sender's level
						level = ch - '0';
						// Read next for sender name
						letter = s.charAt(++i);
					} else {
						// level below the current line
						level = line - 1;
						letter = ch;
					}

					// 3. Find sending node, creating a resource node if necessary
					OrgNode sender = getOrCreateNode(level, letter);

					// 4. Create the edge
					if (sender.getContainer() == agents)
						agentByAgent.createEdge(sender, receiver);
					else
						agentByResource.createEdge(receiver, sender);
				}
			}
		}
		return mm;
	}

	/**
	 * Replaces the agents, resources and graph fields, so they always refer to the latest
	 * structure.
	 */
	private MetaMatrix createMetaMatrix(String name, AgentIndexer agentIndexer) throws Exception {
		MetaMatrix mm = new MetaMatrix(name);

		// agents is a class variable
		agents = mm.createNodeset("Agent", "Agent", agentIndexer.getSize());
		IPropertyIdentity level = agents.getPropertyIdentityContainer().getOrCreatePropertyIdentity(
				HIERARCHY_LEVEL, IPropertyIdentity.Type.NUMBER, true);

		for (int i = 0; i < agentIndexer.getSize(); i++) {
			// Agents form consecutive blocks per level: with 4 per level, index 5 is level 2.
			Integer levelAsI = (i / agentIndexer.getAgentsPerLevel()) + 1;
			agents.getNode(i).addProperty(level, levelAsI.toString());
		}

		// resources is a class variable
		resources = mm.createNodeset("Resource", "Resource", numberOfResources);
		level = resources.getPropertyIdentityContainer().getOrCreatePropertyIdentity(HIERARCHY_LEVEL, IPropertyIdentity.Type.NUMBER, true);

		for (OrgNode node : resources.getNodes())
			node.addProperty(level, "0");

		agentByAgent = mm.createGraph("Agent x Agent", agents, agents);
		agentByResource = mm.createGraph("Agent x Resource", agents, resources);

		return mm;
	}

	private OrgNode getOrCreateNode(int a_level, char a_letter) throws Exception {
		return getOrCreateNode(a_level, convertLetterToIndex(a_letter));
	}

	private OrgNode getOrCreateNode(int a_level, int a_letterIndex) throws Exception {
		OrgNode node = null;

		// Accepts indices 0 to 52 inclusive.
		if (a_letterIndex >= 0 && a_letterIndex <= 52) { // Sanity check
			if (a_level == 0) {
				// Resource
				ensureCapacity(resources, a_letterIndex + 1);
				node = resources.getNode(a_letterIndex);
			} else {
				// Agent
				System.out.println("level = " + a_level + ", " + a_letterIndex);
				node = agents.getNode(agentIndexer.getIndex(a_level, a_letterIndex));
			}
		} else
			throw new Exception("Could not parse the letter index: " + a_letterIndex);
		return node;
	}

	private int convertLetterToIndex(char a_letter) {
		// getNumericValue maps letters of either case to 10-35, so 'A' gives 0 and 'C' gives 2.
		// Characters without a value give a negative index.
		return Character.getNumericValue(a_letter) - Character.getNumericValue('A');
	}

	// / Make sure that this nodeset is at least of required size.
	// / WARNING: This function is not concurrency safe.
	private void ensureCapacity(Nodeset a_nodeset, int a_size) {
		while (a_nodeset.size() < a_size)
			a_nodeset.createNode(a_nodeset.getId() + "_" + (a_nodeset.size() + 1));
	}

	public static void main(String[] args) {

		LogfileToMetaNetworkParser unit13 = new LogfileToMetaNetworkParser();
		try {
			List<DynamicMetaNetwork> runs = unit13.parse("d:/juice/data/unit13.txt");
			int runNumber = 0;
			for (DynamicMetaNetwork run : runs) {
				DynamicMetaMatrixWriter.toDynetML(run, new File("d:/juice/output/dynamic unit13-" + (++runNumber) + ".xml"));
			}
			System.out.println("Finished");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps (level, letter index) to a flat index, level 1 first: with 3 per level, level 2 letter
	 * C is 1*3+2 = 5.
	 */
	private class AgentIndexer {
		
		private final int maxAgentsPerLevel;
		private final int agentLevels;
		
		public AgentIndexer (int agentLevels, int maxAgentsPerLevel) {
			this.agentLevels = agentLevels;
			this.maxAgentsPerLevel = maxAgentsPerLevel;
		}

		public int getIndex(int level, int letterIndex) {
			return (level - 1) * maxAgentsPerLevel + letterIndex;
		}
		
		public int getSize () {
			return agentLevels * maxAgentsPerLevel;
		}

		public int getAgentsPerLevel() {
			return maxAgentsPerLevel;
		}
	}
}
