/*
 * Checks that the DEFINE application started by Robolectric is set up. It verifies the constants,
 * the media flags and device type, the magazine and cover folders with a .nomedia marker, both
 * fonts, and that the app implements IN2GApplication.
 */
package com.dravatix.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dravatix.sdk.N2GData;
import com.dravatix.sdk.view.IN2GApplication;

@RunWith(RobolectricTestRunner.class)
public class DEFINETest {

	@Test
	public void applicationStartsWithItsSettingsFoldersAndFonts() {
		// The cast holds only while the test manifest names DEFINE as the application.
		DEFINE app = (DEFINE) RuntimeEnvironment.getApplication();
		assertEquals("10001", DEFINE.DEF_MEDIA_ID);
		assertFalse(DEFINE.DEF_CHECK_APP);
		assertEquals(DEFINE.MARKET_TYPE_PLAY_STORE, DEFINE.DEF_MARKET_TYPE);
		assertEquals("androidtab", N2GData.DEVICE_TYPE);
		assertTrue(DEFINE.mMedia.has3D() && DEFINE.mMedia.hasShared() && !DEFINE.mMedia.isComic());
		assertTrue(new File(DEFINE.DEF_MAGAZINE_DIRECTORY).isDirectory());
		assertTrue(new File(DEFINE.DEF_MAGAZINE_COVER_DIRECTORY).isDirectory());
		// The .nomedia file is created inside the magazine folder, beside the issues.
		assertTrue(new File(DEFINE.DEF_MAGAZINE_DIRECTORY, ".nomedia").exists());
		assertNotNull(DEFINE.nanum_face);
		assertNotNull(DEFINE.nanum_bold_face);
		assertEquals("1.0", DEFINE.DEF_APP_VERSION_NAME);
		// the viewer's new windows get their video controller from the application
		assertTrue(app instanceof IN2GApplication);
	}
}
