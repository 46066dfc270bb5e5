package com.cybetix;

import android.app.Activity;

public class ConnNearActivity extends Activity {
}
