package com.pelnovik.bkzs;

import static com.pelnovik.bkzs.Host.*;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on this host: the launcher activity under Robolectric, on a phone with a device
 * id and no bank yet, printed as the user sees it. Not a test; run it with the stand-in site up:
 * bash stubs/with-site.sh mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		device();
		Activity_Main main = Host.start(Activity_Main.class, launcher());
		System.out.println("[" + main.getSupportActionBar().getTitle() + "]");
		print(main.findViewById(android.R.id.content));
		try {
			waitFor("the update check", () -> dialog() != null);
			System.out.println("对话框：" + title(dialog()) + " — " + org.robolectric.Shadows.shadowOf(dialog()).getMessage());
			press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		} catch (AssertionError noSite) {
			System.out.println("（没有更新提示：替身站点未运行）");
		}
	}

	private static void print(View view) {
		if (view instanceof TextView) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
