/*
 * Opens the issue detail screen for issues from the launched store and checks what its download
 * button does in three states: a charged unpaid issue, a free one not yet downloaded, and a
 * downloaded one. Issue data comes from StorageActivityTest, so launched must run before detail is
 * called.
 */
package com.dravatix.library.windowmanager;

import static com.dravatix.library.windowmanager.StorageActivityTest.issue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dordalor.musicandtoys.R;
import com.dravatix.library.DEFINE;
import com.dravatix.viewer.N2GViewerActivity;

import standin.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class IssueDetailActivityTest {
	private StandInServer server;

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * The Issue is looked up in the database that launched fills; without that, issue returns null
	 * and the extra carries null.
	 */
	private static Activity detail(String issueId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IssueDetailActivity.class).putExtra("issue", issue(issueId));
		return Robolectric.buildActivity(IssueDetailActivity.class, intent).setup().get();
	}

	@Test
	public void previewsShowAndTheButtonBuysPlaysOrViews() throws Exception {
		server = StorageActivityTest.launched();
		Activity charged = detail("1003");
		// Once the third preview shows, the first must be visible and 1003_p2.jpg saved in the
		// cover directory.
		Host.run(charged, a -> a.findViewById(R.id.context3).getVisibility() == View.VISIBLE, 15);
		assertEquals(View.VISIBLE, charged.findViewById(R.id.context1).getVisibility());
		assertTrue(new File(DEFINE.DEF_MAGAZINE_COVER_DIRECTORY, "1003_p2.jpg").exists());
		// unpaid: the purchase is refused, nothing opens
		charged.findViewById(R.id.ib_detail_download).performClick();
		// The false condition lets the whole span pass, so any activity the click starts in that
		// time would be seen.
		Host.run(charged, a -> false, 1);
		assertNull(shadowOf(charged).getNextStartedActivity());

		// free, not downloaded: its video plays
		Activity free = detail("1002");
		free.findViewById(R.id.ib_detail_download).performClick();
		Host.run(free, a -> false, 1);
		Intent play = shadowOf(free).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(issue("1002").getContentUrl(), play.getDataString());
		assertTrue(play.getBooleanExtra("force_fullscreen", false));

		// downloaded: the viewer opens
		StorageActivityTest.downloaded("1002");
		Activity downloaded = detail("1002");
		downloaded.findViewById(R.id.ib_detail_download).performClick();
		assertTrue(Host.run(downloaded, a -> a instanceof N2GViewerActivity, 10) instanceof N2GViewerActivity);
	}
}
