/*
 * Checks whether the device is registered by comparing stored bytes with the device ID encoded
 * through GetCodeString. If it is not registered, a dialog offers online registration, a trial or
 * closing. IsRegistered must run first, because it stores the hide code and the encoded device ID
 * that the registration thread and the result handler read. The registration thread posts its
 * outcome to mHandler. On success the handler keeps the encoded ID for GetRegistrInfo, and in
 * every case it closes the wait dialog and reports to the RegisterListening callback.
 */
package com.pelnovik.bkzs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ClsRegisterManager {
	private static final int HANDLER_REGISTER_SUCCESSED				= 0x001;	// 注册成功
	private static final int HANDLER_REGISTER_NOREGISTRATION		= 0x003;	// 注册失败
	
	/**
	 * Null until an online registration succeeds, then the bytes of the encoded device ID.
	 */
	byte[]	bytRegisterInfo = null;
	String	mStrRegistrDeviceID;
	String	mStrDeviceID;
	String	mStrHideCode;
	String	mStrRegisterResult;
	ClsCommonDialog	mWaitDialog;
	
	RegisterListening	mOnRegisterListening = null;
	public interface RegisterListening{
		public void Registered();
		public void Probation();
		public void Close();
	}
	
	public void SetRegisterListening(RegisterListening Listening){
		mOnRegisterListening = Listening;
	}
	
	public byte[] GetRegistrInfo(){
		return bytRegisterInfo;
	}
	
	/**
	 * The hide code must be stored before GetDeviceID runs, because encoding parses it as an
	 * integer, and a non-numeric code throws NumberFormatException.
	 */
	public boolean IsRegistered(byte[] sInfo, String sHideCode){
		mStrRegistrDeviceID	= new String(sInfo);
		mStrHideCode		= sHideCode;
		mStrDeviceID		= GetDeviceID(true);
		return mStrDeviceID.equals(mStrRegistrDeviceID);
	}
	
	public ClsRegisterManager(Context context) {
		mContext	= context;
	}
	
    /**
     * The device ID is shifted through GetCodeString only when it is non-empty and bEncrypted is
     * true.
     */
    private String GetDeviceID(boolean bEncrypted){
    	TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    	String strDeviceID = telephonyManager.getDeviceId();
    	if  (!strDeviceID.isEmpty() && bEncrypted == true)
    		strDeviceID = GetCodeString(strDeviceID, Integer.parseInt(mStrHideCode));
    	return strDeviceID;
    }
    
	public void ShowRegisterBox(){
		AlertDialog.Builder builder	= new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.Register_ButtonCaption_Register);
		builder.setCancelable(false);
		builder.setIcon(R.drawable.update);
		
		LayoutInflater inflater	= LayoutInflater.from(mContext);
        View view				= inflater.inflate(R.layout.dialog_register, null);
		builder.setView(view);
		
		final EditText	editOrdernumber	= (EditText)view.findViewById(R.id.textRegisterOrdernumber);
		
		builder.setPositiveButton(R.string.Register_ButtonCaption_Register, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mWaitDialog = new ClsCommonDialog(mContext);
				mWaitDialog.ShowWaitDialog("在线注册", R.drawable.update, "请稍后...", "取消", true);
				mWaitDialog.SetWaitDialogButtonClickListening(new ClsCommonDialog.WaitDialogButtonClickListening() {

					@Override
					public void CancelButtonClick() {
					}
				});
				new OnlineRegister(editOrdernumber.getText().toString(), mStrHideCode).start();
			}
		});

		builder.setNegativeButton(R.string.Register_ButtonCaption_Probation, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The listener is called without a null check, so SetRegisterListening must come
				// before any button is pressed.
				mOnRegisterListening.Probation();
				dialog.dismiss();
			}
		});

		builder.setNeutralButton(R.string.app_ButtonCaption_Cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mOnRegisterListening.Close();
				dialog.dismiss();
			}
		});
		
		builder.show();
	}
	
	/**
	 * Takes each character's 1-based position in the alphabet string, adds iAdd plus the
	 * character's 1-based index, wraps once past 62, and appends the character at the new
	 * position. For example, position 60 with iAdd 5 at index 3 gives 68, which wraps to 6.
	 */
	private String GetCodeString(String sSoureString, int iAdd){
		String strCodeString	= "";
		int intPos;
		String strSoureCode	= "xaMbOPcFX3d4w5eLTfIJygRDh1Ni7jWk8l0mSnVYozZpEGr6BqCQsUt9Hu2AvK";

		for (int i=1;i<=sSoureString.length();i++){
			String strTemp	= sSoureString.substring(i-1, i);
			intPos			= strSoureCode.indexOf(strTemp)+1;
			if (intPos>=0){
				intPos		= intPos+iAdd+i;
				if (intPos>62)
					intPos	= intPos-62;
				strCodeString	= strCodeString+strSoureCode.substring(intPos-1, intPos);
			}
		}
		
		return strCodeString;
	}

	private class OnlineRegister extends Thread {
		String	strURL;
		String	strHideCode;
		String	strOrdernumber;
		
		public OnlineRegister(String sOrdernumber, String sHideCode){
			strOrdernumber	= sOrdernumber;
			strHideCode		= sHideCode;
		}
		
		public void run() {
			String strUser	= strOrdernumber;
			try {
				strUser	= URLEncoder.encode(strOrdernumber, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 始终可用，保持原值
			}
			// The first request, with register=2, must answer exactly "OK". The second, with
			// register=1, must then answer "Close" for success. Any other reply is left in
			// mStrRegisterResult for the handler to show.
			strURL		= "http://www.register.example/product/register2.asp?user="+strUser+"&tablename=bkzs&passwd=PASSWORD_PLACEHOLDER&register=2&pid="+mStrDeviceID+"&hcode="+strHideCode+"&dev=5";
			ClsGetInfoFromWeb register	= new ClsGetInfoFromWeb();
			register.SetEncoding("UTF-8");
			mStrRegisterResult	= register.GetInformation(strURL);
			if (mStrRegisterResult.equals("OK")){
				strURL	= "http://www.register.example/product/register2.asp?user="+strUser+"&tablename=bkzs&passwd=PASSWORD_PLACEHOLDER&register=1&pid="+mStrDeviceID+"&hcode="+strHideCode+"&dev=5";
				mStrRegisterResult	= register.GetInformation(strURL);
				if (mStrRegisterResult.equals("Close"))
					mHandler.sendEmptyMessage(HANDLER_REGISTER_SUCCESSED);
				else
					mHandler.sendEmptyMessage(HANDLER_REGISTER_NOREGISTRATION);
			} else {
				mHandler.sendEmptyMessage(HANDLER_REGISTER_NOREGISTRATION);
			}
			
		}
	}
	
	/**
	 * Messages run on the Looper of the thread that constructed this manager, so dialog and toast
	 * work happens there rather than on the network thread.
	 */
	private Handler	mHandler	= new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what){
				case HANDLER_REGISTER_SUCCESSED:
					bytRegisterInfo	= mStrDeviceID.getBytes();
					mWaitDialog.CloseWaitDialog();
					Toast.makeText(mContext, "注册成功", Toast.LENGTH_LONG).show();
					mOnRegisterListening.Registered();
					break;
				case HANDLER_REGISTER_NOREGISTRATION:
					String strMessage;
					mWaitDialog.CloseWaitDialog();
					// An empty reply is treated as a connection timeout and replaced with a fixed
					// message. Otherwise the reply's <br> tags become newlines.
					if (mStrRegisterResult.length()>0)
						strMessage	= mStrRegisterResult.replaceAll("<br>", "\n");
					else
						strMessage	= "服务器连接超时，请稍后再试！";
					mWaitDialog.ShowMessageDialog("注册", R.drawable.update, strMessage, true, "确定", "", "");
					mWaitDialog.SetButtonClickListening(new ClsCommonDialog.ButtonClickListening() {
						
						@Override
						public void PositiveButtonClick() {
						}
						
						@Override
						public void NeutralButtonClick() {
						}
						
						@Override
						public void NegativeButtonClick() {
							mOnRegisterListening.Close();
						}
					});
			}
			return true;
		}
	});
	
	Context mContext;
}
