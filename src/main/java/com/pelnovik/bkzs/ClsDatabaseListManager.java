/*
 * Tracks installed question-bank databases in a private SharedPreferences file that maps a bank
 * name to its .db file name. A local install copies a "name.db.ext" file into the database folder
 * and records the entry. An online install fetches a list on a worker thread, posts back through a
 * Handler, shows a multi-choice dialog and passes the picks to ClsUpdateManager, whose
 * per-download callback records each bank. Removal drops the entry and then deletes the database
 * file and its journal. mList carries the fetched lines from the thread to the handler.
 */
package com.pelnovik.bkzs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClsDatabaseListManager {
	private Context mContext;

	private final static String METHOD_GET = "GET";// 请求方法
	private static final int TIME_OUT = 3000; // 定义超时时长,这里的单位是毫秒
	private static final int HTTP_OK = 200; // 请求码，这里为200

	/**
	 * Name of the preferences file. Its getDatabasePath parent also serves as the download folder
	 * for online installs.
	 */
	private static final String M_STR_DATAFILENAME = "databaselist";
	
	private static final int HANDLER_GETLIST = 1;
	private List<String> mList;
	
	public ClsDatabaseListManager(Context activity){
		mContext = activity;
	}
	
	public Map<String,?> GetAllNames()
	{
		SharedPreferences sp = mContext.getSharedPreferences(M_STR_DATAFILENAME,Context.MODE_PRIVATE);

		return sp.getAll();
	}

	/**
	 * Returns the bank names, which are the preference keys, or null when none are recorded.
	 */
	public String[] GetAllInstalledDBKeys()
	{
		String[] strAllKeys = null;

		Map<String, ?> mapDBList = GetAllNames();

		if (!mapDBList.isEmpty())
		{
			strAllKeys = new String[mapDBList.size()];
			mapDBList.keySet().toArray(strAllKeys);
		}

		return strAllKeys;
	}

	/**
	 * 安装在线题库
	 */
	public void InstallDatabase()
	{
		new GetInformationToListClass(mContext.getString(R.string.app_String_URLDownlist)).start();
	}

	/**
	 * Expects a path to a file named "bank.database.ext" and reports the outcome in a toast.
	 */
	public void InstallDatabase(String sLocalFilename)
	{
		String[] strFiles;
		String strCopyResult;

		// The name is split on dots: "Math.math.zip" gives ["Math","math","zip"] and is copied as
		// math.db under key "Math". A name with any other number of dots is rejected.
		strFiles = new File(sLocalFilename).getName().split("[.]");

		//文件名格式为：题库名.数据库名.扩展名
		if (strFiles.length == 3)
		{	

			// getDatabasePath on the target name gives a file in the app's database folder, and
			// getParent yields that folder.
			strCopyResult = CopyFile(sLocalFilename,mContext.getDatabasePath(strFiles[1]+ ".db").getParent(),strFiles[1]+ ".db");

			// CopyFile returns an empty string on success and an error message otherwise. That
			// message is what the toast shows.
			if (strCopyResult.length() == 0) {

				SharedPreferences presRWConfig = mContext.getSharedPreferences(M_STR_DATAFILENAME, Context.MODE_PRIVATE);
				
				SharedPreferences.Editor editor = presRWConfig.edit();
				// The key is the text after the last '/' in the first name part.
				String[] strBasename = strFiles[0].split("/");
				editor.putString(strBasename[strBasename.length-1] ,strFiles[1] + ".db");

				editor.commit();
				
				strCopyResult = "安装完成！";
			}

			Toast.makeText(mContext, strCopyResult,Toast.LENGTH_SHORT).show();
		}
		else
			Toast.makeText(mContext, "文件名格式错误", Toast.LENGTH_SHORT).show();
	}

	public void RemoveDatabase(String sKey)
	{
		SharedPreferences presRWConfig = mContext.getSharedPreferences(M_STR_DATAFILENAME, Context.MODE_PRIVATE);

		// The file name is read before the key is removed. For an unknown key the default "" skips
		// all file deletion.
		String strDBFilename = presRWConfig.getString(sKey, "");

		SharedPreferences.Editor editor = presRWConfig.edit();
		editor.remove(sKey);
		editor.commit();

		if (strDBFilename.length() > 0) {
			File fileDB = mContext.getDatabasePath(strDBFilename);
			if (fileDB.exists())
			  fileDB.delete();

            // SQLite keeps a rollback journal named "<db>-journal" beside the database, so it is
            // deleted as well.
            File fileDBjournal = mContext.getDatabasePath(strDBFilename + "-journal");

            //删除日志文件
            if (fileDBjournal.exists())
                fileDBjournal.delete();
        }

	}

	 //用于从URL地址中获取信息，返回内容为一个list
	 private List<String> GetInformationToList(String strURL)
	 {
			// Returns only lines that contain a comma. A non-200 response or any caught exception
			// leaves the list empty, and DownloadDatabase reports that as no connection.
			HttpURLConnection httpConnection = null;
			InputStream inputStream = null;
			URL url; 
			String data;
			List<String> list=new ArrayList<String>();
    
			try
			{
				url = new URL(strURL);
 				httpConnection = (HttpURLConnection) url.openConnection();

				httpConnection.setDoInput(true);// 设置输入流,默认是true
				httpConnection.setConnectTimeout(TIME_OUT);// 设置链接超时时间
				httpConnection.setRequestMethod(METHOD_GET);// 设置请求方式
				httpConnection.setRequestProperty("accept", "*/*");// 设置接收数据的格式
				httpConnection.connect();// 开始链接
 
      			if (httpConnection.getResponseCode() == HTTP_OK)// 判断请求码，这里进行结果的获取和处理
      			{
					BufferedReader bufReader;
								
					inputStream = httpConnection.getInputStream();
					// The list is decoded as GB2312 text.
					bufReader = new BufferedReader(new InputStreamReader(inputStream,
							"GB2312"));

                    //读取HTTP页面，并转储到数组里
					while ((data = bufReader.readLine()) != null) {
						// 每行为“文件名,题库名”，空行等不成形的行略去
						if (data.split(",").length > 1) {
							// Kept lines are "file,name": "math.rar,Math" passes, while a blank
							// line or "abc" splits into one part and is dropped.
							list.add(data);
						}
					}
				}
    
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpConnection.disconnect(); // 关闭连接
			}
    
			return list;
	}
	
		/**
		 * Runs the network fetch off the thread that created this object. It stores the lines in
		 * mList and then posts HANDLER_GETLIST so the dialog is built on the handler's thread.
		 */
		private class GetInformationToListClass extends Thread
		{
			String strURL;
			
			public GetInformationToListClass(String sURL)
			{
				strURL = sURL;
			}
			@Override
			public void run() {
				 mList = GetInformationToList(strURL);
				 mHandler.sendEmptyMessage(HANDLER_GETLIST);
			}
		}
		
		/**
		 * The handler binds to the constructing thread's looper. DownloadDatabase therefore runs
		 * there and can show dialogs.
		 */
		private Handler mHandler =  new Handler(new Handler.Callback() {
		        	@Override
		        	public boolean handleMessage(Message msg) {
		        	
		        		switch(msg.what) 
		        		{ 
		        		   	case  HANDLER_GETLIST:
		        		   		DownloadDatabase(mList);
		        		   		break;
		        		} 
		        		return true;
		        		}
		        	});
	
	private void DownloadDatabase(final List<String> list)
	{
		if (!list.isEmpty())
		{
			// These arrays are filled in parallel from each "file,name" line. Names label the
			// dialog items, and the flags follow the dialog's checks by index.
			final String[] strItembankName =  new String[list.size()];
			final String[] strFilename =  new String[list.size()];
			final Boolean[] blnSelect =  new Boolean[list.size()];
			final List<String> lstSelected = new ArrayList<String>();
			
			for(int i=0; i < list.size();i++)
			{
				String[] str = list.get(i).split(",");
				
				strItembankName[i] = str[1];
				strFilename[i] = str[0];
				blnSelect[i] = false;
			}
			
            AlertDialog.Builder msgbox = new AlertDialog.Builder(mContext);

            msgbox.setTitle("请选择要安装的题库：");
            msgbox.setIcon(R.drawable.installdb);
            msgbox.setCancelable(false);
            msgbox.setMultiChoiceItems(strItembankName,null, new DialogInterface.OnMultiChoiceClickListener() {
                public void onClick(DialogInterface d, int i, boolean blnChecked) {
                    blnSelect[i] = blnChecked;
                }
            });

            msgbox.setPositiveButton(R.string.app_ButtonCaption_Yes,new DialogInterface.OnClickListener() {						
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    ClsUpdateManager upInstallDB =  new ClsUpdateManager(mContext);
                    upInstallDB.SetListening(new ClsUpdateManager.RaiseListening() {
                        @Override
                        public void DownloadedListening(int idx) {

                            String[] strFiles = lstSelected.get(idx).split(",");

                            SharedPreferences presRWConfig = mContext.getSharedPreferences(M_STR_DATAFILENAME, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = presRWConfig.edit();
                            // The bank name becomes the key and the download name, with ".rar"
                            // turned into ".db", becomes the value. So "math.rar,Math" stores Math
                            // → math.db.
                            editor.putString(strFiles[1], strFiles[0].replace(".rar", ".db"));

                            editor.commit();
                        }
                    });

                    for (int i = blnSelect.length - 1; i >= 0; i--)
                    {
                        if (blnSelect[i] == true)
                        {
                            lstSelected.add(list.get(i));
                        }
                    }

                    // lstSelected must be filled before this call. Files go to the database
                    // folder, and their addresses are built from the site URL resource.
                    upInstallDB.SetDownloadInfo(mContext.getDatabasePath(M_STR_DATAFILENAME).getParent(), lstSelected, mContext.getString(R.string.app_String_URLWebSite));
                    upInstallDB.ShowDownloadDialog();

                    dialog.dismiss();
                }
            });

            msgbox.setNegativeButton(R.string.app_ButtonCaption_Cancel, null).create();

            msgbox.show();
		}
		else
	       	 Toast.makeText(mContext, R.string.Update_Message_NoInternet, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Creates the target folder with a single-level mkdir if it is missing and deletes any
	 * existing target file. It then copies the whole source in one channel transfer. Both streams
	 * are closed by the try block, and the method returns "" or the exception's message.
	 */
	private String CopyFile(String sSrcFile,String sDestDir,String sNewFileName)
	{
		File fileSrcFile = new File(sSrcFile);
		File fileDestDir = new File(sDestDir);
		
		if (!fileDestDir.exists())
			fileDestDir.mkdir();
		
		File fileDestFile = new File(fileDestDir, sNewFileName);
		if (fileDestFile.exists())
			fileDestFile.delete();
		
		FileChannel fcin;
		FileChannel fcout;
		
		try (FileInputStream fis = new FileInputStream(fileSrcFile);
				FileOutputStream fos = new FileOutputStream(fileDestFile)) {
			fcin = fis.getChannel();
			fcout = fos.getChannel();
			
			// A single transferTo call from position 0 for the source's full size is made; its
			// returned byte count is not checked.
			fcin.transferTo(0,fcin.size(), fcout);
			
			fcin.close();
		    fcout.close();
		    
		    return "";
		    
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return e.getMessage();
		}
		catch (IOException e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}
}
