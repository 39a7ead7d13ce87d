/*
 * Holds the time series of a performance measure at three levels (the whole organization, each
 * knowledge item, or each knowledge item per agent), either parsed from one run's text file or
 * aggregated from several runs. The type constant picks which setup runs. The file constructors
 * fill only averages. The array constructor fills averages and population standard deviations
 * across runs, and its knowledge paths take knowledge and agent from the first run. Layouts differ
 * by path: for FOR_KNOWLEDGE, avgKnowledge is [time][knowledge] when read from a file but
 * [knowledge][time] when aggregated, which is why the aggregate reads its inputs as [t][j].
 */
package edu.cmu.casos.neartermanalysis.core.datastructure.result;

import edu.cmu.casos.metamatrix.OrgNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;
import java.util.Vector;

public class SimulationNumericResult {

	public double avgOrganization[];
	public double stdOrganization[];

	public double avgKnowledge[][];
	public double stdKnowledge[][];

	public double avgKnowledgeAgent[][][];
	public double stdKnowledgeAgent[][][];

	public int length;

	public int type;

	public OrgNode knowledge[];
	public OrgNode agent[];

	public static final int FOR_ORGANIZATION = 1;
	public static final int FOR_KNOWLEDGE = 2;
	public static final int FOR_KNOWLEDGE_AGENT = 3;

	/**
	 * Every run in r is expected to be built with the same type and to cover at least length time
	 * steps.
	 */
	public SimulationNumericResult(SimulationNumericResult r[], int type,
			int simulationTimeLength) throws Exception {
		this.length = simulationTimeLength;
		if (type == FOR_ORGANIZATION) {
			setupPerformanceForOrganization(r);
		}
		if (type == FOR_KNOWLEDGE) {
			setupPerformanceForKnowledge(r);
		}
		if (type == FOR_KNOWLEDGE_AGENT) {
			setupPerformanceForAgentAndKnowledge(r);
		}
	}

	public SimulationNumericResult(String file, OrgNode knowledge[],
			OrgNode agent[], int type, int simulationTimeLength)
			throws Exception {

		this.length = simulationTimeLength;

		if (type == FOR_ORGANIZATION) {
			setupPerformanceForOrganization(new File(file));
		}
		if (type == FOR_KNOWLEDGE) {
			setupPerformanceForKnowledge(new File(file), knowledge);
		}
		if (type == FOR_KNOWLEDGE_AGENT) {
			setupPerformanceForAgentAndKnowledge(new File(file), knowledge,
					agent);
		}
	}

	/**
	 * For each time step, this gathers that step's organization value from every run and stores
	 * their mean and standard deviation; dd is reused across steps.
	 */
	public void setupPerformanceForOrganization(SimulationNumericResult r[])
			throws Exception {
		double dd[] = new double[r.length];
		avgOrganization = new double[length];
		stdOrganization = new double[length];
		int times = r.length;
		for (int t = 0; t < length; t++) {
			for (int j = 0; j < times; j++) {
				dd[j] = r[j].avgOrganization[t];
			}
			avgOrganization[t] = calculateAvg(dd);
			stdOrganization[t] = calculateSTD(dd);
		}
	}

	/**
	 * Per step, kdavg[j] collects knowledge item j across runs for the per-item statistics, while
	 * a[i] collects run i's items so that b[i] is that run's mean over items. Example: two runs
	 * with items {1,3} and {2,4} give per-item means 1.5 and 3.5 and run means 2 and 3, so the
	 * organization mean is 2.5 with std 0.5.
	 */
	public void setupPerformanceForKnowledge(SimulationNumericResult r[])
			throws Exception {
		knowledge = r[0].knowledge;
		avgOrganization = new double[length];
		avgKnowledge = new double[knowledge.length][length];
		stdOrganization = new double[length];
		stdKnowledge = new double[knowledge.length][length];

		double kdavg[][] = new double[knowledge.length][r.length];
		double a[][] = new double[r.length][knowledge.length];
		double b[] = new double[r.length];

		for (int t = 0; t < length; t++) {
			for (int i = 0; i < r.length; i++) {
				for (int j = 0; j < knowledge.length; j++) {
					kdavg[j][i] = r[i].avgKnowledge[t][j];
					a[i][j] = r[i].avgKnowledge[t][j];
				}
				b[i] = calculateAvg(a[i]);
			}
			for (int i = 0; i < knowledge.length; i++) {
				avgKnowledge[i][t] = calculateAvg(kdavg[i]);
				stdKnowledge[i][t] = calculateSTD(kdavg[i]);
			}
			avgOrganization[t] = calculateAvg(b);
			stdOrganization[t] = calculateSTD(b);
		}
	}

	public void setupPerformanceForAgentAndKnowledge(SimulationNumericResult r[])
			throws Exception {
		knowledge = r[0].knowledge;
		agent = r[0].agent;
		avgOrganization = new double[length];
		avgKnowledge = new double[knowledge.length][length];
		avgKnowledgeAgent = new double[knowledge.length][agent.length][length];

		stdOrganization = new double[length];
		stdKnowledge = new double[knowledge.length][length];
		stdKnowledgeAgent = new double[knowledge.length][agent.length][length];

		double dd[] = new double[r.length];
		double dnew[] = new double[agent.length];
		double dkn[] = new double[knowledge.length];

		// Per-agent statistics are taken across runs for each knowledge item, agent and step.
		for (int t = 0; t < length; t++) {
			for (int k = 0; k < knowledge.length; k++) {
				for (int i = 0; i < agent.length; i++) {
					for (int j = 0; j < r.length; j++) {
						dd[j] = r[j].avgKnowledgeAgent[k][i][t];
					}
					avgKnowledgeAgent[k][i][t] = calculateAvg(dd);
					stdKnowledgeAgent[k][i][t] = calculateSTD(dd);
				}
			}
		}

		// Knowledge statistics measure spread between runs, not agents: each run is first reduced
		// to its mean over agents, then the mean and std are taken across those run means.
		for (int t = 0; t < length; t++) {
			for (int k = 0; k < knowledge.length; k++) {
				for (int i = 0; i < r.length; i++) {
					for (int j = 0; j < agent.length; j++) {
						dnew[j] = r[i].avgKnowledgeAgent[k][j][t];
					}
					dd[i] = calculateAvg(dnew);
				}
				avgKnowledge[k][t] = calculateAvg(dd);
				stdKnowledge[k][t] = calculateSTD(dd);

			}
		}

		// Each run's mean over agents per knowledge item, then its mean over knowledge items.
		for (int t = 0; t < length; t++) {
			for (int i = 0; i < r.length; i++) {
				for (int k = 0; k < knowledge.length; k++) {
					for (int j = 0; j < agent.length; j++) {
						dnew[j] = r[i].avgKnowledgeAgent[k][j][t];
					}
					dkn[k] = calculateAvg(dnew);
				}
				dd[i] = calculateAvg(dkn);
			}
			// This std is the spread between the runs' overall means.
			avgOrganization[t] = calculateAvg(dd);
			stdOrganization[t] = calculateSTD(dd);
		}
	}

	public void setupPerformanceForOrganization(File f) throws Exception {
		Vector<String> v = readFile(f);

		avgOrganization = new double[length];

		for (int l = 0; l < length; l++) {
			// If the file's line count differs from length, the whole series stays 0 instead of
			// being parsed; each line holds one number.
			if (v.size() != length) {
				avgOrganization[l] = 0;
			} else {
				if (v.get(l) == null) {
					avgOrganization[l] = 0;
				} else
					avgOrganization[l] = new Double(v.get(l)).doubleValue();
			}
		}
	}

	public void setupPerformanceForKnowledge(File f, OrgNode knowledge[])
			throws Exception {
		this.knowledge = knowledge;
		Vector<String> v = readFile(f);

		avgOrganization = new double[length];
		avgKnowledge = new double[length][knowledge.length];

		for (int l = 0; l < length; l++) {
			// Line l holds one value per knowledge item, split by spaces, tabs or commas. Extra
			// values are ignored, and too few throw NoSuchElementException. The organization value
			// is their plain mean.
			StringTokenizer tok = new StringTokenizer(v.get(l), " \t,");
			double division = knowledge.length;
			for (int i = 0; i < knowledge.length; i++) {
				avgKnowledge[l][i] = new Double(tok.nextToken()).doubleValue();
				avgOrganization[l] += avgKnowledge[l][i];
			}
			avgOrganization[l] = avgOrganization[l] / division;
		}

	}

	public void setupPerformanceForAgentAndKnowledge(File f,
			OrgNode knowledge[], OrgNode nagent[]) throws Exception {
		this.agent = nagent;
		this.knowledge = knowledge;
		Vector<String> v = readFile(f);

		avgOrganization = new double[length];
		avgKnowledge = new double[knowledge.length][length];
		avgKnowledgeAgent = new double[knowledge.length][nagent.length][length];

		int pt = 0;
		for (int t = 0; t < length; t++) {
			double divisionTot = knowledge.length * nagent.length;
			double divisionKnow = knowledge.length;
			for (int j = 0; j < nagent.length; j++) {

				StringTokenizer tokLine = new StringTokenizer(v.get(pt),
						" \t,");

				for (int i = 0; i < knowledge.length; i++) {

					avgKnowledgeAgent[i][j][t] = new Double(tokLine.nextToken())
							.doubleValue();

					avgKnowledge[i][t] += avgKnowledgeAgent[i][j][t];

					avgOrganization[t] += avgKnowledgeAgent[i][j][t];
				}
				pt++;
			}

			for (int i = 0; i < knowledge.length; i++) {
				avgKnowledge[i][t] = avgKnowledge[i][t] / divisionKnow;
			}

			// The organization value is the mean over every item and agent at this step.
			avgOrganization[t] = avgOrganization[t] / divisionTot;
			// skip the separator line after each time step
			pt++;
		}
	}

	/**
	 * Applies the same formula over all cells. The divisor uses a[0] and a[0][0]'s sizes, so every
	 * row must match them for the count to hold, and empty input throws on a[0].
	 */
	public double calculateSTD(double a[][][]) {
		double sum2 = 0, sum = 0;
		double num = a.length * a[0].length * a[0][0].length;
		for (int i = 0; i < a.length; i++) {
			for (int j = 0; j < a[i].length; j++) {
				for (int l = 0; l < a[i][j].length; l++) {
					sum += a[i][j][l];
					sum2 += a[i][j][l] * a[i][j][l];
				}
			}
		}
		double avg = sum / num;
		double std = sum2 / num;
		std -= avg * avg;
		std = Math.sqrt(std);
		return std;
	}

	public double calculateSTD(double a[][]) {
		double sum2 = 0, sum = 0;
		double num = a.length * a[0].length;
		for (int i = 0; i < a.length; i++) {
			for (int j = 0; j < a[i].length; j++) {
				sum += a[i][j];
				sum2 += a[i][j] * a[i][j];
			}
		}
		double avg = sum / num;
		double std = sum2 / num;
		std -= avg * avg;
		std = Math.sqrt(std);
		return std;
	}

	/**
	 * Population std (divides by n, not n-1), computed as the mean of squares minus the squared
	 * mean. Example {1,3}: 5 - 4 = 1, so the std is 1.
	 */
	public double calculateSTD(double a[]) {
		double sum2 = 0, sum = 0;
		double num = a.length;
		for (int i = 0; i < a.length; i++) {
			sum += a[i];
			sum2 += a[i] * a[i];
		}
		double avg = sum / num;
		double std = sum2 / num;
		std -= avg * avg;
		std = Math.sqrt(std);
		return std;
	}

	/**
	 * Mean over all cells, with the count taken from a[0] and a[0][0] as in calculateSTD.
	 */
	public double calculateAvg(double a[][][]) {
		double sum = 0;
		double num = a.length * a[0].length * a[0][0].length;
		for (int i = 0; i < a.length; i++) {
			for (int j = 0; j < a[i].length; j++) {
				for (int l = 0; l < a[i][j].length; l++) {
					sum += a[i][j][l];
				}
			}
		}
		return sum / num;
	}

	public double calculateAvg(double a[][]) {
		double sum = 0;
		double num = a.length * a[0].length;
		for (int i = 0; i < a.length; i++) {
			for (int j = 0; j < a[i].length; j++) {
				sum += a[i][j];
			}
		}
		return sum / num;
	}

	/**
	 * An empty array gives 0/0, which is NaN.
	 */
	public double calculateAvg(double a[]) {
		double sum = 0;
		double num = a.length;
		for (int i = 0; i < a.length; i++) {
			sum += a[i];
		}
		return sum / num;
	}

	/**
	 * Returns every line of f in order, blank separator lines included, which the
	 * agent-and-knowledge parser relies on for its pt offsets.
	 */
	public Vector<String> readFile(File f) throws Exception {
		BufferedReader reader = new BufferedReader(new FileReader(f));
		String oneline = "";
		int idxT = 0;
		Vector<String> v = new Vector<String>();
		while ((oneline = reader.readLine()) != null) {
			v.add(oneline);
			idxT++;
		}
		reader.close();
		return v;
	}
}
