/*
 * Checks that Lang reads a downloaded JSON file under the app's files directory before the
 * built-in string resources, and checks GTools' MD5 against known digests.
 */
package com.rennonix.shipgirl;

import static org.junit.Assert.assertEquals;

import com.rennonix.jianniangshoucang.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LangTest {

	/** Starts the application again with Lang not yet initialised. */
	private static CustomApplication restartApp() throws Exception {
		// Lang loads only once; clearing its private _inited flag by reflection lets the next
		// onCreate load again and pick up the file, or its absence.
		Field inited = Lang.class.getDeclaredField("_inited");
		inited.setAccessible(true);
		inited.set(null, false);
		CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();
		app.onCreate();
		return app;
	}

	@Test
	public void theDownloadedJsonComesBeforeTheResources() throws Exception {
		File json = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rennonix/download/config/act.json");
		json.getParentFile().mkdirs();
		Files.write(json.toPath(), "{\"conform\":\"OK\"}".getBytes(StandardCharsets.UTF_8));
		CustomApplication app = restartApp();
		// A key present in the JSON wins, whether looked up by resource id or by name.
		assertEquals("OK", Lang.getString(R.string.conform));
		assertEquals("OK", Lang.getString("conform"));
		assertEquals(app.getString(R.string.close), Lang.getString(R.string.close));
		// With the file present, a name missing from it gives an empty string, while a lookup by
		// id still falls back to the resource.
		assertEquals("", Lang.getString("close"));

		json.delete();
		restartApp();
		// Without the file, name lookups read the resources.
		assertEquals(app.getString(R.string.conform), Lang.getString("conform"));
		assertEquals(app.getString(R.string.close), Lang.getString("close"));
	}

	@Test
	public void md5IsLowerCaseHexOfTheUtf8Bytes() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", GTools.stringToMD5("abc"));
		// Non-ASCII text checks that the UTF-8 bytes are hashed, not UTF-16 chars.
		assertEquals("ba0fcf69544e5606b3c596ff1c1296d8", GTools.stringToMD5("確定"));
	}
}
