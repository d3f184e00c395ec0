/*
 * Keeps the activity stack by hand in screens. open pauses the front screen and builds the next.
 * settle runs after every command: it drains the main looper, opens each activity the app started,
 * and tears down finishing screens. It also delivers their results to the requester and resumes
 * what lies below. main runs the run test through JUnit, and run feeds standard-input lines
 * through a reader thread. It prints return values, errors, and each newly shown toast or dialog;
 * other tests call launch, command, front and settle directly.
 */
package com.rennonix.shipgirl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import push.PushServer;

/**
 * The start: plays Android (Robolectric) and the native game. It launches the manifest's launcher
 * activity, then reads the game's calls from standard input, one a line: "NAME ARG..." calls
 * WorkerNativeCall's public static NAME, else Main's public NAME; "enter [TEXT]" types TEXT into
 * the front screen's text field and presses its button (a dialog's button when one shows).
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class Start {
	/**
	 * new String makes a distinct object, so the != check in run matches only this sentinel and
	 * never an input line with the same text.
	 */
	private static final String END = new String("end of input");

	/** The activities the app started, the front one last, each with who asked for its result. */
	private final List<Screen> screens = new ArrayList<Screen>();

	/**
	 * requester is null and requestCode -1 when nothing asked for a result; resumed records the
	 * lifecycle state so pause is only called on a resumed screen.
	 */
	private static class Screen {
		ActivityController<? extends Activity> controller;
		Activity requester;
		int requestCode;
		boolean resumed;
	}

	/**
	 * Toasts and dialogs already printed, so each is reported once.
	 */
	private final Set<Object> shown = new HashSet<Object>();

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		// Exit status is 0 only when the run test passed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// Log lines go to standard output beside the command replies.
		ShadowLog.stream = System.out;
		PushServer.start();
		launch();
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		// Reading in a daemon thread lets the loop keep settling while no input comes, and keeps
		// the reader from holding the JVM open.
		Thread reader = new Thread() {
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
					for (String line; (line = in.readLine()) != null;) {
						lines.put(line);
					}
					lines.put(END);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
		// poll gives null after 50 ms of silence and the loop still settles, so results posted by
		// background work show up without new input; the END sentinel stops it.
		for (String line; (line = lines.poll(50, TimeUnit.MILLISECONDS)) != END;) {
			if (line != null && !line.trim().isEmpty()) {
				try {
					Object ret = command(line.trim());
					if (ret != null) {
						System.out.println("=> " + ret);
					}
				} catch (InvocationTargetException e) {
					System.out.println("error: " + e.getCause());
				} catch (Exception e) {
					System.out.println("error: " + e);
				}
			}
			settle();
		}
	}

	/** Opens the manifest's launcher activity, as Android does at the app's start. */
	public void launch() {
		Context app = RuntimeEnvironment.getApplication();
		// No requester and code -1: the launcher reports no result.
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
	}

	public Activity front() {
		return top().controller.get();
	}

	private Screen top() {
		return screens.get(screens.size() - 1);
	}

	/** Runs one line of input; answers what the call returned. */
	public Object command(String line) throws Exception {
		// Splits on whitespace: "enter Ann B" types "Ann B", and "testII 5" calls testII with one
		// argument.
		List<String> words = new ArrayList<String>(Arrays.asList(line.split("\\s+")));
		String name = words.remove(0);
		if (name.equals("enter")) {
			enter(String.join(" ", words));
			return null;
		}
		// Static WorkerNativeCall methods are tried first; a public instance method of the current
		// Main is used only when none matches the name and argument count.
		Method method = find(WorkerNativeCall.class, name, words.size(), true);
		Object target = null;
		if (method == null) {
			method = find(Main.class, name, words.size(), false);
			target = Main.getInstance();
		}
		if (method == null) {
			throw new IllegalArgumentException("no call " + name + " with " + words.size() + " arguments");
		}
		Class<?>[] types = method.getParameterTypes();
		Object[] values = new Object[types.length];
		for (int i = 0, word = 0; i < types.length; i++) {
			// A Context parameter takes no word and gets Main, an int word is parsed (a non-number
			// throws NumberFormatException), and any other parameter gets the word as is.
			if (types[i] == Context.class) {
				values[i] = Main.getInstance();
			} else if (types[i] == int.class) {
				values[i] = Integer.parseInt(words.get(word++));
			} else {
				values[i] = words.get(word++);
			}
		}
		Object ret = method.invoke(target, values);
		settle();
		return ret;
	}

	private static Method find(Class<?> owner, String name, int words, boolean isStatic) {
		// Context parameters are not counted, since command fills them itself; the first method
		// matching name, count and static-ness in getMethods order wins.
		for (Method method : owner.getMethods()) {
			int count = 0;
			for (Class<?> type : method.getParameterTypes()) {
				count += type == Context.class ? 0 : 1;
			}
			if (method.getName().equals(name) && count == words
					&& Modifier.isStatic(method.getModifiers()) == isStatic) {
				return method;
			}
		}
		return null;
	}

	private void enter(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A showing dialog takes the press, and the text is ignored.
		if (dialog != null && dialog.isShowing()) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		} else {
			// Uses the first EditText and first Button in the front window, depth first; either
			// may be absent, and then that step is skipped.
			View root = front().getWindow().getDecorView();
			EditText field = find(root, EditText.class);
			if (field != null) {
				field.setText(text);
			}
			Button button = find(root, Button.class);
			if (button != null) {
				button.performClick();
			}
		}
		settle();
	}

	/**
	 * Pre-order depth-first search, so a matching view is returned before any of its children are
	 * looked at.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Runs what waits on the main looper, then does what the app asked of Android. */
	public void settle() {
		// Idles first so posted work can start activities or finish screens before they are
		// handled below.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			Activity requester = front();
			// The new screen keeps the request code only if the front activity's next
			// startActivityForResult has an equal intent; otherwise it reports no result.
			IntentForResult forResult = shadowOf(requester).getNextStartedActivityForResult();
			boolean asked = forResult != null && forResult.intent.filterEquals(intent);
			open(intent, requester, asked ? forResult.requestCode : -1);
		}
		// Walks backwards so removing index i leaves the indices still to visit unchanged.
		for (int i = screens.size() - 1; i >= 0; i--) {
			Screen screen = screens.get(i);
			Activity activity = screen.controller.get();
			if (activity.isFinishing()) {
				boolean wasFront = i == screens.size() - 1;
				screens.remove(i);
				if (screen.resumed) {
					screen.controller.pause();
				}
				// Pause, then stop and destroy, in Android's order.
				screen.controller.stop().destroy();
				// The result goes to the requester after the finished screen is destroyed and
				// before the screen below resumes.
				if (screen.requestCode >= 0) {
					shadowOf(screen.requester).callOnActivityResult(screen.requestCode,
							shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
				}
				// Only a finished front screen uncovers the one below; a finishing screen lower
				// down leaves the front as it was.
				if (wasFront && !screens.isEmpty()) {
					Screen below = top();
					below.controller.resume();
					below.resumed = true;
				}
			}
		}
		// A second idle runs what the lifecycle calls and results posted.
		shadowOf(Looper.getMainLooper()).idle();
		// show skips null and already printed items, so each toast or dialog is printed once
		// however often settle runs.
		show(ShadowToast.getLatestToast(), "toast: " + ShadowToast.getTextOfLatestToast());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		show(dialog, dialog == null ? null : "dialog: " + shadowOf(dialog).getTitle());
	}

	/** Prints what the player now sees, once. */
	private void show(Object shownNow, String text) {
		if (shownNow != null && shown.add(shownNow)) {
			System.out.println(text);
		}
	}

	private void open(Intent intent, Activity requester, int requestCode) {
		// An intent with no component, such as opening a URL, is only printed and opens no screen.
		if (intent.getComponent() == null) {
			System.out.println("started: " + intent);
			return;
		}
		if (!screens.isEmpty() && top().resumed) {
			top().controller.pause();
			top().resumed = false;
		}
		Screen screen = new Screen();
		try {
			// The activity is built from the class named in the intent and with that intent, so
			// getIntent sees its extras.
			screen.controller = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		screen.requester = requester;
		screen.requestCode = requestCode;
		screens.add(screen);
		System.out.println("opened: " + intent.getComponent().getShortClassName());
		// setup runs create, start, postCreate, resume and visible in one go.
		screen.controller.setup();
		screen.resumed = true;
	}
}
