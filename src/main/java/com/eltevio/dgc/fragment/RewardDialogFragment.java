/*
 * Shows a full-screen dialog with no title bar and a transparent background. It displays the name
 * passed to newInstance and closes when its confirm view is tapped. newInstance stores the image
 * id, uid and name as arguments, but only the name is read when the view is built, and after each
 * layout pass the scroll view is moved to its bottom.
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
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eltevio.dgc.util.SkinPackageManager;

import selnotia.ixoshop.R;

public class RewardDialogFragment extends DialogFragment {
    static final String REWARD_IMG_ID = "reward_img_id";
    static final String REWARD_UID = "reward_uid";
    static final String REWARD_NAME = "reward_name";
    private View view;
    private String userName;
    IGagDialog iGagDialog;

    /**
     * Builds the fragment through arguments, so the values are kept when the system recreates the
     * dialog.
     */
    public static RewardDialogFragment newInstance(String img_id, String uid, String name) {
        RewardDialogFragment rewardDialogFragment = new RewardDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(REWARD_IMG_ID, img_id);
        bundle.putString(REWARD_UID, uid);
        bundle.putString(REWARD_NAME, name);
        rewardDialogFragment.setArguments(bundle);
        return rewardDialogFragment;
    }


    public void setiGagDialog(IGagDialog iGagDialog) {
        this.iGagDialog = iGagDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature must be called before any content is added to the window, so it comes
        // before the layout is inflated.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view = inflater.inflate(R.layout.reward_dialog_layout, container);
        userName = getArguments().getString(REWARD_NAME);
        ((TextView)view.findViewById(R.id.name_tv)).setText(userName+"");
        // The confirm background comes from the current skin package, looked up by drawable name.
        view.findViewById(R.id.sure_tv).setBackgroundDrawable(SkinPackageManager.getDIYDrawable("oc_common_btn_selector"));
        view.findViewById(R.id.sure_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The listener is never removed, so every layout pass, including one caused by the
        // keyboard resizing the window, scrolls the content to the bottom.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ((ScrollView) view.findViewById(R.id.sv)).fullScroll(View.FOCUS_DOWN);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window sizes are set here because the dialog window exists by this point.
        // MATCH_PARENT on both axes makes the dialog fill the screen, and SOFT_INPUT_ADJUST_RESIZE
        // shrinks it when the keyboard opens.
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        getDialog().getWindow().setAttributes(layoutParams);

    }

    /**
     * Callback type taking a number of days; setiGagDialog stores an implementation in iGagDialog.
     */
    public interface IGagDialog {
        void onSureClick(int days);
    }
}
