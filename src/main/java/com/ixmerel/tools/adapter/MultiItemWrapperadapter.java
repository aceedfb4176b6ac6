package com.ixmerel.tools.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Shows the rows of another adapter several to a list row: row r holds items r*columns to
 * r*columns+columns-1, side by side with equal widths and spacing pixels between them. Data is
 * changed in the wrapped adapter; its change notices are passed on to the list.
 */
public class MultiItemWrapperadapter extends BaseAdapter {

    private final Context mContext;
    private final BaseAdapter mAdapter;
    private final int mColumns;
    private final int mSpacing;

    public MultiItemWrapperadapter(Context context, BaseAdapter adapter, int columns, int spacing) {
        mContext = context;
        mAdapter = adapter;
        mColumns = columns;
        mSpacing = spacing;
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    @Override
    public int getCount() {
        return (mAdapter.getCount() + mColumns - 1) / mColumns;
    }

    /** The first item of the row. */
    @Override
    public Object getItem(int position) {
        return mAdapter.getItem(position * mColumns);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
        }
        for (int c = 0; c < mColumns; c++) {
            int index = position * mColumns + c;
            View old = c < row.getChildCount() ? row.getChildAt(c) : null;
            View cell;
            if (index < mAdapter.getCount()) {
                // An empty filler cell from a short last row is never handed back as a convert view.
                cell = mAdapter.getView(index, old instanceof Filler ? null : old, row);
            } else {
                cell = old instanceof Filler ? old : new Filler(mContext);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            params.leftMargin = c > 0 ? mSpacing : 0;
            if (cell != old) {
                if (old != null) {
                    row.removeViewAt(c);
                }
                if (cell.getParent() != null) {
                    ((ViewGroup) cell.getParent()).removeView(cell);
                }
                row.addView(cell, c, params);
            } else {
                cell.setLayoutParams(params);
            }
        }
        return row;
    }

    /** The empty cell that fills up a short last row. */
    private static class Filler extends View {
        Filler(Context context) {
            super(context);
            setVisibility(INVISIBLE);
        }
    }
}
