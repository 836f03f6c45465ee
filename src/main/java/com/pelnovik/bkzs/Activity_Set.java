/*
 * Shows the app's settings screen, which is backed by the private "config" preferences. onCreate
 * finds the widgets, attaches one shared text watcher to the six count and score fields, and then
 * fills every widget from stored values, using defaults where a key is absent. Each edit to those
 * six fields recomputes the total points and enables Save only when the total is above zero. Save
 * writes every widget back under the same keys, and the defaults button only resets the widgets,
 * so nothing is stored until Save is pressed.
 */
package com.pelnovik.bkzs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class Activity_Set extends ActionBarActivity {

	private CheckBox checkboxRandom;//随机题目答案
	private CheckBox checkboxAutoUpdate;//开启时自动更新
	private CheckBox checkboxNeedSubmit;//学习时提交答案
	private Spinner spinnerTestTime;//考试时间
	private Spinner spinnerStudyLevel;//学习难度
	
	private Button buttonSave;//保存设置

	private EditText editSingleChoiceCount;//单选题抽取数量 
	private EditText editMultipleChoiceCount;//多选题抽取数量 
	private EditText editBooleanItemCount;//判断题抽取数量
	private EditText editSingleChoiceValue;//单选题分数
	private EditText editMultipleChoiceValue;//多选题分数
	private EditText editBooleanItemValue;//判断题分数
	private TextView textTotalPoints;//总分
	
	/**
	 * Holds the "config" preferences. The key names and types used here must match those used when
	 * loading and saving.
	 */
	private SharedPreferences presRWConfig;//保存参数设置
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		
		checkboxRandom=(CheckBox)findViewById(R.id.chkRandomOptional);
		checkboxAutoUpdate=(CheckBox)findViewById(R.id.checkSetAutoUpdate);
		checkboxNeedSubmit=(CheckBox)findViewById(R.id.checkSetNeedSubmitOfStudy);
		spinnerTestTime=(Spinner)findViewById(R.id.spinnerSetTestTime);
		spinnerStudyLevel=(Spinner)findViewById(R.id.spinnerSetStudyLevel);
		buttonSave=(Button)findViewById(R.id.buttonSetSave);
		
		editSingleChoiceCount=(EditText)findViewById(R.id.editSetSingleChoiceCount);
		editMultipleChoiceCount=(EditText)findViewById(R.id.editSetMultipleChoiceCount);
		editBooleanItemCount=(EditText)findViewById(R.id.editSetBooleanItemCount);
		editSingleChoiceValue=(EditText)findViewById(R.id.editSetSingleChoiceValue);
		editMultipleChoiceValue=(EditText)findViewById(R.id.editSetMultipleChoiceValue);
		editBooleanItemValue=(EditText)findViewById(R.id.editSetBooleanItemValue);
		textTotalPoints=(TextView)findViewById(R.id.textSetTotalPoints);
		
		// Gives all six number fields the same input type, so they accept the same kind of entry.
		int intInputType=4096;
		editSingleChoiceCount.setInputType(intInputType);
		editMultipleChoiceCount.setInputType(intInputType);
		editBooleanItemCount.setInputType(intInputType);
		editSingleChoiceValue.setInputType(intInputType);
		editMultipleChoiceValue.setInputType(intInputType);
		editBooleanItemValue.setInputType(intInputType);
		
		// One watcher serves all six fields. It is attached before the fields are filled below, so
		// the setText calls in onCreate already compute the total and set the Save button's state.
		EditChangedListener textChangeListene=new EditChangedListener();
		editSingleChoiceCount.addTextChangedListener(textChangeListene);
		editMultipleChoiceCount.addTextChangedListener(textChangeListene);
		editBooleanItemCount.addTextChangedListener(textChangeListene);
		editSingleChoiceValue.addTextChangedListener(textChangeListene);
		editMultipleChoiceValue.addTextChangedListener(textChangeListene);
		editBooleanItemValue.addTextChangedListener(textChangeListene);
		
		presRWConfig=getSharedPreferences("config", Context.MODE_PRIVATE);
		
		checkboxAutoUpdate.setChecked(presRWConfig.getBoolean("AutoUpdate", true));
		checkboxNeedSubmit.setChecked(presRWConfig.getBoolean("NeedSubmitOfStudy", true));
		// Spinner positions are stored as indexes, so the stored value must stay inside the
		// spinner's item range.
		spinnerStudyLevel.setSelection(presRWConfig.getInt("StudyLevel", 0));
		checkboxRandom.setChecked(presRWConfig.getBoolean("RandomOptions", true));
		spinnerTestTime.setSelection(presRWConfig.getInt("TestTime", 1));
		// With the defaults, the total comes to 40*1 + 40*1 + 20*1 = 100.
		editSingleChoiceCount.setText(Integer.toString(presRWConfig.getInt("SCCount", 40)));
		editMultipleChoiceCount.setText(Integer.toString(presRWConfig.getInt("MCCount", 40)));
		editBooleanItemCount.setText(Integer.toString(presRWConfig.getInt("BICount", 20)));
		editSingleChoiceValue.setText(Float.toString(presRWConfig.getFloat("SCValue", 1f)));
		editMultipleChoiceValue.setText(Float.toString(presRWConfig.getFloat("MCValue", 1f)));
		editBooleanItemValue.setText(Float.toString(presRWConfig.getFloat("BIValue", 1f)));
	}
		
	/**
	 * Returns 0 for an empty field or text that is not an integer, so callers never see a parse
	 * exception.
	 */
	private int GetItemCount(EditText E){
		int intText=0;
		if(E.length()>0){
			try{
				intText=Integer.parseInt(E.getText().toString());
			}catch(NumberFormatException e){
				intText=0;
			}
		}
		return intText;
	}
	
	/**
	 * Works like GetItemCount but parses a float. Empty or unparseable text also yields 0.
	 */
	private float GetItemValue(EditText E){
		float floValue=0;
		if(E.length()>0){
			try{
				floValue=Float.parseFloat(E.getText().toString());
			}catch(NumberFormatException e){
				floValue=0;
			}
		}
		return floValue;
	}
	
	//退出按钮按下
	public void buttonSetReturnClick(View v){
		finish();
	}
	//保存按钮按下
	public void buttonSetSaveClick(View v){
		// Saves the values as parsed, so a blank or invalid field is stored as 0.
		SharedPreferences.Editor editor = presRWConfig.edit();
		editor.putInt("SCCount", GetItemCount(editSingleChoiceCount));
		editor.putInt("MCCount", GetItemCount(editMultipleChoiceCount));
		editor.putInt("BICount", GetItemCount(editBooleanItemCount));
		editor.putFloat("SCValue", GetItemValue(editSingleChoiceValue));
		editor.putFloat("MCValue", GetItemValue(editMultipleChoiceValue));
		editor.putFloat("BIValue", GetItemValue(editBooleanItemValue));
		editor.putBoolean("RandomOptions", checkboxRandom.isChecked());
		editor.putInt("TestTime", spinnerTestTime.getSelectedItemPosition());
		editor.putInt("StudyLevel", spinnerStudyLevel.getSelectedItemPosition());
		editor.putBoolean("AutoUpdate", checkboxAutoUpdate.isChecked());
		editor.putBoolean("NeedSubmitOfStudy", checkboxNeedSubmit.isChecked());
		// commit writes the values synchronously before the toast confirms the save.
		editor.commit();
		
		Toast.makeText(getApplicationContext(), getString(R.string.Set_Message_Saved), Toast.LENGTH_SHORT).show();
	}
	//初始化按钮按下
	public void buttonSetDefaultClick(View v){
		// Restores the same defaults used when loading, but only in the widgets. Each setText
		// fires the watcher, so the total and the Save button update straight away.
		checkboxAutoUpdate.setChecked(true);
		checkboxNeedSubmit.setChecked(true);
		spinnerStudyLevel.setSelection(0);
		checkboxRandom.setChecked(true);
		spinnerTestTime.setSelection(1);
		editSingleChoiceCount.setText("40");
		editMultipleChoiceCount.setText("40");
		editBooleanItemCount.setText("20");
		editSingleChoiceValue.setText("1");
		editMultipleChoiceValue.setText("1");
		editBooleanItemValue.setText("1");
	}
	
	/**
	 * Recomputes the total after any change to any of the six watched fields. The other two
	 * callbacks do nothing.
	 */
	class EditChangedListener implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Re-reads all six fields rather than just the edited one, because any of them can
			// change the total.
			int intSingleChoiceCnt=GetItemCount(editSingleChoiceCount);
			int intMultipleChoiceCnt=GetItemCount(editMultipleChoiceCount);
			int intBooleanItemCnt=GetItemCount(editBooleanItemCount);
			float floSingleChoiceValue=GetItemValue(editSingleChoiceValue);
			float floMultipleChoiceValue=GetItemValue(editMultipleChoiceValue);
			float floBooleanItemValue=GetItemValue(editBooleanItemValue);
			// The cast truncates the total toward zero. For example, 3 single-choice items at 0.5
			// and nothing else give 1.5, which is shown as 1.
			int intSum = (int)(intSingleChoiceCnt*floSingleChoiceValue
					+intMultipleChoiceCnt*floMultipleChoiceValue
					+intBooleanItemCnt*floBooleanItemValue);
			textTotalPoints.setText(Integer.toString(intSum));
			// A zero or negative total disables Save, for example when every count is blank.
			buttonSave.setEnabled(intSum>0?true:false);
		}
		
	}
}
