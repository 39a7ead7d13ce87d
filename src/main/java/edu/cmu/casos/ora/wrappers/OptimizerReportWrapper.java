/*
 * Reads the optimizer report's method choice and, for Monte Carlo, its experiment count, networks,
 * densities and isolate flags. None of these values reach the report style.
 */
package edu.cmu.casos.ora.wrappers;

import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.services.reports.IReport;

import java.util.Properties;

public class OptimizerReportWrapper
        extends AbstractORAReportOperation {

    @Override
    public String getReportId() {
        return "optimizer";

    }

    @Override
    protected void fillInReportParemeters(Properties params,
            ServiceReportStyle rs) throws SORASCSException {
        // The method defaults to MONTECARLO; any name that is not an enum constant makes valueOf
        // throw IllegalArgumentException.
        final IReport.OptimizationMethodValues optimizationMethod =
                IReport.OptimizationMethodValues.valueOf(params.getProperty("optimizationMethod",
                IReport.OptimizationMethodValues.MONTECARLO.toString()));

        switch (optimizationMethod) {
            case MONTECARLO: {
                // the parameters are only parsed here; nothing is set on the report style
                Integer.valueOf(params.getProperty("numExperiments",
                        "1000"));
                CASOSParameterUtilities.getNetworks(params, "network", rs);
                CASOSParameterUtilities.getDoubles(params, "Density");
                CASOSParameterUtilities.getBooleans(params, "NoIsolates");

                break;
            }
        }


    }
}
