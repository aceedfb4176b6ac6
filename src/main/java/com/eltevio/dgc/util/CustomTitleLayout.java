/*
 * Provides a title bar view that inflates its content into itself and exposes its parts through
 * getters for callers to fill. Layout and child ids are looked up by name at runtime. The head
 * image and the more icon start hidden, and the left button finishes the hosting Activity. In the
 * layout editor nothing is inflated, so every view field stays null.
 */
package com.eltevio.dgc.util;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltevio.dgc.widget.custom.HeadTitleImgLayout;

public class CustomTitleLayout extends RelativeLayout {


    private Context mContext ;

    private ImageView titleMoreIV;
    private TextView leftBtn;
    private TextView titleText;
    private TextView rightBtn;

    private LinearLayout headImgLL;

    private RelativeLayout leftExpandRL;
    private RelativeLayout centerExpandRL;
    private LinearLayout rightExpandRL;

    private ImageView ci;

    private RelativeLayout rl;

    View.OnClickListener defaultBackListener;

    private boolean showLeftBtn = true;
    private boolean showRightBtn = true;
    /**
     * Delegates with null attributes.
     */
    public CustomTitleLayout(Context context) {
        this(context, null);
    }

    public CustomTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Calls init directly instead of chaining, so defStyle still reaches the superclass.
     */
    public CustomTitleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        if(!isInEditMode()) {
            // getIdentifier returns 0 when a name is missing, so renaming a layout or id breaks
            // this at runtime rather than at compile time. With attachToRoot true, inflate returns
            // this layout, so the lookups below search this view.
            View view = LayoutInflater.from(mContext).inflate(getResources().getIdentifier("w_custom_title_layout", "layout", mContext.getPackageName()),this,true);
            rl = (RelativeLayout)view.findViewById(getResources().getIdentifier("custom_rl", "id", mContext.getPackageName()));
            leftBtn = (TextView)view.findViewById(getResources().getIdentifier("custom_left_btn", "id", mContext.getPackageName()));
            leftExpandRL = (RelativeLayout)view.findViewById(getResources().getIdentifier("custom_left_expand_ll", "id", mContext.getPackageName()));
            centerExpandRL = (RelativeLayout)view.findViewById(getResources().getIdentifier("custom_center_expand_ll", "id", mContext.getPackageName()));
            titleText = (TextView)view.findViewById(getResources().getIdentifier("custom_title_tv", "id", mContext.getPackageName()));
            titleMoreIV = (ImageView)view.findViewById(getResources().getIdentifier("custom_title_more_iv", "id", mContext.getPackageName()));
            rightBtn = (TextView)view.findViewById(getResources().getIdentifier("custom_right_btn", "id", mContext.getPackageName()));
            rightExpandRL = (LinearLayout)view.findViewById(getResources().getIdentifier("custom_right_expand_ll", "id", mContext.getPackageName()));
            headImgLL = (LinearLayout)view.findViewById(getResources().getIdentifier("custom_right_head_img_ll", "id", mContext.getPackageName()));
            ci = (ImageView)view.findViewById(getResources().getIdentifier("custom_right_btn_ci", "id", mContext.getPackageName()));
            headImgLL.setVisibility(GONE);
            titleMoreIV.setVisibility(GONE);
           // If the context is not an Activity, the click does nothing.
           leftBtn.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View arg0) {  
	                    if (mContext instanceof Activity) {
	                        Activity activity = (Activity) mContext;
	                        if (activity != null) {
	                            activity.finish();
	                        }
	                    }
	                }
            });
        }

    }

    public RelativeLayout getRl() {
        return rl;
    }

    public void setTitleBgColor(int color){
        // Guards against the edit-mode case where rl was never bound.
        if(rl!=null){
            rl.setBackgroundColor(color);
        }
    }


    public void setRightBtnDrawable(int resId){
        // Ids of 0 or below are ignored and leave the background unchanged.
        if (resId>0){
            rightBtn.setBackgroundResource(resId);
        }
    }

    /**
     * 在标题中间区域添加头部标题布局，并清空标题文字
     * 
     * @param text
     */
    public void setTitleText(String text) {
    	// Earlier HeadTitleImgLayouts are not removed, so repeated calls stack them in the center
    	// area.
    	HeadTitleImgLayout headTitleImgLayout =  new HeadTitleImgLayout(mContext);
    	getCenterExpandRL().addView(headTitleImgLayout);
        titleText.setText("");
    }
    
    /**
     * 设置标题字体大小
     * 
     * @param size
     */
    public void setTitleTextSize(float size) {
        titleText.setTextSize(size);
    }
    
    /**
     * 设置标题字体颜色
     * 
     * @param color
     */
    public void setTitleTextColor(int color) {
        // color is a color resource id resolved through the resources, unlike setTitleBgColor,
        // which takes a color value directly.
        titleText.setTextColor(mContext.getResources().getColorStateList(color));
    }

    public TextView getTitleTex() {
        return titleText;
    }

    public ImageView getTitleMoreIV() {
        return titleMoreIV;
    }

    public RelativeLayout getLeftExpandRL() {
        return leftExpandRL;
    }

    public RelativeLayout getCenterExpandRL() {
        return centerExpandRL;
    }

    public LinearLayout getRightExpandLL() {
        return rightExpandRL;
    }
	public TextView getLeftBtn() {
		return leftBtn;
	}
	
	public TextView getRightBtn() {
		return rightBtn;
	}

	public ImageView getCi() {
		return ci;
	}

	/**
	 * Only the field is replaced and the view hierarchy is not changed, so the bound child stays
	 * on screen while getCi returns the new one.
	 */
	public void setCi(ImageView ci) {
		this.ci = ci;
	}

	public LinearLayout getHeadImgLL() {
		return headImgLL;
	}

	/**
	 * As with setCi, only the field changes, not the child shown in the layout.
	 */
	public void setHeadImgLL(LinearLayout headImgLL) {
		this.headImgLL = headImgLL;
	}
	
}
