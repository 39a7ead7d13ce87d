/*
 * Adapts simulation requests to the generic service base, with a Boolean result. Each call builds
 * a new SimulateOperation through the subclass hook and fills it from the caller's input, output
 * and properties. It then hands the operation either to a blocking run or to an asynchronous
 * submit that returns a client id, which isDone and getSimulateResult pass back to the base class.
 */
package edu.cmu.casos.sorascs.services;

import edu.cmu.casos.sorascs.SORASCSException;

import java.util.Properties;

public abstract class AbstractSimulationService extends AbstractService<Boolean> implements ISimulation {

    @Override
    public boolean getSimulateResult(String clientId) throws SORASCSException {
        return super.getAsynchronousRequestResult(clientId);
    }

    @Override
    public boolean isDone(String clientId) throws SORASCSException {
        return super.isAsynchronousRequestDone(clientId);
    }

    @Override
    public boolean simulate(String input, String output,
                            Properties additionalInfo) throws SORASCSException {
        SimulateOperation operation = buildOperation();
        try {
            System.out.println("AbstractSimulationService, synchro--setting operation");
            // Properties go in before the parameters, because the parameter setters of the sibling
            // operations throw when no properties exist yet.
            operation.setProperties(additionalInfo);
            operation.setInputParameter(input);
            operation.setOutputParameter(output);
            operation.setVeRunDir();
            return super.doSynchronousOperation(operation);
        } finally {
            // The blocking path cleans up whether the run returns or throws.
            operation.cleanup();
        }
    }

    @Override
    public String submitSimulateRequest(String input, String output,
                                        Properties additionalInfo) throws SORASCSException {
        SimulateOperation operation = buildOperation();
        boolean submitted = false;
        try {
            System.out.println("AbstractSimulationService, asynchro--setting operation");
            operation.setProperties(additionalInfo);
            operation.setInputParameter(input);
            operation.setOutputParameter(output);
            operation.setVeRunDir();
            String clientId = super.makeAsynchronousRequest(operation);
            // This flag is set only after the base class accepts the request, so a failure in any
            // earlier step is cleaned up in the finally block. Once the request is submitted,
            // cleanup is skipped even if recording the client id or the experiment settings then
            // throws.
            submitted = true;
            operation.setClientId(clientId);
            operation.storeExperimentSettings();
            return clientId;
        } finally {
            if (!submitted) {
                operation.cleanup();
            }
        }
    }

    protected abstract SimulateOperation buildOperation();

}
