/*
 * Abstract adapter contract for posts paired with a parallel list of per-post flags, with two
 * factories that choose a concrete adapter from an integer resource. The two-argument factory adds
 * a switch that bypasses the resource choice.
 */
package com.eltevio.dgc.adapter.base;

import android.content.Context;
import android.widget.BaseAdapter;

import com.eltevio.dgc.adapter.PostsListAdapter;
import com.eltevio.dgc.adapter.Social_PostsListAdapter;
import com.eltevio.dgc.adapter.Social_PostsListHotAdapter;
import com.eltevio.dgc.entity.ActFlag;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;

import selnotia.ixoshop.R;

import java.util.List;

public abstract class BasePostAdapter<T,Y> extends BaseAdapter {
    public abstract void addData(List<T> postList, List<Y> flagList);

		public abstract void clearData(List<T> postList, List<Y> flagList);


		// style 1 is the social layout
		public  static BasePostAdapter<PostsSimpleInfo,ActFlag> getWhichAdapter( Context context ) {
			if (context.getResources().getInteger(R.integer.oc_custom_post_style) == 1)
				{return new Social_PostsListAdapter(context);}
			else 
				{return new PostsListAdapter(context);}
		}

        public  static BasePostAdapter<PostsSimpleInfo, ActFlag> getWhichAdapter(Context context, Boolean onlyLayout) {
            int type=context.getResources().getInteger(R.integer.oc_custom_post_style);
            // onlyLayout is a boxed Boolean, so passing null throws NullPointerException on
            // unboxing here. When it is true, the style read above is ignored and the hot adapter
            // is returned whatever the resource says.
            if (onlyLayout)
               return new Social_PostsListHotAdapter(context, onlyLayout);

            else {
                if (type == 1)
                { return new Social_PostsListAdapter(context); }
                else
                { return new PostsListAdapter(context);}

            }

		}

	}
