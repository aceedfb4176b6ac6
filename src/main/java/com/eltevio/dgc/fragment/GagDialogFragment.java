/*
 * Dialog for choosing a gag duration for the user named in its arguments. newInstance stores the
 * uid and name. Five radio buttons map by index to minute values, and the confirm button passes
 * the chosen minutes to IGagDialog and then dismisses the dialog.
 */
package com.eltevio.dgc.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.eltevio.dgc.util.SkinPackageManager;
import com.eltevio.dgc.widget.custom.GRadioGroup;
import com.ixmerel.tools.utils.LogUtils;

import selnotia.ixoshop.R;

/**
 * 禁言时长选择框
 * 
 */

public class GagDialogFragment extends DialogFragment {

	/**
	 * Parallel to gagTimeVaule, so the button at index i selects the duration at index i.
	 */
	private int[] checkIds = new int[] { R.id.rb_1, R.id.rb_2, R.id.rb_3,
			R.id.rb_4, R.id.rb_5 };

	// 禁言时长，单位为分钟
	private int[] gagTimeVaule = new int[] { 24 * 60, 3 * 24 * 60,
			7 * 24 * 60, 30 * 60 * 24, 0 };

	/**
	 * The default is the first option, 1440 minutes, so confirming without a choice sends one day.
	 */
	private int gagTime = gagTimeVaule[0];
	IGagDialog iGagDialog;
	public static GagDialogFragment newInstance(String uid, String userName) {
		GagDialogFragment g = new GagDialogFragment();
		Bundle args = new Bundle();
		args.putString(GAG_UID, uid);
		args.putString(GAG_NAME, userName);
		g.setArguments(args);
		return g;
	}

	public void setiGagDialog(IGagDialog iGagDialog) {
		this.iGagDialog = iGagDialog;
	}

	static final String GAG_UID ="gag_uid";
	static final String GAG_NAME ="gag_name";
	private View view;
	private String userName;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Window features must be requested before the dialog's content is set, so this comes
		// first.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		view = inflater.inflate(R.layout.gag_dialog_layout, container);
		userName = getArguments().getString(GAG_NAME);
		TextView text = (TextView)view.findViewById(R.id.gag_dialog_user_name_tv);
		// Appending "" shows "null" when no name argument was given.
		text.setText(userName+"");
		view.findViewById(R.id.rb_1).setBackgroundDrawable(SkinPackageManager.getDIYDrawable("oc_posts_share_btn"));
		GRadioGroup gRadioGroup = new GRadioGroup(view, R.id.rb_1, R.id.rb_2,
				R.id.rb_3, R.id.rb_4, R.id.rb_5);
		gRadioGroup.setListener(new GRadioGroup.RadioGroupListener() {

			@Override
			public void checkChangeListener(int checkId) {
				LogUtils.i("checkId:" + checkId);
				// For rb_4 this sets 30*60*24 = 43200 minutes; an id not in checkIds leaves
				// gagTime unchanged.
				for (int i = 0; i < checkIds.length; i++) {
					if (checkIds[i] == checkId) {
						gagTime = gagTimeVaule[i];
					}
				}
			}
		});
		view.findViewById(R.id.gag_dialog_sure_tv).setBackgroundDrawable(SkinPackageManager.getDIYDrawable("oc_common_btn_selector"));
		view.findViewById(R.id.gag_dialog_sure_tv).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view)
				{
					// The listener is optional, and the dialog dismisses either way.
					if(iGagDialog!=null)
					{
						iGagDialog.onSureClick(gagTime);
					}
					dismiss();
				}
			});
		return view;
	}

	/**
	 * Receives the selected duration in minutes.
	 */
	public interface IGagDialog {
		void onSureClick(int time);
	}

}
