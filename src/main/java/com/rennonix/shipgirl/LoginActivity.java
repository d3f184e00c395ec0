package com.rennonix.shipgirl;

import android.app.Activity;

public class LoginActivity extends Activity {
}
