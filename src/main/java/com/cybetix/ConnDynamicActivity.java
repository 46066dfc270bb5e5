package com.cybetix;

import android.app.Activity;

public class ConnDynamicActivity extends Activity {
}
