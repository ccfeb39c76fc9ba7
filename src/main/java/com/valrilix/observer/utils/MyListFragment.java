/*
 * List-fragment twin of MyFragment: setAnimated stores the "mAnim" flag in the arguments, and
 * onCreateAnimation uses that flag to pick the slide-right exit.
 */
package com.valrilix.observer.utils;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.valrilix.observer.R;

public class MyListFragment extends ListFragment 
{
    @Override
    public Animation onCreateAnimation(int transit,boolean enter,int nextAnim)
	{
		// An entering fragment, an explicit nextAnim, missing arguments or an unset flag all fall
		// through to the default animation.
		if (!enter && nextAnim == 0 && getArguments() != null && getArguments().getBoolean("mAnim",false))
			return AnimationUtils.loadAnimation(getActivity(),R.anim.fragment_slide_right_exit);
		else
			return super.onCreateAnimation(transit,enter,nextAnim);
	}
	
	//stores a flag in the arguments so the exit uses the slide-right animation
	public void setAnimated(boolean ok)
	{
		Bundle b = getArguments();
		if (b == null) b = new Bundle();
		b.putBoolean("mAnim",ok);
		setArguments(b);
	}
}
