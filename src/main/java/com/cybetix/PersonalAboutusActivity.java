package com.cybetix;

import android.app.Activity;

public class PersonalAboutusActivity extends Activity {
}
