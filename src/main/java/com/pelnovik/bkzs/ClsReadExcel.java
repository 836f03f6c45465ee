/*
 * Reads cell text from an Excel workbook with the jxl library. Call OpenWorkbook, then OpenSheet,
 * then any number of GetCells, and CloseWorkbook at the end.
 */
package com.pelnovik.bkzs;

import java.io.File;
import java.io.IOException;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

public class ClsReadExcel {
	/*属性*/
	private Workbook mWorkbook; //Workbook
	private Sheet mSheet; //工作表对象
	private int mIntRows;	/*行数*/
	/*方法*/
	/*打开工作簿*/
	public boolean OpenWorkbook(String sFilename)
	{
		boolean blnReturn=false;
		try{
			mWorkbook=Workbook.getWorkbook(new File(sFilename));
			// Reached only when loading succeeds; a read or format error returns false and leaves
			// mWorkbook unchanged.
			blnReturn=true;
		} catch (BiffException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return blnReturn;
	}
	
	/*关闭工作簿*/
	public void CloseWorkbook()
	{
		mWorkbook.close();
	}
	
	/*打开工作表*/
	public boolean OpenSheet(String sSheetname)
	{
		mSheet=mWorkbook.getSheet(sSheetname);
		// A missing sheet reads as one without rows.
		if (mSheet==null)
		{
			mIntRows=0;
			return false;
		}
		mIntRows=mSheet.getRows();
		return true;
	}
	
	/*获得内容*/
	public String GetCells(int x,int y)
	{
		String strValue;
		
		strValue="";
		// x is the row and y the column. Rows can differ in length, so the column is checked
		// against each row, and anything out of range reads as empty.
		if (x<mIntRows && y<mSheet.getRow(x).length)
		{
			strValue=mSheet.getRow(x)[y].getContents();
		}
		
		return strValue;
	}

}
