package com.cybetix;

import android.app.Activity;

public class PersonalPasswdActivity extends Activity {
}
