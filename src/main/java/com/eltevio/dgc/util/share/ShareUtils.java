/*
 * Builds and shows a one-key share panel and formats a post's share URL. Both shorter entry points
 * delegate to the eleven-argument showOneKeyShare: the first reuses postUrl as the content and
 * reports results by toast, and the second forces silent and show and reports to a web view. The
 * full method initializes the SDK and fills in the title, text, image, URLs and comment. When a
 * local image path is given, it switches the two WeChat platforms to image-only sharing, and it
 * adds a "more" button that opens the system share chooser.
 */
package com.eltevio.dgc.util.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.eltevio.dgc.UrlApi;
import com.eltevio.superlink.SuperLinkWebView;

import selnotia.ixoshop.R;

import java.io.File;

public class ShareUtils {

    /**
     * Puts the app's English id into the first %s and post_id into the second, so post "42"
     * becomes the path segment after "post/".
     */
    public static String getPostShareUrl(Context context, String post_id) {
        return String.format("http://share.example/app/%s/post/%s", context.getString(R.string.ant_app_en_id), post_id);
    }

    /**
     * Passes null for wv and callBackType, so results are always shown as toasts.
     */
    public static void showOneKeyShare(final Context context, String title, String postUrl, String imgId, String platform, boolean silent, boolean show, final String path) {
        showOneKeyShare(context, title, postUrl, postUrl, imgId, platform, silent, show, path, null, null);
    }

    public static void showOneKeyShareFromSuperWebView(final Context context, String title, String postUrl, String content, String imgId, final String path, SuperLinkWebView wv, String callBackType) {
        // Passes a null platform, so no target platform is preset.
        showOneKeyShare(context, title, postUrl, content, imgId, null, true, true, path, wv, callBackType);
    }

    public static void showOneKeyShare(final Context context, String title, final String postUrl, String content, String imgId, String platform, boolean silent, boolean show, final String path, SuperLinkWebView wv, String callBackType) {

        // The SDK is initialized on every call, before the OnekeyShare is configured.
        ShareSDK.initSDK(context, context.getResources().getString(R.string.shard_sdk_key));

        OnekeyShare oks = new OnekeyShare();

        // Both a web view and a callback type are needed for web-view reporting, and otherwise it
        // falls back to toasts.
        if (wv != null && callBackType != null) {
            oks.setCallback(new SharePlatformActionListener(wv, callBackType));
        } else {
            oks.setCallback(new SharePlatformActionListener(context));
        }

        oks.setTitle(title);

        // titleUrl是标题的网络链接
        oks.setTitleUrl(postUrl);


        // text是分享文本
        String simple = content + String.format(context.getString(R.string.oc_posts_details_share_from), context.getString(R.string.app_name));
        // The plain content is the share text, while the version with the "shared from" suffix
        // goes into the comment below.
        oks.setText(content);

        // imagePath是图片的本地路径，没有时使用网络图片
        if (path != null) {
            // A local image path takes priority, and without one a 500 by 500 image URL is built
            // from imgId, or from the app logo id when imgId is null.
            oks.setImagePath(path);
        } else {
            String imgUrl = UrlApi.getImgUrl(context, R.string.comm_cut_img_url, imgId == null ? context.getString(R.string.app_logo_id) : imgId, 500, 500);
            oks.setImageUrl(imgUrl);
        }

        oks.setUrl(postUrl);

        // comment是我对这条分享的评论
        oks.setComment(simple);
        // site是分享此内容的网站名称
        oks.setSite(context.getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(postUrl);

        // venueName是分享社区的名称
        oks.setVenueName(context.getString(R.string.app_name));
        // venueDescription是分享社区的描述
        oks.setVenueDescription(context.getString(R.string.app_desc));

        // In silent mode the platform grid is not shown.
        oks.setSilent(silent);//设置快捷分享，不显示九宫格

        // Presets a single target platform, and with null the user picks one.
        if (platform != null) {
            oks.setPlatform(platform);
        }

        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // For Moments and for friends, a local path switches the share to image-only using
                // that file, and without a path the default link share is kept.
                if (platform.getName().equals(WechatMoments.NAME)) { //"判断当前分享是不是朋友圈
                    if (path != null) {
                        paramsToShare.setShareType(Platform.SHARE_IMAGE);
                        paramsToShare.setImagePath(path);
                    }
                }

                if (platform.getName().equals(Wechat.NAME)) { //"判断当前分享是不是微信好友
                    if (path != null) {
                        paramsToShare.setShareType(Platform.SHARE_IMAGE);
                        paramsToShare.setImagePath(path);
                    }
                }
            }
        });

        // Adds a custom "more" button, with the same bitmap for both of its states, whose click
        // hands off to the system chooser.
        Bitmap enableLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_more);
        String label = context.getString(R.string.oc_me_more_platform);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                // 带图片的屏幕截屏
                if (path == null) {
                    // Without a screenshot only the post URL is sent, as plain text.
                    shareIntent.setType("text/plain");
                } else {
                    File pathTemp = new File(path);
                    // A missing file or a directory shows an error toast and opens no chooser.
                    if (!pathTemp.exists() || !pathTemp.isFile()) {
                        Toast.makeText(context, context.getString(R.string.oc_title_screen_shot_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    shareIntent.setType("image/png");
                    Uri imageUri = Uri.fromFile(new File(path));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                }
                String shareMsg = context.getString(R.string.oc_me_share);
                //设置分享标题
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareMsg);
                //设置分享内容
                shareIntent.putExtra(Intent.EXTRA_TEXT, postUrl);
                // The context may not be an activity, so the new-task flag is set.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                //设置分享列表的标题，并且每次都显示分享列表
                context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.oc_me_share)));
            }
        };

        oks.setCustomerLogo(enableLogo, enableLogo, label, listener);

        // With show false the panel is configured but never displayed, so nothing is shared.
        if (show) {
            // 启动分享GUI
            oks.show(context);
        }
    }

}
