/*
 * Workflow that does no processing of its own: process hands the ad straight to complete from
 * AbstractWorkflow and returns the same controller.
 */
package com.pelmevex.android.creative;

/**
 * The workflow of plain creatives (a zone with no workflow named in the manifest), registered
 * under "null", the workflow name of NullCreative: the zone HTML is shown as fetched, so the ad is
 * complete at once.
 */
public class DefaultWorkflow extends AbstractWorkflow {

	public DefaultWorkflow() {
		super("null");
	}

	@Override
	public AdController process(AdController ad, WorkflowContext env) {
		complete(ad, env);
		return ad;
	}
}
