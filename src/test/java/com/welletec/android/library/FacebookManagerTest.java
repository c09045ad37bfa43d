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

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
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
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PrintStream saved;
	private ActivityController<GameSession> session;
	private FacebookManager fm;

	@Before
	public void start() {
		session = Robolectric.buildActivity(GameSession.class).setup();
		saved = System.out;
		System.setOut(new PrintStream(out, true));
		fm = FacebookManager.getInstance();
		fm.logout();
		calls();
	}

	@After
	public void stop() {
		System.setOut(saved);
		session.pause().stop().destroy();
	}

	/** The engine calls since the last look, after the main looper has run, e.g. "sli() clia(null)". */
	private String calls() {
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder sb = new StringBuilder();
		for (String line : out.toString().split("\n")) {
			if (line.startsWith("engine: ")) sb.append(sb.length() > 0 ? " " : "").append(line.substring(8));
		}
		out.reset();
		return sb.toString();
	}

	@Test
	public void loginAndLogout() {
		fm.login(true);
		assertEquals("slo() clia(null)", calls());
		assertNull(fm.getAccessToken());
		fm.login(false);
		assertEquals("sli() clia(null)", calls());
		assertNotNull(fm.getAccessToken());
		assertEquals("public_profile user_friends ", fm.getPermissions());
		assertTrue(fm.havePermission("user_friends"));
		assertFalse(fm.havePermission("email"));
		assertFalse(fm.deniedPermission("email"));
		fm.login(false);
		assertEquals("sli() clia(null)", calls());
		fm.logout();
		assertEquals("slo() cloa(null)", calls());
		assertNull(fm.getAccessToken());
		assertFalse(fm.havePermission("user_friends"));
		assertEquals("0", fm.getAppID());
	}

	@Test
	public void graphPathRequestReportsRowsWithThePrimaryKey() throws Exception {
		fm.startGraphPathRequest(new String[] {"id"}, "me");
		assertEquals("cgp(No access token)", calls());
		fm.login(false);
		calls();
		GraphRequest.putGraphPath("me/friends?fields=id,name,picture.type(large)", new JSONObject(
				"{data:[{id:'1',name:'Ann',picture:{data:{url:'u1'}}},{name:'No id'},{id:'2'}]}"));
		fm.startGraphPathRequest(new String[] {"id", "name", "picture"}, "me/friends");
		assertEquals("", out.toString());
		assertEquals("gprs() gpr([1, Ann, u1]) gpr([2, , ]) gpre()", calls());
		fm.startGraphPathRequest(new String[] {"id"}, "nobody");
		assertEquals("cgp(Unknown path: nobody?fields=id)", calls());
	}

	@Test
	public void fieldsJoinWithLargePictureAfterTheFirst() {
		fm.login(false);
		calls();
		fm.startGraphPathRequest(new String[] {"picture", "id", "picture"}, "x");
		assertEquals("cgp(Unknown path: x?fields=picture,id,picture.type(large))", calls());
		fm.startGraphPathRequest(new String[0], "x");
		assertEquals("cgp(Unknown path: x)", calls());
	}

	@Test
	public void responseWithoutDataIsOneRow() throws Exception {
		fm.login(false);
		calls();
		GraphRequest.putGraphPath("me?fields=id,picture.type(large)", new JSONObject("{id:'7',picture:'flat'}"));
		fm.startGraphPathRequest(new String[] {"id", "picture"}, "me");
		assertEquals("gprs() gpr([7, ]) gpre()", calls());
		GraphRequest.putGraphPath("me?fields=name", new JSONObject("{id:'7'}"));
		fm.startGraphPathRequest(new String[] {"name"}, "me");
		assertEquals("gprs() gpre()", calls());
	}

	@Test
	public void deletionNeedsTokenAndPublishPermission() throws Exception {
		fm.startDeletionRequest("post1");
		assertEquals("cder(No access token)", calls());
		fm.login(false);
		calls();
		fm.startDeletionRequest("post1");
		assertEquals("cder(Permissions not granted: publish_actions)", calls());
		fm.requestPublishPermission("publish_actions");
		assertEquals("sli()", calls());
		GraphRequest.putGraphPath("post1", new JSONObject());
		fm.startDeletionRequest("post1");
		assertEquals("des()", calls());
		fm.startDeletionRequest("post1");
		assertEquals("cder(Unknown path: post1)", calls());
	}

	@Test
	public void dialogsAndPermissions() {
		fm.setConfigStrings("game", new String[] {"http://app", "http://link", "preview.png"});
		Bundle params = new Bundle();
		params.putString("title", "T");
		fm.presentDialog("request", "Play", params);
		assertTrue(calls().matches("dir\\(Bundle\\[\\{request=\\d+\\}\\]\\) cdip\\(null\\)"));
		params.putString("storyObject", "level");
		params.putString("storyAction", "beat");
		params.putString("image", "http://img");
		fm.presentDialog("story", null, params);
		assertTrue(calls().matches("css\\(false, null, \\d+\\) cdip\\(null\\)"));
		fm.presentDialog("appinvite", null, params);
		assertEquals("grl()", calls());
		List<ShadowLog.LogItem> shown = ShadowLog.getLogsForTag("SignInStandIn");
		assertEquals("invite: http://link https://null/preview.png", shown.get(shown.size() - 1).msg);
		fm.presentDialog("wall", null, params);
		assertEquals("cdip(Error in PresentDialog: type not recognised.)", calls());
		fm.presentDialog("feed", null, params);
		fm.presentDialog(null, null, params);
		assertEquals("", calls());
		// Without a pending login, the token change reports only the new state.
		fm.requestReadPermission("email");
		assertEquals("sli() cfpr(true)", calls());
		assertTrue(fm.havePermission("email"));
	}
}
