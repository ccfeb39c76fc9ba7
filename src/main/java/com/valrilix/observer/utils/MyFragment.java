/*
 * Base fragment that fetches the application object and its Safe settings when created, and can
 * slide right on exit. A caller turns the slide on with setAnimated, which stores the "mAnim" flag
 * in the fragment's arguments. onCreateAnimation reads that flag back when the fragment leaves.
 */
package com.valrilix.observer.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.valrilix.observer.App;
import com.valrilix.observer.R;

import ru.valrilix.settings.Safe;

public class MyFragment extends Fragment 
{
	protected App app;
	protected Safe safe;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		// The cast assumes App.getInstance() returns an App; subclasses may use app and safe only
		// after onCreate has run.
		app = (App)App.getInstance();
		safe = app.getSafe();
    }
	

    @Override
    public Animation onCreateAnimation(int transit,boolean enter,int nextAnim)
	{
		// The custom slide is used only on exit, only when no explicit exit animation was
		// requested (nextAnim 0), and only with the flag set; every other case uses the default.
		if (!enter && nextAnim == 0 && getArguments() != null && getArguments().getBoolean("mAnim",false))
			return AnimationUtils.loadAnimation(getActivity(),R.anim.fragment_slide_right_exit);
		else
			return super.onCreateAnimation(transit,enter,nextAnim);
	}
	
	//stores a flag in the arguments so the exit uses the slide-right animation
	public void setAnimated(boolean ok)
	{
		// An existing arguments bundle is reused so values already stored in it, such as a
		// position, are kept.
		Bundle b = getArguments();
		if (b == null) b = new Bundle();
		b.putBoolean("mAnim",ok);
		setArguments(b);
	}
}
