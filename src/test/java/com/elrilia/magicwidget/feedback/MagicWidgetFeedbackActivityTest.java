/*
 * Drives the feedback screen through its popup type list, content field and send button. Send
 * checks the type, then the text, then the network, and names only the first missing one. A
 * complete form starts a chooser that wraps a plain-text email to the support address. The email
 * body is the type label, a colon, the text, a space, a newline and a version line.
 */
package com.elrilia.magicwidget.feedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elrilia.magicwidget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MagicWidgetFeedbackActivityTest {

	@Test
	public void completeFormOpensEmailChooser() {
		Activity feedback = Robolectric.buildActivity(MagicWidgetFeedbackActivity.class).setup().get();
		chooseType(feedback, 1);
		((EditText) feedback.findViewById(R.id.content)).setText("More themes please");
		feedback.findViewById(R.id.send).performClick();
		Intent chooser = shadowOf(feedback).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("plain/text", email.getType());
		assertArrayEquals(new String[] {"support@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// Row 1 of the type list is labelled Suggestion.
		assertEquals("Suggestion: More themes please \nVersion: 1.0", email.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Type, then text, then network: the first missing one is named and nothing is sent. */
	@Test
	public void missingTypeTextOrNetworkShowsItsMessage() {
		Activity feedback = Robolectric.buildActivity(MagicWidgetFeedbackActivity.class).setup().get();
		((EditText) feedback.findViewById(R.id.content)).setText("Crashes");
		// Text is set but no type has been chosen, so the type message wins.
		feedback.findViewById(R.id.send).performClick();
		assertEquals("Please choose a feedback type", ShadowToast.getTextOfLatestToast());
		chooseType(feedback, 0);
		((EditText) feedback.findViewById(R.id.content)).setText("");
		feedback.findViewById(R.id.send).performClick();
		assertEquals("Please write your feedback", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.content)).setText("Crashes");
		ConnectivityManager cm = (ConnectivityManager) feedback.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network is only reported once both the type and the text pass.
		shadowOf(cm).setActiveNetworkInfo(null);
		feedback.findViewById(R.id.send).performClick();
		assertEquals("Network unavailable", ShadowToast.getTextOfLatestToast());
		// None of the three refused sends queued any activity start.
		assertNull(shadowOf(feedback).getNextStartedActivity());
	}

	private static void chooseType(Activity feedback, int row) {
		feedback.findViewById(R.id.problem).performClick();
		// The popup is not part of the activity's views, so it is fetched as the application's
		// latest popup window.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView types = popup.getContentView().findViewById(R.id.feedback_types_list);
		// With no view passed, the click supplies only the row as position and id.
		types.performItemClick(null, row, row);
	}
}
