/*
 * Shows a question bank one question at a time in read-only form: each question's options appear
 * with the correct answers pre-ticked, followed by optional source and explanation blocks.
 * Database work runs on LoadItembank threads. ClsDatabaseManager reports each outcome through a
 * listener that only posts message codes to mHandler, so all view changes happen on mHandler's
 * thread. Menu choices travel the same way: onOptionsItemSelected packs a Message, the handler
 * starts a new LoadItembank with the matching operation, and the resulting move or found/not-found
 * callback redraws the screen. Navigation comes from the buttons or horizontal swipes, which call
 * MovePrevious or MoveNext on the shared manager.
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;

public class Activity_Read extends ActionBarActivity {

	//定义控制物件的相关变量
	private Button buttonBack;
	private Button buttonNext;
	private TextView textCaptionType;
	private TextView textCaptionNumber;
	private TextView textCaption;
	private LinearLayout layoutScroll;
	private TextView textStateBar;
	private ScrollView scrollView;
	//存放数据库管理物件
	private ClsDatabaseManager mDataManager;
	//存放数据库表名的变量
	private String mStrTablename;
	//存放是否显示原数据库题号的变量
	private boolean mBlnResetNumber;
	//存放是否登录的变量
	private boolean mBlnRegister;
	//存放手势判断相关的变量
	private float x1 = 0;
	/**
	 * x1 holds the X of the last finger-down on the scroll view and x2 the X of the finger-up;
	 * their difference decides whether a swipe happened.
	 */
	private float x2 = 0;
	//存放对话框物件
	private ClsCommonDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read);
		
		//强制按无物理菜单键处理，以始终显示菜单图示
        try {  
        	// Clearing the hidden sHasPermanentMenuKey flag through reflection makes the action
        	// bar show its overflow icon even on devices with a hardware menu key. Any failure,
        	// such as the field being absent, is swallowed, so the activity still starts with
        	// default menu behaviour.
        	ViewConfiguration viewConfig = ViewConfiguration.get(this); 
        	Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");  
            if(menuKeyField != null)  
            {  
            	menuKeyField.setAccessible(true);  
            	menuKeyField.setBoolean(viewConfig, false);                
            } 
        }catch(Exception ex) {}
		
		// Starts true; each tap on the matching menu item flips it and copies it into
		// mDataManager.ResetNumber.
		mBlnResetNumber = true; //使用原始题号
		buttonBack = (Button)findViewById(R.id.buttonReadBack);
		buttonNext = (Button)findViewById(R.id.buttonReadNext);
		textCaptionType = (TextView)findViewById(R.id.textReadCaptionType);
		textCaptionType.setPadding(5, 5, 5, 5);
		textCaptionNumber = (TextView)findViewById(R.id.textReadCaptionNumber);
		textCaptionNumber.setPadding(5, 5, 5, 5);
		textCaption = (TextView)findViewById(R.id.textReadCaption);
		textCaption.setPadding(0, 5, 5, 5);
		layoutScroll = (LinearLayout)findViewById(R.id.layoutReadScrollLayout);
		textStateBar = (TextView)findViewById(R.id.textReadStatebarInfo);
		textStateBar.setPadding(5, 5, 5, 5);
		mDialog = new ClsCommonDialog(this);
		// InitDatabase starts the background load, but its results arrive as queued handler
		// messages. The main thread only processes these after onCreate returns, by which time
		// scrollView and the gesture listener are also set.
		InitDatabase();
		scrollView = (ScrollView)findViewById(R.id.scrollReadScrollView);
		setGestureListener();
	}
	
	/**
	 * Shows or hides the caption row and the control box together, always clears the question
	 * area, then refreshes the status bar; used for the found and not-found results.
	 */
	private void ShowCtrolns(int iVisibility) {
		//控制各项控件的显示状态
		findViewById(R.id.layoutReadCaption).setVisibility(iVisibility);
		findViewById(R.id.layoutReadControlBox).setVisibility(iVisibility);
		//移除题目显示区域的所有控件
		layoutScroll.removeAllViews();
		//更新状态栏信息
		UpdateStateBar();
	}
	
	private void ShowCtrolns(int iVisibility, String sText, int ImageID) {		
		//控制各项控件的显示状态
		ShowCtrolns(iVisibility);
		// Empty text adds no view, so only the image, if any, appears under the hidden controls.
		if(sText.length() != 0 && !sText.isEmpty()) {
			//动态添加文本控件
			TextView textView = new TextView(this);
			textView.setText(sText);
			layoutScroll.addView(textView);
		}
		// An ImageID of zero means no picture is added.
		if(ImageID != 0) {
			//增加显示图片
			ShowPicture(ImageID);
		}
		//更新状态栏信息
		UpdateStateBar();
	}
	
	private void UpdateStateBar() {
		//更新状态栏信息
		String strPosInfo = "";
		// Progress counts items not in UnPassCount: with ItemTotal 120 and UnPassCount 20 it reads
		// "100/120".
		String strProInfo = Integer.toString(mDataManager.ItemTotal - mDataManager.UnPassCount) + "/" 
				+ mDataManager.ItemTotal;
		//处理位置信息
		if(mDataManager.SelectItemTotal > 0) {
			strPosInfo = Integer.toString(mDataManager.SelectItemTotal);
			// A negative position still shows as 1; otherwise the 0-based position is shown
			// 1-based, so position 4 of 30 selected items reads "5/30". The position part stays
			// blank when SelectItemTotal is 0.
			if(mDataManager.GetPostion() < 0) strPosInfo = "1/" + strPosInfo;
			else strPosInfo = Integer.toString(mDataManager.GetPostion() + 1)  + "/"+ strPosInfo;
		}
		textStateBar.setText("进度：" + strProInfo + "　　　位置：" + strPosInfo);		
	}
	
	private void ShowPicture(int ImageID) {
		//动态创建图像控件
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		imageView.setImageResource(ImageID);
		layoutScroll.addView(imageView);
	}
	
	/**
	 * Redraws the current record from mDataManager's public fields: the caption, one non-clickable
	 * radio button or check box per option depending on GetItemType(0), thin separator views, then
	 * optional source and explanation blocks. Runs on every normal move.
	 */
	private void CreateDisplayCtrolns() {
		
		//显示题型编号及题目题号和标题
		textCaptionType.setText("= " +mDataManager.GetItemType() + " =");
		//显示题号
		textCaptionNumber.setText(String.valueOf(mDataManager.Number) + ".");
		textCaption.setText(mDataManager.Title);
		
		int intControlNumber = mDataManager.Options.length;
		CheckBox chkBoxs[];
		RadioButton radioButtons[];
		//控制各项控件的显示状态
		switch(mDataManager.GetItemType(0)) {
		case 0:
		case 2:
			//动态创建单选控件
			radioButtons = new RadioButton[intControlNumber];
			//先移除显示区的所有控件(题目只有一个)
			layoutScroll.removeAllViews();
			for(int i = 0;i < intControlNumber; i++) {
				radioButtons[i] = new RadioButton(this);
				// (char)(i + 65) labels the options A, B, C and so on, so option 0 reads "A. "
				// followed by its text.
				radioButtons[i].setText(((char)(i + 65)) + ". " + mDataManager.Options[i]);
				//设置单选控件为不可选中
				radioButtons[i].setClickable(false);
				layoutScroll.addView(radioButtons[i]);
				View sView = new View(this);
				sView.setBackgroundColor(Color.parseColor("#eeeeee"));
				sView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				layoutScroll.addView(sView);
			}
			//设置正确选项
			radioButtons[Integer.parseInt(mDataManager.Anwser) - 1].setChecked(true);
			break;
		case 1:
			//动态创建复选框控件
			chkBoxs = new CheckBox[intControlNumber];
			layoutScroll.removeAllViews();
			// For multiple choice, an option is ticked when its 1-based number appears anywhere in
			// Anwser, so "134" ticks A, C and D.
			for(int i = 0;i < intControlNumber; i++) {
				chkBoxs[i] = new CheckBox(this);	
				chkBoxs[i].setText(((char)(i + 65)) + ". " + mDataManager.Options[i]);
				//设置复选框控件为不可选中
				chkBoxs[i].setClickable(false);
				//设置是否选中该项
				if(mDataManager.Anwser.indexOf(Integer.toString(i + 1)) >= 0)
					chkBoxs[i].setChecked(true);
				layoutScroll.addView(chkBoxs[i]);
				View sView = new View(this);
				sView.setBackgroundResource(R.color.Separator);
				sView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				layoutScroll.addView(sView);
			}
			break;
		}
		
		//判断是否有必要显示出处
		if(mDataManager.Where.length() > 0) {
			// Each info block reuses the information layout as a label plus text, and the source
			// block gets extra top padding. A block is added only when its Where or Other field is
			// non-empty.
			View v = LayoutInflater.from(this).inflate(R.layout.information, null);
			v.setPadding(0, 20, 0, 10);
			TextView textInfo = (TextView)v.findViewById(R.id.textInformationLabel);
			textInfo.setText("【出处】");
			textInfo = (TextView)v.findViewById(R.id.textInformationText);
			textInfo.setText(mDataManager.Where);
			layoutScroll.addView(v);
		}
		//判断是否有必要显示解析
		if(mDataManager.Other.length() > 0) {
			View v = LayoutInflater.from(this).inflate(R.layout.information, null);
			TextView textInfo = (TextView)v.findViewById(R.id.textInformationLabel);
			textInfo.setText("【解析】");
			textInfo = (TextView)v.findViewById(R.id.textInformationText);
			textInfo.setText(mDataManager.Other);
			layoutScroll.addView(v);
		}
		//更新状态栏信息
		UpdateStateBar();
	}
	
	//定义事件响应函数
	public void buttonReadBackClick(View v) {
		// This only asks the manager to move; the screen is redrawn when its listener posts the
		// resulting message.
		mDataManager.MovePrevious();
	}
	public void buttonReadNextClick(View v) {
		mDataManager.MoveNext();
	}
	public void buttonReadExitClick(View v) {
		// System.exit(0) ends the whole process rather than just finishing this activity.
		System.exit(0);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
    	// The section submenu is built from mDataManager.Sections only when GetSection succeeds;
    	// otherwise a disabled plain item takes its place.
    	int intItemID;
    	//创建菜单物件
	    SubMenu submnuItemType;
	    SubMenu submnuSection;
	    SubMenu submnuStudayPlan;
	    SubMenu submnuErrorBook;
		
		//添加[全部]菜单
		menu.add(Menu.NONE, Menu.FIRST + PublicConst.MENUITEMID_ALLITEM, Menu.NONE, "全部")
			.setIcon(android.R.drawable.ic_popup_sync)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		//添加[按题型练习]菜单
		intItemID = Menu.FIRST + PublicConst.MENUITEMID_ITEMTYPE;
		submnuItemType = menu.addSubMenu(Menu.NONE, intItemID, Menu.NONE, "按题型练习");
		submnuItemType.add(Menu.NONE, Menu.FIRST + PublicConst.MENUITEMID_ITEMTYPE_SCHOOIC, Menu.NONE, "单选题");
		submnuItemType.add(Menu.NONE, Menu.FIRST + PublicConst.MENUITEMID_ITEMTYPE_MCHOOIC, Menu.NONE, "多选题");
		submnuItemType.add(Menu.NONE, Menu.FIRST + PublicConst.MENUITEMID_ITEMTYPE_TRUEORFALSE, Menu.NONE, "判断题");
		
		if(mDataManager.GetSection(mStrTablename) == false) {
			//如果没有章节目录，则添加菜单项并且禁用
			intItemID = Menu.FIRST + PublicConst.MENUITEMID_SECTION;
			menu.add(Menu.NONE, intItemID, Menu.NONE, "按章节练习").setEnabled(false);
		}
		else {
			//添加[按章节练习]菜单
			intItemID = Menu.FIRST + PublicConst.MENUITEMID_SECTION;
			submnuSection = menu.addSubMenu(Menu.NONE, intItemID, Menu.NONE, "按章节练习");
			//动态添加菜单项目
			String strMenuItem;
			int size = mDataManager.Sections.length;
			int intStart;
			for(int i = 0; i < size; i++) {
			    // A section title starting with an ASCII letter (codes 65–90 or 97–122) loses its
			    // first two characters, so "A.Basics" becomes "Basics". The trimmed title later
			    // feeds a LIKE match with a leading %, which still matches the full category.
			    intStart = mDataManager.Sections[i].charAt(0);
				if(intStart > 64 && intStart < 91 || intStart >= 97 && intStart <= 122) 
					strMenuItem = mDataManager.Sections[i].substring(2);
				else strMenuItem = mDataManager.Sections[i];
				// Section item ids run 202, 203 and so on, so integer division by 100 in
				// onOptionsItemSelected yields 2 for them. The title, not the id, carries the
				// chosen section.
				submnuSection.add(Menu.NONE, 200 + ((i + 1) + 1), Menu.NONE, strMenuItem);
			}
		}
		
		//判断是否有考试日期
		boolean blnEnable = mDataManager.GetTestTime().length() > 0 ? true : false;
		//添加[按计划练习]菜单
		intItemID = Menu.FIRST + PublicConst.MENUITEMID_STUDYPLAN;
		// Both daily-practice items depend on a stored test date and are disabled when GetTestTime
		// returns no text.
		submnuStudayPlan = menu.addSubMenu(Menu.NONE, intItemID, Menu.NONE, "按计划练习");
		submnuStudayPlan.add(Menu.NONE, Menu.FIRST + PublicConst.MENUITEMID_STUDYPLAN_50QUESTIONS, Menu.NONE, "随机练习50题");
		submnuStudayPlan.add(Menu.NONE, Menu.FIRST + PublicConst.MENUITEMID_STUDYPLAN_EVERYDAY_ORDER, Menu.NONE, "每日练(顺序)").setEnabled(blnEnable);
		submnuStudayPlan.add(Menu.NONE, Menu.FIRST + PublicConst.MENUITEMID_STUDYPLAN_EVERYDAY_RAN, Menu.NONE, "每日练(随机)").setEnabled(blnEnable);
		
		//添加[错题本]菜单
		intItemID = Menu.FIRST + PublicConst.MENUITEMID_ERRORBOOKS;
		submnuErrorBook = menu.addSubMenu(Menu.NONE, intItemID, Menu.NONE, "错题本");		
		submnuErrorBook.add(Menu.NONE, Menu.FIRST + PublicConst.MENUITEMID_ERRORBOOKS_ALL, Menu.NONE, "全部错题");
		submnuErrorBook.add(Menu.NONE, Menu.FIRST + PublicConst.MENUITEMID_ERRORBOOKS_SMARTFILTER, Menu.NONE, "智能过滤错题");
		
		//添加[查找]菜单
		menu.add(Menu.NONE, Menu.FIRST + PublicConst.MENUITEMID_FINDITEM, Menu.NONE, "查找...");		
		//添加[初始化学习记录]菜单
		menu.add(Menu.NONE, Menu.FIRST + PublicConst.MENUITEMID_INITSTUDYLOG, Menu.NONE, "初始化学习记录");
		//添加[设置考试日期]菜单
		menu.add(Menu.NONE, Menu.FIRST + PublicConst.MENUITEMID_SETTESTTIME, Menu.NONE, "设置考试日期");
		//添加[显示原数据库题号]菜单
		menu.add(Menu.NONE, Menu.FIRST + PublicConst.MENUITEMID_USERITEMNUMBER, Menu.NONE, "使用原始题号").setCheckable(true);
		
		// Returning true lets the built menu be shown.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
	    //绑定消息
	    Message msg = new Message();
	    // The item title travels in msg.obj; the section handler uses it as the search text.
	    msg.obj = item.getTitle();
	    //处理菜单获取的信息
		int intItemID = item.getItemId();
		// Ids above 99 belong to submenu items and are routed by their hundreds digit, so 202
		// gives 2. Smaller ids are matched after subtracting Menu.FIRST.
		if(intItemID > 99) 
			//绑定题型、章节、每日练习、错题本菜单信息
		switch(intItemID / 100) {
			case PublicConst.MENUITEMID_ITEMTYPE:
				// arg1 carries the item id minus Menu.FIRST, which is the PublicConst value the
				// submenu item was added with. LoadItembank passes it on as its type, plan or
				// error-book code.
				msg.what = PublicConst.HANDLER_MENU_ITEMTYPE; msg.arg1 = intItemID - Menu.FIRST;
				break;
			case PublicConst.MENUITEMID_SECTION:
				//发送消息给OpenRecodset过程
				msg.what = PublicConst.HANDLER_MENU_SECTION;
				break;
			case PublicConst.MENUITEMID_STUDYPLAN:
				msg.what = PublicConst.HANDLER_MENU_STUDYPLAN; msg.arg1 = intItemID - Menu.FIRST;
				break;
			case PublicConst.MENUITEMID_ERRORBOOKS:
				msg.what = PublicConst.HANDLER_MENU_ERRORBOOKS; msg.arg1 = intItemID - Menu.FIRST;
				break;
		}
		else {
			switch(intItemID - Menu.FIRST) {
			case PublicConst.MENUITEMID_ALLITEM:
				//加载全部试题
				msg.what = PublicConst.HANDLER_MENU_ALLITEM;
				break;
			case PublicConst.MENUITEMID_SETTESTTIME:
				//设置考试日期
				msg.what = PublicConst.HANDLER_MENU_SETTESTTIME;
				break;
			case PublicConst.MENUITEMID_USERITEMNUMBER:
				//使用原始题号
				item.setChecked(mBlnResetNumber);
				mBlnResetNumber = !mBlnResetNumber;
				mDataManager.ResetNumber = mBlnResetNumber;
				break;
			case PublicConst.MENUITEMID_FINDITEM:
				//查找
				msg.what = PublicConst.HANDLER_MENU_FINDITEM;
				break;
			case PublicConst.MENUITEMID_INITSTUDYLOG:
				//初始化学习记录
				mDataManager.InitStudyLog();
				break;
			}
		}
		//是否需要发送消息
		if(msg.what > 0)
			mHandler.sendMessage(msg);
		return super.onOptionsItemSelected(item);
	}

	private void InitDatabase() {
		//初始化变量
		mDataManager = new ClsDatabaseManager(this);
		//接收传送过来的参数
		Intent intent = getIntent();
		// Reads databasename, tablename and register from the launching intent's extras; without
		// extras, the bundle is null and the next line throws.
		Bundle bundle = intent.getExtras();
		String strDBFilename = bundle.getString("databasename");
		mStrTablename = bundle.getString("tablename");
		mBlnRegister = bundle.getBoolean("register");
		//设置记录集变化的事件
		mDataManager.SetListening(new ClsDatabaseManager.RSChangeListening() {
			
			@Override
			public void Moved(int iFlage, boolean bIsFirst, boolean bIsLast) {
				// Every callback except RaiseMessage only posts a message code, because these may
				// fire on a LoadItembank thread while views may be touched only on mHandler's
				// thread.
				mHandler.sendEmptyMessage(PublicConst.HANDLER_MOVENORNAL);
			}

			@Override
			public void MoveToLast() {
				mHandler.sendEmptyMessage(PublicConst.HANDLER_MOVETOLAST);
			}

			@Override
			public void MoveToFirst() {
				mHandler.sendEmptyMessage(PublicConst.HANDLER_MOVETOFIRST);
			}

			@Override
			public void NoFoundRecord() {
				mHandler.sendEmptyMessage(PublicConst.HANDLER_NOFOUND);
			}

			@Override
			public void RaiseMessage(int Code, String Msg) {
				Toast.makeText(getApplicationContext(), Msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void FoundRecord() {
				mHandler.sendEmptyMessage(PublicConst.HANDLER_FOUND);
			}
		});
		//在子线程中打开题库
		new LoadItembank(strDBFilename).start();
	}
	
	/**
	 * The positive-button action must be registered before the calendar opens. It stores
	 * mDialog.Tag, the picked date, through SetTestTime.
	 */
	private void SetTestTime() {
		//设置对话框的事件
		mDialog.SetButtonClickListening(new ClsCommonDialog.ButtonClickListening() {
			
			@Override
			public void PositiveButtonClick() {
				//把当前所选择的日期保存
				mDataManager.SetTestTime(mDialog.Tag, "");
			}
			@Override
			public void NeutralButtonClick() {}
			@Override
			public void NegativeButtonClick() {}
		});
		//显示日期选择器
		mDialog.ShowCalendarDialog();	
	}
	
	/**
	 * The entered text lands in mDialog.Tag; the positive button only posts HANDLER_FINDITEM, and
	 * the handler reads Tag when it builds the query.
	 */
	private void ShowInputFindTextDialog() {
		//通过[mDialog.Tag]变量，在两个消息之间进行传递
		mDialog.SetButtonClickListening(new ClsCommonDialog.ButtonClickListening() {
			
			@Override
			public void NegativeButtonClick() {}
			@Override
			public void NeutralButtonClick() {}
			@Override
			public void PositiveButtonClick() {
				//发送查询消息
				mHandler.sendEmptyMessage(PublicConst.HANDLER_FINDITEM);
			}
		});
		//显示输入框
		mDialog.ShowInputBox("查找", R.drawable.search, "　　此功能将查找在题干中包含指定文本的试题。", true);
	}
	
	private void setGestureListener() {
		//给scrollView加触摸事件
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A horizontal move over 50 pixels between down and up counts as a swipe: right
				// moves to the previous item and left to the next. For example, down at 300 and up
				// at 200 gives x1 - x2 = 100, so MoveNext is called.
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN: x1 = event.getX(); break;
				case MotionEvent.ACTION_UP: 
					x2 = event.getX(); 
					if(x2 - x1 > 50) mDataManager.MovePrevious();
					else if(x1 - x2 > 50) mDataManager.MoveNext();
					break;
				}
				// Returning false leaves the event to the ScrollView, so vertical scrolling keeps
				// working.
				return false;
			}
		});
	}
	
	//创建处理消息的Handler
	private Handler mHandler = new Handler(new Handler.Callback() {
						
		// mHandler is built in a field initializer while the activity is constructed, so it uses
		// that thread's Looper and may update views. Returning true marks every message as
		// handled.
		@Override
		public boolean handleMessage(Message msg) { 
			
			switch(msg.what) {
			case PublicConst.HANDLER_NOFOUND:
				//加载完成后没有记录
				ShowCtrolns(View.GONE, "记录没有找到！", 0);
				break;
			case PublicConst.HANDLER_FOUND:
				//加载完成后有记录
				ShowCtrolns(View.VISIBLE);
				break;
			case PublicConst.HANDLER_MOVETOFIRST:
				//禁用前一题按钮事件
				buttonBack.setEnabled(false);
				break;
			case PublicConst.HANDLER_MOVETOLAST:
				//禁用下一题按钮事件
				buttonNext.setEnabled(false);
				break;
			case PublicConst.HANDLER_MOVENORNAL:
				//启用前、后按钮事件
				buttonBack.setEnabled(true);
				buttonNext.setEnabled(true);
				// Only a normal move redraws the question; the first and last messages just
				// disable one button.
				CreateDisplayCtrolns();
				break;
			case PublicConst.HANDLER_MENU_ALLITEM:
				new LoadItembank(PublicConst.DATABASE_OPERATE_TABLE, "").start();
			    break;
			case PublicConst.HANDLER_MENU_SECTION:
				//单引号转义后拼入查询条件
				new LoadItembank(PublicConst.DATABASE_OPERATE_SQL, "类别 like '%" + msg.obj.toString().replace("'", "''") + "'").start();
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
				//查找
				ShowInputFindTextDialog();
				break;
			case PublicConst.HANDLER_FINDITEM:
				//发送指定文本消息给OpenRecodset过程，单引号转义后拼入查询条件
				new LoadItembank(PublicConst.DATABASE_OPERATE_SQL," 题目 like '%" + String.valueOf(mDialog.Tag).replace("'", "''") + "%'").start();
				break;
			case PublicConst.HANDLER_MENU_ERRORBOOKS:
				new LoadItembank(PublicConst.DATABASE_OPERATE_ERRORBOOKS, msg.arg1).start();
				break;
			}
			return true;
		}
	});
	
	/**
	 * Each load runs on its own new thread. The constructor chosen decides whether a database file
	 * is opened first, which OpenRecordset overload runs, and whether a type code or a SQL
	 * condition is passed.
	 */
	private class LoadItembank extends Thread { 
		
		String strDBFilename = ""; //存放数据库名称
		String strSQL = ""; //存放查询脚本
		int intItemType = 0; //存放题型编号
		/**
		 * Selects the OpenRecordset overload in run; the filename-only constructor leaves it at 0.
		 */
		int intSwitch;
		//初始化变量
		LoadItembank(int iSwitch, int iAction) { 
			this.intSwitch = iSwitch;
			this.intItemType = iAction;
		}
		LoadItembank(int iSwitch, String sSQL) { 
			this.intSwitch = iSwitch;
			this.strSQL = sSQL;
		}
		LoadItembank(String sDBFilename) { 
			this.strDBFilename = sDBFilename;
		}
		@Override 
		public void run() {
			
			// Only the initial load passes a filename, so only that thread opens the database,
			// using the register flag read from the intent.
			if(this.strDBFilename.length() > 0) 
				//导入题库数据
				mDataManager.OpenDatabase(this.strDBFilename, mBlnRegister);
			
			switch(intSwitch) {
			case PublicConst.DATABASE_OPERATE_TABLE:
				mDataManager.OpenRecordset(mStrTablename);
				break;
			case PublicConst.DATABASE_OPERATE_ITEMTYPE:
			case PublicConst.DATABASE_OPERATE_PLAN:
			case PublicConst.DATABASE_OPERATE_ERRORBOOKS:
				mDataManager.OpenRecordset(mStrTablename, this.intItemType);
				break;
			case PublicConst.DATABASE_OPERATE_SQL:
				//按查询条件打开记录集
				mDataManager.OpenRecordset(mStrTablename, this.strSQL);
				break;
			}
		} 
	}
}
