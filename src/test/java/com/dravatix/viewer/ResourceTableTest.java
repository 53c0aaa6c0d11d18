/*
 * Checks that resource ids from the app's own R and from the library R classes resolve to the
 * expected strings and drawable in the merged resource table.
 */
package com.dravatix.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.content.Context;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceTableTest {

	@Test
	public void committedIdsReachTheirResources() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(context.getString(R.string.share_title, "Vol.1").contains("Vol.1"));
		assertEquals("androidtab", context.getString(com.dravatix.billing.R.string.DEF_DEVICE_TYPE));
		// The format zero-pads both fields to two digits, so 3 and 7 give 03:07.
		assertEquals("03:07", context.getString(R.string.viewer_res_current_time, 3, 7));
		assertTrue(context.getResources().getDrawable(com.dravatix.sdk.R.drawable.dravatix_thumb_normal) instanceof android.graphics.drawable.BitmapDrawable);
	}
}
