/* Stand-in for the sign-in SDK's story share content. */
package com.facebook.share.model;

public class StoryContent {
	// The action property that holds the story object.
	public final String objectProperty;
	public final Action action;

	StoryContent(String objectProperty, Action action) {
		this.objectProperty = objectProperty;
		this.action = action;
	}
}
