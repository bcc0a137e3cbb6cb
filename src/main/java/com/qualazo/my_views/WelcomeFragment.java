package com.qualazo.my_views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qualazo.once.tw.R;

public class WelcomeFragment extends Fragment {
	
	View view = null;
	/**
	 * Must be set through setImg before onCreateView runs; it is read only there, from the
	 * arguments, which a fragment the system recreates keeps.
	 */
	int imgId;
	 @Override
	 public View onCreateView(LayoutInflater inflater,
			 ViewGroup container, Bundle savedInstanceState) {
		 
		 view = inflater.inflate(R.layout.welcome_fragment, null);
		 
		 
		 imgId = getArguments().getInt("imgId");
		 ((ImageView)view.findViewById(R.id.welcome_Img)).setBackgroundResource(imgId);
		 return view;
	 }
	 
	 public void setImg(int id) {
		 this.imgId = id;
		 Bundle args = new Bundle();
		 args.putInt("imgId", id);
		 setArguments(args);
	 }

}
