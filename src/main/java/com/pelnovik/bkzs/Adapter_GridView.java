/*
 * Feeds a grid with numbered cells for a window of questions: mIntCount cells starting at absolute
 * index mIntStart in arrays shared with the caller. Each cell's background is picked from that
 * question's mark and whether it has an answer.
 */
package com.pelnovik.bkzs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Adapter_GridView extends BaseAdapter {
	/**
	 * Both arrays are indexed by absolute question number. mIntDoubt holds a mark from 0 to 3 and
	 * a null answer means unanswered.
	 */
	private String mStrAnwser[];
	private int[] mIntDoubt;
	
	private int mIntStart;
	private int mIntCount;	//总个数

	private TextView mTextView;
	LayoutInflater layoutInflater;
	
	/**
	 * The arrays must hold at least iStart+iLength entries, because getView reads index
	 * mIntStart+position.
	 */
	public Adapter_GridView(Context context,String[] sAnwser,int[] iDoubt,int iStart,int iLength){
		
		mStrAnwser = sAnwser;
		mIntDoubt = iDoubt;
		mIntCount = iLength;
		mIntStart = iStart;
		
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return mIntCount;
		
	}

	@Override
	public String getItem(int position) {
		// The label is 1-based, so position 0 gives "1".
		return  (position+1)+"";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		
		if (position <= mIntCount)
		{
			// A fresh cell is inflated on every call, and it takes the place of the passed
			// convertView.
			convertView = layoutInflater.inflate(R.layout.item_gridview, null);
			mTextView = (TextView)convertView.findViewById(R.id.textGridViewItem);
		
			// A mark of 0 or 1 also looks at whether an answer exists. Marks 2 and 3 take a fixed
			// colour regardless of the answer, and any other value keeps the layout's background.
			switch (mIntDoubt[mIntStart+position])
			{
					case 0:
						//普通
			         	if  (mStrAnwser[mIntStart+position]==null)
			         		mTextView.setBackgroundColor (0xFFDFDFDF);
			         	else
			         		mTextView.setBackgroundColor (0xFFCCFFAA);
			         	break;
					case 1:
					//疑问
						if (mStrAnwser[mIntStart+position]==null)
		         			mTextView.setBackgroundResource(R.drawable.doubtnormal);
		         		else 
		         			mTextView.setBackgroundResource(R.drawable.doubtanwser);
						mTextView.setPadding(2, 2, 2, 2);
	         			break;
					case 2:
					//错题
	         			mTextView.setBackgroundColor (0xffff0000);
						break;
					case 3:
					//积累
		         		mTextView.setBackgroundColor (0xFFAAFFCC);
		         		break;
		         	}
			
			// The number is relative to the window: with mIntStart 20, position 0 shows "1" but
			// reflects question 20's data.
			mTextView.setText((position+1) + "");
		
		}
		
		return convertView;
	}

}
