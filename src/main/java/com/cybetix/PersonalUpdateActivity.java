package com.cybetix;

import android.app.Activity;

public class PersonalUpdateActivity extends Activity {
}
