/*
 * Holds the int and string constants shared across the app: request codes, menu item ids, database
 * operation types, handler message codes, and the codes and texts for messages raised at the first
 * or last record. Sub-menu ids are the parent id times 100 plus an index. For example, item type 1
 * gives 101 to 103, study plan 3 gives 301 to 303, and error book 4 gives 401 and 402. The same
 * number recurs across groups, so a value only has meaning within its own group.
 */
package com.pelnovik.bkzs;

/**
 * 用途：定义全局使用的常量
 */
public class PublicConst {
	public static final int REQUESCODE_NONE=0;
	public static final int REQUESCODE_TOOLSACTIVITY_FILELIST=1;
	//选择一个数据库后返回
	public static final int REQUESCODE_TOOLSACTIVITY_SELECTDATABASE=2;
	
	//全部试题
	public static final int MENUITEMID_ALLITEM =0;
	//Section
	public static final int MENUITEMID_SECTION =2;
	//设定考试时间
	public static final int MENUITEMID_SETTESTTIME =5;
	//试题类型
	public static final int MENUITEMID_ITEMTYPE =1;
	//试题类型：单选题
	public static final int MENUITEMID_ITEMTYPE_SCHOOIC=101;
	//试题类型：多选题
	public static final int MENUITEMID_ITEMTYPE_MCHOOIC=102;
	//试题类型：判断题
	public static final int MENUITEMID_ITEMTYPE_TRUEORFALSE=103;
	//自定义学习计划
	public static final int MENUITEMID_STUDYPLAN =3;
	//50题
	public static final int MENUITEMID_STUDYPLAN_50QUESTIONS=301;
	//每天（按实际题库顺序）
	public static final int MENUITEMID_STUDYPLAN_EVERYDAY_ORDER=302;
	//每天（大范围随机）
	public static final int MENUITEMID_STUDYPLAN_EVERYDAY_RAN=303;
	
	//查找试题
	public static final int MENUITEMID_FINDITEM =7;
	//初始化学习记录
	public static final int MENUITEMID_INITSTUDYLOG=8;
	//收藏
	public static final int MENUITEMID_USERITEMNUMBER =6;
	//错题本
	public static final int MENUITEMID_ERRORBOOKS =4;
	//错题本-全部错题
	public static final int MENUITEMID_ERRORBOOKS_ALL =401;
	//错题本-智能筛选错题
	public static final int MENUITEMID_ERRORBOOKS_SMARTFILTER =402;
	//数据库操作类型
	public static final int DATABASE_OPERATE_TABLE=0;
	/**
	 * The operation types run 0 to 4. Their values match the menu ids for all items, item type,
	 * section, study plan and error book, though the operation names differ.
	 */
	public static final int  DATABASE_OPERATE_ITEMTYPE=1;
	public static final int  DATABASE_OPERATE_SQL=2;
	public static final int  DATABASE_OPERATE_PLAN=3;
	public static final int  DATABASE_OPERATE_ERRORBOOKS=4;
	//Handler消息
	public final static int HANDLER_NOFOUND=1;
	public final static int HANDLER_FOUND=2;
	public final static int HANDLER_FINDITEM=27;
	public final static int HANDLER_MOVETOFIRST=10;
	public final static int HANDLER_MOVETOLAST=11;
	public final static int HANDLER_MENU_ALLITEM=21;
	public final static int HANDLER_MENU_SECTION=22;
	public final static int HANDLER_MENU_SETTESTTIME=25;
	public final static int HANDLER_MENU_ITEMTYPE=23;
	public final static int HANDLER_MENU_STUDYPLAN=24;
	public final static int HANDLER_MENU_FINDITEM=26;
	public final static int HANDLER_MENU_ERRORBOOKS=28;
	public final static int HANDLER_RAISEMESSAGE=13;
	public final static int HANDLER_MOVENORNAL=12;
	
	//RaiseError
	public final static int DATABASE_RAISEMSG_CODE_LAST=2;
	public final static int DATABASE_RAISEMSG_CODE_FIRST=1;
	public final static int DATABASE_RAISEMSG_CODE_INITSTUDYLOG=3;
	public final static String DATABASE_RAISEMSG_MSG_LAST="已是最后一条记录";
	public final static String DATABASE_RAISEMSG_MSG_FIRST="已是第一条记录";
	public final static String DATABASE_RAISEMSG_MSG_INITSTUDYLOG="学习记录已清空";
}
