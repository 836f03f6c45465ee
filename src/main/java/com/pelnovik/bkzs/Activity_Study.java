/*
 * Runs a question-practice screen. A worker thread opens the question bank through
 * ClsDatabaseManager and loads a record set, and the manager's listener callbacks post codes to
 * mHandler, which rebuilds the views on the main thread. For each current item,
 * CreateDisplayCtrolns fills the caption, builds radio buttons or check boxes from the options and
 * replays any cached answer. Submitting or passing stores an answer string in mStrUserAnwser,
 * reveals the correct options, records the result through SetPassedTimes and locks the controls.
 * Horizontal swipes move between items, and menu choices post messages that start a new
 * LoadItembank with another filter.
 */
package com.pelnovik.bkzs;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewConfiguration;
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

import java.lang.reflect.Field;

public class Activity_Study extends ActionBarActivity 
{
	private TextView textCaptionType;     //标题单元的控件
	private TextView textCaptionNumber;
	private TextView textCaption;
	private LinearLayout layoutScroll;    //动态增加控件的容器
	private TextView textStateBar;        //状态栏
	private ScrollView scrollView;        //滚动容器控件
	private Button buttonPassed;          //展示答案按钮
	private Button buttonSubmit;          //提交按钮
	private ClsCommonDialog mDialog;      //提示对话框
	private ClsDatabaseManager mDataManager;                  //公用的数据库访问类
	private RadioButton[] radioButtons;   //单选按钮变量
	private CheckBox[] checkBoxs;         //多选按钮变量
	/**
	 * Local message code handled in mHandler; CheckIsSubmit posts it when a swipe is refused.
	 */
	private final int HANDLER_NOTSUBMIT = 10000;
	/**
	 * Read once in onCreate from the "config" preferences; CheckIsSubmit consults it on every
	 * swipe.
	 */
	private boolean mBlnNeedSubmit;
	/**
	 * Bounds every loop over radioButtons or checkBoxs, so it must match the array built for the
	 * current item.
	 */
	private int mIntControlNumber;  //用户提交时的选项控件数目
	/**
	 * One slot per item in the loaded record set, indexed by GetPostion. A null slot means the
	 * item has not been submitted or passed yet. Otherwise it holds 1-based option digits, for
	 * example "13" for the first and third options.
	 */
	private String[] mStrUserAnwser;      //用户答案缓存
	private boolean mBlnRegister;
	private String mStrTablename;      //当前题库题目表名
	/**
	 * Mirrors mDataManager.ResetNumber and is flipped by the numbering menu item.
	 */
	private boolean mBlnResetNumber;  //题目重新编号
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study);
		
		//强制显示菜单按钮
		try
		{
			// The private static sHasPermanentMenuKey field is forced to false so the action bar
			// shows an overflow menu even on devices with a hardware menu key. Any reflection
			// failure is ignored and the default behaviour stays.
			ViewConfiguration viewConfig = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class
                    .getDeclaredField("sHasPermanentMenuKey");

            if (menuKeyField != null) 
            {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(viewConfig, false);
            }
        } 
		catch (Exception e) 
		{ 
			
		}
		
		mBlnResetNumber = true;              //初始化，重新排题号
		// Defaults to true, so leaving an unanswered item is blocked unless the preference was
		// turned off.
		mBlnNeedSubmit = getSharedPreferences("config", MODE_PRIVATE).getBoolean("NeedSubmitOfStudy", true);
		buttonPassed = (Button)findViewById(R.id.buttonStudyPassed);
		buttonSubmit = (Button)findViewById(R.id.buttonStudySubmit);
		textCaptionType = (TextView)findViewById(R.id.textStudyCaptionType);
		textCaptionType.setPadding(5, 5, 5, 5);
		textCaptionNumber = (TextView)findViewById(R.id.textStudyCaptionNumber);
		textCaptionNumber.setPadding(5, 5, 5, 5);
		textCaption = (TextView)findViewById(R.id.textStudyCaption);
		textCaption.setPadding(0, 5, 5, 5);
		layoutScroll = (LinearLayout)findViewById(R.id.layoutStudyScrollLayout);
		textStateBar = (TextView)findViewById(R.id.textStudyStatebarInfo);
		textStateBar.setPadding(5, 5, 5, 5);
		mDialog = new ClsCommonDialog(this);
		// Must run before the options menu is built, because onCreateOptionsMenu reads
		// mDataManager and mStrTablename.
		InitDatabase();
		scrollView = (ScrollView)findViewById(R.id.scrollStudyScrollView);
		// The scroll view and every option control get the same swipe listener, so a swipe works
		// wherever it starts.
		SetGestureListener(scrollView);
	}
	
	/**
	 * Clears the dynamic content as well as toggling the caption and button areas, so callers add
	 * their text or picture afterwards.
	 */
	private void ShowCtrolns(int iVisibility)    //显示或隐藏主控件
	{
		findViewById(R.id.layoutStudyCaption).setVisibility(iVisibility);
		findViewById(R.id.layoutStudyControlBox).setVisibility(iVisibility);
		layoutScroll.removeAllViews();
		UpdateStateBar();
	}
	
	private void ShowCtrolns(int iVisibility,String sText,int ImageID)     //重载
	{
		ShowCtrolns(iVisibility);
		if (sText.length() != 0 && !sText.isEmpty())
		{			
			TextView textView = new TextView(this);
			textView.setText(sText);		
			layoutScroll.addView(textView);
		}
		
		// A zero resource id means no picture.
		if (ImageID != 0) ShowPicture(ImageID);
		
		UpdateStateBar();
	}
	
	private void ShowPicture(int ImageID)     //显示图片
	{
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		imageView.setImageResource(ImageID);
		layoutScroll.addView(imageView);
	}
			
	private void CreateDisplayCtrolns()   //动态创建滚动窗体中的控件
	{
		// The one-argument GetItemType(0) returns a numeric code that selects the control kind,
		// while the no-argument form gives the caption text.
		textCaptionType.setText("= " + mDataManager.GetItemType() + " =");  //显示题型
		textCaptionNumber.setText(mDataManager.Number + ".");   //显示题号
		textCaption.setText(mDataManager.Title);     //显示题目
		mIntControlNumber = mDataManager.Options.length;  //初始化控件数量，备用
		// Codes 0 and 2 get one radio group, so only one option can be chosen; code 1 gets
		// independent check boxes.
		switch (mDataManager.GetItemType(0))
		{
			case 0:	
			case 2:
				radioButtons = new RadioButton[mIntControlNumber];
				layoutScroll.removeAllViews();
				RadioGroup radiogroup=new RadioGroup(this);
				for (int i = 0;i < mIntControlNumber; i++ )
				{
					radioButtons[i] = new RadioButton(this);
					SetGestureListener(radioButtons[i]);
					// Option labels come from 65 + i, so i = 0 gives "A. ", i = 2 gives "C. ".
					radioButtons[i].setText(((char)(i + 65)) + ". " + mDataManager.Options[i]);
					radiogroup.addView(radioButtons[i]);
					View sView = new View(this);
					sView.setBackgroundColor(Color.parseColor("#eeeeee"));
					// A one-pixel-high view drawn as a thin divider after each option.
					sView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 1));
					radiogroup.addView(sView);
				}
				layoutScroll.addView(radiogroup);
				break;
			case 1:
				checkBoxs = new CheckBox[mIntControlNumber];
				layoutScroll.removeAllViews();
				for (int i = 0;i < mIntControlNumber; i++ )
				{
					checkBoxs[i] = new CheckBox(this);
					SetGestureListener(checkBoxs[i]);
					checkBoxs[i].setText(((char)(i + 65)) + ". " + mDataManager.Options[i]);
					layoutScroll.addView(checkBoxs[i]);
					View sView = new View(this);
					sView.setBackgroundColor(Color.parseColor("#f0f0f0"));
					sView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 1));
					layoutScroll.addView(sView);
				}
				break;
		}
		
		//显示缓存的用户答案
		String strUserAnwser = mStrUserAnwser[mDataManager.GetPostion()];
		
		if (strUserAnwser != null)
		{
			ShowItemAnwser();    //显示试题答案
			
			// Plain string equality, so a multiple answer matches only if its digits are in the
			// same order; the submit loop builds them in ascending option order.
			if (mDataManager.Anwser.equals(strUserAnwser))
			{
				ShowPicture(R.drawable.small);
			}
			else
			{
				ShowPicture(R.drawable.error);
				ShowNotesInfo();
			}		
			
			switch (mDataManager.GetItemType(0))
			{
				case 0:	
				case 2:
					for (int i = 0;i < strUserAnwser.length();i++)
					{
						// Each digit is a 1-based option number, so "2" colours radioButtons[1].
						radioButtons[Integer.parseInt(strUserAnwser.substring(i,i + 1))  - 1].setTextColor(Color.RED);
					}					
					break;
				case 1:
					for (int i = 0;i < strUserAnwser.length();i++)
					{
						checkBoxs[Integer.parseInt(strUserAnwser.substring(i,i + 1))  - 1].setTextColor(Color.RED);
					}					
					break;
			}
			
			buttonPassed.setEnabled(false);
			buttonSubmit.setEnabled(false);
		}
		else
		{
			// An unanswered item re-enables both buttons, which an earlier answered item may have
			// disabled.
			buttonPassed.setEnabled(true);
			buttonSubmit.setEnabled(true);
		}
		
		UpdateStateBar();
	}
	
	public void buttonStudyFinishClick(View v)
	{
		System.exit(0);
	}

	/**
	 * Builds the answer string from the checked controls, caches it, reveals the correct answer
	 * and records the result. Both buttons are disabled first so the item cannot be scored twice.
	 */
	public void buttonStudySubmitClick(View v) 
	{
		String strUserAnwser = "";
		buttonPassed.setEnabled(false);
		buttonSubmit.setEnabled(false);
		switch (mDataManager.GetItemType(0))
		{
			case 0:	
			case 2:
				for (int i = 0;i < mIntControlNumber;i ++ )
				{
					if (radioButtons[i].isChecked())
					{
						// A radio group allows one checked button, so this holds at most one
						// digit; with nothing checked the answer stays "" and is cached as a wrong
						// answer.
						strUserAnwser = i + 1 + "";
						radioButtons[i].setTextColor(Color.RED);
					}
				}
				break;
			case 1:
				for (int i = 0;i < mIntControlNumber;i ++ )
				{
					if (checkBoxs[i].isChecked())
					{
						// Digits are appended in ascending order, for example boxes 0 and 2 give
						// "13".
						strUserAnwser = strUserAnwser + (i + 1);
						checkBoxs[i].setTextColor(Color.RED);
					}
				}
				break;
		}
		mStrUserAnwser[mDataManager.GetPostion()] = strUserAnwser;
		ShowItemAnwser();
		if (mDataManager.Anwser.equals(strUserAnwser))
		{
			// Records a correct answer by passing 1; a wrong one passes -1 below.
			mDataManager.SetPassedTimes(1,false);
			ShowPicture(R.drawable.small);
		}
		else
		{
			mDataManager.SetPassedTimes(-1,false);
			ShowPicture(R.drawable.error);
			// Source and explanation notes are shown only after a wrong answer.
			ShowNotesInfo();
		}
		UpdateStateBar();
	}

	public void buttonStudyPassedClick(View v) 
	{
		buttonPassed.setEnabled(false);
		buttonSubmit.setEnabled(false);
		// Caching the correct answer makes a later revisit show the item as answered correctly.
		mStrUserAnwser[mDataManager.GetPostion()] = mDataManager.Anwser;
		ShowItemAnwser();
		// Records the pass by giving 3 to SetPassedTimes, where a submission gives 1 or -1.
		mDataManager.SetPassedTimes(3,false);
		UpdateStateBar();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Each id is Menu.FIRST plus a PublicConst code; onOptionsItemSelected subtracts
		// Menu.FIRST to get the code back.
		menu.add(0,Menu.FIRST + PublicConst.MENUITEMID_ALLITEM,0,"全部").setIcon(android.R.drawable.ic_popup_sync).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		SubMenu submnuItemType = menu.addSubMenu(0, Menu.FIRST + PublicConst.MENUITEMID_ITEMTYPE, 0, "按题型练习");
		submnuItemType.add(0, Menu.FIRST + PublicConst.MENUITEMID_ITEMTYPE_SCHOOIC, 0, "单选题");
		submnuItemType.add(0, Menu.FIRST + PublicConst.MENUITEMID_ITEMTYPE_MCHOOIC, 0, "多选题");
		submnuItemType.add(0, Menu.FIRST + PublicConst.MENUITEMID_ITEMTYPE_TRUEORFALSE, 0, "判断题");		
		//设置章节数据项
		if (!mDataManager.GetSection(mStrTablename))
		{
			menu.add(0,Menu.FIRST + PublicConst.MENUITEMID_SECTION,0,"按章节练习").setEnabled(false);
		}
		else
		{
			SubMenu submnuSection = menu.addSubMenu(0, Menu.FIRST + PublicConst.MENUITEMID_SECTION, 0, "按章节练习");
			int size = mDataManager.Sections.length;
			for (int i = 0;i < size; i++)
			{
				// Reads the first character's code. If it is an ASCII letter (65 to 90 or 97 to
				// 122), the first two characters are dropped from the menu text.
				int intStart = mDataManager.Sections[i].charAt(0);
				String strMenuItem;
				if (intStart > 64 && intStart < 91 || intStart >= 97 && intStart <= 122)
				{
					strMenuItem = mDataManager.Sections[i].substring(2);
				}
				else
				{
					strMenuItem = mDataManager.Sections[i];
				}
				// Section items get ids 202, 203 and so on, so onOptionsItemSelected sees them
				// above 99 and groups them by id / 100, which is 2 for up to 98 sections.
				submnuSection.add(0, i + 201 + 1, 0, strMenuItem);
			}
		}	
		
		//按计划练习项
		boolean b = mDataManager.GetTestTime().length() > 0;
		SubMenu submnuStudayPlan = menu.addSubMenu(0, Menu.FIRST + PublicConst.MENUITEMID_STUDYPLAN, 0, "按计划练习");
		submnuStudayPlan.add(0, Menu.FIRST + PublicConst.MENUITEMID_STUDYPLAN_50QUESTIONS, 0, "随机练习50题");
		submnuStudayPlan.add(0, Menu.FIRST + PublicConst.MENUITEMID_STUDYPLAN_EVERYDAY_ORDER, 0, "每日练(顺序)").setEnabled(b);
		submnuStudayPlan.add(0, Menu.FIRST + PublicConst.MENUITEMID_STUDYPLAN_EVERYDAY_RAN, 0, "每日练(随机)").setEnabled(b);
		//错题本选项
		SubMenu submnuErrorBook = menu.addSubMenu(0, Menu.FIRST + PublicConst.MENUITEMID_ERRORBOOKS, 0, "错题本");
		submnuErrorBook.add(0, Menu.FIRST + PublicConst.MENUITEMID_ERRORBOOKS_ALL, 0, "全部错题");
		submnuErrorBook.add(0, Menu.FIRST + PublicConst.MENUITEMID_ERRORBOOKS_SMARTFILTER, 0, "智能过滤错题");
		
		menu.add(0,Menu.FIRST + PublicConst.MENUITEMID_FINDITEM,0,"查找...");
		menu.add(0,Menu.FIRST + PublicConst.MENUITEMID_INITSTUDYLOG,0,"初始化学习记录");
		menu.add(0,Menu.FIRST + PublicConst.MENUITEMID_SETTESTTIME,0,"设置考试日期");
		menu.add(0,Menu.FIRST + PublicConst.MENUITEMID_USERITEMNUMBER,0,"使用原始题号").setCheckable(true);		
		
		return true;
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int intItemID = item.getItemId(); 
		// A new Message has what = 0; only branches that set a code cause a send below.
		Message msg = new Message();
		// The title is carried along because the section filter is built from the visible section
		// text.
		msg.obj = item.getTitle();
		
		if(intItemID > 99){
			switch (intItemID / 100)
			{	
				// Item ids above 99 are grouped by their hundreds digit. For example, id 245 gives
				// 2 and is compared with the MENUITEMID group constants.
				case PublicConst.MENUITEMID_ITEMTYPE:
					msg.what = PublicConst.HANDLER_MENU_ITEMTYPE;
					// arg1 carries the sub-item's PublicConst code, which LoadItembank passes to
					// OpenRecordset as the filter.
					msg.arg1 = intItemID - Menu.FIRST;
					break;
				case PublicConst.MENUITEMID_SECTION:
					msg.what = PublicConst.HANDLER_MENU_SECTION;
					break;
				case PublicConst.MENUITEMID_STUDYPLAN:
					msg.what = PublicConst.HANDLER_MENU_STUDYPLAN;
					msg.arg1 = intItemID - Menu.FIRST;
					break;
				case PublicConst.MENUITEMID_ERRORBOOKS:
					msg.what = PublicConst.HANDLER_MENU_ERRORBOOKS;
					msg.arg1 = intItemID - Menu.FIRST;
					break;
			}
		}
		else
		{
			// Ids 2 to 5 are submenu headers and set no code. Only 1, 6 and 8 post a message.
			// Id 7 toggles numbering and id 9 acts directly.
			switch (intItemID - Menu.FIRST)
			{
				case PublicConst.MENUITEMID_ALLITEM:
					msg.what = PublicConst.HANDLER_MENU_ALLITEM;
					break;
				case PublicConst.MENUITEMID_SETTESTTIME:
					msg.what = PublicConst.HANDLER_MENU_SETTESTTIME;
					break;
				case PublicConst.MENUITEMID_USERITEMNUMBER:
					// The check mark is set from the value before it flips. Starting with
					// renumbering on, the first tap checks "use original numbers" and turns
					// ResetNumber off.
					item.setChecked(mBlnResetNumber);
					mBlnResetNumber = !mBlnResetNumber;
					mDataManager.ResetNumber = mBlnResetNumber;
					break;
				case PublicConst.MENUITEMID_FINDITEM:
					msg.what = PublicConst.HANDLER_MENU_FINDITEM;
					break;
				case PublicConst.MENUITEMID_INITSTUDYLOG:
					mDataManager.InitStudyLog();
					break;
			}
		}		
		
		// Sends only when a case set a positive code; the numbering toggle and log reset are
		// handled in place.
		if (msg.what > 0)  mHandler.sendMessage(msg);
		return super.onOptionsItemSelected(item); 
	}
	
	private void InitDatabase()   //基本数据访问组件初始化
	{		
		mDataManager = new ClsDatabaseManager(this);	
		//读取参数
	    Intent intent = getIntent();  
	    Bundle bundle = intent.getExtras();  
		// Assumes the starting Intent carries extras; without them getExtras returns null and this
		// line throws.
		String strDBFilename = bundle.getString("databasename");       //取出数据库文件名
		mStrTablename = bundle.getString("tablename");         //取出表名
		mBlnRegister = bundle.getBoolean("register");
		// The callbacks only post message codes (RaiseMessage excepted), so the views are updated
		// by mHandler rather than inside the callback.
		mDataManager.SetListening(new ClsDatabaseManager.RSChangeListening(){

			@Override
			public void Moved(int iFlage,boolean bIsFirst,boolean bIsLast) 
			{
				mHandler.sendEmptyMessage(PublicConst.HANDLER_MOVENORNAL);				
			}

			@Override
			public void MoveToLast() 
			{
				mHandler.sendEmptyMessage(PublicConst.HANDLER_MOVETOLAST);
			}

			@Override
			public void MoveToFirst() 
			{
				mHandler.sendEmptyMessage(PublicConst.HANDLER_MOVETOFIRST);
			}

			@Override
			public void NoFoundRecord() 
			{
				mHandler.sendEmptyMessage(PublicConst.HANDLER_NOFOUND);
			}

			@Override
			public void RaiseMessage(int Code, String Msg) 
			{
				Toast.makeText(getApplicationContext(), Msg, Toast.LENGTH_SHORT).show();	
			}

			@Override
			public void FoundRecord() 
			{
				mHandler.sendEmptyMessage(PublicConst.HANDLER_FOUND);
			}		
		});			
		// The first load opens the database file on a worker thread.
		new LoadItembank(strDBFilename).start();
	}
	
	/**
	 * A one-shot worker that optionally opens the database file and then loads a record set chosen
	 * by intSwitch. Each menu action starts a new instance.
	 */
	private class LoadItembank extends Thread
	{
		String strDBFilename = "";
		String strSQL = "";
		int intItemType = 0;
		int intSwitch;
		/**
		 * iAction is a PublicConst menu code used as the record-set filter.
		 */
		LoadItembank(int iSwitch,int iAction)
		{
			intSwitch = iSwitch;
			intItemType = iAction;
		}
		LoadItembank(int iSwitch,String sSQL)
		{
			intSwitch = iSwitch;
			strSQL = sSQL;
		}
		
		LoadItembank(String sDBFilename)
		{
			// Only this constructor sets a file name, so only the initial load opens the database;
			// intSwitch keeps its default 0 here.
			this.strDBFilename = sDBFilename;
		}
		
		public void run()
		{
			if (strDBFilename.length() > 0)
			{
				mDataManager.OpenDatabase(strDBFilename,mBlnRegister);
			}
			switch (intSwitch)
			{
				case PublicConst.DATABASE_OPERATE_TABLE:
					mDataManager.OpenRecordset(mStrTablename);
					break;
				case PublicConst.DATABASE_OPERATE_ITEMTYPE:
				case PublicConst.DATABASE_OPERATE_PLAN:
				case PublicConst.DATABASE_OPERATE_ERRORBOOKS:
					mDataManager.OpenRecordset(mStrTablename,intItemType);
					break;
				case PublicConst.DATABASE_OPERATE_SQL:
					mDataManager.OpenRecordset(mStrTablename,strSQL);
					break;
			}
		}
	}
	
	/**
	 * Created during field initialisation on the UI thread, so messages posted from the loader's
	 * callbacks are handled on that thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback()
	{
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case PublicConst.HANDLER_NOFOUND:
					ShowCtrolns(View.GONE,"没找到记录",0);
					break;
				case PublicConst.HANDLER_FOUND:
					// Allocates a fresh answer cache sized to the new record set, dropping answers
					// from any earlier load. CreateDisplayCtrolns and CheckIsSubmit index this
					// array.
					mStrUserAnwser = new String[mDataManager.SelectItemTotal];
					ShowCtrolns(View.VISIBLE);
					break;
				case PublicConst.HANDLER_MOVENORNAL:
					CreateDisplayCtrolns();
					break;
				case PublicConst.HANDLER_MENU_ALLITEM:
					new LoadItembank(PublicConst.DATABASE_OPERATE_TABLE, "").start();
					break;
				case PublicConst.HANDLER_MENU_SECTION:
					// The pattern ends at the title, with a leading %, so a category whose
					// two-character prefix was stripped from the menu text still matches.
					new LoadItembank(PublicConst.DATABASE_OPERATE_SQL, "类别 like '%" + msg.obj.toString() +"'").start();
					break;
				case PublicConst.HANDLER_MENU_ITEMTYPE:
					new LoadItembank(PublicConst.DATABASE_OPERATE_ITEMTYPE, msg.arg1).start();
					break;
				case PublicConst.HANDLER_MENU_STUDYPLAN:
					new LoadItembank(PublicConst.DATABASE_OPERATE_PLAN, msg.arg1).start();
					break;
				case PublicConst.HANDLER_MENU_SETTESTTIME:
					SetTestTime();
					break;
				case PublicConst.HANDLER_MENU_FINDITEM:
					ShowInputFindTextDialog();
					break;
				case PublicConst.HANDLER_FINDITEM:
					//转义单引号，避免查找文本破坏查询语句
					new LoadItembank(PublicConst.DATABASE_OPERATE_SQL, " 题目 like '%" + String.valueOf(mDialog.Tag).replace("'", "''") + "%'").start();
					break;
				case PublicConst.HANDLER_MENU_ERRORBOOKS:		
					new LoadItembank(PublicConst.DATABASE_OPERATE_ERRORBOOKS, msg.arg1).start();
					break;
				case HANDLER_NOTSUBMIT:
					Toast.makeText(getApplicationContext(), "请先提交后再更换题目！", Toast.LENGTH_SHORT).show();
					break;
			}
			return true;
		}
	});
	
	private void SetTestTime()
	{
		mDialog.SetButtonClickListening(new ClsCommonDialog.ButtonClickListening(){

			@Override
			public void PositiveButtonClick() 
			{
				// mDialog.Tag holds the date picked in the calendar dialog; the other buttons do
				// nothing.
				mDataManager.SetTestTime(mDialog.Tag, "");			
			}

			@Override
			public void NeutralButtonClick() 
			{
				
			}

			@Override
			public void NegativeButtonClick() 
			{
				
			}
		});
		mDialog.ShowCalendarDialog();		
	}
	
	private void ShowItemAnwser()   //显示题目答案
	{			
		switch (mDataManager.GetItemType(0))
		{
			case 0:	
			case 2:
				// Anwser is a digit string, so "3" checks radioButtons[2].
				radioButtons[Integer.parseInt(mDataManager.Anwser) - 1].setChecked(true);
				break;
			case 1:
				// Each character of Anwser is one 1-based option number, for example "24" checks
				// boxes 1 and 3.
				for (int i = 1;i <= mDataManager.Anwser.length();i ++ )
				{
					checkBoxs[Integer.parseInt(mDataManager.Anwser.substring(i - 1,i)) - 1].setChecked(true);
				}
				break;
		}
		//选项全部不可选
		switch (mDataManager.GetItemType(0))
		{
			case 0:	
			case 2:
				for (int i = 0;i < mIntControlNumber;i ++ )
				{
					// setClickable(false) locks the controls while leaving the text colours and
					// check marks visible.
					radioButtons[i].setClickable(false);
				}
				break;
			case 1:
				for (int i = 0;i < mIntControlNumber;i ++ )
				{
					checkBoxs[i].setClickable(false);
				}
				break;
		}
	}
	
	private void UpdateStateBar()   //更新状态栏显示
	{		
		String strPosInfo = "";
		// Progress shows items passed out of all items, for example ItemTotal 200 and UnPassCount
		// 150 give "50/200".
		String strProInfo = (mDataManager.ItemTotal - mDataManager.UnPassCount) + "/" + mDataManager.ItemTotal;
		if (mDataManager.SelectItemTotal > 0 )
		{
			strPosInfo = mDataManager.SelectItemTotal + "";
			// A negative position is shown as the first item. Otherwise position 4 in 30 selected
			// items reads "5/30". With no selected items the position part stays empty.
			if (mDataManager.GetPostion()< 0)
			{
				strPosInfo = "1/" + strPosInfo;
			}
			else
			{
				strPosInfo = (mDataManager.GetPostion() + 1) + "/" + strPosInfo;
			}
		}
		textStateBar.setText("进度：" + strProInfo + "　　　位置：" + strPosInfo);	
	}
	
	private void ShowNotesInfo()    //显示注释领域信息
	{		
		if (mDataManager.Where.length() > 0)
		{
			// Each note is inflated from the shared information layout and appended under the
			// options; an empty field adds nothing.
			View v = LayoutInflater.from(this).inflate(R.layout.information,null);
			v.setPadding(0, 20, 0, 10);
			((TextView)v.findViewById(R.id.textInformationLabel)).setText("【出处】"); 
			TextView textInfo = (TextView)v.findViewById(R.id.textInformationText);
			textInfo.setText(mDataManager.Where);
			layoutScroll.addView(v);
		}
		
		if (mDataManager.Other.length() > 0)
		{
			View v = LayoutInflater.from(this).inflate(R.layout.information,null);
			((TextView)v.findViewById(R.id.textInformationLabel)).setText("【解析】"); 
			TextView textInfo = (TextView)v.findViewById(R.id.textInformationText);
			textInfo.setText(mDataManager.Other);
			layoutScroll.addView(v);
		}
	}
	
	private void ShowInputFindTextDialog()   //显示查找对话框
	{
		mDialog.SetButtonClickListening(new ClsCommonDialog.ButtonClickListening(){

			@Override
			public void NegativeButtonClick() 
			{
				
			}

			@Override
			public void NeutralButtonClick() 
			{
				
			}

			@Override
			public void PositiveButtonClick() 
			{
				// Posts instead of searching here, so the dialog's text is read from mDialog.Tag
				// when mHandler handles HANDLER_FINDITEM.
				mHandler.sendEmptyMessage(PublicConst.HANDLER_FINDITEM);		
			}		
		});
		mDialog.ShowInputBox("查找", R.drawable.search,"　　此功能将查找在题干中包含指定文本的试题。",true);
	}
			
	private void SetGestureListener(View view)
	{	
		view.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{				
				switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:
						// x1 and x2 are fields shared by every view with this listener, so a press
						// and release are paired wherever they land.
						x1 = event.getX();
						break;
					case MotionEvent.ACTION_UP:
						x2 = event.getX();						
						// A move of more than 50 pixels to the right goes back and one to the left
						// goes forward; smaller moves count as taps.
						if (x2 - x1 > 50) 
						{
							if (CheckIsSubmit()) 
								mDataManager.MovePrevious();
						}
						else if(x1 - x2 > 50)
						{
							if (CheckIsSubmit()) 
								mDataManager.MoveNext();
						}
						break;
				}
				// Returning false lets the view still handle the touch, so options can be checked
				// and the list scrolls.
				return false;
			}
		});
	}	
	
	private boolean CheckIsSubmit()   //判断当前试题是否提交
	{
		boolean b = true;
		// Leaving an unanswered item is blocked only when the NeedSubmitOfStudy preference is on,
		// which is the default. An empty record set has no item and no answer cache.
		if (mDataManager.SelectItemTotal > 0 && mStrUserAnwser[mDataManager.GetPostion()] == null && mBlnNeedSubmit)
        {
        	// Posts the warning through mHandler rather than showing a Toast here.
        	mHandler.sendEmptyMessage(HANDLER_NOTSUBMIT);
        	b = false;
        }
		return b;
	}
	
	/**
	 * Press and release x positions for swipe detection, in view pixels.
	 */
	private float x1 = 0;
	private float x2 = 0;
}
