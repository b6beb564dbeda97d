/*
 * Checks the main screen as it opens with no printer. The three tool buttons exist, and the
 * options menu has four items with only Disconnect disabled. A tool button then refuses to open
 * anything.
 */
package com.zebra.zebraZQ110;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

	@Test
	public void opensWithButtonsAndConnectMenuWhileUnconnected() {
		ImageButton vmsm = activity.findViewById(R.id.imageButton_vmsm);
		assertNotNull(activity.findViewById(R.id.imageButton_nv));
		assertNotNull(activity.findViewById(R.id.imageButton_fw));

		Menu menu = new RoboMenu(activity);
		// A RoboMenu lets the menu be built and prepared directly instead of through the action
		// bar.
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals(4, menu.size());
		assertEquals(R.id.menu_bluetooth, menu.getItem(0).getItemId());
		assertEquals(R.id.menu_disconnect, menu.getItem(3).getItemId());
		assertEquals("Wi-Fi", menu.getItem(1).getTitle().toString());
		// onPrepareOptionsMenu sets the enabled states from the unconnected state.
		activity.onPrepareOptionsMenu(menu);
		assertTrue(menu.getItem(0).isEnabled());
		assertTrue(menu.getItem(1).isEnabled());
		assertTrue(menu.getItem(2).isEnabled());
		assertFalse(menu.getItem(3).isEnabled());

		// Without a connection, the button shows a toast and starts no activity.
		vmsm.performClick();
		assertEquals("Not Connected the printer", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}
