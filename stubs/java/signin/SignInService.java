// Stand-in for the sign-in service: signs in any non-empty account with a fresh random session
// token and refuses an empty one.
package signin;

import android.util.Log;

import java.util.UUID;

public class SignInService {

	/** The session token, or null when the sign-in is refused. */
	public static String signIn(String account) {
		if (account == null || account.isEmpty()) {
			Log.i("SignInService", "refused an empty account");
			return null;
		}
		String token = UUID.randomUUID().toString();
		Log.i("SignInService", "signed in " + account + " token " + token);
		return token;
	}
}
