/*
 * Checks push-message scheduling against a local PushServer, which logs each request under
 * "PushServer" as a line starting request_type=TYPE. The line's &-joined parameters end at " -> ".
 * Every send and remove first needs the server time and is signed from it, so the tests count time
 * requests, check signatures, and check that calls overlapping a pending time request are not
 * lost.
 */
package com.rennonix.shipgirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import push.PushServer;

public class KanMessageTest extends AppTestBase {

	/**
	 * The [& ] after the type stops "send" matching a longer type name, and lets callers append
	 * more pattern, as in send.*&type=daily.
	 */
	private static List<String> requests(String type) {
		List<String> requests = new ArrayList<String>();
		for (String request : logs("PushServer")) {
			if (request.matches("request_type=" + type + "[& ].*")) {
				requests.add(request);
			}
		}
		return requests;
	}

	private static String parameter(String request, String name) {
		// Takes the lazy value after &NAME= up to the next & or the " -> " that closes the
		// parameters; in "request_type=send&type=daily&timespan=60 -> ..." the type is daily.
		Matcher matcher = Pattern.compile("&" + name + "=([^&]*?)(?=&| -> )").matcher(request);
		assertTrue(request, matcher.find());
		return matcher.group(1);
	}

	private static void assertSigned(String request) {
		// sign must be the MD5 of the request's time parameter followed by the salt, and token the
		// device's push registration id.
		assertEquals(GTools.stringToMD5(parameter(request, "time") + "SIGN_SALT_PLACEHOLDER"),
				parameter(request, "sign"));
		assertEquals(PushAgent.getInstance(null).getRegistrationId(), parameter(request, "token"));
		assertEquals("ann", parameter(request, "alias"));
	}

	@Test
	public void queuedMessagesAndTheRemoveGoOutSignedWithTheServerTime() throws Exception {
		PushServer.start();
		signIn("ann");
		start.command("sendUmengMessage daily 60 Title Body");
		start.command("sendUmengMessage weekly 120 Other Text");
		await(() -> requests("send").size() == 2);
		// Both queued sends go out after a single time request.
		assertEquals(1, requests("time").size());
		String send = requests("send.*&type=daily").get(0);
		assertSigned(send);
		assertEquals("daily,60,Title,Body", parameter(send, "type") + "," + parameter(send, "timespan") + ","
				+ parameter(send, "title") + "," + parameter(send, "desc"));

		start.command("removeUmengMessage");
		await(() -> requests("remove").size() == 1);
		// The remove fetches the time again, making two time requests in all.
		assertEquals(2, requests("time").size());
		assertSigned(requests("remove").get(0));
	}

	@Test
	public void aRemoveAndMessagesThatComeDuringEachOthersTimeRequestAllGoOut() throws Exception {
		PushServer.start();
		Main main = signIn("ann");
		// Remove then send, back to back: each arrives while the other's time request is still
		// pending, and both must still go out; the second pair reverses the order.
		main.removeUmengMessage();
		main.sendUmengMessage("Daily bonus", 60, "Title", "Body");
		await(() -> requests("send").size() == 1 && requests("remove").size() == 1);
		// The type is logged as given, space included.
		assertEquals("Daily bonus", parameter(requests("send").get(0), "type"));

		main.sendUmengMessage("daily", 60, "Title", "Body");
		main.removeUmengMessage();
		await(() -> requests("remove").size() == 2 && requests("send").size() == 2);
	}

	@Test
	public void aFailedTimeRequestLeavesItsMessageForTheNextSync() throws Exception {
		HttpServer server = PushServer.start();
		Main main = signIn("ann");
		// Waits until the alias is set before stopping the server, so the failure falls on the
		// message's own requests.
		await(() -> logs("_KANCOLLE_").contains("alias was set successfully."));
		server.stop(0);
		main.sendUmengMessage("daily", 60, "Title", "Body");
		// Polls up to 300 times at 50 ms until the failed request posts something to the main
		// looper; settle then runs it.
		for (int i = 0; i < 300 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(50);
		}
		start.settle();

		PushServer.start();
		main.sendUmengMessage("weekly", 120, "Other", "Text");
		// Two sends arrive: the message left after the failure goes out together with the new one.
		await(() -> requests("send").size() == 2);
	}
}
