package com.pelmevex.android.creative;

import java.util.concurrent.ConcurrentHashMap;

public class WorkflowRegistry {

    private static final WorkflowRegistry instance = new WorkflowRegistry();

    /**
     * One shared workflow instance per name, so instance fields such as VastWorkflow.wrapped apply
     * to every ad.
     */
    ConcurrentHashMap<String, Workflow> workflows = new ConcurrentHashMap<String, Workflow>();
    {
    	// Runs while the singleton is built, before the constructor body.
    	register(new DefaultWorkflow());
		register(new VastWorkflow());
		register(new PretioWorkflow());
	}

    private WorkflowRegistry() {

    }

    public static WorkflowRegistry getInstance() {
        return instance;
    }

    /**
     * Retrieves the workflow for the specified workflow type.  If an unknown workflow type is specified or null is specified then null is returned.
     * @param workflow Workflow name.
     * @return The workflow for the specified workflow name if it exists; null otherwise.
     */
    public Workflow getWorkflow(String workflow) {
        if (workflow == null)
            return null;
        return workflows.get(workflow);
    }

    public void register(final Workflow workflowStep) {
        // A later workflow with the same name replaces the earlier one. ConcurrentHashMap rejects
        // a null name.
        workflows.put(workflowStep.getName(), workflowStep);
    }

}
