/*
 * Robolectric tests of the About and Tools screens. Their page buttons hand fixed localhost:8765
 * pages to the browser as ACTION_VIEW intents, and 检查更新 reads version.txt from SITE to decide
 * whether to offer an update. Each test sets up the phone through Host, then drives taps, dialogs
 * and waits with Host's helpers. The first test follows the update through its download, checking
 * the progress text, the install intent, and that the saved apk matches the site's file byte for
 * byte.
 */
package com.pelnovik.bkzs;

import static com.pelnovik.bkzs.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The page that a tap hands to the browser. */
	private static String opened(Activity screen, String button) {
		// Each call pops exactly one started intent off the shadow's queue and fails unless it is
		// ACTION_VIEW, so taps and calls must pair up one to one.
		click(screen, button);
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		return view.getDataString();
	}

	/**
	 * Idles the main looper until the latest dialog is showing with the 软件更新 title, then checks
	 * that its message asks whether to download now.
	 */
	private static void waitForUpdateNotice() {
		waitFor("the update notice", () -> dialog().isShowing() && "软件更新".equals(title(dialog())));
		assertEquals("发现新版本，是否现在下载？", shadowOf(dialog()).getMessage());
	}

	@Test
	public void aboutShowsTheVersionOpensItsPagesAndInstallsTheUpdate() throws Exception {
		File storage = phone(folder);
		Activity_Main main = main();
		click(main, "关于");
		Activity_About about = next(main, Activity_About.class);
		// view() matches a TextView's whole text, so the label must read exactly 版本号：1.0.0.
		assertNotNull(view(about.findViewById(android.R.id.content), "版本号：1.0.0"));
		assertEquals("http://localhost:8765/help.html", opened(about, "在线帮助"));
		assertEquals("http://localhost:8765/question.html", opened(about, "在线客服"));

		click(about, "检查更新");
		waitForUpdateNotice();
		press(dialog(), AlertDialog.BUTTON_POSITIVE); // 现在下载
		TextView progress = dialog().findViewById(R.id.textProgressBarMessage);
		// The download ends once the install intent is queued; peek leaves it in place for
		// getNextStartedActivity below.
		waitFor("the download", () -> shadowOf(about).peekNextStartedActivity() != null);
		assertEquals("正在下载...100%", progress.getText().toString());
		Intent install = shadowOf(about).getNextStartedActivity();
		// phone(folder) made storage the external storage directory, so the download is saved
		// under its download folder.
		File apk = new File(storage, "download/bkzs.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file://" + apk, install.getDataString());
		assertArrayEquals(Files.readAllBytes(new File(SITE, "bkzs.apk").toPath()), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void toolsOpenFeedbackAndTemplatesAndCheckForUpdates() {
		device();
		Activity_Main main = main();
		click(main, "工具");
		Activity_Tools tools = next(main, Activity_Tools.class);
		assertEquals("http://localhost:8765/question.html", opened(tools, "在线反馈"));
		assertEquals("http://localhost:8765/tools.html", opened(tools, "下载模板"));
		click(tools, "检查更新");
		waitForUpdateNotice();
	}

	@Test
	public void aVersionNotNewerIsReportedOnlyWhenAsked() throws Exception {
		device();
		// SITE's version.txt is overwritten with the app's own version and restored from the saved
		// bytes in finally, because every other test reads the same file.
		File version = new File(SITE, "version.txt");
		byte[] newer = Files.readAllBytes(version.toPath());
		Files.write(version.toPath(), "1.0.0\n".getBytes());
		try {
			// Starting About and then Main without any click must raise neither a toast nor a
			// dialog; with an equal version, only the button reports the result.
			Activity_About about = start(Activity_About.class, new Intent());
			start(Activity_Main.class, new Intent());
			settle();
			assertNull(ShadowToast.getLatestToast());
			assertNull(dialog());
			click(about, "检查更新");
			settle();
			assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		} finally {
			Files.write(version.toPath(), newer);
		}
	}
}
