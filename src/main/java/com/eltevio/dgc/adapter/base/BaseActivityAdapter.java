/*
 * Abstract list adapter contract for appending or resetting data, plus a factory that picks a
 * concrete post-activity adapter from an integer resource.
 */
package com.eltevio.dgc.adapter.base;

import android.content.Context;
import android.widget.BaseAdapter;

import com.eltevio.dgc.adapter.ActivityAdapter;
import com.eltevio.dgc.adapter.Social_ActivityAdapter;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;

import selnotia.ixoshop.R;

import java.util.List;

public abstract class BaseActivityAdapter<T> extends BaseAdapter {
    public abstract void addData(List<T> postList);

		public abstract void clearData(List<T> postList);


		// style 1 is the social layout
		public  static BaseActivityAdapter<PostsSimpleInfo> getWhichAdapter( Context context ) {
			// The resource is read on each call, and any value other than 1 falls through to
			// ActivityAdapter.
			if (context.getResources().getInteger(R.integer.oc_custom_post_style) == 1)
				{return new Social_ActivityAdapter(context);}
			else 
				{return new ActivityAdapter(context);}
		}

	}
