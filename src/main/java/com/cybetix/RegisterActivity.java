package com.cybetix;

import android.app.Activity;

public class RegisterActivity extends Activity {
}
