package com.pelmevex.android.creative;

import com.pelmevex.android.service.PelmeVexService;

/**
 *
 * Abstract Workflow that provides the default means to facilitate chaining workflow steps
 * along with the abstract class.
 *
 */
public abstract class AbstractWorkflow implements Workflow {
    /**
     * Null means this is the last step, and runStep then marks the ad failed.
     */
    private Workflow next;
    private final String name;
    public AbstractWorkflow(String name) {
        this.name = name;
    }

    @Override
    public final void setNext(Workflow step) {
        this.next = step;
    }

    /**
     * Called to indicate that the workflow is completed.
     * @param ad AdTag for the workflow.
     * @param env WorkflowContext for the workflow.
     */
    public final void complete(AdController ad, WorkflowContext env) {
        // The ad is finished before success is reported to AdManager.
        ad.finish();
        AdManager.getInstance().onAdProcessed(ad, true);
    }

    /**
     * Called to run the next step in the workflow.
     * @param ad AdTag for the workflow.
     * @param env WorkflowContext for the workflow.
     */
    public AdController runStep(AdController ad, WorkflowContext env) {
        // With no next step the ad fails. An exception from the next step also marks it failed
        // instead of propagating. Returns whatever the next step returned.
        if (next == null) {
            ad.setState(PelmeVexService.STATE_FAILED);
        } else {
            try {
                ad = next.process(ad, env);
            } catch (Exception e) {
                ad.setState(PelmeVexService.STATE_FAILED);
            }
        }
        return ad;
    }

    @Override
    public final String getName() {
        return name;
    }

    /**
     * Called to indicate a failure in the workflow.
     * @param ad AdTag for the workflow.
     * @param env WorkflowContext for the workflow.
     */
    public final void fail(AdController ad, WorkflowContext env, int code, String message) {
        // Only the state changes; code and message are not stored here.
        ad.setState(PelmeVexService.STATE_FAILED);
    }

}
