/*
 * Runs a timed exam screen. Settings from the "config" preferences set the duration, the item
 * count per question type and the points per item. A background thread loads the item bank through
 * ClsDatabaseManager, and its listener posts messages to mHandler, which rebuilds the question
 * view on the UI thread. Answers are kept in mStrUserAnwser and marks in mIntDoubt, both indexed
 * by the manager's position, so SaveUserAnwser must run before any move to read the on-screen
 * controls before they are replaced. A per-second timer or the submit dialog leads to
 * StatisticalTestScores, which sets mBlnTestOver so later redraws show the read-only review
 * layout.
 */
package com.pelnovik.bkzs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class Activity_Test extends ActionBarActivity {

	private final static int HANDLER_BUTTONCLICK_SUBMIT = 10000;
	private final static int HANDLER_BUTTONCLICK_RETURN = 10001;
	private final static int HANDLER_TESTOVER = 10002;
	private final static int HANDLER_EXIT = 10003;
	private TextView textCaptionType;
	private TextView textCaptionNumber;
	private TextView textCaption;
	private TextView textTestTime;
	private TextView textStateBar;
	private ScrollView scrollView;
	private LinearLayout layoutScroll;
	private Button buttonSubmit;
	private Button buttonBoubt;
	/**
	 * Rebuilt for each question by CreateTestingCtrolns or CreateTestOverCtrolns; SaveUserAnwser
	 * reads whichever array matches the current item type, using mIntControlNumber as its length.
	 */
	private RadioButton radioButtons[];
	private CheckBox checkBoxs[];
	private ClsDatabaseManager mDataManager;
	/**
	 * Built in a field initializer, so it holds this activity from construction; each Show*Dialog
	 * method replaces its button listener before showing.
	 */
	private ClsCommonDialog mDialog = new ClsCommonDialog(this);
	private boolean mBlnRegister;
	private boolean mBlnRandomOptions;
	private boolean mBlnTestOver = false;
	private int mIntControlNumber;
	private int mIntItemTotal;
	private int mIntSCCount;
	private int mIntMCCount;
	private int mIntBICount;
	private float mFloSCValue;
	private float mFloMCValue;
	private float mFloBIValue;
	private int mIntTimes;
	/**
	 * Shared by every touch listener installed by GestureListener: the down position from one view
	 * and the up position from another can be compared if a gesture crosses views.
	 */
	private float x1, x2;
	private Timer mTimer;
	/**
	 * Per-position mark: 0 unmarked, 1 flagged as doubtful by the user, and after scoring 2 wrong
	 * or 3 correct.
	 */
	private int[] mIntDoubt;
	/**
	 * Per-position answer: null means unanswered, a single-answer item holds one 1-based option
	 * number such as "2", and a multi-answer item holds its numbers concatenated in option order,
	 * such as "13" for A and C.
	 */
	private String[] mStrUserAnwser;
	private String mStrTablename;

	/**
	 * The callback runs on the thread that created this activity, so database listener callbacks
	 * fired from the loader thread reach the views only through these messages.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			// HANDLER_FOUND, HANDLER_MOVETOFIRST and HANDLER_MOVETOLAST have no case here.
			switch (msg.what) {
			case HANDLER_TESTOVER:
				Activity_Test.this.ShowTestOverDialog();
				break;
			case HANDLER_BUTTONCLICK_SUBMIT:
				Activity_Test.this.ShowSubmitDialog();
				break;
			case HANDLER_BUTTONCLICK_RETURN:
				Activity_Test.this.ShowReturnDialog();
				break;
			case HANDLER_EXIT:
				// Ends the whole process instead of just finishing the activity.
				System.exit(0);
				break;
			// 移动到新记录，刷新显示
			case PublicConst.HANDLER_MOVENORNAL:
				Activity_Test.this.CreateDisplayCtrolns(mBlnTestOver);
				break;
			// 通知
			case PublicConst.HANDLER_RAISEMESSAGE:
				// msg.obj carries the text passed to the listener's RaiseMessage.
				Toast.makeText(getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		// 获取控件
		buttonBoubt = (Button) findViewById(R.id.buttonTestBoubt);
		buttonSubmit = (Button) findViewById(R.id.buttonTestSubmit);
		textCaptionType = (TextView) findViewById(R.id.textTestCaptionType);
		// Padding is set in code after each view is looked up; SetCaptionNumberColor sets it again
		// after changing the background.
		textCaptionType.setPadding(5, 5, 5, 5);
		textCaptionNumber = (TextView) findViewById(R.id.textTestCaptionNumber);
		textCaptionNumber.setPadding(5, 5, 5, 5);
		textCaption = (TextView) findViewById(R.id.textTestCaption);
		textCaption.setPadding(0, 5, 5, 5);
		layoutScroll = (LinearLayout) findViewById(R.id.layoutTestScrollView);
		textTestTime = (TextView) findViewById(R.id.textTestTime);
		textStateBar = (TextView) findViewById(R.id.textTestStatebarInfo);
		textTestTime.setPadding(5, 5, 15, 5);
		textStateBar.setPadding(5, 5, 5, 5);
		// 获取配置
		SharedPreferences presRWConfig = getSharedPreferences("config",
				Context.MODE_PRIVATE);
		mBlnRandomOptions = presRWConfig.getBoolean("RandomOptions", true);
		int intPostion = presRWConfig.getInt("TestTime", 1);
		// 单位：秒
		mIntTimes = (intPostion + 1) * 30 * 60;
		mIntSCCount = presRWConfig.getInt("SCCount", 40);
		mIntMCCount = presRWConfig.getInt("MCCount", 40);
		mIntBICount = presRWConfig.getInt("BICount", 20);
		mFloSCValue = presRWConfig.getFloat("SCValue", 1.0f);
		mFloMCValue = presRWConfig.getFloat("MCValue", 1.0f);
		mFloBIValue = presRWConfig.getFloat("BIValue", 1.0f);
		// 设置计时器
		Timer_Start();
		// 设置滚动视图
		scrollView = (ScrollView) findViewById(R.id.scrollTestScrollView);
		// Swipes over empty scroll space are caught here; each option control gets the same
		// listener when it is created.
		GestureListener(scrollView);
		// 初始化数据库
		InitDatabase();
	}

	@Override
	protected void onActivityResult(int requesCode, int returnCode, Intent intent) {
		super.onActivityResult(requesCode, returnCode, intent);
		// Only result code 1 is handled; the request code is not checked, and other results, such
		// as a back press, leave the position unchanged.
		if (returnCode == 1) {
			Bundle bundle = intent.getExtras();
			// 获取选择值
			int intPostion = bundle.getInt("index");
			// 获取类型
			int type = bundle.getInt("type");
			switch (type) {
			// 多选题
			case 1:
				// The returned index is relative to its question type, and items are ordered
				// single, multi, then true/false; e.g. type 1, index 3 with 40 single-answer items
				// moves to position 43.
				intPostion += mIntSCCount;
				break;
			case 2:
				intPostion += mIntSCCount + mIntMCCount;
				break;
			}
			mDataManager.MoveToPostion(intPostion);
		}
	}

	public void buttonTestBoubtClick(View v) {
		// Toggles 0 and 1, because |0-1| = 1 and |1-1| = 0; the values 2 and 3 only appear after
		// scoring, when this button is disabled.
		mIntDoubt[mDataManager.GetPostion()] = Math.abs(mIntDoubt[mDataManager
				.GetPostion()] - 1);
		// 设置标题颜色
		SetCaptionNumberColor();
	}

	public void buttonTestSubmitClick(View v) {
		mHandler.sendEmptyMessage(HANDLER_BUTTONCLICK_SUBMIT);
	}

	public void buttonTestShowNumberLableClick(View v) {
		// 保存答案以防丢失
		SaveUserAnwser();
		// The answer is saved first so the number-label screen receives the current question's
		// selection as well.
		OpenNumberLableActivity();
	}

	public void buttonTestFinishClick(View v) {
		mHandler.sendEmptyMessage(HANDLER_BUTTONCLICK_RETURN);
	}

	@Override
	protected void onDestroy() {
		// 停止计时器
		Timer_Pause();
		super.onDestroy();
	}

	private void Timer_Pause() {
		mTimer.cancel();
	}

	private void Timer_Start() {
		// A new Timer is created each time because a cancelled java.util.Timer cannot schedule
		// again; Timer_Pause cancels it, and the dialogs call this method to resume.
		mTimer = new Timer();
		// 计划任务类
		TimerTask mTimerTask;
		mTimerTask = new TimerTask() {
			public void run() {
				// The tick runs on the UI thread, so mIntTimes and the time label are only changed
				// there.
				runOnUiThread(new Runnable() {
					public void run() {
						mIntTimes--;
						// At zero the label stays at 00:00:00; the next tick takes the count below
						// zero, which stops the timer and shows the time-up dialog.
						if (mIntTimes < 0) {
							mTimer.cancel();
							ShowTestOverDialog();
						} else {
							textTestTime.setText("剩余时间：" + FormatTime(mIntTimes));
						}
					}
				});
			}
		};
		// 设定
		mTimer.schedule(mTimerTask, 1000, 1000);
	}

	/**
	 * Builds zero-padded HH:MM:SS; e.g. 3725 seconds gives 1 hour, 2 minutes, 5 seconds, which is
	 * "01:02:05".
	 */
	private String FormatTime(int iSeconds) {
		int intHou = iSeconds / 3600;
		int intMin = (iSeconds % 3600) / 60;
		int intSec = ((iSeconds - intHou * 3600) - intMin * 60) % 60;
		String strHH = (intHou <= 9 ? "0" : "") + intHou;
		String strMM = (intMin <= 9 ? "0" : "") + intMin;
		String strSS = (intSec <= 9 ? "0" : "") + intSec;
		return strHH + ":" + strMM + ":" + strSS;
	}

	private void GestureListener(View view) {
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					x1 = event.getX();
					break;
				case MotionEvent.ACTION_UP:
					x2 = event.getX();
					// A horizontal drag of over 50 pixels counts as a swipe: dragging right goes
					// to the previous item and dragging left goes to the next. Either way the
					// current answer is saved before the move replaces the controls.
					if (x2 - x1 > 50) {
						SaveUserAnwser();
						mDataManager.MovePrevious();
					} else if (x1 - x2 > 50) {
						SaveUserAnwser();
						mDataManager.MoveNext();
					}
					break;
				}
				// Returning false leaves the event unconsumed, so scrolling, radio clicks and
				// checkbox clicks still work.
				return false;
			}
		});
	}

	private void InitDatabase() {
		mDataManager = new ClsDatabaseManager(this);
		// 打乱选项
		mDataManager.RandomOptions = mBlnRandomOptions;
		// 获取数据库文件名
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String strDBFilename = bundle.getString("databasename");
		mStrTablename = bundle.getString("tablename");
		mBlnRegister = bundle.getBoolean("register");
		// 未注册版
		if (mBlnRegister == false) {
			mIntSCCount = 40;
			mIntMCCount = 40;
			mIntBICount = 20;
			mFloSCValue = 1.0f;
			mFloMCValue = 1.0f;
			mFloBIValue = 1.0f;
		}
		// 设置题目总数
		mIntItemTotal = mIntSCCount + mIntMCCount + mIntBICount;
		mStrUserAnwser = new String[mIntItemTotal];
		mIntDoubt = new int[mIntItemTotal];
		// 数据库事件监听
		mDataManager
				.SetListening(new ClsDatabaseManager.RSChangeListening() {
					// 查找到新记录
					public void FoundRecord() {
						mHandler.sendEmptyMessage(PublicConst.HANDLER_FOUND);
					}

					// 到达最后一条记录
					public void MoveToLast() {
						mHandler.sendEmptyMessage(PublicConst.HANDLER_MOVETOLAST);
					}

					// 到达第一条记录
					public void MoveToFirst() {
						mHandler.sendEmptyMessage(PublicConst.HANDLER_MOVETOFIRST);
					}

					// 没有找到记录
					public void NoFoundRecord() {
					}

					// 移动到新的一条记录
					public void Moved(int iFlage, boolean bIsFirst,
							boolean bIsLast) {
						// 移动到新的一条记录
						mHandler.sendEmptyMessage(PublicConst.HANDLER_MOVENORNAL);
					}

					// 响应发生的异常
					public void RaiseMessage(int Code, String Msg) {
						Message msg = new Message();
						msg.what = PublicConst.HANDLER_RAISEMESSAGE;
						msg.obj = Msg;
						mHandler.sendMessage(msg);
					}
				});
		// 创建线程，加载题库
		// The database is opened and read off the UI thread. Results arrive through the listener,
		// which posts to mHandler.
		new LoadItembank(strDBFilename).start();
	}

	// 加载题库的线程
	private class LoadItembank extends Thread {
		/**
		 * Holds the database file name, which run passes to OpenDatabase; the table name,
		 * registration flag and counts are read from the activity fields, which InitDatabase sets
		 * before start.
		 */
		String strDBFilename = "";

		LoadItembank(String sDBFilename) {
			strDBFilename = sDBFilename;
		}

		public void run() {
			// 创建数据库,并打开数据库
			mDataManager.OpenDatabase(strDBFilename, mBlnRegister);
			// 打开记录集
			mDataManager.OpenRecordset(mStrTablename, mIntSCCount, mIntMCCount,
					mIntBICount);
		}

	}

	private void SetCaptionNumberColor() {
		// 获取当前位置
		int intPostion = this.mDataManager.GetPostion();
		// 标记为存疑
		if (mIntDoubt[intPostion] == 1) {
			// 设置颜色
			this.textCaptionNumber.setBackgroundResource(R.drawable.labelcaption);
			// Padding is set again because a drawable background can replace the view's padding;
			// the plain colour branch keeps the padding it already has.
			this.textCaptionNumber.setPadding(5, 5, 5, 5);
		} else {
			this.textCaptionNumber.setBackgroundColor(0xfff0f0f0);
		}
	}

	private void CreateDisplayCtrolns(boolean bTestOver) {
		// 如果已交卷，显示答案模式
		if (bTestOver) {
			CreateTestOverCtrolns();
		} else {
			CreateTestingCtrolns();
		}
	}

	private void CreateTestingCtrolns() {
		// 获取当前记录位置
		int intRSPostion = this.mDataManager.GetPostion();
		// 显示题型、题号和题目
		this.textCaptionType.setText(UpdateCaptionType());
		this.textCaptionNumber.setText(this.mDataManager.Number + ".");
		this.textCaption.setText(this.mDataManager.Title);
		// 设置底色
		SetCaptionNumberColor();
		// The option count comes from the loaded record and decides how many controls are built,
		// which also bounds the loop in SaveUserAnwser.
		mIntControlNumber = this.mDataManager.Options.length;
		// 获取第一个选项类型
		int intType = this.mDataManager.GetItemType(0);
		// Type 0 (single answer) and type 2 (true/false) both use radio buttons in one group, so
		// only one choice is possible; type 1 uses independent checkboxes.
		switch (intType) {
		case 2:
		case 0:
			// 试题选项容器实例化，单选创建的题目
			this.radioButtons = new RadioButton[mIntControlNumber];
			// 清空线性布局
			this.layoutScroll.removeAllViews();
			// 创建单选按钮组
			RadioGroup radiogroup = new RadioGroup(this);
			// 动态创建Radio并添加到RadioGroup
			for (int i = 0; i < mIntControlNumber; i++) {
				radioButtons[i] = new RadioButton(this);
				// 用户触摸滑动响应方法
				this.GestureListener(radioButtons[i]);
				// Labels options by letter: (char)(0+65) is 'A' and index 2 gives 'C'.
				radioButtons[i].setText((char) (i + 65) + ". "
						+ this.mDataManager.Options[i]);
				// 添加项目
				radiogroup.addView(this.radioButtons[i]);
				// 创建分隔线
				View sView = new View(this);
				sView.setBackgroundColor(Color.parseColor("#f0f0f0"));
				// Each option is followed by a 1-pixel-high view that acts as a divider.
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				sView.setLayoutParams(lp);
				radiogroup.addView(sView);
			}
			// 添加RadioGroup
			this.layoutScroll.addView(radiogroup);
			// Restores a saved single answer: a stored "2" checks radioButtons[1].
			if (mStrUserAnwser[intRSPostion] != null) {
				this.radioButtons[Integer
						.parseInt(mStrUserAnwser[intRSPostion]) - 1]
						.setChecked(true);
			}
			break;
		case 1:
			// 试题选项容器实例化
			this.checkBoxs = new CheckBox[mIntControlNumber];
			// 清空线性布局
			this.layoutScroll.removeAllViews();
			// 动态创建CheckBox并添加到线性布局
			for (int i = 0; i < this.mIntControlNumber; i++) {
				this.checkBoxs[i] = new CheckBox(this);
				this.checkBoxs[i].setText((char) (i + 65) + ". "
						+ this.mDataManager.Options[i]);
				// 重新设定监听
				this.GestureListener(this.checkBoxs[i]);
				// 设置答案，已经被选择过
				if (mStrUserAnwser[this.mDataManager.GetPostion()] != null) {
					// Each option is checked if its 1-based number appears anywhere in the saved
					// string; e.g. "13" checks A and C.
					if (mStrUserAnwser[intRSPostion].indexOf(Integer
							.toString(i + 1)) >= 0) {
						this.checkBoxs[i].setChecked(true);
					}
				}
				// 添加到线性布局
				this.layoutScroll.addView(this.checkBoxs[i]);
				// 创建分隔线
				View sView = new View(this);
				sView.setBackgroundColor(Color.parseColor("#f0f0f0"));
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				sView.setLayoutParams(lp);
				this.layoutScroll.addView(sView);
			}
			break;
		}
		// 当前位置
		this.textStateBar.setText("第 "
				+ (this.mDataManager.GetPostion() + 1) + "/"
				+ this.mDataManager.SelectItemTotal + " 题");
	}

	private void CreateTestOverCtrolns() {
		int intRSPostion = this.mDataManager.GetPostion();
		this.textCaptionType.setText(UpdateCaptionType());
		this.textCaptionNumber.setText(this.mDataManager.Number + ".");
		this.textCaption.setText(this.mDataManager.Title);
		this.textCaptionNumber.setBackgroundColor(0xfff0f0f0);
		mIntControlNumber = this.mDataManager.Options.length;
		int intType = this.mDataManager.GetItemType(0);
		switch (intType) {
		case 2:
		case 0:
			this.radioButtons = new RadioButton[mIntControlNumber];
			this.layoutScroll.removeAllViews();
			// 创建单选按钮组
			RadioGroup radiogroup = new RadioGroup(this);
			for (int i = 0; i < mIntControlNumber; i++) {
				radioButtons[i] = new RadioButton(this);
				// Review mode makes the choices read-only and adds no swipe listener to them;
				// swipes still work on the scroll view.
				radioButtons[i].setClickable(false);
				radioButtons[i].setText((char) (i + 65) + ". "
						+ this.mDataManager.Options[i]);

				radiogroup.addView(this.radioButtons[i]);
				// 创建分隔线
				View sView = new View(this);
				sView.setBackgroundColor(Color.parseColor("#f0f0f0"));
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				sView.setLayoutParams(lp);
				radiogroup.addView(sView);
			}
			// 添加RadioGroup
			this.layoutScroll.addView(radiogroup);
			// 用户的答案
			if (mStrUserAnwser[intRSPostion] != null) {
				// The user's pick is shown in red text, and the correct answer is shown by the
				// checked state, so a correct pick appears both red and checked.
				this.radioButtons[Integer
						.parseInt(mStrUserAnwser[intRSPostion]) - 1]
						.setTextColor(Color.RED);
			}
			// 正确的答案
			this.radioButtons[Integer.parseInt(this.mDataManager.Anwser) - 1].setChecked(true);
			break;
		case 1:
			this.checkBoxs = new CheckBox[mIntControlNumber];
			this.layoutScroll.removeAllViews();
			for (int i = 0; i < this.mIntControlNumber; i++) {
				this.checkBoxs[i] = new CheckBox(this);
				// 添加序号
				this.checkBoxs[i].setText((char) (i + 65) + ". "
						+ this.mDataManager.Options[i]);
				this.checkBoxs[i].setClickable(false);
				if (mStrUserAnwser[intRSPostion] != null) {
					// 有该选项
					if (mStrUserAnwser[intRSPostion].indexOf(Integer
							.toString(i + 1)) >= 0) {
						this.checkBoxs[i].setTextColor(Color.RED);
					}
				}
				if (this.mDataManager.Anwser.indexOf(Integer.toString(i + 1)) >= 0) {
					this.checkBoxs[i].setChecked(true);
				}
				this.layoutScroll.addView(this.checkBoxs[i]);
				View sView = new View(this);
				sView.setBackgroundColor(Color.parseColor("#f0f0f0"));
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				sView.setLayoutParams(lp);
				this.layoutScroll.addView(sView);
			}
			break;
		}
		// 标识对还是错
		ImageView imageView = new ImageView(this);
		imageView.setPadding(5, 10, 0, 5);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The result icon depends on the mark set by StatisticalTestScores; for other values the
		// image view is added empty.
		if (mIntDoubt[intRSPostion] == 2) {
			imageView.setImageResource(R.drawable.error);
		} else if (mIntDoubt[intRSPostion] == 3) {
			imageView.setImageResource(R.drawable.small);
		}
		layoutScroll.addView(imageView);
		// The source and explanation blocks are only added when their text is non-empty.
		if (this.mDataManager.Where.length() > 0) {
			View v = LayoutInflater.from(this).inflate(R.layout.information,
					null);
			v.setPadding(0, 20, 0, 10);
			TextView textInfo;
			textInfo = (TextView) v.findViewById(R.id.textInformationLabel);
			textInfo.setText("【出处】");
			textInfo = (TextView) v.findViewById(R.id.textInformationText);
			textInfo.setText(this.mDataManager.Where);
			this.layoutScroll.addView(v);
		}
		if (this.mDataManager.Other.length() > 0) {
			View v = LayoutInflater.from(this).inflate(R.layout.information,
					null);
			TextView textInfo;
			textInfo = (TextView) v.findViewById(R.id.textInformationLabel);
			textInfo.setText("【解析】");
			textInfo = (TextView) v.findViewById(R.id.textInformationText);
			textInfo.setText(this.mDataManager.Other);
			this.layoutScroll.addView(v);
		}
		// 当前位置
		this.textStateBar.setText("第 "
				+ (mDataManager.GetPostion() + 1) + "/"
				+ this.mDataManager.SelectItemTotal + " 题");
	}

	private String UpdateCaptionType() {
		String strReturnValue = "";
		// * 获取题型选项：0单选题，1多选题,2判断题
		switch (mDataManager.GetItemType(0)) {
		// 单选题
		case 0:
			// The section total is rounded down: 40 items at 1.5 points give floor(60.0) = 60, and
			// 3 items at 0.3 points give floor(0.9...) = 0.
			strReturnValue = "一、单选题(每题"
					+ FloatTransLong(mFloSCValue)
					+ "分  共"
					+ (long) Math.floor(mIntSCCount * mFloSCValue) + "分)";
			break;
		// 多选题
		case 1:
			strReturnValue = "二、多选题(每题"
					+ FloatTransLong(mFloMCValue)
					+ "分  共"
					+ (long) Math.floor(mIntMCCount * mFloMCValue) + "分)";
			break;
		// 判断
		case 2:
			strReturnValue = "三、判断题(每题"
					+ FloatTransLong(mFloBIValue) + "分  共"
					+ (long) Math.floor(mIntBICount * mFloBIValue) + "分)";
			break;
		}
		return strReturnValue;
	}

	private String FloatTransLong(float fValue) {
		String returnValue = "";
		// A whole number prints without a decimal part, so 2.0 gives "2", while 1.5 stays "1.5".
		if (fValue % 1.0 == 0.0) {
			returnValue = String.valueOf((long) fValue); // float to long
		} else { // not an integer
			returnValue = String.valueOf(fValue);
		}

		return returnValue;
	}

	private void SaveUserAnwser() {
		// 是非模式，不处理
		if (mBlnTestOver == true) {
			return;
		}
		int intPostion = mDataManager.GetPostion();
		String strAnwser = "";
		// 获取第一个选项类型
		int intType = this.mDataManager.GetItemType(0);
		switch (intType) {
		case 2:
		case 0:
			for (int i = 0; i < mIntControlNumber; i++) {
				if (radioButtons[i].isChecked()) {
					// Keeps the 1-based number of the checked radio button; in a RadioGroup at
					// most one is checked.
					strAnwser = Integer.toString(i + 1);
				}
			}
			break;
		case 1:
			for (int i = 0; i < mIntControlNumber; i++) {
				if (checkBoxs[i].isChecked()) {
					// Appends each checked number in order, so checking A and C gives "13", the
					// same form the multi-answer display and scoring compare against.
					strAnwser += i + 1;
				}
			}
			break;
		}
		// 有答案
		if (strAnwser.length() > 0) {
			mStrUserAnwser[intPostion] = strAnwser;
		} else {
			mStrUserAnwser[intPostion] = null;
		}
	}

	private void StatisticalTestScores() {
		float floScroe = 0.0f;

		// 将模式设为是非模式
		mBlnTestOver = true;
		// 禁用按钮
		buttonBoubt.setEnabled(false);
		buttonSubmit.setEnabled(false);
		// 获取当前题号位置，统计完后需要调回此位置
		int intCurPostion = this.mDataManager.GetPostion();
		// 统计
		for (int i = 0; i < mStrUserAnwser.length; i++) {
			// 正确答案
			if (this.mDataManager.GetAnwserFromPostion(i).equals(
					mStrUserAnwser[i])) {
				// The manager is told +1 for a correct item and -1 for a wrong one.
				this.mDataManager.SetPassedTimes(1, true);
				// 设置为正确
				mIntDoubt[i] = 3;
				// 累计得分
				switch (mDataManager.GetItemType(0)) {
				// * 获取题型选项：0单选题，1多选题,2判断题
				case 0:
					floScroe += mFloSCValue;
					break;
				case 1:
					floScroe += mFloMCValue;
					break;
				case 2:
					floScroe += mFloBIValue;
					break;
				}
			} else {
				this.mDataManager.SetPassedTimes(-1, true);
				// 设置为错误
				mIntDoubt[i] = 2;
			}
		}
		// 定位到原始位置
		this.mDataManager.GetAnwserFromPostion(intCurPostion);
		// The total is truncated toward zero: 37.5 points display as 37.
		ShowTestScroes((int) floScroe);
	}

	private void OpenNumberLableActivity() {
		Intent intent = new Intent();
		intent.setClass(this, Activity_NumberLabel.class);
		// 传递参数
		intent.putExtra("anwser", mStrUserAnwser);
		// The answers and marks go to the label screen together with the per-type counts, which it
		// can use to split positions by type; a result comes back through onActivityResult with
		// request code 1.
		intent.putExtra("doubt", mIntDoubt);
		intent.putExtra("testover", mBlnTestOver);
		intent.putExtra("scount", mIntSCCount);
		intent.putExtra("mcount", mIntMCCount);
		intent.putExtra("bcount", mIntBICount);
		// 采用带返回值跳转
		startActivityForResult(intent, 1);
	}

	private void ShowTestScroes(int iScroe) {
		mDialog.SetButtonClickListening(
				new ClsCommonDialog.ButtonClickListening() {
					public void PositiveButtonClick() {
						// After scoring, this opens the number-label screen so the user can pick a
						// question to review.
						OpenNumberLableActivity();
					}

					public void NegativeButtonClick() {
					}

					public void NeutralButtonClick() {
						mHandler.sendEmptyMessage(HANDLER_EXIT);
					}
				});
		mDialog.ShowMessageDialog("考试成绩", R.drawable.question, "得分：" + iScroe,
				false, "", "退出考试", "查看错题");
	}

	private void ShowTestOverDialog() {
		// 保存答案
		SaveUserAnwser();
		mDialog.SetButtonClickListening(
				new ClsCommonDialog.ButtonClickListening() {
					public void PositiveButtonClick() {
						// Only the positive button leads to scoring, so the test stays open until
						// it is pressed.
						StatisticalTestScores();
					}

					public void NeutralButtonClick() {
					}

					public void NegativeButtonClick() {
					}
				});
		mDialog.ShowMessageDialog("考试结束", R.drawable.question,
				"考试时间已到，点击确定按钮统计得分！", false, "", "", "确定");
	}

	private void ShowReturnDialog() {
		// 停止计时器
		Timer_Pause();

		mDialog.SetButtonClickListening(
				new ClsCommonDialog.ButtonClickListening() {
					public void PositiveButtonClick() {
						mHandler.sendEmptyMessage(HANDLER_EXIT);
					}

					public void NegativeButtonClick() {
					}

					public void NeutralButtonClick() {
						// 重新设定计时器
						if (!mBlnTestOver) {
							Timer_Start();
						}
					}
				});
		mDialog.ShowMessageDialog("退出考试", R.drawable.question,
				"确定要退出考试？", false, "", "取消", "确定");
	}

	private void ShowSubmitDialog() {
		// 保存答案
		SaveUserAnwser();
		// 停止计时器
		Timer_Pause();

		mDialog.SetButtonClickListening(
				new ClsCommonDialog.ButtonClickListening() {
					public void PositiveButtonClick() {
						StatisticalTestScores();
					}

					public void NegativeButtonClick() {
					}

					public void NeutralButtonClick() {
						// 重新设定计时器
						Timer_Start();
					}
				});
		mDialog.ShowMessageDialog("考试交卷", R.drawable.question,
				"确定要提交考卷？", false, "", "取消", "确定");
	}
}
