package com.cybetix;

import android.app.Activity;

public class SearchSchool2Activity extends Activity {
}
