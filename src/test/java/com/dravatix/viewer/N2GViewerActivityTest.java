package com.dravatix.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dravatix.library.Media;
import com.dravatix.library.dbmanager.Issue;
import com.dravatix.sdk.view.N2GZoomView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class N2GViewerActivityTest {

	/** Lays a sample issue out as a download leaves it, under mag/. */
	static Issue downloaded(String issueId) throws IOException {
		Path from = new File("stubs/server/data/issues/" + issueId).toPath();
		Path to = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("mag"), issueId).toPath();
		try (Stream<Path> files = Files.walk(from)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(f).toString());
				if (Files.isDirectory(f)) Files.createDirectories(target);
				else Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		Issue issue = new Issue();
		issue.setIssueId(issueId);
		issue.setIssueName("Vol." + issueId);
		issue.setProductId("");
		issue.setMyContentPath(to.toString() + "/");
		return issue;
	}

	static ActivityController<N2GViewerActivity> open(Issue issue, boolean comic, String pageName) {
		Media media = new Media();
		media.isComic = comic;
		media.has3D = true;
		media.hasShared = true;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), N2GViewerActivity.class)
				.putExtra("issue", issue).putExtra("pageName", pageName).putExtra("media", media);
		ActivityController<N2GViewerActivity> controller = Robolectric.buildActivity(N2GViewerActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	@Test
	public void magazineOpensOnItsFirstPage() throws Exception {
		N2GViewerActivity activity = open(downloaded("1001"), false, "").get();
		N2GViewPager pager = (N2GViewPager) activity.findViewById(R.id.pager_main);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
	}
}
