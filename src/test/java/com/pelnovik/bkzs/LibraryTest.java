/*
 * Robolectric tests of the bank list that the main screen's 背题 button opens. Each test gets fresh
 * phone storage, installs one or two banks into it, and opens the list. It then checks the
 * registration dialog and the extras that Activity_Read is started with.
 */
package com.pelnovik.bkzs;

import static com.pelnovik.bkzs.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File storage;

	@Before
	public void storage() throws Exception {
		// The storage comes from the per-test TemporaryFolder, so banks installed by one test are
		// not seen by the next.
		storage = Host.phone(folder);
	}

	/**
	 * Both steps are needed: the click on 背题 starts the list, and next then fetches that list
	 * activity from main.
	 */
	private ListActivity_SelectLibrary library(Activity_Main main) {
		click(main, "背题");
		return next(main, ListActivity_SelectLibrary.class);
	}

	@Test
	public void severalBanksAreListedAndTheChosenOneOpensOnProbation() throws Exception {
		install(storage, "甲题库", "first");
		install(storage, "乙题库", "second");
		Activity_Main main = main();
		ListActivity_SelectLibrary library = library(main);
		assertEquals(2, library.getListView().getCount());
		tapRow(library.getListView(), "乙题库");
		assertEquals("注册", title(dialog()));
		// The negative button is the trial path. The file name "second.db" in the extras comes
		// from the second argument given to install for 乙题库.
		press(dialog(), AlertDialog.BUTTON_NEGATIVE); // 试用
		Activity_Read read = next(library, Activity_Read.class);
		assertEquals("second.db", read.getIntent().getStringExtra("databasename"));
		assertEquals("乙题库", read.getIntent().getStringExtra("databasename_chinese"));
		assertFalse(read.getIntent().getBooleanExtra("register", true));
		// The list closes itself once it has handed the chosen bank to Activity_Read.
		assertTrue(library.isFinishing());
	}

	@Test
	public void severalQuestionTablesAreOfferedInADialog() throws Exception {
		install(storage, "示例题库", "sample");
		// After these statements the bank has two question tables, so a table dialog follows the
		// trial choice. Item 1 picks the copy made here.
		change("sample.db", "CREATE TABLE [第二套] AS SELECT * FROM [综合练习]", "DROP TABLE TestItemID", "ANALYZE");
		ListActivity_SelectLibrary library = library(main());
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("综合练习", "第二套"), Arrays.asList(shadowOf(dialog()).getItems()));
		shadowOf(dialog()).clickOnItem(1);
		assertEquals("第二套", next(library, Activity_Read.class).getIntent().getStringExtra("tablename"));
	}

	@Test
	public void aMissingBankFileIsReported() throws Exception {
		install(storage, "示例题库", "sample");
		// The bank stays registered but its database file is gone, so the list shows a toast and
		// stays open instead of starting anything.
		app().getDatabasePath("sample.db").delete();
		ListActivity_SelectLibrary library = library(main());
		assertEquals("数据库文件丢失，请重新安装！", ShadowToast.getTextOfLatestToast());
		assertFalse(library.isFinishing());
	}

	@Test
	public void cancelClosesAndRegisteringIsRefused() throws Exception {
		install(storage, "示例题库", "sample");
		Activity_Main main = main();
		ListActivity_SelectLibrary library = library(main);
		// The neutral button cancels: the list closes and no activity is started.
		press(dialog(), AlertDialog.BUTTON_NEUTRAL); // 取消
		assertTrue(library.isFinishing());
		assertNull(shadowOf(library).getNextStartedActivity());

		library = library(main);
		dialog().<android.widget.EditText>findViewById(R.id.textRegisterOrdernumber).setText("A0001");
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		// The positive press submits order number A0001, and the dialog message later changes to
		// the connection-timeout text. waitFor covers that delay.
		waitFor("the refusal", () -> "服务器连接超时，请稍后再试！".equals(String.valueOf(shadowOf(dialog()).getMessage())));
		press(dialog(), AlertDialog.BUTTON_NEGATIVE); // 确定
		assertTrue(library.isFinishing());
		assertNull(shadowOf(library).getNextStartedActivity());
		// A length of 0 for MSysInfo.info shows that the refused registration stored nothing in
		// the bank.
		assertEquals(0, sql("sample.db", "select length(info) from MSysInfo"));
	}
}
