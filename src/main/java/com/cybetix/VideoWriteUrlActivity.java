package com.cybetix;

import android.app.Activity;

public class VideoWriteUrlActivity extends Activity {
}
