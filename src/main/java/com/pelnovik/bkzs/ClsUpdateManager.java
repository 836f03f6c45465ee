/*
 * Checks a server for a newer app version and downloads one or more files behind a progress
 * dialog, then installs the APK when that is what was fetched. Background threads do the network
 * work and post message codes to mHandler, which shows the toasts, the new-version prompt and the
 * progress text, and starts installation. SetDownloadInfo must fill the parallel URL and filename
 * arrays before ShowDownloadDialog. DownloadFileThread then fetches the entry at
 * mIntDownloadedCount and starts a fresh thread for the next entry until it reaches the last one.
 */
package com.pelnovik.bkzs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class ClsUpdateManager {
	private static final int HANDLER_DOWNLOADING		= 0x001;	// 下载中
	private static final int HANDLER_DOWNLOADFINISH		= 0x002;	// 下载完成
	private static final int HANDLER_FOUNDNEW			= 0x003;	// 发现新版本
	private static final int HANDLER_NONEEDTOUPDATE		= 0x004;	// 无需更新
	private static final int HANDLER_NOINTERNET			= 0x005;	// 无法联网
	private static final int HANDLER_FOUNDERROR			= 0x006;	// 找到错误
	private static final String M_STR_DOWNLOADING		= "正在下载...";
	
	/**
	 * Index into mStrURL and mStrFilename of the file being fetched. The download thread advances
	 * it after each file.
	 */
	private int		mIntDownloadedCount	= 0;					// 下载中的索引
	private boolean	mBlnInstallAPK;								// 是否必须安装程序包
	private Boolean	mBlnAutoUpdate;								// 是否自动更新
	/**
	 * Set by the cancel button and checked after each buffer write. When it is true, the download
	 * thread stops writing the current file.
	 */
	private boolean	cancelUpdate	= false;					// 是否终止更新
	private String[]	mStrURL;								// 多个URL
	private String[]	mStrFilename;							// 多个Filename
	private String		mStrSavePath;
	/**
	 * Percentage written by the download thread and read by the handler when it refreshes the
	 * progress text.
	 */
	private int			progress;
	private Dialog		mDownloadDialog;
	private TextView	mTextDownProgress;
	private Context		mContext;
	
	private Handler	mHandler	= new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what){
				case HANDLER_DOWNLOADING:
					mTextDownProgress.setText(M_STR_DOWNLOADING+Integer.toString(progress)+"%");
					break;
				case HANDLER_DOWNLOADFINISH:
					// mBlnInstallAPK is set only when the user accepts the new-version prompt.
					if (mBlnInstallAPK)
						installApk();
					break;
					
				case HANDLER_FOUNDNEW:
					ShowNoticeDownloadDialog();
					break;

				case HANDLER_NONEEDTOUPDATE:
					Toast.makeText(mContext, R.string.Update_Message_NoUpdate, Toast.LENGTH_SHORT).show();
					break;

				case HANDLER_NOINTERNET:
					Toast.makeText(mContext, R.string.Update_Message_NoInternet, Toast.LENGTH_SHORT).show();
					break;

				case HANDLER_FOUNDERROR:
					Toast.makeText(mContext, R.string.Update_Message_UpdateFailure, Toast.LENGTH_LONG).show();
					break;
			}
			return true;
		}
	});
	
	RaiseListening	mOnListening	= null;
	public interface RaiseListening{
		void DownloadedListening(int DownIndex);
	}
	
	public void SetListening(RaiseListening mListening){
		mOnListening	= mListening;
	}
	
	public ClsUpdateManager(Context context) {
		mContext = context;
	}
	
	/**
	 * SetDownloadInfo must run first. This method keeps the dialog's text view for progress
	 * messages, then starts the first download thread.
	 */
	public void ShowDownloadDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.Update_Titel);
		builder.setCancelable(false);
		builder.setIcon(R.drawable.update);

		final LayoutInflater inflater =LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.dialog_progressbar, null);
		mTextDownProgress = (TextView)v.findViewById(R.id.textProgressBarMessage);
		
		builder.setView(v);

		builder.setNegativeButton(R.string.Update_ButtonCaption_CancelDownload, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelUpdate	= true;
			}
		});
		mDownloadDialog	= builder.create();
		mDownloadDialog.show();
	
		DownloadFile();				// 创建新线程，下载文件
	}

	/**
	 * Each entry is comma separated, and its first field is the remote file name. For example,
	 * entry "a.rar,x" is fetched from Url+"a.rar" and saved as "a.db".
	 */
	public void SetDownloadInfo(String LocalPath, List<String> lstLV, String Url){
		
		mStrSavePath	= LocalPath;
		mStrFilename	= new String[lstLV.size()];
		mStrURL			= new String[lstLV.size()];

		for (int i=0;i<lstLV.size();i++){
			String[] strFiles	= lstLV.get(i).split(",");

			mStrFilename[i]		= strFiles[0].replaceAll(".rar", ".db");				// 保存在本地的文件名
			mStrURL[i]			= Url+strFiles[0];
		}
		
	}
	
	/**
	 * An absolute path is kept as given. A relative path goes under external storage when it is
	 * mounted, and under the root otherwise. For example, "download" with storage mounted becomes
	 * the external directory plus "/download/". An empty path throws in substring and is shown as
	 * a toast.
	 */
	public void SetDownloadInfo(String LocalPath, String LocalFilename, String Url){
		try {
			if (LocalPath.substring(0,1).equals("/"))
				mStrSavePath		= LocalPath;
			else
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					mStrSavePath	= Environment.getExternalStorageDirectory()+"/"+LocalPath+"/";
				else
					mStrSavePath	= "/"+LocalPath;
			mStrFilename			= new String[1];
			mStrFilename[0]			= LocalFilename;
			mStrURL					= new String[1];
			mStrURL[0]				= Url;
		} catch (Exception e) {
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/*
	 * 检查软件更新
	 */
	public void checkUpdate(boolean blnAutoUpdate){
		mBlnAutoUpdate	= blnAutoUpdate;
		new CheckUpdate().start();
	}
	
	/*
	 * 对比版本
	 */
	private int CompareVersion(String version1, String version2){
		String[] versionArray1	= version1.replace("版本号：", "").replace(" ", "").split("\\.");
		String[] versionArray2	= version2.replace("版本号：", "").replace(" ", "").split("\\.");
		
		int	intDiffCode	= 0;
		int	minLenght	= Math.min(versionArray1.length, versionArray2.length);
		
		for (int idx=0; idx<minLenght; idx++){
			intDiffCode	= versionArray1[idx].length()-versionArray2[idx].length();
			if (intDiffCode!=0)
				break;
			intDiffCode	= versionArray1[idx].compareTo(versionArray2[idx]);
			if (intDiffCode!=0)
				break;
		}
		
		if (intDiffCode==0)
			intDiffCode	= versionArray1.length-versionArray2.length;
			
		return intDiffCode;
		
	}
	
	/*
	 * 检查软件更新
	 */
	private class CheckUpdate extends Thread {
		public void run() {
			String strLocalVerCode	= mContext.getString(R.string.About_LabelCation_VerNumber);
			
			ClsGetInfoFromWeb	getInfo	= new ClsGetInfoFromWeb();
			String strServiceVerCode	= getInfo.GetInformation(mContext.getString(R.string.Update_URL_NewVerCode));
			// In a manual check the user is also told about no update or no connection. An
			// automatic check shows nothing unless a newer version exists.
			if (strServiceVerCode!="") {
				// 比对版本号
				if (CompareVersion(strServiceVerCode, strLocalVerCode)>0){
					mHandler.sendEmptyMessage(HANDLER_FOUNDNEW);
				}else{
					if (!mBlnAutoUpdate)
						mHandler.sendEmptyMessage(HANDLER_NONEEDTOUPDATE);
				}
			} else
				if (!mBlnAutoUpdate)
					mHandler.sendEmptyMessage(HANDLER_NOINTERNET);
		}
	}
	
	/*
	 * 显示是否下载即将的新版本
	 */
	private void ShowNoticeDownloadDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.Update_Titel);
		builder.setMessage(R.string.Update_Message_FoundNewVer);
		builder.setCancelable(false);
		builder.setIcon(R.drawable.question);
		
		builder.setPositiveButton(R.string.Update_ButtonCaption_Now, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Saves to the relative "download" folder as bkzs.apk, the same name installApk
				// looks for.
				SetDownloadInfo("download", "bkzs.apk", mContext.getString(R.string.Update_URL_NewAPK));
				mBlnInstallAPK	= true;
				ShowDownloadDialog();
			}
		});
		builder.setNegativeButton(R.string.Update_ButtonCaption_Later, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		Dialog noticeDialog	= builder.create();
		noticeDialog.show();
	}

	/**
	 * 下载文件
	 */
	private void DownloadFile(){
		new DownloadFileThread().start();
	}
	
	/**
	 * 下载文件方法
	 *
	 */
    private class DownloadFileThread extends Thread {
    	public void run(){
            try {
                URL url				= new URL(mStrURL[mIntDownloadedCount]);

        		HttpURLConnection conn	= (HttpURLConnection) url.openConnection();
        		conn.connect();
        		int length				= conn.getContentLength();
        		InputStream is			= conn.getInputStream();

				// mkdir creates only the last path level, not any missing parents.
				File file			= new File(mStrSavePath);
				if (!file.exists()){
					file.mkdir();
				}

				File apkFile		= new File(mStrSavePath, mStrFilename[mIntDownloadedCount]);
				FileOutputStream fos= new FileOutputStream(apkFile);
				int count 			= 0;
				byte[] buf			= new byte[1024];
				
				while(true) {
					// read returns -1 at the end of the stream, which ends the loop. Progress is
					// posted after every read. For example, 512000 of 1024000 bytes gives 50.
					int numread	= is.read(buf);
					if (numread > 0)
						count+= numread;
                                        
					// 计算进度条的当前位置
					// 服务器未给出长度（-1）时不计进度
					progress	= length > 0 ? (int)(((float)count / length) * 100) : 0;
					// 更新进度
					mHandler.sendEmptyMessage(HANDLER_DOWNLOADING);

					if(numread <= 0){
						// 下载完成
						mHandler.sendEmptyMessage(HANDLER_DOWNLOADFINISH);
						// 通知侦听器
						if (mOnListening!=null){
							// The listener runs on this download thread, not on the handler's
							// thread, and receives the index of the finished file.
							mOnListening.DownloadedListening(mIntDownloadedCount);
						}
						break;          
					}
					
					// 写入文件
					fos.write(buf,0,numread);
					if (cancelUpdate){
                                        	// 用户取消了下载
                                        	break;
					}
                }
                                
				fos.close();
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
				// 非正常退出
				mHandler.sendEmptyMessage(HANDLER_FOUNDERROR);
			}

			// This step is reached after an error or a cancel as well. After the last index the
			// dialog closes. Otherwise a new thread fetches the next file, so files arrive in list
			// order.
			if (mIntDownloadedCount==(mStrFilename.length-1))
				mDownloadDialog.dismiss();
			else{
				mIntDownloadedCount++;
				DownloadFile();
			}
					
        }
    }

    /**
     * 安装APK文件
     */
	private void installApk(){
		// Returns silently if bkzs.apk is missing from the save path. Otherwise it asks the system
		// to open the file through a file URI with the package-archive MIME type.
		File apkfile	= new File(mStrSavePath, "bkzs.apk");
		if (!apkfile.exists()){
			return;
		}
		
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

}
