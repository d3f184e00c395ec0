package com.rennonix.shipgirl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.rennonix.jianniangshoucang.R;

import signin.SignInService;

/**
 * Login screen: the launcher, and where logout returns. A signed-in account is registered as the
 * push alias and handed to Main as UserID and Token.
 */
public class KanLoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login(((EditText) findViewById(R.id.account)).getText().toString());
			}
		});
	}

	private void login(String account) {
		String token = SignInService.signIn(account);
		if (token == null) {
			Log.i("_KANCOLLE_", "login refused:" + account);
			return;
		}
		Log.i("_KANCOLLE_", "login ok:" + account);
		KanMessage.getInstance(this).addAliasTask(account);

		Intent intent = new Intent();
		intent.setClass(this, Main.class);
		intent.putExtra("UserID", account);
		intent.putExtra("Token", token);
		startActivity(intent);
		this.finish();
	}
}
