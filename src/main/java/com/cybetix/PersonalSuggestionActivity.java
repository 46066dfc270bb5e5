package com.cybetix;

import android.app.Activity;

public class PersonalSuggestionActivity extends Activity {
}
