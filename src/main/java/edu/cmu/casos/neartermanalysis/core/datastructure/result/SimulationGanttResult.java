/*
 * Holds per-task start and end times for a Gantt view, either read from one run's comma-separated
 * file or averaged across several runs, plus idxAscending, a permutation of task indices sorted by
 * start time and then by end time. Both constructors fill startTime and endTime first and only
 * then build the order, so the order reflects the final times.
 */
package edu.cmu.casos.neartermanalysis.core.datastructure.result;

import edu.cmu.casos.metamatrix.OrgNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;
import java.util.StringTokenizer;

public class SimulationGanttResult {
	public List<OrgNode> tasks;
	public double[] startTime;
	public double[] endTime;
	public int simulationTimeLength;

	public int[] idxAscending;// from the earlist to the last

	/**
	 * Selection sort: each position i takes the not-yet-used index with the smallest start time,
	 * with ties going to the smaller end time and exact ties to the lower index. Example: start
	 * {3,1,1} and end {5,4,2} give {2,1,0}. The cost grows with the cube of the task count.
	 */
	public int[] getAscendingOrder(double[] startTime, double[] endTime) {

		int[] order = new int[startTime.length];

		for (int i = 0; i < order.length; i++) {
			order[i] = -1;
		}
		for (int i = 0; i < order.length; i++) {
			order[i] = -1;
			for (int j = 0; j < order.length; j++) {
				boolean exist = false;
				for (int k = 0; k < order.length; k++) {
					if (order[k] == j)
						exist = true;
				}
				if (!exist) {
					if (order[i] == -1)
						order[i] = j;
					if (startTime[order[i]] > startTime[j])
						order[i] = j;
					if (startTime[order[i]] == startTime[j]) {
						if (endTime[order[i]] > endTime[j]) {
							order[i] = j;
						}
					}
				}
			}
		}
		return order;
	}

	public SimulationGanttResult(List<OrgNode> tasks, String baseFile,
			int simulationTimeLength) {
		this.tasks = tasks;
		this.simulationTimeLength = simulationTimeLength;
		this.startTime = new double[tasks.size()];
		this.endTime = new double[tasks.size()];
		File f = new File(baseFile);
		try {
			// A read failure is only printed, so times not yet read stay 0 and the order is still
			// built.
			readFile(f);
		} catch (Exception e) {
			e.printStackTrace();
		}
		idxAscending = getAscendingOrder(startTime, endTime);
	}

	public SimulationGanttResult(List<OrgNode> tasks, SimulationGanttResult r[]) {

		this.tasks = tasks;
		this.simulationTimeLength = r[0].simulationTimeLength;
		this.startTime = new double[tasks.size()];
		this.endTime = new double[tasks.size()];
		for (int i = 0; i < tasks.size(); i++) {
			double dd[] = new double[r.length];
			for (int j = 0; j < r.length; j++) {
				dd[j] = r[j].startTime[i];
			}
			this.startTime[i] = calculateAvg(dd);

			double ee[] = new double[r.length];
			for (int j = 0; j < r.length; j++) {
				ee[j] = r[j].endTime[i];
			}
			this.endTime[i] = calculateAvg(ee);
			// Averaging can leave start after end; the swap keeps each bar's start no later than
			// its end.
			if (this.startTime[i] > this.endTime[i]) {
				double sw = this.startTime[i];
				this.startTime[i] = this.endTime[i];
				this.endTime[i] = sw;
			}
		}
		idxAscending = getAscendingOrder(startTime, endTime);
	}

	public double calculateAvg(double a[]) {
		double r = 0;
		double d = a.length;
		for (int i = 0; i < a.length; i++) {
			r += a[i];
		}
		return r / d;
	}

	public void readFile(File f) throws Exception {
		BufferedReader reader = new BufferedReader(new FileReader(f));
		String oneline = "";
		int idx = 0;
		for (int i = 0; i < tasks.size(); i++) {
			oneline = reader.readLine();
			StringTokenizer tok = new StringTokenizer(oneline, ",");
			startTime[idx] = new Double(tok.nextToken()).doubleValue();
			endTime[idx] = new Double(tok.nextToken()).doubleValue();
			// -1 marks a missing time; replacing it with one step past the run length sorts such
			// tasks after every time inside the run.
			if (startTime[idx] == -1)
				startTime[idx] = simulationTimeLength + 1;
			if (endTime[idx] == -1)
				endTime[idx] = simulationTimeLength + 1;
			idx++;
		}
		reader.close();
	}
}
