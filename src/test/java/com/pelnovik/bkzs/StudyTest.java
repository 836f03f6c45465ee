/*
 * Robolectric tests of Activity_Study on the sample bank. They check the result mark and colours
 * after submitting, and the 状态 and 错误次数 values written to the bank, read back with sql. They also
 * cover the rule that a question must be submitted before moving on, and swipes over an empty bank
 * on both study screens.
 */
package com.pelnovik.bkzs;

import static com.pelnovik.bkzs.Host.*;
import static com.pelnovik.bkzs.ReadTest.checked;
import static com.pelnovik.bkzs.ReadTest.shown;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StudyTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Activity_Study study;

	@Before
	public void openBank() throws Exception {
		install(phone(folder), "示例题库", "sample");
	}

	private ViewGroup options() {
		return (ViewGroup) study.findViewById(R.id.layoutStudyScrollLayout);
	}

	/** The result mark shown under the options: R.drawable.small or R.drawable.error. */
	private int mark() {
		// Returns the resource of the first ImageView among the options, or 0 when no mark is
		// shown.
		for (int i = 0; i < options().getChildCount(); i++) {
			if (options().getChildAt(i) instanceof ImageView) {
				return shadowOf(((ImageView) options().getChildAt(i)).getDrawable()).getCreatedFromResId();
			}
		}
		return 0;
	}

	private int state(int id) {
		// The id is passed as a bind argument.
		return sql("sample.db", "select 状态 from [综合练习] where id=?", Integer.toString(id));
	}

	@Test
	public void submittedAnswersAreMarkedAndSaved() {
		study = open(main(), "刷题", Activity_Study.class);
		assertEquals("= 单选题 = 1. 1 加 1 等于多少？", shown(study, "Study"));
		click(study, "B. 2");
		click(study, "提交");
		assertEquals(R.drawable.small, mark());
		// A right answer writes 状态 1, disables Submit and raises progress to 1/100.
		assertEquals(1, state(1));
		assertFalse(study.findViewById(R.id.buttonStudySubmit).isEnabled());
		assertTrue(text(study, R.id.textStudyStatebarInfo).startsWith("进度：1/100"));

		swipe(study.findViewById(R.id.scrollStudyScrollView), -100);
		// 已掌握 on question 2 writes 状态 3 and shows the correct option C checked.
		click(study, "已掌握");
		assertEquals(3, state(2));
		assertEquals(List.of("C. 3"), checked(options()));

		swipe(study.findViewById(R.id.scrollStudyScrollView), -100);
		assertEquals("= 单选题 = 3. 3 加 1 等于多少？", shown(study, "Study"));
		// Question 3 was never submitted, so the forward swipe is refused and the number stays at
		// 3.
		swipe(study.findViewById(R.id.scrollStudyScrollView), -100);
		assertEquals("请先提交后再更换题目！", ShadowToast.getTextOfLatestToast());
		assertEquals("3.", text(study, R.id.textStudyCaptionNumber));
		click(study, "A. 1");
		click(study, "提交");
		assertEquals(R.drawable.error, mark());
		// The wrong choice turns red, and the right option D is shown checked. 状态 becomes -1 and
		// 错误次数 1. Because 3 is a multiple of three, the analysis also appears.
		assertEquals(Color.RED, ((TextView) view(options(), "A. 1")).getCurrentTextColor());
		assertEquals(List.of("D. 4"), checked(options()));
		assertNotNull(view(options(), "解析：3 加 1 等于 4"));
		assertEquals(-1, state(3));
		assertEquals(1, sql("sample.db", "select 错误次数 from [综合练习] where id=3"));

		// 回到已答过的题：显示缓存的答案，不能再提交
		swipe(study.findViewById(R.id.scrollStudyScrollView), 100);
		// Two swipes back from question 3 reach question 1, whose earlier correct mark is shown
		// again.
		swipe(study.findViewById(R.id.scrollStudyScrollView), 100);
		assertEquals("1.", text(study, R.id.textStudyCaptionNumber));
		assertEquals(R.drawable.small, mark());
		assertFalse(study.findViewById(R.id.buttonStudyPassed).isEnabled());
	}

	@Test
	public void swipesOverNoQuestionsDoNothing() {
		// With every row deleted, both screens show their not-found text, and swipes either way
		// leave it in place.
		change("sample.db", "DELETE FROM [综合练习]");
		Activity_Main main = main();
		study = open(main, "刷题", Activity_Study.class);
		assertNotNull(view(options(), "没找到记录"));
		swipe(study.findViewById(R.id.scrollStudyScrollView), -100);
		swipe(study.findViewById(R.id.scrollStudyScrollView), 100);
		assertNotNull(view(options(), "没找到记录"));

		Activity_Read read = open(main, "背题", Activity_Read.class);
		swipe(read.findViewById(R.id.scrollReadScrollView), -100);
		swipe(read.findViewById(R.id.scrollReadScrollView), 100);
		assertNotNull(view(read.findViewById(R.id.layoutReadScrollLayout), "记录没有找到！"));
	}

	@Test
	public void withoutNeedSubmitSwipesLeaveUnansweredQuestions() {
		// With NeedSubmitOfStudy off, an unanswered question can be left: the swipe moves from
		// question 1 to 2.
		app().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("NeedSubmitOfStudy", false).commit();
		study = open(main(), "刷题", Activity_Study.class);
		swipe(study.findViewById(R.id.scrollStudyScrollView), -100);
		assertEquals("2.", text(study, R.id.textStudyCaptionNumber));
		menu(study, "多选题");
		settle();
		assertEquals("= 多选题 = 1. 下列数中，哪些大于 1？", shown(study, "Study"));
	}
}
