/*
 * Inflates the right-hand page layout and keeps references to its last, now and next labels,
 * centre frame, pull-to-refresh container, multi-column list and an image view, so a host can
 * drive them through the getters.
 */
package com.qualazo.my_views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualazo.once.tw.R;
import com.qualazo.waterfall.MultiColumnListView;

public class RightFragment extends Fragment{
    TextView last,now,next;
    FrameLayout centerly_full;
    SwipeRefreshLayout srl;
    MultiColumnListView mv;
    ImageView nonefull;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.item_layout_right, container, false);

        // These fields are assigned only here, so every getter returns null until onCreateView has
        // run, and afterwards returns the views of the most recent inflation.
        last = (TextView)view.findViewById(R.id.last_full_right);
        now = (TextView)view.findViewById(R.id.now_full_right);
        next = (TextView)view.findViewById(R.id.next_full_right);
        centerly_full = (FrameLayout)view.findViewById(R.id.centerly_full_right);
        srl = (SwipeRefreshLayout)view.findViewById(R.id.id_swipe_ly_full_right);
        mv = (MultiColumnListView)view.findViewById(R.id.pictestlist_full_right);
        nonefull = (ImageView)view.findViewById(R.id.none_full_right);
        return view;
    }

    public TextView getLast(){
        return last;
    }

    public TextView getnow(){
        return now;
    }

    public TextView getnext(){
        return next;
    }

    public FrameLayout getCenterly_full(){
        return centerly_full;
    }

    public SwipeRefreshLayout getSrl(){
        return srl;
    }

    public MultiColumnListView getMv(){
        return mv;
    }

    public ImageView getNone(){ return nonefull;}




}
