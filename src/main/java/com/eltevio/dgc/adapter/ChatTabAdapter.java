package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.eltevio.dgc.entity.ScrollTabsEntity;

import selnotia.ixoshop.R;

import java.util.List;

/**
 * 聊天界面 头部tab Adapter
 */
public class ChatTabAdapter extends HomeTabAdapter {
    /**
     * 消息Tab 红点
     */
    private ImageView msgDotIv;
    /**
     * 通讯录Tab 红点
     */
    private ImageView addressBookDotIv;

    /**
     * Tab adapter for the chat screen. It keeps the red-dot views of the first two tabs so they
     * can be toggled later.
     */
    public ChatTabAdapter(Context context, List<ScrollTabsEntity> tabsList) {
        super(context, tabsList);
    }

    @Override
    public View getView(int i) {
        View view = super.getView(i);
        //第一个tab 为消息tab，记录其红点View
        if (i == 0) {
            // Only the view built last for each index is kept. The dot setters act on that view.
            msgDotIv = (ImageView) view.findViewById(R.id.tabs_read_dot_iv);
        } else if (i == 1) {
            //第二个tab 为通讯录tab，记录其红点View
            addressBookDotIv = (ImageView) view.findViewById(R.id.tabs_read_dot_iv);
        }
        return view;
    }

    /**
     * 控制 消息Tab 小红点显示、隐藏
     *
     * @param show true 显示 false 隐藏
     */
    public void showMsgTabRedDot(boolean show) {
        // Does nothing until getView has built tab 0.
        if (msgDotIv != null) {
            msgDotIv.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 控制 通讯录Tab 小红点显示、隐藏
     *
     * @param show true 显示 false 隐藏
     */
    public void showAddressBookTabRedDot(boolean show) {
        // Does nothing until getView has built tab 1.
        if (addressBookDotIv != null) {
            addressBookDotIv.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

}
