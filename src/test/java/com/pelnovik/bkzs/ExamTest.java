/*
 * Robolectric tests of the exam screen on the sample bank. They cover answering by tapping
 * options, swiping between questions, marking a doubt, jumping via the answer sheet, submitting
 * for a score, reviewing wrong answers, and the countdown running out. The answer sheet is started
 * by hand from the exam's request intent and its choice handed back with returnResult, so each
 * test reads the request before starting the sheet. The countdown is cut short by writing the
 * private mIntTimes field through reflection. The lifecycle tests then sleep and idle the main
 * looper to see whether a time-out dialog appears.
 */
package com.pelnovik.bkzs;

import static com.pelnovik.bkzs.Host.*;
import static com.pelnovik.bkzs.ReadTest.checked;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ExamTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * options() and lastSecond() read this field, so each test sets it first.
	 */
	private Activity_Test exam;

	/**
	 * Holds the option buttons and, after submission, a result mark as its last child.
	 */
	private ViewGroup options() {
		return (ViewGroup) exam.findViewById(R.id.layoutTestScrollView);
	}

	/** The first option whose value is (or, with right false, is not) the given one. */
	private CompoundButton option(View view, String value, boolean right) {
		// Labels read letter, dot, space, value, e.g. "B. 3", so a suffix match finds a value
		// under any letter. A mismatch returns null so the search goes on.
		if (view instanceof CompoundButton) {
			return ((CompoundButton) view).getText().toString().endsWith(". " + value) == right ? (CompoundButton) view : null;
		}
		// Searches depth first in child order; the loop condition also stops at a leaf that is not
		// a ViewGroup.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			CompoundButton found = option(((ViewGroup) view).getChildAt(i), value, right);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private View_MyGrid grid(Activity_NumberLabel sheet, int id) {
		return (View_MyGrid) sheet.findViewById(id);
	}

	private static Drawable cell(View_MyGrid grid, int index) {
		// Asks the adapter for the cell at that position with no view to reuse, giving the
		// background the sheet would draw for it.
		return grid.getAdapter().getView(index, null, grid).getBackground();
	}

	private Activity_NumberLabel answerSheet(IntentForResult request) {
		// settle lets the sheet's background work finish and its posted tasks run before the grids
		// are read.
		Activity_NumberLabel sheet = start(Activity_NumberLabel.class, request.intent);
		settle();
		return sheet;
	}

	@Test
	public void probationExamScoresTheAnswersGiven() throws Exception {
		install(phone(folder), "示例题库", "sample");
		exam = open(main(), "考试", Activity_Test.class);
		// Starting the exam fills TestItemID with ids in three ranges, whose sizes of 40, 40 and
		// 20 match the three grids below.
		assertEquals(40, sql("sample.db", "select count(*) from TestItemID where id between 1 and 40"));
		assertEquals(40, sql("sample.db", "select count(*) from TestItemID where id between 10001 and 10040"));
		assertEquals(20, sql("sample.db", "select count(*) from TestItemID where id between 20001 and 20020"));
		assertEquals("一、单选题(每题1分  共40分)", text(exam, R.id.textTestCaptionType));
		assertEquals("1 加 1 等于多少？", text(exam, R.id.textTestCaption));
		assertEquals("第 1/100 题", text(exam, R.id.textTestStatebarInfo));
		// The prefix matches 00:59:50 to 00:59:59, so the clock has started counting down from one
		// hour.
		waitFor("the countdown", () -> text(exam, R.id.textTestTime).startsWith("剩余时间：00:59:5"));

		// The right answer is 2 for question 1; the left swipe (dx < 0) then moves on to question
		// 2.
		option(options(), "2", true).performClick();
		swipe(exam.findViewById(R.id.scrollTestScrollView), -100);
		assertEquals("2 加 1 等于多少？", text(exam, R.id.textTestCaption));
		// The full label is kept so the review can find this button again by its text after the
		// first three characters, the letter, dot and space.
		String wrong = option(options(), "3", false).getText().toString();
		option(options(), "3", false).performClick();
		click(exam, "存疑");
		// 存疑 switches the question number's background to the labelcaption drawable.
		assertEquals(R.drawable.labelcaption,
				shadowOf(exam.findViewById(R.id.textTestCaptionNumber).getBackground()).getCreatedFromResId());
		// A right swipe goes back to question 1, and its earlier choice is still checked.
		swipe(exam.findViewById(R.id.scrollTestScrollView), 100);
		assertTrue(option(options(), "2", true).isChecked());

		// 答题卡：各题型一个网格，点题号转到该题
		click(exam, "答题卡");
		IntentForResult request = shadowOf(exam).getNextStartedActivityForResult();
		Activity_NumberLabel sheet = answerSheet(request);
		assertEquals(exam.getString(R.string.NumberLabel_LabelCaption_MessageNormal), text(sheet, R.id.textNumberLabelMessage));
		assertEquals(40, grid(sheet, R.id.mygridNumberLabelSC).getAdapter().getCount());
		assertEquals(40, grid(sheet, R.id.mygridNumberLabelMC).getAdapter().getCount());
		assertEquals(20, grid(sheet, R.id.mygridNumberLabelBI).getAdapter().getCount());
		// Before submission, the answered cell 0 draws a plain color, while the doubted cell 1
		// draws the doubtanwser drawable.
		assertEquals(0xFFCCFFAA, ((ColorDrawable) cell(grid(sheet, R.id.mygridNumberLabelSC), 0)).getColor());
		assertEquals(R.drawable.doubtanwser, shadowOf(cell(grid(sheet, R.id.mygridNumberLabelSC), 1)).getCreatedFromResId());
		// Position 3 in the multiple-choice grid is its fourth question, overall 40 + 4 = 44,
		// which the caption 4. and the status bar confirm after the result is returned.
		grid(sheet, R.id.mygridNumberLabelMC).performItemClick(null, 3, 3);
		settle();
		returnResult(exam, request, sheet);
		assertEquals("二、多选题(每题1分  共40分)", text(exam, R.id.textTestCaptionType));
		assertEquals("4.", text(exam, R.id.textTestCaptionNumber));
		assertEquals("第 44/100 题", text(exam, R.id.textTestStatebarInfo));

		click(exam, "交卷");
		assertEquals("确定要提交考卷？", shadowOf(dialog()).getMessage());
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		// Only question 1 was right, so the score is 1, and the bank logs a correct exam answer
		// for id 1 and an error for id 2.
		assertEquals("得分：1", shadowOf(dialog()).getMessage());
		assertEquals(1, sql("sample.db", "select 考试正确次数 from [综合练习] where id=1"));
		assertEquals(1, sql("sample.db", "select 错误次数 from [综合练习] where id=2"));

		// 查看错题：答题卡标出对错，点题号看该题的正确答案与所选答案
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		request = shadowOf(exam).getNextStartedActivityForResult();
		sheet = answerSheet(request);
		assertEquals(exam.getString(R.string.NumberLabel_LabelCaption_MessageOver), text(sheet, R.id.textNumberLabelMessage));
		// After submission the cells take other colors: cell 0, answered right, and cell 1,
		// answered wrong, differ.
		assertEquals(0xFFAAFFCC, ((ColorDrawable) cell(grid(sheet, R.id.mygridNumberLabelSC), 0)).getColor());
		assertEquals(0xFFFF0000, ((ColorDrawable) cell(grid(sheet, R.id.mygridNumberLabelSC), 1)).getColor());
		grid(sheet, R.id.mygridNumberLabelSC).performItemClick(null, 1, 1);
		settle();
		returnResult(exam, request, sheet);
		assertEquals("2 加 1 等于多少？", text(exam, R.id.textTestCaption));
		// In review, only the right answer 3 is checked, the chosen wrong option is drawn red, the
		// last child shows the error drawable, and 交卷 is disabled.
		assertEquals(List.of(option(options(), "3", true).getText().toString()), checked(options()));
		assertEquals(Color.RED, option(options(), wrong.substring(3), true).getCurrentTextColor());
		ImageView mark = (ImageView) options().getChildAt(options().getChildCount() - 1);
		assertEquals(R.drawable.error, shadowOf(mark.getDrawable()).getCreatedFromResId());
		assertFalse(exam.findViewById(R.id.buttonTestSubmit).isEnabled());

		click(exam, "退出");
		assertEquals("确定要退出考试？", shadowOf(dialog()).getMessage());
		// Cancelling keeps the exam screen open.
		press(dialog(), AlertDialog.BUTTON_NEUTRAL); // 取消
		assertFalse(exam.isFinishing());
	}

	/** Leaves the exam's clock one second. */
	private void lastSecond() throws Exception {
		// mIntTimes is private, so reflection is needed to set it to 0 and reach the clock's end
		// in seconds instead of an hour.
		Field times = Activity_Test.class.getDeclaredField("mIntTimes");
		times.setAccessible(true);
		times.setInt(exam, 0);
	}

	/** The sample bank's exam with "2" chosen for its first question, its clock run out, and its score. */
	private void examTimedOut() throws Exception {
		install(phone(folder), "示例题库", "sample");
		exam = open(main(), "考试", Activity_Test.class);
		// Only the first question is answered before time runs out.
		option(options(), "2", true).performClick();
		lastSecond();
		// waitFor keeps idling the main looper until the latest dialog has the 考试结束 title.
		waitFor("the time-out", () -> "考试结束".equals(title(dialog())));
		press(dialog(), AlertDialog.BUTTON_POSITIVE); // 确定
	}

	@Test
	public void timeOutScoresTheAnswerOnScreen() throws Exception {
		examTimedOut();
		// The answer given before the time-out counts, so 得分：1 comes from question 1.
		assertEquals("得分：1", shadowOf(dialog()).getMessage());
	}

	@Test
	public void cancellingExitAfterTheScoreLeavesTheClockStopped() throws Exception {
		examTimedOut();
		// After exit is cancelled, a clock still running would raise another dialog during the 2.5
		// s sleep and idle, so the exit dialog staying latest shows that the clock stopped.
		press(dialog(), AlertDialog.BUTTON_POSITIVE); // 查看错题
		click(exam, "退出");
		press(dialog(), AlertDialog.BUTTON_NEUTRAL); // 取消
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("退出考试", title(dialog()));
	}

	@Test
	public void leavingTheExamStopsTheClock() throws Exception {
		install(phone(folder), "示例题库", "sample");
		// The exam gets its own controller so the test can pause, stop and destroy it; its intent
		// is the one the library screen started.
		ActivityController<Activity_Test> screen = Robolectric.buildActivity(Activity_Test.class,
				shadowOf(library(main(), "考试")).getNextStartedActivity()).setup();
		settle();
		exam = screen.get();
		lastSecond();
		// The clock is set to its end before back and destruction, so a clock outliving the screen
		// would make 考试结束 the latest dialog after the wait.
		exam.onBackPressed();
		screen.pause().stop().destroy();
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals("考试结束", title(dialog()));
	}
}
