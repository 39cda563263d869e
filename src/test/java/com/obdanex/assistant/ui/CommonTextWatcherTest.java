/*
 * Checks that CommonTextWatcher.bind ties an EditText to a clear button found by id in the same
 * parent: the button is hidden while the text is empty, shown once there is text, and clicking it
 * empties the text and hides the button again.
 */
package com.obdanex.assistant.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonTextWatcherTest {

	@Test
	public void cleanerShowsWithTextAndClearsIt() {
		LinearLayout root = new LinearLayout(RuntimeEnvironment.getApplication());
		EditText edit = new EditText(root.getContext());
		edit.setId(1);
		ImageView cleaner = new ImageView(root.getContext());
		cleaner.setId(2);
		root.addView(edit);
		root.addView(cleaner);

		// Only the cleaner's id is passed in, so bind has to find it among the EditText's
		// siblings.
		CommonTextWatcher.bind(edit, 2);
		assertEquals(View.GONE, cleaner.getVisibility());

		edit.setText("简历");
		assertEquals(View.VISIBLE, cleaner.getVisibility());

		cleaner.performClick();
		assertEquals("", edit.getText().toString());
		assertEquals(View.GONE, cleaner.getVisibility());
	}
}
