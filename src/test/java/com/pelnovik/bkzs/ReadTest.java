/*
 * Robolectric tests of Activity_Read, run against the sample bank installed before each test. From
 * the counts asserted here, that bank holds 100 questions: 40 single-choice, 40 multiple-choice
 * and 20 true/false. The tests move through questions with buttons, swipes and menu items, and
 * read the result back through shown, checked and the status bar. shown and checked are static so
 * that SetTest and StudyTest can reuse them.
 */
package com.pelnovik.bkzs;

import static com.pelnovik.bkzs.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReadTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Activity_Read read;

	@Before
	public void openBank() throws Exception {
		install(phone(folder), "示例题库", "sample");
	}

	private void openRead() {
		read = open(main(), "背题", Activity_Read.class);
		settle();
	}

	/** The shown question as "type number title", e.g. "= 单选题 = 1. 1 加 1 等于多少？". */
	static String shown(Activity screen, String mode) {
		// Ids are looked up by name from the mode, so "Read" and "Study" both work with the same
		// helper. A missing name gives id 0.
		int type = screen.getResources().getIdentifier("text" + mode + "CaptionType", "id", screen.getPackageName());
		int number = screen.getResources().getIdentifier("text" + mode + "CaptionNumber", "id", screen.getPackageName());
		int title = screen.getResources().getIdentifier("text" + mode + "Caption", "id", screen.getPackageName());
		return text(screen, type) + " " + text(screen, number) + " " + text(screen, title);
	}

	/** The checked options under the given view, by their captions. */
	static List<String> checked(View view) {
		List<String> checked = new ArrayList<>();
		// A depth-first walk in layout order. A checked CompoundButton adds its caption, an
		// unchecked one adds nothing, and only ViewGroups are searched further.
		if (view instanceof CompoundButton && ((CompoundButton) view).isChecked()) {
			checked.add(((CompoundButton) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				checked.addAll(checked(((ViewGroup) view).getChildAt(i)));
			}
		}
		return checked;
	}

	private List<String> answer() {
		// On the read screen, the options that are checked are the question's correct answer.
		return checked(read.findViewById(R.id.layoutReadScrollLayout));
	}

	private String position() {
		return text(read, R.id.textReadStatebarInfo);
	}

	@Test
	public void readShowsEachQuestionWithItsAnswerAndNotes() {
		openRead();
		assertEquals("= 单选题 = 1. 1 加 1 等于多少？", shown(read, "Read"));
		assertEquals(List.of("B. 2"), answer());
		// The status bar shows answered progress and current position, both out of the 100
		// questions in the bank.
		assertEquals("进度：0/100　　　位置：1/100", position());
		assertFalse(read.findViewById(R.id.buttonReadBack).isEnabled());
		// A positive swipe goes back one question and a negative swipe goes forward. On question
		// 1, going back only shows a toast.
		swipe(read.findViewById(R.id.scrollReadScrollView), 100);
		assertEquals("已是第一条记录", ShadowToast.getTextOfLatestToast());

		click(read, "下一题");
		assertEquals("= 单选题 = 2. 2 加 1 等于多少？", shown(read, "Read"));
		assertEquals(List.of("C. 3"), answer());
		// From question 2, this swipe moves on to question 3. Question 3 shows the 【解析】 heading
		// and its analysis.
		swipe(read.findViewById(R.id.scrollReadScrollView), -100);
		assertEquals("3.", text(read, R.id.textReadCaptionNumber));
		assertNotNull(view(read.findViewById(R.id.layoutReadScrollLayout), "【解析】"));
		assertNotNull(view(read.findViewById(R.id.layoutReadScrollLayout), "解析：3 加 1 等于 4"));
		click(read, "上一题");
		// The substring drops the progress part and keeps only the position, which is 2 after one
		// step back from 3.
		assertEquals("位置：2/100", position().substring(position().indexOf("位置")));

		menu(read, "判断题");
		settle();
		assertEquals("= 判断题 = 1. 1 是偶数。", shown(read, "Read"));
		assertEquals(List.of("B. 错误"), answer());
		// Nineteen steps from question 1 reach the 20th and last true/false question, where 下一题 is
		// disabled.
		for (int i = 1; i < 20; i++) {
			click(read, "下一题");
		}
		assertEquals("= 判断题 = 20. 20 是偶数。", shown(read, "Read"));
		assertEquals(List.of("A. 正确"), answer());
		assertFalse(read.findViewById(R.id.buttonReadNext).isEnabled());
		swipe(read.findViewById(R.id.scrollReadScrollView), -100);
		assertEquals("已是最后一条记录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuChoosesWhichQuestionsAreRead() {
		openRead();
		menu(read, "多选题");
		settle();
		assertEquals("= 多选题 = 1. 下列数中，哪些大于 1？", shown(read, "Read"));
		assertEquals(List.of("B. 2", "D. 3"), answer());
		// The multiple-choice filter leaves 40 questions.
		assertTrue(position().endsWith("位置：1/40"));

		// 章节名去掉字母前缀后作菜单项；“使用原始题号”显示题库中的题号
		menu(read, "第二章 减法");
		settle();
		assertEquals("= 单选题 = 1. 21 减 1 等于多少？", shown(read, "Read"));
		assertTrue(position().endsWith("位置：1/40"));
		menu(read, "使用原始题号");
		menu(read, "第二章 减法");
		settle();
		// With 使用原始题号 on, chapter two's first question shows its bank number 21 instead of 1.
		assertEquals("21.", text(read, R.id.textReadCaptionNumber));

		menu(read, "查找...");
		((EditText) dialog().findViewById(R.id.editInputboxText)).setText("17 加");
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		settle();
		assertEquals("= 单选题 = 17. 17 加 1 等于多少？", shown(read, "Read"));
		assertTrue(position().endsWith("位置：1/1"));

		menu(read, "随机练习50题");
		settle();
		// Random practice limits the list to 50, and 全部 then restores all 100.
		assertTrue(position().endsWith("位置：1/50"));
		menu(read, "全部");
		settle();
		assertTrue(position().endsWith("位置：1/100"));
	}

	@Test
	public void dailyPlanSpreadsTheUnpassedQuestionsUntilTheExamDate() {
		openRead();
		// The daily plan stays disabled until an exam date is set.
		assertFalse(find(read, "每日练(顺序)").isEnabled());
		menu(read, "设置考试日期");
		DatePicker picker = ((DatePickerDialog) dialog()).getDatePicker();
		Calendar date = Calendar.getInstance();
		// The date is the picker's current day plus 10. Calendar.add handles month and year
		// rollover, so 25 January becomes 4 February.
		date.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
		date.add(Calendar.DAY_OF_MONTH, 10);
		picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		press(dialog(), AlertDialog.BUTTON_POSITIVE);

		menu(read, "每日练(顺序)");
		settle();
		assertEquals("= 单选题 = 1. 1 加 1 等于多少？", shown(read, "Read"));
		// All 100 questions are unpassed and the exam is 10 days away, so the day's share is
		// 100/10 = 10 questions.
		assertTrue(position(), position().endsWith("位置：1/10"));
		menu(read, "每日练(随机)");
		settle();
		assertTrue(position().endsWith("位置：1/10"));
	}

	@Test
	public void errorBookAndResetFollowTheStudyLog() {
		// 错题本不限试用范围：题号 9999 仍是单选题，19999 仍是多选题
		change("sample.db", "UPDATE [综合练习] SET id=9999, 错误次数=1, 状态=-1 WHERE id=40",
				"UPDATE [综合练习] SET id=19999, 错误次数=2, 状态=3 WHERE id=10040",
				"UPDATE [综合练习] SET 错误次数=3, 状态=-1 WHERE id=5");
		// Three rows now have errors: id 9999 (formerly 40) and id 5 have 状态 -1, and id 19999
		// (formerly 10040) has 状态 3. The error book shows the first of them as 40 减 1.
		openRead();
		menu(read, "全部错题");
		settle();
		assertEquals("= 单选题 = 1. 40 减 1 等于多少？", shown(read, "Read"));
		// Single-choice options are RadioButtons and multiple-choice options are CheckBoxes. The
		// ids 9999 and 19999 still give those types.
		assertTrue(view(read.findViewById(R.id.layoutReadScrollLayout), "A. 39") instanceof RadioButton);
		click(read, "下一题");
		assertEquals("= 多选题 = 2. 下列数中，哪些大于 40？", shown(read, "Read"));
		assertTrue(view(read.findViewById(R.id.layoutReadScrollLayout), "A. 41") instanceof CheckBox);
		assertTrue(position().endsWith("位置：2/3"));
		menu(read, "智能过滤错题");
		settle();
		// Of the three error rows, the smart filter keeps two.
		assertTrue(position().endsWith("位置：1/2"));

		menu(read, "初始化学习记录");
		assertEquals("初始化学习记录", title(dialog()));
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("学习记录已清空", ShadowToast.getTextOfLatestToast());
		menu(read, "全部错题");
		settle();
		// After the reset the error book is empty: the caption row is hidden and the not-found
		// message takes its place.
		assertEquals(View.GONE, read.findViewById(R.id.layoutReadCaption).getVisibility());
		assertNotNull(view(read.findViewById(R.id.layoutReadScrollLayout), "记录没有找到！"));
	}
}
