/*
 * Builds input, wait, message and date-picker dialogs on one context and reports their button
 * clicks through two listener interfaces. Each click posts a Handler message whose what code picks
 * the listener method, so the callback runs after the click handler returns. The typed text and
 * the picked date are left in the public Tag field before the positive callback fires. The
 * matching listener must be set before a button is pressed, because the handler calls it without a
 * null check. CloseWaitDialog works only after ShowWaitDialog.
 */
package com.pelnovik.bkzs;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

public class ClsCommonDialog {

    private Context mContext;
    /**
     * After the positive callback, Tag holds the last input-box text or the date string
     * "year-month-day". A negative click leaves it unchanged.
     */
    public  String Tag;

    /**
     * Used by the message, input and date dialogs; the date dialog reports through
     * PositiveButtonClick.
     */
    public interface ButtonClickListening {
        void NegativeButtonClick();

        void NeutralButtonClick();

        void PositiveButtonClick();
    }

    /**
     * Used only by the wait dialog's single button.
     */
    public interface WaitDialogButtonClickListening
    {
        void CancelButtonClick();
    }

    private ProgressDialog mDialogWait;
    /**
     * The Handler is built with no Looper argument, so it binds to the looper of the thread that
     * constructs this object. That thread must have a looper, and the callbacks then run on it.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case HANDLER_BUTTONCLICK_NEGATIVE:
                    mDialogButtonListening.NegativeButtonClick();
                    break;
                case HANDLER_BUTTONCLICK_NEUTRAL:
                    mDialogButtonListening.NeutralButtonClick();
                    break;
                case HANDLER_BUTTONCLICK_POSITIVE:
                    mDialogButtonListening.PositiveButtonClick();
                    break;

                // This is the only code that goes to the wait-dialog listener; the other codes all
                // go to the button listener.
                case HANDLER_BUTTONCLICK_CANCEL:
                    mWaitDialogButtonClickListening.CancelButtonClick();
                    break;

                // The date code reuses PositiveButtonClick, so a listener can tell a date from
                // input text only by what Tag holds.
                case HANDLER_BUTTONCLICK_SETDATE:
                    Tag = msg.obj.toString();
                    mDialogButtonListening.PositiveButtonClick();
                    break;
            }

            return true;
        }
    });

    private static final int HANDLER_BUTTONCLICK_NEGATIVE = 0x00;
    private static final int HANDLER_BUTTONCLICK_NEUTRAL = 0x01;
    private static final int HANDLER_BUTTONCLICK_POSITIVE = 0x02;
    private static final int HANDLER_BUTTONCLICK_CANCEL = 0x3;

    private static final int HANDLER_BUTTONCLICK_SETDATE = 0x04;

    private ButtonClickListening mDialogButtonListening = null;
    private WaitDialogButtonClickListening mWaitDialogButtonClickListening = null;

    public ClsCommonDialog(Context mainview )
    {
        this.mContext = mainview;
    }

    //for message box
    public void SetButtonClickListening(ButtonClickListening  ClickListening){
        mDialogButtonListening = ClickListening;
    }
    
    //for wait dialog
    public void SetWaitDialogButtonClickListening(WaitDialogButtonClickListening ClickListening){
        mWaitDialogButtonClickListening = ClickListening;
    }
    
    public void ShowInputBox(String sTitel , int iIcon ,String sMessage , boolean bCancelable){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setIcon(iIcon);
        builder.setTitle(sTitel);
        builder.setMessage(sMessage);
        builder.setCancelable(bCancelable);
        final View textEntryView = LayoutInflater.from(mContext).inflate(R.layout.dialog_inputbox , null);
        final EditText editText = (EditText) textEntryView.findViewById(R.id.editInputboxText);
        builder.setView(textEntryView);

        builder.setPositiveButton("确定" ,new  DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Message msg = new Message();

                // Tag is set before the message is posted, so it already holds the text when
                // PositiveButtonClick runs.
                Tag = editText.getText().toString();
                msg.what = HANDLER_BUTTONCLICK_POSITIVE;
                
                mHandler.sendMessage(msg);
            }
        });

        builder.setNegativeButton("取消" , new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {

                mHandler.sendEmptyMessage(HANDLER_BUTTONCLICK_NEGATIVE);
            }
        });

        builder.show();
    }

    public void ShowWaitDialog(String sTitel, int iIcon, String sMessage,String sNegativeCaption, boolean bCancelable)
    {
        mDialogWait = new ProgressDialog(mContext);
        mDialogWait.setTitle(sTitel);
        mDialogWait.setCancelable(bCancelable);
        mDialogWait.setIcon(iIcon);
        mDialogWait.setMessage(sMessage);
        mDialogWait.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // This single-caption setButton gives the spinner one button. It posts the cancel code
        // first and then cancels the dialog.
        mDialogWait.setButton(sNegativeCaption,new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                mHandler.sendEmptyMessage(HANDLER_BUTTONCLICK_CANCEL);
                dialog.cancel();
                
            }            
        });

        mDialogWait.show();
    }

    public void CloseWaitDialog()
    {
        // mDialogWait is set only by ShowWaitDialog, so calling this first would hit a null field.
        mDialogWait.cancel();
    }

    public void ShowMessageDialog(String sTitel, int iIcon, String sMessage, boolean bCancelable,String sNegativeCaption,String sNeutralCaption,String sPositiveCaption)
    {

    	 AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    	 
        builder.setTitle(sTitel);
        builder.setCancelable(bCancelable);
        builder.setIcon(iIcon);
        builder.setMessage(sMessage);

        //确定按钮
        if (sPositiveCaption.length()>0) {
            builder.setPositiveButton(sPositiveCaption,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	mHandler.sendEmptyMessage(HANDLER_BUTTONCLICK_POSITIVE);
                    dialog.dismiss();
                }
            });
        }
        //取消按钮
        if (sNegativeCaption.length()>0) {
            builder.setNegativeButton(sNegativeCaption,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	mHandler.sendEmptyMessage(HANDLER_BUTTONCLICK_NEGATIVE );
                    dialog.dismiss();
                }
            });
        }
        //忽略按钮
        if (sNeutralCaption.length() > 0)
        {
            builder.setNeutralButton(sNeutralCaption,new  DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	mHandler.sendEmptyMessage(HANDLER_BUTTONCLICK_NEUTRAL);
                    dialog.dismiss();
                }
            });
        }

        builder.show();
    }

    public void ShowCalendarDialog()
    {
        // The current time is read in a fixed named time zone. Time.month is 0-based, which
        // matches what DatePickerDialog expects.
        Time timeNow =  new Time("Asia/Shanghai");

        // 取得系统时间
        timeNow.setToNow();

        ShowCalendarPicker(timeNow.year, timeNow.month, timeNow.monthDay);
    }

	public void ShowCalendarDialog(int iYear,int iMonth,int iDay)
	{
		ShowCalendarPicker(iYear, iMonth, iDay);
	}

    private void ShowCalendarPicker(int iYear,int iMonth,int iDay)
    {
        // The date-set listener does nothing; the picked date is read from the picker inside the
        // positive button below.
        final DatePickerDialog picker = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
            }
        }, iYear, iMonth, iDay);

        picker.setCancelable(true);
        picker.setTitle("设置考试时间");
        picker.setCanceledOnTouchOutside(true);

        // This button takes the place of the picker's own positive button and reads the date
        // straight from the DatePicker.
        picker.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                DatePicker datePicker = picker.getDatePicker();
                Message msgMessage = new Message();
                msgMessage.what = HANDLER_BUTTONCLICK_SETDATE;
                // getMonth is 0-based, hence the +1. The parts have no zero padding, so month
                // index 0 becomes "1".
                msgMessage.obj = datePicker.getYear() + "-" + (datePicker.getMonth()+1) + "-" +datePicker.getDayOfMonth();
                mHandler.sendMessage(msgMessage);
            }

        });

        // Cancel posts the negative code, and Tag keeps its old value.
        picker.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                mHandler.sendEmptyMessage(HANDLER_BUTTONCLICK_NEGATIVE);
            }
        });

        picker.show();
    }
}
