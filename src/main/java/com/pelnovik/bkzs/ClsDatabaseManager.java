/*
 * Reads a bank of questions with options and answers from SQLite through a single cursor, and
 * copies the current row into the public fields (RowID, Title, Options, Anwser and so on) each
 * time the cursor moves. OpenDatabase must run first, and SetListening must run before any
 * OpenRecordset, because opening and moving report to the listener. Each OpenRecordset variant
 * builds a filtered query, such as unmastered status, free-user id windows, question type, a daily
 * quota or an assembled exam paper. InitAfterOpenRecordset then refreshes the counts and shows the
 * first row. SetPassedTimes writes answer results back to the status, error and exam columns, and
 * those values drive the later filters.
 */
package com.pelnovik.bkzs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Random;

public class ClsDatabaseManager {
	/*
	状态解释：
	-1:答错类型
	0:未做过/上次错题
	1-2:已经回答正确N次
	3:全部正确
	
	ID解释：
	id<10000 单选
	id<20000 多选
	id<30000 判断
	*/
    public interface RSChangeListening
	{
		void MoveToFirst();	/*移动到第一条记录*/
		void MoveToLast();	/*移动到最后一条记录*/
		void FoundRecord();	/*找到记录*/
		void NoFoundRecord();	/*没有找到记录*/
		void RaiseMessage(int iCode,String sMessage);	/*提示消息*/
		void Moved(int iOffset,boolean bIsFirst,boolean bIsLast);	/*记录移动事件，返回移动方向及是否为第一条/最后一条*/
	}

	/* 属性 */
	private Context mContext;
    private SQLiteDatabase mDB;
    private Cursor mCursorRS = null;
    private String mStrTablename;
    /**
     * These are the section sizes of the last assembled exam paper. Only the four-argument
     * OpenRecordset sets them, and GetNumber numbers rows per section while mIntSCount is above
     * zero.
     */
    private int mIntMCount,mIntSCount;
    /**
     * Holds the shuffle rule for each row, indexed by cursor position and sized when a recordset
     * opens with RandomOptions on. An entry stays null until that row is first shown.
     */
    private String[] mStrOptionsChangeRule;

    /**
     * Chooses between full id blocks and the fixed free windows in both GetRSIDRange methods.
     */
    private boolean mBlnRegister;	/*是否是注册用户*/
    RSChangeListening mOnListening=null; //定义回调方法
    public int RowID;	/*ID*/
    public int Number;	/*序号*/
    public String Title;	/*题名*/
    public String[] Options;	/*备选答案*/
    public String Anwser;	/*答案*/
    public String Other;	/*解释*/
    public String Where;	/*题名附加信息*/
    public int ItemTotal;
    public int SelectItemTotal;	/*记录条数*/
    public int UnPassCount;	/*未掌握条数*/
    public int SelectItemUnPassCount;	/*根据定制练习无作掌握条数*/
    public boolean RandomOptions;	/*是否随机备选项*/
    public boolean ResetNumber;	/*是否重排序号*/
    public String[] Sections;	/*所属类别数组*/

    /*初始化：context-上下文对象*/
    public ClsDatabaseManager(Context context){
        mContext=context;
        ResetNumber=true;	/*默认重排序号*/
    }
    /*设置回调*/
    public void SetListening(RSChangeListening rsOnRecordsetMoved){
        mOnListening =rsOnRecordsetMoved;
    }

    /*获得当前考试的题目所属类别*/
    public int GetItemType(int iFlage){
        // Integer division of the id by 10000, so RowID 10005 gives 1 and RowID 25 gives 0.
        return RowID / 10000;
    }

    /*获得当前考试的题目的主字符串*/
    public String GetItemType(){
        String strType=null;
        // Classifies by the id blocks in the note above; an id of 30000 or more leaves the result
        // null.
        if (RowID < 10000){
            strType = "单选题";
        }
        else{
            if (RowID < 20000){
                strType = "多选题";
            }
            else{
                if (RowID < 30000){
                    strType = "判断题";
                }
            }
        }
        return strType;
    }

    /*打开数据库*/
    public void OpenDatabase(String sDBFilename,Boolean bRegisterState){
        mDB = mContext.openOrCreateDatabase(sDBFilename, Context.MODE_PRIVATE, null);
        mBlnRegister=bRegisterState;
    }

    /*关闭数据库*/
    public void CloseDatabase(){
        mDB.close();
    }

    //##########################################打开刷题记录#################################################
    /*打开Recordset*/
    public void OpenRecordset(String sTablename){
        // Selects every row whose status is at or below the study level. GetUnPassedExpr supplies
        // the leading space after WHERE.
        mCursorRS=mDB.rawQuery("SELECT * FROM [" + sTablename + "] WHERE" + GetUnPassedExpr(), null);
        InitAfterOpenRecordset(sTablename);
    }
    //##########################################打开考试记录#################################################
    public void OpenRecordset(String sTablename,String sExper){
        // sExper is appended as a raw SQL condition after the unmastered filter.
        mCursorRS=mDB.rawQuery("SELECT * FROM [" + sTablename + "] WHERE " + GetUnPassedExpr()+" AND "+sExper, null);
        InitAfterOpenRecordset(sTablename);
    }

    /*打开记录，iActionType:动作类别*/
    public void OpenRecordset(String sTablename, int iActionType){
        String strExper = null;
        int intItemType = 0;
        switch (iActionType)
        {
            case PublicConst.MENUITEMID_ITEMTYPE_SCHOOIC:
            case PublicConst.MENUITEMID_ITEMTYPE_MCHOOIC:
            case PublicConst.MENUITEMID_ITEMTYPE_TRUEORFALSE:
                // The last two digits of the action id pick the block, so a remainder of 2 gives
                // ids 10001 to 20000.
                intItemType = iActionType % 100;
                strExper = "SELECT * FROM [" + sTablename + "] WHERE" + GetUnPassedExpr() + " AND (id BETWEEN " + ((intItemType - 1) * 10000 + 1) + " AND " + (intItemType * 10000) + ")";
                break;
            case PublicConst.MENUITEMID_STUDYPLAN_50QUESTIONS:
                strExper = "SELECT * FROM [" + sTablename + "] WHERE " + GetUnPassedExpr() + " ORDER BY RANDOM() LIMIT 50";
                break;
            case PublicConst.MENUITEMID_STUDYPLAN_EVERYDAY_ORDER:
                // Takes the first GetEveryDayCount unmastered rows in table order; the next case
                // takes the same count at random.
                strExper = "SELECT * FROM [" + sTablename + "] WHERE " + GetUnPassedExpr() + " LIMIT 0," + GetEveryDayCount();
                break;
            case PublicConst.MENUITEMID_STUDYPLAN_EVERYDAY_RAN:
                strExper = "SELECT * FROM [" + sTablename + "] WHERE " + GetUnPassedExpr() + " ORDER BY RANDOM() LIMIT " + GetEveryDayCount();
                break;
            case PublicConst.MENUITEMID_ERRORBOOKS_ALL:
                // Error-book modes ignore the study level and the free-user filter. They list
                // items with at least one mistake, fewest mistakes first.
                strExper = "SELECT * FROM [" + sTablename + "] WHERE 错误次数>0 ORDER BY 错误次数,id";
                break;
            case PublicConst.MENUITEMID_ERRORBOOKS_SMARTFILTER:
                // Same as above, but drops items already at status 3.
                strExper = "SELECT * FROM [" + sTablename + "] WHERE 错误次数>0 AND 状态<3 ORDER BY 错误次数,id";
                break;
            default:
                break;
        }
        mCursorRS=mDB.rawQuery(strExper, null);
        InitAfterOpenRecordset(sTablename);
    }

    /*按单选、多选、判断题数组卷打开记录*/
    public void OpenRecordset(String sTablename,int iSCount,int iMCount,int iBCount){
        mIntSCount=iSCount;
        mIntMCount=iMCount;

        // TestItemID is a scratch table emptied for each paper. It is then filled section by
        // section: single choice, multiple choice, true/false.
        mDB.execSQL("DELETE FROM TestItemID");
        String strExper="INSERT INTO TestItemID SELECT id FROM ["+ sTablename+"] WHERE ";	/*随机选择条目放在临时表中*/
        mDB.execSQL(strExper+ GetRSIDRange(0,iSCount));
        mDB.execSQL(strExper+ GetRSIDRange(1,iMCount));
        mDB.execSQL(strExper+ GetRSIDRange(2, iBCount));
        //组卷次数+1
        mDB.execSQL("UPDATE [" + sTablename + "] SET 组卷次数=组卷次数+1 WHERE id IN (SELECT id FROM TestItemID)");

        strExper="SELECT * FROM [" + sTablename + "] WHERE id IN (SELECT id FROM TestItemID)";
        mCursorRS=mDB.rawQuery(strExper, null);
        InitAfterOpenRecordset(sTablename);
    }

    @SuppressLint("SimpleDateFormat")
    /*获得每天取题数*/
    private int GetEveryDayCount(){
        // Both stay 0 if their date fails to parse.
        long lngDT1 = 0;
        long lngDT2 = 0;
        int intReturn;
        Time t=new Time("Asia/Shanghai");
        t.setToNow();	/*取当前时间*/

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        try {
            // The test date is the stored yyyy-MM-dd string for the current table.
            lngDT1 = (df.parse(GetTestTime())).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }


        try {
            // Today's date in the Asia/Shanghai zone; Time.month is zero-based, hence the +1.
            lngDT2 = (df.parse(t.year+"-"+(t.month+1)+"-"+t.monthDay)).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        intReturn=(int)((lngDT1-lngDT2)/(1000*3600*24));	/*相差天数*/

        // Spreads the remaining items over the days left, rounding up: 95 unmastered items with 10
        // days left gives 10 per day. On or after the test day, every unmastered item is due.
        if (intReturn>0){
            intReturn=(int)Math.ceil(UnPassCount*1.0/intReturn);
        }
        else{
            intReturn=UnPassCount;
        }
        return intReturn;
    }
    /*获得考试时题目ID的范围*/
    private String GetRSIDRange(int iID,int iCount){
        String strRange;
        if (mBlnRegister){
            // Registered users draw iCount items from block iID (0 single, 1 multiple, 2
            // true/false), least-used first and random among ties. For example, iID 1 covers ids
            // 10001 to 20000.
            strRange=" id BETWEEN "+(iID*10000+1)+" AND "+(iID+1)*10000+" ORDER BY 组卷次数,RANDOM() LIMIT "+iCount;
        }
        else{
            int intLimit;
            if (iID<2){
                // Other users get the whole first 40 ids of a choice block, or the first 20 of the
                // true/false block, whatever iCount is. For example, iID 1 gives 10001 to 10040
                // with LIMIT 40.
                intLimit=40;
            }
            else{
                intLimit=20;
            }
            strRange=" id BETWEEN "+(iID*10000+1)+" AND "+(iID*10000+intLimit)+" ORDER BY 组卷次数,RANDOM() LIMIT "+intLimit;
        }
        return strRange;
    }


    /*获得题目ID的范围*/
    private String GetRSIDRange(){
        String strRange;

        // The trailing AND lets GetUnPassedExpr append the status test. For other users the
        // windows match those in the four-argument GetRSIDRange.
        if (mBlnRegister){
            strRange=" ";
        }
        else{
            strRange=" (id<=40 or id between 10001 and 10040 or id between 20001 and 20020) AND ";
        }

        return strRange;
    }

    /*获得未记住的表达式*/
    private String GetUnPassedExpr(){
        // With study level 0 this selects status 0 or below, meaning wrong or not yet done. Level
        // 2 also includes items answered right once or twice.
        return GetRSIDRange()+"状态<=" + GetStudyLevel();
    }
    /*初始化一些状态*/
    private void InitAfterOpenRecordset(String sTablename){
        // Stores the table that later updates, counts and GetTestTime use.
        mStrTablename = sTablename;
        SelectItemTotal = mCursorRS.getCount();
        if (RandomOptions){
            // Sized before SetRecordData runs below, because shuffling indexes this array by
            // cursor position.
            mStrOptionsChangeRule = new String[SelectItemTotal];
        }
        GetItemCount();
        GetUnPassCount();
        Sections=null;
        if (SelectItemTotal>0){
            // Listener calls come in the order FoundRecord, Moved, MoveToFirst, then MoveToLast
            // when there is only one row, so mOnListening must already be set.
            mOnListening.FoundRecord();
            mCursorRS.moveToFirst();
            SetRecordData();
            mOnListening.Moved(1, true, mCursorRS.isLast());
            mOnListening.MoveToFirst();
            if (mCursorRS.isLast()){
                mOnListening.MoveToLast();
            }
        }
        else{
            // With no rows the public fields are blanked rather than left holding the previous
            // row.
            ClearRecordData();
            mOnListening.NoFoundRecord();
        }
    }
    //##########################################打开考试记录#################################################

    //##########################################题目类别#################################################
    /*条目所属类别*/
    public boolean GetSection(String sTablename) {
        boolean found = false;
        String strExper;
        // Returns distinct non-empty categories, sorted.
        strExper="select 类别 from ["+sTablename+"] where 类别<>'' group by 类别 order by 类别";
        Cursor cursorSection = mDB.rawQuery(strExper, null);
        cursorSection.moveToFirst();
        int intSectionCount = cursorSection.getCount();
        // With no categories, Sections keeps its earlier value and false is returned.
        if(intSectionCount > 0){
            Sections=new String[intSectionCount];
            for (int i=0;i < intSectionCount;i++){
                Sections[i]=cursorSection.getString(0);
                cursorSection.moveToNext();
            }
            found = true;
        }else{
            found = false;
        }
        cursorSection.close();
        return found;
    }
    //##########################################题目类别#################################################

    /*下一条*/
    public void MoveNext(){
        if (SelectItemTotal==0){
            return;	/*没有记录*/
        }
        // At the end the cursor stays put and the listener only gets the last-record message.
        if (mCursorRS.isLast()){
            mOnListening.RaiseMessage(PublicConst.DATABASE_RAISEMSG_CODE_LAST,PublicConst.DATABASE_RAISEMSG_MSG_LAST);
        }
        else{
            mCursorRS.moveToNext();
            SetRecordData();
            mOnListening.Moved(1,false,mCursorRS.isLast());
            if (mCursorRS.isLast()){
                mOnListening.MoveToLast();
            }
        }
    }

    /*上一条*/
    public void MovePrevious(){
        if (SelectItemTotal==0){
            return;	/*没有记录*/
        }
        if (!mCursorRS.isFirst()){
            mCursorRS.moveToPrevious();
            SetRecordData();
            // Offset -1 marks a backward step; the last flag is false because a row follows.
            mOnListening.Moved(-1,mCursorRS.isFirst(),false);
            if (mCursorRS.isFirst()){
                mOnListening.MoveToFirst();
            }
        }
        else{
            mOnListening.RaiseMessage(PublicConst.DATABASE_RAISEMSG_CODE_FIRST,PublicConst.DATABASE_RAISEMSG_MSG_FIRST);
        }
    }
    /*移动到指定位置*/
    public void MoveToPostion(int iPostion){
        mCursorRS.moveToPosition(iPostion);
        SetRecordData();
        // Offset 0 marks a jump rather than a step.
        mOnListening.Moved(0,mCursorRS.isFirst(),mCursorRS.isLast());
    }

    /*获得指定位置的答案*/
    public String GetAnwserFromPostion(int iPostion){
        String strAnwser;
        String strTempAnwser="";
        strAnwser="";
        // Leaves the shared cursor at iPostion while the public fields still hold the earlier row.
        mCursorRS.moveToPosition(iPostion);
        strAnwser=DecryptText(mCursorRS.getBlob(3));
        if (RandomOptions){
            // Remaps only rows already shown with shuffled options. With rule "312", an answer of
            // "1" becomes "2", because original option 1 sits in slot 2.
            if (mStrOptionsChangeRule[iPostion]!=null){

                for (int i = 0; i < mStrOptionsChangeRule[iPostion].length(); i++){
                    if (strAnwser.indexOf(mStrOptionsChangeRule[iPostion].substring(i, i+1))>=0){
                        strTempAnwser=strTempAnwser+(i+1);
                    }
                }
                strAnwser=strTempAnwser;
            }
        }

        return strAnwser;
    }

    /*设置考试时间*/
    public void SetTestTime(String sTestDate,String sReviewDate){
        // GetTestTime returns an empty string when no Itembank row exists for this table, so that
        // case inserts instead of updating.
        if (GetTestTime().length()==0){
            /*尚无记录，添加之*/
            mDB.execSQL("INSERT INTO Itembank(name, testtime, reviewtime) VALUES (?,?,?)",
                    new Object[]{String.valueOf(mStrTablename), String.valueOf(sTestDate), String.valueOf(sReviewDate)});
        }
        else{
            /*有记录，更新*/
            mDB.execSQL("UPDATE Itembank SET testtime=?,reviewtime=? WHERE name=?",
                    new Object[]{String.valueOf(sTestDate), String.valueOf(sReviewDate), String.valueOf(mStrTablename)});
        }
    }

    /*获得考试时间*/
    public String GetTestTime(){
        String strDate;
        strDate="";
        Cursor cursor = mDB.rawQuery("SELECT testtime,reviewtime FROM Itembank WHERE name=?", new String[]{String.valueOf(mStrTablename)});
        // Returns only testtime, column 0, of the first matching row.
        if (cursor.getCount()!=0){
            cursor.moveToFirst();
            strDate=cursor.getString(0);
        }
        cursor.close();
        return strDate;
    }

    /*初始化学习记录*/
    public void InitStudyLog(){
        ClsCommonDialog commonDialog = new ClsCommonDialog(mContext);
        // The reset runs only from the positive button; the other two buttons do nothing.
        commonDialog.SetButtonClickListening(new ClsCommonDialog.ButtonClickListening(){
            public void PositiveButtonClick(){
                // Clears paper usage, status, error and exam counts on every row. It then reopens
                // the default unmastered recordset so the counts and current row reflect the
                // reset.
                mDB.execSQL("UPDATE [" + mStrTablename + "] SET 组卷次数=0,状态=0,错误次数=0,考试正确次数=0");
                mCursorRS = mDB.rawQuery("SELECT * FROM [" + mStrTablename + "] WHERE" + GetUnPassedExpr(), null);
                InitAfterOpenRecordset(mStrTablename);
                mOnListening.RaiseMessage(PublicConst.DATABASE_RAISEMSG_CODE_INITSTUDYLOG, PublicConst.DATABASE_RAISEMSG_MSG_INITSTUDYLOG);
            }
            public void NeutralButtonClick(){}
            public void NegativeButtonClick(){}
        });
        commonDialog.ShowMessageDialog("初始化学习记录", R.drawable.question, "执行初始化后，所有学习记录全部清零，确认执行？", false, "", "取消", "确定");
    }

    /*记录当前题的作答结果：iTimes为1答对，-1答错，其他值不再考；bTest是否为考试*/
    public void SetPassedTimes(int iTimes,boolean bTest){
        String strExpr;
        int intOldTimes,intTestTimes;
        switch (iTimes){
            case 1:	/*答对*/
                if (bTest){
                    // Column 14 holds the exam correct count. Three exam passes without an exam
                    // miss in between mark the item mastered.
                    intTestTimes=mCursorRS.getInt(14)+1;
                    strExpr="考试正确次数="+intTestTimes;
                    if (intTestTimes>=3){
                        strExpr=strExpr+",状态="+3;
                    }
                }
                else{
                    // Column 8 is status. In practice a correct answer adds one, so 2 becomes 3
                    // (mastered), while any negative status restarts at 1.
                    intOldTimes=mCursorRS.getInt(8);
                    if (intOldTimes>=0){
                        strExpr="状态="+(mCursorRS.getInt(8)+iTimes);
                    }
                    else{
                        strExpr="状态=1";
                    }
                }
                break;
            case -1:	/*答错*/
                // Column 9 counts mistakes. A positive status drops straight to -1, while 0 or
                // less goes one lower, so 0 becomes -1 and -1 becomes -2.
                strExpr="错误次数="+(mCursorRS.getInt(9)+1);
                intOldTimes=mCursorRS.getInt(8);
                if (intOldTimes>0){
                    strExpr=strExpr+",状态=-1";
                }
                else{
                    strExpr=strExpr+",状态="+(mCursorRS.getInt(8)-1);
                }
                if (bTest){
                    strExpr=strExpr+",考试正确次数=0";
                }
                break;
            default:	/*不再考*/
                // Any other iTimes marks the item mastered.
                strExpr="状态=" + 3;
        }
        mDB.execSQL("UPDATE ["+ mStrTablename+"] SET "+ strExpr +" WHERE id="+mCursorRS.getInt(0));

        // Refreshes UnPassCount only; SelectItemTotal and the cursor stay as they were when
        // opened.
        GetUnPassCount();

    }

    /*获得当前位置*/
    public int GetPostion(){
        return mCursorRS.getPosition();
    }
    /*获得总条数*/
    private void GetItemCount(){
        Cursor cursor = mDB.rawQuery("SELECT count(*) FROM [" + mStrTablename + "]", null);
        cursor.moveToFirst();	// 游标移动到第一项
        ItemTotal=cursor.getInt(0);
        cursor.close();
    }
    /*获得未作对条数*/
    private void GetUnPassCount(){
        Cursor cursor = mDB.rawQuery("SELECT count(*) FROM [" + mStrTablename + "] WHERE 状态<=" + GetStudyLevel(), null);
        cursor.moveToFirst();	// 游标移动到第一项
        UnPassCount=cursor.getInt(0);
        cursor.close();
    }
    /*清空记录数据*/
    private void ClearRecordData(){
        Number=0;
        RowID=0;
        Title="";
        Anwser="";
        Other="";
        Where="";
        Options=null;
    }
    /*设置记录数据*/
    private void SetRecordData(){
        // Number uses only the cursor position and id, so it can be set before the other fields.
        Number=GetNumber();
        RowID=mCursorRS.getInt(0);
        Title=mCursorRS.getString(1);
        // Columns 2, 3, 5 and 7 are stored encoded and go through DecryptText; the title in column
        // 1 is read as plain text.
        Anwser=DecryptText(mCursorRS.getBlob(3));
        Other=DecryptText(mCursorRS.getBlob(7));
        Where=DecryptText(mCursorRS.getBlob(5));
        // Ids below 20000 are choice questions with options separated by "||"; true/false rows get
        // two fixed options.
        if (RowID<20000){
            Options=DecryptText(mCursorRS.getBlob(2)).split("[|][|]");
            if(RandomOptions){
                // Shuffling needs Anwser to be decoded first, which happens above.
                SetRandomOptionsAndAnwser();
            }
        }
        else{
            String[] optionsT=new String[2];
            optionsT[0]="正确";
            optionsT[1]="错误";
            Options=optionsT;
        }
    }
    /*获得序号*/
    private int GetNumber(){
        int intPosition,intReturn;
        if (mIntSCount>0){
            /*组卷时按单选、多选、判断各部分分别编号*/
            intPosition= mCursorRS.getPosition()+1;
            // Numbers each section from 1. With 40 single and 40 multiple questions, positions 85
            // and 45 both show 5.
            if (intPosition>mIntSCount+mIntMCount){
                intReturn= intPosition-mIntSCount-mIntMCount;
            }
            else{
                if (intPosition>mIntSCount){
                    intReturn= intPosition-mIntSCount;
                }
                else{
                    intReturn= intPosition;
                }
            }
        }
        else{
            if (ResetNumber){
                intReturn= mCursorRS.getPosition()+1;
            }
            else{
                // Keeps only the number within the id block, so id 10023 shows 23.
                intReturn= mCursorRS.getInt(0)%10000;
            }
        }

        return intReturn;
    }
    /*设置随机备选项和答案*/
    private void SetRandomOptionsAndAnwser(){
        String [] optionsT;
        int intPostion,i;
        String strTempAnwser="";

        intPostion=mCursorRS.getPosition();

        // A rule is made once per position and reused, so revisiting a row keeps the same order.
        if (mStrOptionsChangeRule[intPostion]==null){	/*表达式为空，重新生成*/
            mStrOptionsChangeRule[intPostion]=GetRandomRule(Options.length);
        }
        optionsT= Options.clone();
        for (i = 0; i < Options.length; i++){
            // Slot i shows original option rule[i]. Rule digits are read one character each, which
            // assumes at most nine options.
            Options[i]=optionsT[Integer.parseInt(mStrOptionsChangeRule[intPostion].substring(i, i+1))-1];
        }


        for (i = 0; i < mStrOptionsChangeRule[intPostion].length(); i++){
            // Rewrites the answer's option digits into display slots, in ascending slot order.
            if (Anwser.indexOf(mStrOptionsChangeRule[intPostion].substring(i, i+1))>=0){
                strTempAnwser=strTempAnwser+(i+1);
            }
        }
        Anwser=strTempAnwser;
    }


    /*获得随机约束*/
    private String GetRandomRule(int iMax){
        String strReturn="";
        int[] intIDX=new int[iMax];
        int i,intIndex;

        for (i = 0; i < iMax; i++){
            intIDX[i]=i+1;
        }

        Random rnd = new Random();
        for (i = iMax; i > 0; i--){
            // Picks from the i entries not yet used and moves the last unused one into the gap, a
            // Fisher–Yates shuffle; iMax 3 can give "231".
            intIndex=rnd.nextInt(i);	/*产生一个随机数，范围为0到i-1*/
            strReturn=strReturn+intIDX[intIndex];
            intIDX[intIndex]=intIDX[i-1];
        }
        return strReturn;
    }


    /*获得学习标准*/
    private String GetStudyLevel(){
        int intLevel;
        SharedPreferences mPreference;
        mPreference=mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Read on every call, so a changed preference applies to the next query; the default is 0.
        intLevel=mPreference.getInt("StudyLevel", 0);

        return String.valueOf(intLevel);
    }

    /*解密数据*/
    private String DecryptText(byte[] bText){
        String strText = null;
        int intLength,i;
        byte bytTemp;
        intLength=bText.length;
        i=0;
        while(i < intLength){
            // Flips the lowest bit of each byte in place. The signed remainder still works for
            // negative bytes, since -4 becomes -3 and -3 becomes -4.
            if (bText[i]%2==0){
                bText[i]=(byte)(bText[i]+1);
            }
            else{
                bText[i]=(byte)(bText[i]-1);
            }
            i++;
        }
        i=1;
        // Then swaps pairs starting at index 1: for 5 bytes, 1 with 2 and 3 with 4. Byte 0 never
        // moves, and neither does the last byte of an even-length array.
        while( i<intLength-1){
            bytTemp=bText[i];
            bText[i]=bText[i+1];
            bText[i+1]=bytTemp;
            i=i+2;
        }

        try {
            // Decoded with Java's "unicode" charset name; if that name is unsupported, the result
            // stays null.
            strText=new String(bText,"unicode");
        } catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        return strText;
    }

}/*ClsDatabaseManager Ending*/
