/*
 * A tools screen that turns button clicks into question-bank and app actions. Installing from a
 * local file starts Activity_Filelist for a result, and the chosen path returns through
 * onActivityResult into ClsDatabaseListManager. Online install, removal of installed banks, the
 * update check and the import screen are also handed to other classes from here. The two URL
 * buttons open a web address taken from a string resource.
 */
package com.pelnovik.bkzs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Toast;

public class Activity_Tools extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tools);
    }

    /**
     * Only the file-list request code is handled. Any result code other than 0 counts as a
     * selection, and the returned intent must then carry a "SelectFile" string extra.
     */
    @Override
    protected void onActivityResult(int requesCode,int returnCode,Intent intent)
    {
        super.onActivityResult(requesCode, returnCode, intent);

        switch(requesCode)
        {
            case PublicConst.REQUESCODE_TOOLSACTIVITY_FILELIST:
            //选择zip文件路径返回
                if (returnCode != 0)
                {
                    String strDBFilename = intent.getExtras().getString("SelectFile");

                    // The manager copies the chosen file into the app's database folder and shows
                    // its own success or error toast.
                    ClsDatabaseListManager dblm = new ClsDatabaseListManager(Activity_Tools.this);
                    dblm.InstallDatabase(strDBFilename);
                }
                break;
        }
    }

    public void buttonToolsInstallOnlineDatabaseClick(View v)
    {
        //安装在线题库
        ClsDatabaseListManager dblm = new ClsDatabaseListManager(Activity_Tools.this);
        dblm.InstallDatabase();

    }

    public void buttonToolsInstallLocalDatabaseClick(View v)
    {
        //安装本地题库文件
        Intent intent=new Intent();
        intent.setClass(Activity_Tools.this, Activity_Filelist.class);

        // The extension filter goes to the list screen under "ExtName". The request code set on
        // the next line is the one onActivityResult switches on.
        intent.putExtra("ExtName",".zip");
        startActivityForResult(intent, PublicConst.REQUESCODE_TOOLSACTIVITY_FILELIST);
    }

    public void buttonToolsRemoveDatabaseClick(View v)
    {
        //卸载题库

        final ClsDatabaseListManager DBList  = new ClsDatabaseListManager(Activity_Tools.this);

        // Null, not an empty array, means no bank is installed, so the null check below is the
        // empty case.
        final String[] strDBKeys = DBList.GetAllInstalledDBKeys();

        if (strDBKeys == null)
        {
            Toast.makeText(getApplicationContext(), "没有要卸载的题库！", Toast.LENGTH_SHORT).show();
        }
        else
        {
            // One flag per key, with the same index as the dialog items. The flags start false,
            // which matches passing null as the checked items.
            final boolean[] blnSelect =  new  boolean[strDBKeys.length];

            AlertDialog.Builder dialogDBList = new AlertDialog.Builder(Activity_Tools.this);

            dialogDBList.setTitle("选择要卸载的题库：");
            dialogDBList.setIcon(R.drawable.removedb);
            dialogDBList.setCancelable(false);
            dialogDBList.setMultiChoiceItems(strDBKeys,null, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface d, int i, boolean blnChecked) {
                    blnSelect[i] = blnChecked;
                }
            });

            dialogDBList.setPositiveButton(R.string.app_ButtonCaption_Yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Each checked entry is removed by its key, so the backward walk shifts no
                    // index in either array.
                    for (int i = blnSelect.length - 1; i >= 0; i--) {
                        if (blnSelect[i] == true) {
                            DBList.RemoveDatabase(strDBKeys[i]);
                        }
                    }

                    dialog.dismiss();
                }
            });

            dialogDBList.setNegativeButton(R.string.app_ButtonCaption_Cancel, null).create();

            dialogDBList.show();
        }
    }


    /**
     * Hands the feedback address to whatever app handles ACTION_VIEW for that URI.
     */
    public void buttonToolsQuestionClick(View v)
    {
        //在线反馈
        Uri uri =  Uri.parse(getString(R.string.About_String_URLQuestion));
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        startActivity(intent);
    }

    public void buttonToolsUpdateClick(View v)
    {
        //更新
        ClsUpdateManager cum = new ClsUpdateManager(Activity_Tools.this);
        cum.checkUpdate(false);
    }


    public void buttonToolsTempletClick(View v)
    {
        //访问工具页
        Uri uri =  Uri.parse(getString(R.string.app_String_URLTools));
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        startActivity(intent);
    }

    public void buttonToolsImportClick(View v)
    {
        //导入编辑好的试卷
        Intent intent=new Intent();
        intent.setClass(Activity_Tools.this, Activity_ImportData.class);

        startActivity(intent);
    }
}
