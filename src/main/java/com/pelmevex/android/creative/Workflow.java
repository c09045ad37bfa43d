package com.pelmevex.android.creative;

/**
 * Workflow used for constructing ad workflows.
 */
public interface Workflow {

    /**
     * Called to process the ad using the specified workflow step and workflow context.
     * @param ad AdTag which is being processed.
     * @param env Context for the workflow.
     * @return The same or a transformed variant of the ad.
     */
    AdController process(AdController ad, WorkflowContext env);

    /**
     * @return Workflow name.
     */
    String getName();

    /**
     * Configured with the next step in the workflow.
     * @param workFlowStep Composite workflow step.
     */
    void setNext(Workflow workFlowStep);

}
