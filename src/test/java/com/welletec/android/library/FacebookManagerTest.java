/*
 * Drives FacebookManager inside a running GameSession through login, graph path requests, deletion
 * and dialogs, and reads each step's effect from the engine calls it prints. The calls helper
 * captures System.out, idles the main looper so posted callbacks fire, and joins the engine lines,
 * so each assertion compares a single call list. Graph responses are registered per path with
 * GraphRequest.putGraphPath before a request is made.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.facebook.GraphRequest;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** FacebookManager as the engine calls it, against the sign-in SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FacebookManagerTest {
	private ActivityController<GameSession> session;
	private FacebookManager fm;

	@Before
	public void start() {
		session = Robolectric.buildActivity(GameSession.class).setup();
		fm = FacebookManager.getInstance();
		// Logging out in setUp means each test begins with no token left over from an earlier one.
		calls(fm::logout);
	}

	@After
	public void stop() {
		session.pause().stop().destroy();
	}

	/** The engine calls a step makes, after the main looper has run, e.g. "sli() clia(null)". */
	private static String calls(Runnable step) {
		String printed = EngineOutput.capture(() -> {
			step.run();
			// Without idling, callbacks posted to the main looper would run after the capture
			// ended, and their calls would be missing.
			shadowOf(Looper.getMainLooper()).idle();
		});
		StringBuilder sb = new StringBuilder();
		for (String line : printed.split("\n")) {
			// Only lines that begin with the 8-character prefix "engine: " are kept; the prefix is
			// cut and the rest is joined with single spaces.
			if (line.startsWith("engine: ")) sb.append(sb.length() > 0 ? " " : "").append(line.substring(8));
		}
		return sb.toString();
	}

	@Test
	public void loginAndLogout() {
		// login(true) leaves no token, while login(false) grants one with public_profile and
		// user_friends; a second login(false) reports the same calls.
		assertEquals("slo() clia(null)", calls(() -> fm.login(true)));
		assertNull(fm.getAccessToken());
		assertEquals("sli() clia(null)", calls(() -> fm.login(false)));
		assertNotNull(fm.getAccessToken());
		assertEquals("public_profile user_friends ", fm.getPermissions());
		assertTrue(fm.havePermission("user_friends"));
		assertFalse(fm.havePermission("email"));
		assertFalse(fm.deniedPermission("email"));
		assertEquals("sli() clia(null)", calls(() -> fm.login(false)));
		assertEquals("slo() cloa(null)", calls(fm::logout));
		assertNull(fm.getAccessToken());
		assertFalse(fm.havePermission("user_friends"));
		assertEquals("0", fm.getAppID());
	}

	@Test
	public void graphPathRequestReportsRowsWithThePrimaryKey() throws Exception {
		// Without a token the request fails at once, before any path is looked up.
		assertEquals("cgp(No access token)", calls(() -> fm.startGraphPathRequest(new String[] {"id"}, "me")));
		calls(() -> fm.login(false));
		GraphRequest.putGraphPath("me/friends?fields=id,name,picture.type(large)", new JSONObject(
				"{data:[{id:'1',name:'Ann',picture:{data:{url:'u1'}}},{name:'No id'},{id:'2'}]}"));
		// Each data element becomes one row in field order: an element without the first field,
		// id, is skipped, absent fields come out empty, and picture is read from picture.data.url.
		assertEquals("gprs() gpr([1, Ann, u1]) gpr([2, , ]) gpre()",
				calls(() -> fm.startGraphPathRequest(new String[] {"id", "name", "picture"}, "me/friends")));
		// An unregistered path fails with its full query, fields included, in the message.
		assertEquals("cgp(Unknown path: nobody?fields=id)", calls(() -> fm.startGraphPathRequest(new String[] {"id"}, "nobody")));
	}

	@Test
	public void fieldsJoinWithLargePictureAfterTheFirst() {
		calls(() -> fm.login(false));
		// Fields are joined by commas, and a picture after the first position is requested as
		// picture.type(large); with no fields, no query is added.
		assertEquals("cgp(Unknown path: x?fields=picture,id,picture.type(large))",
				calls(() -> fm.startGraphPathRequest(new String[] {"picture", "id", "picture"}, "x")));
		assertEquals("cgp(Unknown path: x)", calls(() -> fm.startGraphPathRequest(new String[0], "x")));
	}

	@Test
	public void responseWithoutDataIsOneRow() throws Exception {
		calls(() -> fm.login(false));
		GraphRequest.putGraphPath("me?fields=id,picture.type(large)", new JSONObject("{id:'7',picture:'flat'}"));
		// A response without data is itself the one row, and a picture that is not an object gives
		// an empty value.
		assertEquals("gprs() gpr([7, ]) gpre()", calls(() -> fm.startGraphPathRequest(new String[] {"id", "picture"}, "me")));
		GraphRequest.putGraphPath("me?fields=name", new JSONObject("{id:'7'}"));
		// Here the first field, name, is absent, so the only row is dropped.
		assertEquals("gprs() gpre()", calls(() -> fm.startGraphPathRequest(new String[] {"name"}, "me")));
	}

	@Test
	public void deletionNeedsTokenAndPublishPermission() throws Exception {
		assertEquals("cder(No access token)", calls(() -> fm.startDeletionRequest("post1")));
		calls(() -> fm.login(false));
		assertEquals("cder(Permissions not granted: publish_actions)", calls(() -> fm.startDeletionRequest("post1")));
		assertEquals("sli()", calls(() -> fm.requestPublishPermission("publish_actions")));
		GraphRequest.putGraphPath("post1", new JSONObject());
		assertEquals("des()", calls(() -> fm.startDeletionRequest("post1")));
		assertEquals("cder(Unknown path: post1)", calls(() -> fm.startDeletionRequest("post1")));
	}

	@Test
	public void dialogsAndPermissions() {
		fm.setConfigStrings("game", new String[] {"http://app", "http://link", "preview.png"});
		Bundle params = new Bundle();
		params.putString("title", "T");
		assertTrue(calls(() -> fm.presentDialog("request", "Play", params))
				.matches("dir\\(Bundle\\[\\{request=\\d+\\}\\]\\) cdip\\(null\\)"));
		params.putString("storyObject", "level");
		params.putString("storyAction", "beat");
		params.putString("image", "http://img");
		assertTrue(calls(() -> fm.presentDialog("story", null, params)).matches("css\\(false, null, \\d+\\) cdip\\(null\\)"));
		assertEquals("grl()", calls(() -> fm.presentDialog("appinvite", null, params)));
		List<ShadowLog.LogItem> shown = ShadowLog.getLogsForTag("SignInStandIn");
		assertEquals("invite: http://link https://null/preview.png", shown.get(shown.size() - 1).msg);
		assertEquals("cdip(Error in PresentDialog: type not recognised.)", calls(() -> fm.presentDialog("wall", null, params)));
		// feed and a null type print no engine calls, unlike the unknown type wall, which reports
		// an error.
		assertEquals("", calls(() -> {
			fm.presentDialog("feed", null, params);
			fm.presentDialog(null, null, params);
		}));
		// Without a pending login, the token change reports only the new state.
		assertEquals("sli() cfpr(true)", calls(() -> fm.requestReadPermission("email")));
		assertTrue(fm.havePermission("email"));
	}
}
