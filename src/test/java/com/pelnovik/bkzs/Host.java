package com.pelnovik.bkzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.support.v7.view.menu.MenuBuilder;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

/** What the phone and the user supply to the app under Robolectric: device values, taps, waits. */
final class Host {
	static final String DEVICE_ID = "860123456789012";
	static final File SITE = new File("stubs/site");
	static final File SCHEMA = new File("src/main/sql/bank.sql");

	private Host() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The phone: its device id, READ_PHONE_STATE granted at install, and its storage volumes, the
	 * first of them the mounted primary storage.
	 */
	static void device(File... volumes) {
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		for (File volume : volumes) {
			volume.mkdirs();
			shadowOf((StorageManager) app().getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
					new StorageVolumeBuilder(volume.getName(), volume, volume.getName(), UserHandle.CURRENT, "mounted").build());
		}
		if (volumes.length > 0) {
			ShadowEnvironment.setExternalStorageDirectory(volumes[0].toPath());
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		}
	}

	/** A phone whose storage is a folder of the test's. */
	static File phone(TemporaryFolder folder) throws IOException {
		File storage = folder.newFolder("storage");
		device(storage);
		return storage;
	}

	/** Runs the main thread until the condition holds, as background threads report back. */
	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the app's own background threads finish, then runs what they handed to the main thread. */
	static void settle() {
		boolean running = true;
		while (running) {
			running = false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread.getClass().getName().startsWith("com.pelnovik.bkzs.") && thread.isAlive()) {
					running = true;
					try {
						thread.join(20000);
					} catch (InterruptedException e) {
						throw new AssertionError(e);
					}
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The launcher intent that the manifest gives. */
	static Intent launcher() {
		return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
	}

	/** The launcher screen, its start's update notice put off (the site offers a newer version). */
	static Activity_Main main() {
		Activity_Main main = start(Activity_Main.class, launcher());
		waitFor("the update notice of the stand-in site (bash stubs/with-site.sh)", () -> dialog() != null && dialog().isShowing() && "软件更新".equals(title(dialog())));
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		return main;
	}

	/** A bank of the site installed as a local file named 名称.库名.zip. */
	static void install(File storage, String name, String file) throws Exception {
		File zip = new File(storage, name + "." + file + ".zip");
		Files.copy(new File(SITE, "sample.rar").toPath(), zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
		new ClsDatabaseListManager(app()).InstallDatabase(zip.getPath());
	}

	/** Opens an installed bank from the main screen's 背题, 刷题 or 考试 button, on probation. */
	static <T extends Activity> T open(Activity_Main main, String button, Class<T> type) {
		return next(library(main, button), type);
	}

	/** The bank list that the button brings up, past its registration box by 试用. */
	static ListActivity_SelectLibrary library(Activity_Main main, String button) {
		click(main, button);
		ListActivity_SelectLibrary library = next(main, ListActivity_SelectLibrary.class);
		press(dialog(), AlertDialog.BUTTON_NEGATIVE); // 试用
		return library;
	}

	/** Brings up a screen; what its onCreate starts in the background ends before its first frame. */
	static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
		settle();
		return controller.start().postCreate(null).resume().visible().get();
	}

	/** The screen that the given one started last, brought up as the system would. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/** Hands a finished screen's result back to the screen that asked for it. */
	static void returnResult(Activity caller, IntentForResult request, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(request.intent, shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View view(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup && !(root instanceof ListView)) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = view(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void click(Activity activity, String text) {
		View button = view(activity.getWindow().getDecorView(), text);
		assertNotNull("no " + text, button);
		assertTrue(text + " is disabled", button.isEnabled());
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A finger moving across the view by dx pixels: to the left (dx < 0) is the next item. */
	static void swipe(View view, float dx) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 300 + dx, 300, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the screen's options menu and picks the item with the given title. */
	static MenuItem menu(Activity activity, String title) {
		MenuItem item = find(activity, title);
		assertTrue(title + " is disabled", item.isEnabled());
		activity.onOptionsItemSelected(item);
		shadowOf(Looper.getMainLooper()).idle();
		return item;
	}

	/** The item with the given title in the screen's options menu as it opens now. */
	static MenuItem find(Activity activity, String title) {
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		MenuItem item = find(menu, title);
		assertNotNull("no menu item " + title, item);
		return item;
	}

	private static MenuItem find(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equals(String.valueOf(item.getTitle()))) {
				return item;
			}
			MenuItem sub = item.hasSubMenu() ? find(item.getSubMenu(), title) : null;
			if (sub != null) {
				return sub;
			}
		}
		return null;
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static String title(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getTitle());
	}

	static void press(AlertDialog dialog, int which) {
		assertTrue(dialog.getButton(which).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A row of a ListView as the user taps it. */
	static void tapRow(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			String label = String.valueOf(item instanceof Map ? ((Map<?, ?>) item).get("ItemText") : item);
			if (label.equals(text)) {
				list.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Tools › import as the user goes through it: bank and table, then the .xls, then start. */
	static void importXls(Activity_ImportData screen, String xlsName) {
		click(screen, "选择题库");
		IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		ListActivity_SelectLibrary library = start(ListActivity_SelectLibrary.class, request.intent);
		press(dialog(), AlertDialog.BUTTON_NEGATIVE); // 试用
		returnResult(screen, request, library);

		click(screen, "选择模板文件");
		request = shadowOf(screen).getNextStartedActivityForResult();
		Activity_Filelist files = start(Activity_Filelist.class, request.intent);
		tapRow(files.getListView(), xlsName);
		returnResult(screen, request, files);

		click(screen, "开始导入");
		settle();
	}

	/** An empty bank file made with the schema. */
	static File emptyBank(File file) throws Exception {
		file.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		for (String statement : new String(Files.readAllBytes(SCHEMA.toPath()), StandardCharsets.UTF_8)
				.replaceAll("(?m)^--.*$", "").split(";")) {
			if (statement.trim().length() > 0) {
				db.execSQL(statement);
			}
		}
		db.close();
		return file;
	}

	/** Changes an installed bank as the test's arrangement, e.g. a question's study log. */
	static void change(String bank, String... statements) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath(bank).getPath(), null, 0);
		for (String statement : statements) {
			db.execSQL(statement);
		}
		db.close();
	}

	/** One number from an installed bank, e.g. sql("sample.db", "select count(*) from [综合练习]"). */
	static int sql(String bank, String query, String... args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath(bank).getPath(), null, 0);
		try (Cursor cursor = db.rawQuery(query, args)) {
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			db.close();
		}
	}
}
