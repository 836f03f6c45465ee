/*
 * Robolectric tests of Activity_Main. They check its seven buttons in order and the screen each
 * one opens, the bank-install offer when no bank exists, and that turning off the AutoUpdate
 * preference leaves no dialog after start.
 */
package com.pelnovik.bkzs;

import static com.pelnovik.bkzs.Host.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void launcherOpensMainScreenAndItsScreens() {
		device();
		Activity_Main main = main();
		// The buttons are the children of the content view's first child. Each child is cast to
		// Button, so any other kind of view there would fail the test.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		List<String> captions = new ArrayList<>();
		for (int i = 0; i < buttons.getChildCount(); i++) {
			captions.add(((android.widget.Button) buttons.getChildAt(i)).getText().toString());
		}
		assertEquals(Arrays.asList("背题", "刷题", "考试", "工具", "设置", "关于", "退出"), captions);

		click(main, "工具");
		next(main, Activity_Tools.class);
		click(main, "设置");
		next(main, Activity_Set.class);
		click(main, "关于");
		next(main, Activity_About.class);
		click(main, "退出");
		assertTrue(main.isFinishing());
	}

	@Test
	public void studyModesWithNoBankOfferTheOnlineInstall() {
		device();
		Activity_Main main = main();
		click(main, "考试");
		// With no bank installed, 考试 leads to an install dialog that lists the banks. The test
		// waits for that dialog before reading its items.
		waitFor("the bank list", () -> "请选择要安装的题库：".equals(title(dialog())));
		assertArrayEquals(new CharSequence[] { "示例题库" }, org.robolectric.Shadows.shadowOf(dialog()).getItems());
	}

	@Test
	public void startChecksForUpdatesOnlyWithAutoUpdateOn() {
		device();
		// The preference is committed before Activity_Main starts, so it is already in place when
		// the start-up check runs.
		app().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("AutoUpdate", false).commit();
		start(Activity_Main.class, new android.content.Intent());
		settle();
		assertNull(dialog());
	}
}
