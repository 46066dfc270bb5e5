package com.cybetix;

import android.app.Activity;

public class VideoUrlActivity extends Activity {
}
