/*
 * Checks the player-name round trip: gotoInputActivity opens the name screen prefilled with its
 * argument, and an accepted name is delivered to the game exactly once as inputPlayerNameReturn on
 * the next active check.
 */
package com.rennonix.shipgirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.rennonix.jianniangshoucang.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PlayerNameTest extends AppTestBase {

	@Test
	public void aGoodNameReachesTheGameOnce() throws Exception {
		signIn("ann");
		start.command("gotoInputActivity Ann");
		EditText field = (EditText) start.front().findViewById(R.id.player_name);
		assertEquals("Ann", field.getText().toString());

		start.command("enter Annabel");
		assertTrue(start.front() instanceof Main);
		// doActiveCheck runs twice, and the name must reach the game only on the first.
		start.command("doActiveCheck");
		start.command("doActiveCheck");
		assertEquals(Arrays.asList("inputPlayerNameReturn(Annabel)"), logs("game"));
	}

	@Test
	public void namesOutsideTwoToTwelveCharactersAreRefused() throws Exception {
		Main main = signIn("ann");
		// Boundaries: 1 and 13 characters are refused with their own toasts and the screen stays;
		// 12 and 2 are accepted.
		start.command("gotoInputActivity A");
		start.command("enter A");
		assertEquals(main.getString(R.string.create_playername_too_short), ShadowToast.getTextOfLatestToast());
		start.command("enter ABCDEFGHIJKLM");
		assertEquals(main.getString(R.string.create_playername_too_lang), ShadowToast.getTextOfLatestToast());
		assertTrue(start.front() instanceof CreatePlayerActivity);

		start.command("enter ABCDEFGHIJKL");
		assertTrue(start.front() instanceof Main);
		start.command("gotoInputActivity AB");
		start.command("enter AB");
		start.command("doActiveCheck");
		assertEquals(Arrays.asList("inputPlayerNameReturn(AB)"), logs("game"));
	}
}
