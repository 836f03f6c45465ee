/*
 * Builds template.xls and sample.rar in SITE. It writes the workbook with jxl, copies it into
 * fresh phone storage, and installs an empty bank. It then imports the workbook through
 * Activity_ImportData, checks that all rows were processed, and copies the filled sample.db out.
 */
package com.pelnovik.bkzs;

import static com.pelnovik.bkzs.Host.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Makes the stand-in site's sample files: template.xls, a question template in the app's import
 * format, and sample.rar, a bank made with src/main/sql/bank.sql and filled from that template by
 * the app's own Tools › import. Not a test; run it with: mvn test -Dtest=SampleSite
 */
@RunWith(RobolectricTestRunner.class)
public class SampleSite {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void make() throws Exception {
		File storage = phone(folder);
		writeTemplate(new File(SITE, "template.xls"));
		// The import screen reads from phone storage, so the template must be copied there as well
		// as kept in SITE.
		Files.copy(new File(SITE, "template.xls").toPath(), new File(storage, "template.xls").toPath());

		// 本地安装一个空题库，再由“导入试题”填入模板中的试题
		File empty = emptyBank(new File(storage, "示例题库.sample.zip"));
		// The empty bank has to be installed first so that the import has a sample.db to fill.
		new ClsDatabaseListManager(app()).InstallDatabase(empty.getPath());
		Activity_ImportData screen = start(Activity_ImportData.class, new Intent());
		importXls(screen, "template.xls");
		// 40 single-choice + 40 multiple-choice + 20 true/false rows make the 100 reported.
		assertEquals("导入结束，共处理 100 条数据。", text(screen, R.id.textImportProssese));

		// REPLACE_EXISTING lets a later run overwrite the previous sample.rar.
		Files.copy(app().getDatabasePath("sample.db").toPath(),
				new File(SITE, "sample.rar").toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Rows from index 3: 0 id, 1 题目, 2 类别, 3 答案, 4–13 选项, 14 其他, 15 出处. */
	private static void writeTemplate(File xls) throws Exception {
		WritableWorkbook book = Workbook.createWorkbook(xls);
		String[] head = { "题号", "题目", "类别", "答案", "选项A", "选项B", "选项C", "选项D", "选项E", "选项F", "选项G",
				"选项H", "选项I", "选项J", "其他", "出处" };
		String[] sheets = { "单选题", "多选题", "判断题" };
		// Each sheet has its name in row 0, the header in row 1 and a note in row 2. Questions
		// start at row 3, because each one goes to row 2 + i with i counting from 1.
		for (int s = 0; s < 3; s++) {
			WritableSheet sheet = book.createSheet(sheets[s], s);
			sheet.addCell(new Label(0, 0, sheets[s]));
			for (int c = 0; c < head.length; c++) {
				sheet.addCell(new Label(c, 1, head[c]));
			}
			sheet.addCell(new Label(0, 2, "从第4行起每行一题，题目为空即结束"));
			for (int i = 1; i <= (s == 2 ? 20 : 40); i++) {
				String[] row = new String[16];
				row[0] = Integer.toString(i);
				// Chapters carry a letter prefix. In both choice sheets, questions 1–20 fall in
				// chapter A and 21–40 in chapter B.
				row[2] = s == 2 ? "C.第三章 判断" : i <= 20 ? "A.第一章 加法" : "B.第二章 减法";
				if (s == 0) {
					// The options run from right − place to right + 3 − place, so the right value
					// lands at index place. For i=3: right=4, place=3, options 1,2,3,4, answer D.
					int right = i <= 20 ? i + 1 : i - 1;
					int place = i % 4;
					row[1] = i + (i <= 20 ? " 加 1" : " 减 1") + " 等于多少？";
					for (int k = 0; k < 4; k++) {
						row[4 + k] = Integer.toString(right + k - place);
					}
					row[3] = "ABCD".substring(place, place + 1);
					// Every third question gets an analysis. For i=3 it reads "解析：3 加 1 等于 4".
					row[14] = i % 3 == 0 ? "解析：" + row[1].replace("等于多少？", "等于 " + right) : "";
				} else if (s == 1) {
					boolean even = i % 2 == 0;
					row[1] = "下列数中，哪些大于 " + i + "？";
					// The correct options are i+1 and i+2. Even i puts them at A and C, odd i at B
					// and D. For i=1 the options are 0,2,1,3 with answer BD.
					int[] options = even ? new int[] { i + 1, i - 1, i + 2, i } : new int[] { i - 1, i + 1, i, i + 2 };
					for (int k = 0; k < 4; k++) {
						row[4 + k] = Integer.toString(options[k]);
					}
					row[3] = even ? "AC" : "BD";
					row[14] = i % 3 == 0 ? "解析：大于 " + i + " 的是 " + (i + 1) + " 和 " + (i + 2) : "";
				} else {
					row[1] = i + " 是偶数。";
					row[3] = i % 2 == 0 ? "对" : "错";
					row[14] = i % 3 == 0 ? "解析：" + i + (i % 2 == 0 ? " 能" : " 不能") + "被 2 整除" : "";
				}
				// Every fifth question gets a source.
				row[15] = i % 5 == 0 ? "示例教材第 " + i + " 页" : "";
				for (int c = 0; c < row.length; c++) {
					// Unset cells, such as all option columns on the true/false sheet, are left
					// empty rather than written.
					if (row[c] != null) {
						sheet.addCell(new Label(c, 2 + i, row[c]));
					}
				}
			}
		}
		book.write();
		book.close();
	}
}
