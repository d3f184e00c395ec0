/*
 * Shows a name field prefilled from the starting intent's "player_name" extra and checks the typed
 * text when the confirm button is pressed. A name of 2 to 12 characters finishes the screen with
 * RESULT_OK and the name. Any other length logs and toasts a localised alert and keeps the screen
 * open.
 */
package com.rennonix.shipgirl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.rennonix.jianniangshoucang.R;

/**
 * Player name screen started by Main.gotoInputActivity; a good name goes back to Main as a
 * "create_player" result.
 */
public class CreatePlayerActivity extends Activity {
	private static final int PLAYER_NAME_MIN_LENGTH = 2;
	private static final int PLAYER_NAME_MAX_LENGTH = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_player);
		final EditText nameText = findViewById(R.id.player_name);
		// A missing extra gives null, which a TextView shows as empty text.
		nameText.setText(getIntent().getStringExtra("player_name"));
		findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm(nameText.getText().toString());
			}
		});
	}

	private void confirm(String playerName) {
		String alert = null;
		// Length counts UTF-16 chars, so "A" (1) and "ABCDEFGHIJKLM" (13) are refused, while "AB"
		// (2) and "ABCDEFGHIJKL" (12) pass.
		if (playerName.length() < PLAYER_NAME_MIN_LENGTH) {
			alert = Lang.getString(R.string.create_playername_too_short);
		} else if (playerName.length() > PLAYER_NAME_MAX_LENGTH) {
			alert = Lang.getString(R.string.create_playername_too_lang);
		}
		if (alert != null) {
			Log.i("_KANCOLLE_", alert);
			Toast.makeText(this, alert, Toast.LENGTH_SHORT).show();
			return;
		}

		// The result carries a "type" tag beside the name; finish() then hands it to whoever
		// started this screen for a result.
		Intent data = new Intent();
		data.putExtra("type", "create_player");
		data.putExtra("player_name", playerName);
		setResult(RESULT_OK, data);
		this.finish();
	}
}
