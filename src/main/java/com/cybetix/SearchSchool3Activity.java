package com.cybetix;

import android.app.Activity;

public class SearchSchool3Activity extends Activity {
}
