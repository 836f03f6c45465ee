/*
 * Robolectric tests of the question banks: installing one from the site or from a local zip,
 * removing banks, and importing an .xls template into a bank's table. Installed banks are recorded
 * in the databaselist shared preferences, each entry mapping a display name to a database file
 * name, and the tests check that map and the database files through app() and Host.sql. The file
 * browser is started by hand from the intent that the Tools screen asked for, and its result is
 * fed back with returnResult. tools() must therefore run before browse(), and browse() before each
 * returnResult that uses request.
 */
package com.pelnovik.bkzs;

import static com.pelnovik.bkzs.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BankTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Maps each bank name to its database file name, e.g. 示例题库 to sample.db after the online
	 * install.
	 */
	private SharedPreferences banks() {
		return app().getSharedPreferences("databaselist", Context.MODE_PRIVATE);
	}

	/**
	 * Set by tools(); browse() and the tests tap on it, so every test calls tools() first.
	 */
	private Activity_Tools tools;
	/**
	 * The latest request that Tools started for a result, kept so returnResult can hand the
	 * browser's answer back to it.
	 */
	private IntentForResult request;

	/**
	 * main() has already dismissed the update notice, so the 工具 tap reaches the screen.
	 */
	private Activity_Tools tools() {
		Activity_Main main = main();
		click(main, "工具");
		return tools = next(main, Activity_Tools.class);
	}

	/** Tools › install local: the file browser, as asked for by the Tools screen. */
	private Activity_Filelist browse() {
		// getNextStartedActivityForResult pops the request, so each browse() needs a fresh tap;
		// the browser is then started from that request's intent.
		click(tools, "本地安装题库");
		request = shadowOf(tools).getNextStartedActivityForResult();
		return start(Activity_Filelist.class, request.intent);
	}

	@Test
	public void installOnlineDownloadsAndRegistersTheChosenBank() {
		device();
		tools();
		click(tools, "在线安装题库");
		waitFor("the bank list", () -> "请选择要安装的题库：".equals(title(dialog())));
		AlertDialog list = dialog();
		// Picks the first bank that the site lists; the asserts below expect it to be 示例题库, stored
		// as sample.db with 100 questions.
		shadowOf(list).clickOnItem(0);
		press(list, AlertDialog.BUTTON_POSITIVE);

		AlertDialog progress = dialog();
		// The download shows a progress dialog titled 软件更新; the test waits for it to be dismissed
		// before reading the preferences.
		assertEquals("软件更新", title(progress));
		waitFor("the download", () -> shadowOf(progress).hasBeenDismissed());
		assertEquals("sample.db", banks().getString("示例题库", ""));
		assertEquals(100, sql("sample.db", "select count(*) from [综合练习]"));
	}

	@Test
	public void installLocalBrowsesStorageAndInstallsANamedFile() throws Exception {
		// storage and card become two mounted volumes, storage first, so storage is both external
		// storage and the browser's start folder, and card is where 外置存储卡 leads.
		File storage = folder.newFolder("storage");
		File card = folder.newFolder("card");
		device(storage, card);
		File banksFolder = new File(storage, "题库");
		banksFolder.mkdirs();
		// Two copies of the site's sample archive, and only 本地题库.local.zip has the 名称.库名.zip form;
		// 说明.txt is left out of the listing below.
		Files.copy(new File(SITE, "sample.rar").toPath(), new File(banksFolder, "本地题库.local.zip").toPath());
		Files.copy(new File(SITE, "sample.rar").toPath(), new File(banksFolder, "local.zip").toPath());
		new File(banksFolder, "说明.txt").createNewFile();
		tools();

		Activity_Filelist files = browse();
		assertEquals(storage.getPath(), text(files, R.id.textCurrentPath));
		// At the storage root, the only row is the 题库 folder.
		assertEquals(Arrays.asList("题库"), rows(files.getListView()));
		tapRow(files.getListView(), "题库");
		assertEquals(Arrays.asList("local.zip", "本地题库.local.zip"), rows(files.getListView()));
		click(files, "上一级");
		assertEquals(storage.getPath(), text(files, R.id.textCurrentPath));
		click(files, "外置存储卡");
		assertEquals(card.getPath(), text(files, R.id.textCurrentPath));
		click(files, "内置存储");
		tapRow(files.getListView(), "题库");
		tapRow(files.getListView(), "本地题库.local.zip");
		// Tapping a file finishes the browser with that file as its result; returnResult checks
		// that it is finishing and delivers the result to Tools, which installs the file.
		returnResult(tools, request, files);
		assertEquals("安装完成！", ShadowToast.getTextOfLatestToast());
		// The part before the first dot becomes the bank name and the middle part the database
		// file: 本地题库.local.zip gives 本地题库 and local.db.
		assertEquals("local.db", banks().getString("本地题库", ""));
		assertTrue(app().getDatabasePath("local.db").exists());

		// 文件名须为“名称.库名.zip”
		files = browse();
		tapRow(files.getListView(), "题库");
		tapRow(files.getListView(), "local.zip");
		returnResult(tools, request, files);
		assertEquals("文件名格式错误", ShadowToast.getTextOfLatestToast());
		// The rejected local.zip adds no entry, so only 本地题库 is registered.
		assertEquals(1, banks().getAll().size());
	}

	@Test
	public void fileBrowserOpensPrimaryStorageWithoutVolumesCancelsAndAsksForAMissingCard() throws Exception {
		// device() with no arguments registers no storage volume, and external storage is set
		// afterwards by hand. The browser still opens there, while 外置存储卡 finds no card.
		File storage = folder.newFolder("storage");
		device();
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		tools();
		Activity_Filelist files = browse();
		assertEquals(storage.getPath(), text(files, R.id.textCurrentPath));
		click(files, "外置存储卡");
		assertEquals("请插入外置存储卡", ShadowToast.getTextOfLatestToast());
		click(files, "取消");
		returnResult(tools, request, files);
		// Result code 0 is Activity.RESULT_CANCELED, and nothing gets installed.
		assertEquals(0, shadowOf(files).getResultCode());
		assertTrue(banks().getAll().isEmpty());
	}

	@Test
	public void removeDeletesTheChosenBanks() throws Exception {
		File storage = phone(folder);
		tools();
		click(tools, "卸载题库");
		// With an empty databaselist, the remove button only shows a toast and opens no list.
		assertEquals("没有要卸载的题库！", ShadowToast.getTextOfLatestToast());

		install(storage, "甲题库", "first");
		install(storage, "乙题库", "second");
		click(tools, "卸载题库");
		AlertDialog list = dialog();
		assertEquals("选择要卸载的题库：", title(list));
		// The index of 甲题库 is looked up by its label rather than assumed to be 0.
		int first = Arrays.asList(shadowOf(list).getItems()).indexOf("甲题库");
		shadowOf(list).clickOnItem(first);
		press(list, AlertDialog.BUTTON_POSITIVE);
		assertFalse(app().getDatabasePath("first.db").exists());
		assertTrue(app().getDatabasePath("second.db").exists());
		// Removing a bank deletes both its database file and its preferences entry, and leaves the
		// other bank untouched.
		assertEquals(Map.of("乙题库", "second.db"), banks().getAll());
	}

	@Test
	public void importReplacesTheTableWithTheTemplatesQuestions() throws Exception {
		File storage = phone(folder);
		// The bank is installed from an empty database built with the schema, so the 100 rows
		// counted below come only from the import; calling InstallDatabase directly skips the file
		// browser.
		new ClsDatabaseListManager(app()).InstallDatabase(emptyBank(new File(storage, "新题库.fresh.zip")).getPath());
		Files.copy(new File(SITE, "template.xls").toPath(), new File(storage, "template.xls").toPath());
		tools();
		click(tools, "导入试题");
		Activity_ImportData screen = next(tools, Activity_ImportData.class);
		// Starting before a bank is chosen only shows a toast.
		click(screen, "开始导入");
		assertEquals("请选择题库文件", ShadowToast.getTextOfLatestToast());

		// importXls picks the bank through the library list past its 试用 box, then the template in
		// the browser, then starts the import and waits for the app's threads.
		importXls(screen, "template.xls");
		assertEquals("题库名称：综合练习", text(screen, R.id.textImportDBName));
		assertEquals("导入结束，共处理 100 条数据。", text(screen, R.id.textImportProssese));
		click(screen, "开始导入");
		settle();
		// All the template's questions go into one table in three id ranges, 40 from 1, 40 from
		// 10001 and 20 from 20001, the same ranges the exam tests count.
		assertEquals(100, sql("fresh.db", "select count(*) from [综合练习]"));
		assertEquals(40, sql("fresh.db", "select count(*) from [综合练习] where id between 1 and 40"));
		assertEquals(40, sql("fresh.db", "select count(*) from [综合练习] where id between 10001 and 10040"));
		assertEquals(20, sql("fresh.db", "select count(*) from [综合练习] where id between 20001 and 20020"));

		// A template that is not a workbook leaves the old questions.
		Files.write(new File(storage, "broken.xls").toPath(), "题目".getBytes("UTF-8"));
		// The count afterwards shows that the failed import left the table's rows in place.
		importXls(screen, "broken.xls");
		assertEquals("导入失败，题库中原有的试题未改动。", text(screen, R.id.textImportProssese));
		assertEquals(100, sql("fresh.db", "select count(*) from [综合练习]"));
	}

	@Test
	public void importTakesTheAnswerLettersGToJ() throws Exception {
		File storage = phone(folder);
		new ClsDatabaseListManager(app()).InstallDatabase(emptyBank(new File(storage, "七选题库.seven.zip")).getPath());
		// A workbook written with jxl: three named sheets, and a single data row at row index 3 in
		// the first two, holding the id, question, chapter, answer and options a to g. The 判断题
		// sheet stays empty.
		WritableWorkbook book = Workbook.createWorkbook(new File(storage, "seven.xls"));
		String[] sheets = { "单选题", "多选题", "判断题" };
		for (int s = 0; s < 3; s++) {
			WritableSheet sheet = book.createSheet(sheets[s], s);
			if (s < 2) {
				// The answers G and AEG use the letter of the seventh option column.
				String[] row = { "1", sheets[s], "A.第一章", s == 0 ? "G" : "AEG", "a", "b", "c", "d", "e", "f", "g" };
				for (int c = 0; c < row.length; c++) {
					sheet.addCell(new Label(c, 3, row[c]));
				}
			}
		}
		book.write();
		book.close();
		tools();
		click(tools, "导入试题");
		importXls(next(tools, Activity_ImportData.class), "seven.xls");

		// The first question shown comes from the 单选题 sheet, so its checked option is G.
		Activity_Read read = open(main(), "背题", Activity_Read.class);
		settle();
		// checked gives the labels of the checked options, each as letter, dot, space and text.
		assertEquals(List.of("G. g"), ReadTest.checked(read.findViewById(R.id.layoutReadScrollLayout)));
		menu(read, "多选题");
		settle();
		assertEquals(List.of("A. a", "E. e", "G. g"), ReadTest.checked(read.findViewById(R.id.layoutReadScrollLayout)));
	}

	/**
	 * Reads each row's ItemText entry; any row item that is not a Map would fail the cast.
	 */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			rows.add(String.valueOf(((Map<?, ?>) list.getItemAtPosition(i)).get("ItemText")));
		}
		return rows;
	}
}
