/*
 * Checks the disclaimer on first start. MainActivity opens with its disclaimer container visible.
 * Touching the close view hides it and stores the agreement that Constants.hasAgreedDisclaimer
 * reads. A second MainActivity built afterwards reads that stored agreement and starts with the
 * container already gone.
 */
package sg.eldaza.lpi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sg.eldaza.lpi.AppFlow.touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.view.View;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.common.Constants;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

	@Test
	public void startsOnTheDisclaimerAndKeepsTheAgreement() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View disclaimer = activity.findViewById(R.id.relativelayout_disclaimerContainer);
		assertEquals(View.VISIBLE, disclaimer.getVisibility());

		touch(activity.findViewById(R.id.textView_close));
		// Runs what the touch posted to the main looper, so the hiding has happened before the
		// visibility is read.
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, disclaimer.getVisibility());
		assertTrue(Constants.hasAgreedDisclaimer(activity));

		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.relativelayout_disclaimerContainer).getVisibility());
	}
}
