/*
 * Master-detail fragment that keeps a list and a pager showing the same position. The list comes
 * from the inflated layout, and the pager is built in code and added to its container. Adapters
 * may be set before or after the view exists. Each setter stores the adapter and, once the view is
 * built, reapplies the current position. Clicks on the list and page swipes both go through
 * select. The arguments bundle stores the chosen position under "pos", so the position is kept
 * when the view is rebuilt.
 */
package com.valrilix.observer.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.valrilix.observer.App;
import com.valrilix.observer.R;

import ru.valrilix.settings.Safe;

public class MyMasterDetailPagerFragment extends Fragment implements ViewPager.OnPageChangeListener,AdapterView.OnItemClickListener
{
    private BaseAdapter leftAdapter = null;
    private PagerAdapter rightAdapter = null;
	protected App app;
	protected Safe safe;
	private ListView leftList;
	private ViewPager rightPager;
	/**
	 * Current position, shared by list and pager. onCreateView reloads it from the arguments.
	 */
	private int mPos = 0;

	public BaseAdapter getLeftAdapter()
	{
		return leftAdapter;
	}
	
	public PagerAdapter getRightAdapter()
	{
		return rightAdapter;
	}
	
	protected ListView getLeftList()
	{
		return leftList;
	}

	protected ViewPager getRightPager()
	{
		return rightPager;
	}
	
	protected int getPos()
	{
		return mPos;
	}

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		app = (App)App.getInstance();
		safe = app.getSafe();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v = inflater.inflate(R.layout.hd_list_pager,null);
		leftList = (ListView)v.findViewById(R.id.listView1);
		if (leftAdapter != null) leftList.setAdapter(leftAdapter);
		leftList.setOnItemClickListener(this);
		leftList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// The pager is built in code here, so getRightPager returns null until onCreateView has
		// run.
		rightPager = new ViewPager(getActivity());		
		ViewGroup vg = (ViewGroup)v.findViewById(R.id.linearLayout1);
		vg.addView(rightPager);
		if (rightAdapter != null) rightPager.setAdapter(rightAdapter);
		rightPager.setOnPageChangeListener(this);

		System.out.println("MyMasterDetailPagerFragment.onCreateView() checkpoint 1 "+mPos);
		// The position is reset, then read back from the "pos" argument; without arguments the
		// view starts at 0.
		mPos = 0;
		Bundle b = getArguments();
		if (b != null)
			mPos = b.getInt("pos",0);
		System.out.println("MyMasterDetailPagerFragment.onCreateView() checkpoint 2 "+mPos);
		// Adapters kept from before the view was rebuilt are set on that position again.
		if (leftAdapter != null) select(mPos, true);
		return v;
    }
	
	public void setLeftAdapter(BaseAdapter ba)
	{
		leftAdapter = ba;
		if (leftList != null) 
		{
			leftList.setAdapter(leftAdapter);
			select(mPos,true);
		}
	}
	
	public void setRightAdapter(PagerAdapter pa)
	{
		rightAdapter = pa;
		if (rightPager != null) 
		{
			rightPager.setAdapter(rightAdapter);
			select(mPos,true);
		}
	}
	
	/**
	 * Stores the position in the arguments before clamping, then clamps it to the list's range.
	 * Example: with 5 items and pos 7, the list checks item 4, but "pos" keeps 7. With 0 items,
	 * only negatives are changed (to 0). setRight is false when the pager itself reported the
	 * change.
	 */
	protected void select(int pos,boolean setRight)
	{
		mPos = pos;
		Bundle b = getArguments();
		if (b != null)
			b.putInt("pos",mPos);

		if (leftAdapter != null && mPos >= leftAdapter.getCount() && leftAdapter.getCount() != 0)
			mPos = leftAdapter.getCount()-1;
		if (mPos < 0) mPos = 0;

		// leftList must already exist; every caller shown reaches this point only after
		// onCreateView.
		leftList.setItemChecked(mPos,true);
		leftList.smoothScrollToPosition(mPos);
		if (setRight && rightPager != null)
			rightPager.setCurrentItem(mPos,false);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) 
	{
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
	}
	
	@Override
	public void onPageSelected(int position)
	{
		// setRight is false because the pager already shows this page; only the list is updated.
		select(position,false);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// Only clicks from the master list move the pager.
		if (parent == leftList)
			select(position,true);
	}
}
