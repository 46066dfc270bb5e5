/*
 * Checks the first-run route: the tab host sends a first launch to the guide with flag "first" and
 * finishes; the guide's entry button returns to the host, which checks the job tab and creates its
 * page; a later plain launch starts no screen and lands on the job tab.
 */
package com.cybetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTestCase {

	@Test
	public void firstRunShowsTheGuideThenTheTabsOnTheJobTab() {
		// Built with no intent, as a launch from the home screen would be.
		MobileActivity first = Robolectric.buildActivity(MobileActivity.class).setup().get();
		Intent guide = shadowOf(first).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals("first", guide.getStringExtra("flag"));
		assertTrue(first.isFinishing());

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, guide).setup().get();
		welcome.findViewById(R.id.entrybtn).performClick();
		Intent tabs = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MobileActivity.class.getName(), tabs.getComponent().getClassName());
		MobileActivity host = Robolectric.buildActivity(MobileActivity.class, tabs).setup().get();
		assertTrue(((RadioButton) host.findViewById(R.id.radiobtn_job)).isChecked());
		assertNotNull(host.getLocalActivityManager().getActivity("JobActivity"));

		// A second plain launch in the same test starts nothing, so the guide shows only once.
		MobileActivity again = Robolectric.buildActivity(MobileActivity.class).setup().get();
		assertEquals(null, shadowOf(again).getNextStartedActivity());
		assertTrue(((RadioButton) again.findViewById(R.id.radiobtn_job)).isChecked());
	}
}
