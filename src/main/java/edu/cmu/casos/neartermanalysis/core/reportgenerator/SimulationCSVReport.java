package edu.cmu.casos.neartermanalysis.core.reportgenerator;

import edu.cmu.casos.neartermanalysis.core.SimulationCase;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * SimulationCSVReport.java.
 * 
 * It generates CSV report format for current simulation results.
 */
public class SimulationCSVReport {
	
	/**
	 * Transfers simulation results into CSV format.
	 * 
	 * @param oraCases		Simulation cases
	 * @param filename		Output filename
	 * @param resultIndex	KD(0), TA(1), ET(2), TC(4)
	 * @throws Exception	IO exception 
	 */
	public static void makeResultSheet(SimulationCase[] oraCases, File filename, int resultIndex) throws Exception {
		// Index 3 has no sheet here, so it and any other value write nothing.
		if (resultIndex == 0) {
			makeKDResultSheet(oraCases, filename);
		}
		if (resultIndex == 1) {
			makeTAResultSheet(oraCases, filename);
		}
		if (resultIndex == 2) {
			makeETResultSheet(oraCases, filename);
		}
		if (resultIndex == 4) {
			makeTCResultSheet(oraCases, filename);
		}
	}
	
	/**
	 * Transfers Energy Task result list into CSV format.
	 * 
	 * @param oraCases 		Simulation cases
	 * @param filename 		Output filename
	 * @throws Exception	IO exception
	 */
	public static void makeETResultSheet(SimulationCase[] oraCases, File filename) throws Exception {

		// A null filename writes nothing and is not an error.
		if (filename != null) {
			PrintWriter writer = new PrintWriter(new FileWriter(filename));
			// The header row holds one column per case; commas in case details become underscores
			// so the column count stays fixed.
			for (int i = 0; i < oraCases.length; i++) {
				if (i != oraCases.length - 1) {
					writer.print(oraCases[i].caseDetail.replace(',', '_') + ",");
				}
				else {
					writer.println(oraCases[i].caseDetail.replace(',', '_'));
				}
			}
			// Row count comes from the first case only, so every case must have at least as many
			// time points or the read throws; an empty case array throws here too.
			for (int i = 0; i < oraCases[0].result.energyTask.length; i++) {
				for (int j = 0; j < oraCases.length; j++) {
					if (j != oraCases.length - 1)
						writer.print(oraCases[j].result.energyTask.avgOrganization[i] + ",");
					else
						writer.println(oraCases[j].result.energyTask.avgOrganization[i]);
				}
			}
			// The writer is closed only on success; an exception above leaves the file open.
			writer.close();
		}
	}
	
	/**
	 * Transfers Task Completion result list into CSV format.
	 * 
	 * @param oraCases 		Simulation cases
	 * @param filename 		Output filename
	 * @throws Exception	IO exception
	 */
	public static void makeTCResultSheet(SimulationCase[] oraCases, File filename) throws Exception {

		if (filename != null) {
			PrintWriter writer = new PrintWriter(new FileWriter(filename));
			for (int i = 0; i < oraCases.length; i++) {
				if (i != oraCases.length - 1) {
					writer.print(oraCases[i].caseDetail.replace(',', '_') + ",");
				}
				else {
					writer.println(oraCases[i].caseDetail.replace(',', '_'));
				}
			}
			// Same layout as the energy sheet: one row per time point, one column per case.
			for (int i = 0; i < oraCases[0].result.taskCompletion.length; i++) {
				for (int j = 0; j < oraCases.length; j++) {
					if (j != oraCases.length - 1)
						writer.print(oraCases[j].result.taskCompletion.avgOrganization[i] + ",");
					else
						writer.println(oraCases[j].result.taskCompletion.avgOrganization[i]);
				}
			}
			writer.close();
		}
	}
	
	/**
	 * Transfers Task Accuracy result list into CSV format.
	 * 
	 * @param oraCases 		Simulation cases
	 * @param filename 		Output filename
	 * @throws Exception	IO exception
	 */
	public static void makeTAResultSheet(SimulationCase[] oraCases, File filename) throws Exception {

		if (filename != null) {
			PrintWriter writer = new PrintWriter(new FileWriter(filename));
			for (int i = 0; i < oraCases.length; i++) {
				if (i != oraCases.length - 1) {
					writer.print(oraCases[i].caseDetail.replace(',', '_') + ",");
				}
				else {
					writer.println(oraCases[i].caseDetail.replace(',', '_'));
				}
			}
			// Same layout as the energy sheet: one row per time point, one column per case.
			for (int i = 0; i < oraCases[0].result.taskAccuracy.length; i++) {
				for (int j = 0; j < oraCases.length; j++) {
					if (j != oraCases.length - 1)
						writer.print(oraCases[j].result.taskAccuracy.avgOrganization[i] + ",");
					else
						writer.println(oraCases[j].result.taskAccuracy.avgOrganization[i]);
				}
			}
			writer.close();
		}
	}
	
	/**
	 * Transfers Knowledge Diffusion result list into CSV format.
	 * 
	 * @param oraCases 		Simulation cases
	 * @param filename 		Output filename
	 * @throws Exception	IO exception
	 */
	public static void makeKDResultSheet(SimulationCase[] oraCases, File filename) throws Exception {

		if (filename != null) {
			PrintWriter writer = new PrintWriter(new FileWriter(filename));
			for (int i = 0; i < oraCases.length; i++) {
				if (i != oraCases.length - 1) {
					writer.print(oraCases[i].caseDetail.replace(',', '_') + ",");
				}
				else {
					writer.println(oraCases[i].caseDetail.replace(',', '_'));
				}
			}
			// Same layout as the energy sheet: one row per time point, one column per case.
			for (int i = 0; i < oraCases[0].result.knowledgeDiffusion.length; i++) {
				for (int j = 0; j < oraCases.length; j++) {
					if (j != oraCases.length - 1)
						writer.print(oraCases[j].result.knowledgeDiffusion.avgOrganization[i] + ",");
					else
						writer.println(oraCases[j].result.knowledgeDiffusion.avgOrganization[i]);
				}
			}
			writer.close();
		}
	}

	
}
