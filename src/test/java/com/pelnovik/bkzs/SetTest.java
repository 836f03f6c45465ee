/*
 * Robolectric tests of Activity_Set. They check the default values, the live points total and when
 * Save is allowed, then saving to the "config" preferences. The second test shows that a saved
 * study level and test time change what the read and exam screens do.
 */
package com.pelnovik.bkzs;

import static com.pelnovik.bkzs.Host.*;
import static com.pelnovik.bkzs.ReadTest.shown;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static Activity_Set settings(Activity_Main main) {
		click(main, "设置");
		return next(main, Activity_Set.class);
	}

	private static void type(Activity_Set set, int id, String value) {
		((EditText) set.findViewById(id)).setText(value);
	}

	@Test
	public void settingsShowTheTotalAndSaveTheValues() {
		device();
		Activity_Set set = settings(main());
		assertEquals("40", text(set, R.id.editSetSingleChoiceCount));
		assertEquals("1.0", text(set, R.id.editSetBooleanItemValue));
		assertEquals(1, ((Spinner) set.findViewById(R.id.spinnerSetTestTime)).getSelectedItemPosition());
		assertEquals("20", text(set, R.id.editSetBooleanItemCount));
		// The default total is 100. Raising the multiple-choice value to 2 adds 40, giving 140.
		assertEquals("100", text(set, R.id.textSetTotalPoints));
		type(set, R.id.editSetMultipleChoiceValue, "2");
		assertEquals("140", text(set, R.id.textSetTotalPoints));
		// A zero count, an empty count and a zero value each make their part of the total zero.
		// With all three set, the total is 0 and Save is disabled.
		type(set, R.id.editSetSingleChoiceCount, "0");
		type(set, R.id.editSetMultipleChoiceCount, "");
		type(set, R.id.editSetBooleanItemValue, "0");
		assertEquals("0", text(set, R.id.textSetTotalPoints));
		assertFalse(set.findViewById(R.id.buttonSetSave).isEnabled());

		click(set, "恢复默认");
		assertEquals("100", text(set, R.id.textSetTotalPoints));
		((Spinner) set.findViewById(R.id.spinnerSetTestTime)).setSelection(0);
		((Spinner) set.findViewById(R.id.spinnerSetStudyLevel)).setSelection(2);
		((CheckBox) set.findViewById(R.id.checkSetNeedSubmitOfStudy)).setChecked(false);
		type(set, R.id.editSetSingleChoiceValue, "0.5");
		click(set, "保存");
		assertEquals("设置已保存", ShadowToast.getTextOfLatestToast());
		SharedPreferences config = app().getSharedPreferences("config", Context.MODE_PRIVATE);
		// Spinner positions are stored as ints. BICount is saved at its default of 20 even though
		// it was never edited.
		assertEquals(0, config.getInt("TestTime", -1));
		assertEquals(2, config.getInt("StudyLevel", -1));
		assertEquals(20, config.getInt("BICount", -1));
		assertEquals(0.5f, config.getFloat("SCValue", -1), 0);
		assertFalse(config.getBoolean("NeedSubmitOfStudy", true));

		click(set, "返回");
		assertTrue(set.isFinishing());
		// A fresh settings screen reads its fields back from the saved preferences.
		assertEquals("0.5", text(settings(main()), R.id.editSetSingleChoiceValue));
	}

	@Test
	public void savedStudyLevelAndTestTimeAreUsed() throws Exception {
		install(phone(folder), "示例题库", "sample");
		// Question 1 is marked with 状态 1, and under the default study level Activity_Read opens on
		// question 2.
		change("sample.db", "UPDATE [综合练习] SET 状态=1 WHERE id=1");
		Activity_Main main = main();
		Activity_Read read = open(main, "背题", Activity_Read.class);
		assertEquals("= 单选题 = 1. 2 加 1 等于多少？", shown(read, "Read"));

		Activity_Set set = settings(main);
		((Spinner) set.findViewById(R.id.spinnerSetStudyLevel)).setSelection(1);
		((Spinner) set.findViewById(R.id.spinnerSetTestTime)).setSelection(0);
		click(set, "保存");
		read = open(main, "背题", Activity_Read.class);
		// With study level position 1 saved, question 1 is shown again and progress reads 0/100.
		assertEquals("= 单选题 = 1. 1 加 1 等于多少？", shown(read, "Read"));
		assertTrue(text(read, R.id.textReadStatebarInfo).startsWith("进度：0/100"));
		Activity_Test exam = open(main, "考试", Activity_Test.class);
		// Test time position 0 gives a countdown reading 00:29:5x in its first seconds.
		waitFor("the countdown", () -> text(exam, R.id.textTestTime).startsWith("剩余时间：00:29:5"));
		click(exam, "退出");
	}
}
