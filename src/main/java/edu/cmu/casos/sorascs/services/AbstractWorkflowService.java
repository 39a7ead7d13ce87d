/*
 * Runs workflow operations, which take only a properties bag, through the Boolean service base.
 * execute blocks and always cleans up, while submitExecuteRequest returns a client id that isDone
 * can poll.
 */
package edu.cmu.casos.sorascs.services;

import edu.cmu.casos.sorascs.SORASCSException;

import java.util.Properties;

public abstract class AbstractWorkflowService extends AbstractService<Boolean> implements IWorkflow {

    @Override
    public boolean isDone(String clientId) throws SORASCSException {
        return super.isAsynchronousRequestDone(clientId);
    }

    @Override
    public boolean execute(Properties additionalInfo) throws SORASCSException {
        WorkflowOperation operation = buildOperation();
        try {
            System.out.println("AbstractSimulationService, synchro--setting operation");
            // There is no input or output parameter here, so the properties are the only setting.
            operation.setProperties(additionalInfo);
            return super.doSynchronousOperation(operation);
        } finally {
            operation.cleanup();
        }
    }

    @Override
    public String submitExecuteRequest(Properties additionalInfo) throws SORASCSException {
        WorkflowOperation operation = buildOperation();
        boolean submitted = false;
        try {
            System.out.println("AbstractSimulationService, asynchro--setting operation");
            operation.setProperties(additionalInfo);
            String clientId = super.makeAsynchronousRequest(operation);
            // This point is reached only after the submit succeeds; earlier failures trigger
            // cleanup in the finally block. From here on the operation is not cleaned up, even if
            // setClientId throws.
            submitted = true;
            operation.setClientId(clientId);
            return clientId;
        } finally {
            if (!submitted) {
                operation.cleanup();
            }
        }
    }

    protected abstract WorkflowOperation buildOperation();

}
