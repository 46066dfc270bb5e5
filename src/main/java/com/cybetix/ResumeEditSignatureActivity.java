package com.cybetix;

import android.app.Activity;

public class ResumeEditSignatureActivity extends Activity {
}
