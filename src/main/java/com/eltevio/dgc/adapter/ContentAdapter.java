/*
 * Splits a post's body text into rows of plain text, images and voice clips and shows them one per
 * row in a list. The constructor parses the string once with dealContent, which walks regex
 * matches of image tokens such as [img:5] and voice tokens such as [yy:7:30] and records the text
 * between them. addImgOrYY turns each token into an entity. getView uses one layout for every row
 * and shows only the text, image or audio view that the entity's type calls for, loading images
 * through BitmapUtils with a fade-in.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.widget.custom.AudioPlayLayout;
import com.ixmerel.tools.bitmap.BitmapUtils;
import com.ixmerel.tools.bitmap.callback.BitmapLoadCallBack;
import com.ixmerel.tools.bitmap.callback.BitmapLoadFrom;
import com.ixmerel.tools.bitmap.config.BitmapDisplayConfig;
import com.ixmerel.tools.utils.ScreenUtil;
import com.ixmerel.tools.widget.CommonText;

import selnotia.ixoshop.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 详情文本内容Adapter
 */
public class ContentAdapter extends BaseAdapter{
	private Context mContext;
	private List<ContentEntity> list;
	private HashMap<String, String> imgwh;
	private BitmapUtils bitmapUtils;

	/**
	 * One parsed row; type decides which of text, imgId or yyId with yyLen is filled, and the
	 * other fields keep their defaults.
	 */
	class ContentEntity {
		public int type;
		public String text;
		public String imgId;
		public String yyId;
		public long yyLen;

	}

	/**
	 * A null or empty str leaves the list empty, so the adapter shows no rows.
	 */
	public ContentAdapter(Context context, String str, HashMap<String, String> imgwh) {
		mContext = context;
		list = new ArrayList<ContentEntity>();
		this.imgwh = imgwh;
		bitmapUtils = new BitmapUtils(mContext);
		//处理内容字段，如 [img:123]、[yy:123:48]
		if (!TextUtils.isEmpty(str)) {
			list.addAll(dealContent(str));
		}
	}

	
	private List<ContentEntity> dealContent(String str) {
		
		//正则表达式匹配
		Pattern pattern = Pattern.compile("\\[img:[0-9]{1,15}\\]{1,1}(.{1,20}\\(\\d{1,15}\\))*|\\[yy:[0-9]{1,15}:[0-9]{1,15}\\]");

		// The image alternative also swallows any following runs of up to 20 characters that end
		// in a parenthesised number. That text becomes part of the token and never appears as a
		// text row.
		Matcher matcher = pattern.matcher(str);
		List<ContentEntity> tmpList = new ArrayList<ContentEntity>();
		int oldEnd = 0;
		// These carry over between matches, but addImgOrYY picks the entity kind by matStr's
		// prefix, so a value left from an earlier token of the other kind is never used.
		String tmpImgId = "";
		String tmpYyId = "";
		long tmpYyLen = 0;

		//从内容中，拆分出文本、图片和语音。
		while (matcher != null && matcher.find()) {
			String matStr = matcher.group();
			if (matStr.startsWith("[img")) {
				// For "[img:123]" the search for ']' starts at index 4 and finds 8, and the
				// substring from 5 to 8 gives "123". Stopping at the first ']' also leaves out any
				// swallowed trailing text.
				int lastIdx = matStr.indexOf(']', "img:".length());
				tmpImgId = matStr.substring("img:".length() + 1, lastIdx);
			}
			if (matStr.startsWith("[yy")) {
				// For "[yy:123:48]" the slice from 4 to length-1 is "123:48", which splits into id
				// "123" and length 48.
				String tmpStr = matStr.substring("yy:".length() + 1, matStr.length() - 1);
				String[] infos = tmpStr.split(":");
				if (infos.length != 2) {
					continue;
				}
				tmpYyId = infos[0];
				tmpYyLen = Long.parseLong(infos[1]);
			}
			// jianxi is the gap since the end of the previous token. On the first match oldEnd is
			// 0, so jianxi equals start, and the first branch adds any text before the token as
			// its own row.
			int jianxi = matcher.start() - oldEnd;
			if (jianxi == matcher.start() && matcher.start() != 0) {
				ContentEntity entity = new ContentEntity();
				entity.type = VIEW_TYPE_TEXT;
				entity.text = str.substring(0, matcher.start());
				tmpList.add(entity);
				addImgOrYY(matStr, tmpList, tmpImgId, tmpYyId, tmpYyLen);
			} else if (matcher.start() == 0) {
				addImgOrYY(matStr, tmpList, tmpImgId, tmpYyId, tmpYyLen);
			}

			// From the second match on, a gap of more than one character becomes a text row before
			// the token, while a gap of zero or one character is dropped. For example, "[img:1]
			// [img:2]" yields two image rows and no row for the space.
			if (jianxi != matcher.start() && oldEnd > 0) {
				if (jianxi <= 1) {
					addImgOrYY(matStr, tmpList, tmpImgId, tmpYyId, tmpYyLen);
				} else {
					ContentEntity entity = new ContentEntity();
					entity.type = VIEW_TYPE_TEXT;
					entity.text = str.substring(oldEnd, matcher.start());
					tmpList.add(entity);
					addImgOrYY(matStr, tmpList, tmpImgId, tmpYyId, tmpYyLen);
				}
			}
			oldEnd = matcher.end();
		}
		// Text after the last token becomes the final row, and with no tokens at all the whole
		// string becomes one text row. For example, "hi[img:5]ok" gives text "hi", image "5", then
		// text "ok".
		if (oldEnd < str.length()) {
			ContentEntity entity = new ContentEntity();
			entity.type = VIEW_TYPE_TEXT;
			entity.text = str.substring(oldEnd, str.length());
			tmpList.add(entity);
		}
		return tmpList;
	}


	/**
	 * Adds one image entity or one voice entity, depending on which token kind matStr starts with.
	 */
	private void addImgOrYY(String matStr, List<ContentEntity> tmpList, String tmpImgId, String tmpYyId, long tmpYyLen) {
		if (matStr.startsWith("[img")) {
			ContentEntity entity = new ContentEntity();
			entity.type = VIEW_TYPE_IMG;
			entity.imgId = tmpImgId;
			tmpList.add(entity);
		}
		if (matStr.startsWith("[yy")) {
			ContentEntity entity = new ContentEntity();
			entity.type = VIEW_TYPE_YY;
			entity.yyId = tmpYyId;
			entity.yyLen = tmpYyLen;
			tmpList.add(entity);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}
	
	/**
	 * These are compile-time constants, which lets getView use them as case labels.
	 */
	private final int VIEW_TYPE_TEXT = 0;
	private final int VIEW_TYPE_IMG = 1;
	private final int VIEW_TYPE_YY = 2;

	class ViewHolder {
		CommonText ct;
		ImageView iv;
		AudioPlayLayout ap;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder = null;
		// All rows share one layout, so a new row starts with all three views hidden, and the
		// first switch then shows only the view for this row's type, also undoing what a recycled
		// row showed before.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.content_item_layout, null);
			holder = new ViewHolder();
			holder.ct = (CommonText) view.findViewById(R.id.content_item_ct);
			holder.iv = (ImageView) view.findViewById(R.id.content_item_iv);
			holder.ap = (AudioPlayLayout) view.findViewById(R.id.content_item_ap);
			holder.ct.setVisibility(View.GONE);
			holder.iv.setVisibility(View.GONE);
			holder.ap.setVisibility(View.GONE);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
			
		int type = list.get(i).type;
		switch (type) {
			case VIEW_TYPE_TEXT:
				holder.ct.setVisibility(View.VISIBLE);
				holder.iv.setVisibility(View.GONE);
				holder.ap.setVisibility(View.GONE);
				break;
			case VIEW_TYPE_IMG:
				holder.ct.setVisibility(View.GONE);
				holder.iv.setVisibility(View.VISIBLE);
				holder.ap.setVisibility(View.GONE);
				break;
			case VIEW_TYPE_YY:
				holder.ct.setVisibility(View.GONE);
				holder.iv.setVisibility(View.GONE);
				holder.ap.setVisibility(View.VISIBLE);
				break;
		}
		switch (type) {
			case VIEW_TYPE_TEXT:
				holder.ct.setText(list.get(i).text + "");

				break;
			case VIEW_TYPE_IMG:
				// The URL adds the image id and fixed w=540 and h=960 query values to the
				// comm_cut_img_url base.
				String imgUrlString = UrlApi.getUrl(mContext, R.string.comm_cut_img_url) + "?id=" + list.get(i).imgId + "&w=540&h=960";
				// adjustViewBounds with the screen width as maximum keeps the image's aspect ratio
				// while capping its width at the screen.
				holder.iv.setAdjustViewBounds(true);
				holder.iv.setMaxWidth(ScreenUtil.getScreenWidth(mContext));
				BitmapLoadCallBack callBack = new BitmapLoadCallBack() {
					@Override
					public void onPreLoad(View container, String uri, BitmapDisplayConfig displayConfig) {
						super.onPreLoad(container, uri, displayConfig);
					}

					@Override
					public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig displayConfig, BitmapLoadFrom from) {
						super.onLoadCompleted(container, uri, bitmap, displayConfig, from);
						// 淡入显示图片
						final TransitionDrawable transitionDrawable =
								new TransitionDrawable(new Drawable[]{TRANSPARENT_DRAWABLE, new BitmapDrawable(container.getResources(), bitmap)});
						((ImageView)container).setImageDrawable(transitionDrawable);
						// Fades from the shared transparent drawable to the loaded bitmap over 500
						// ms, replacing the drawable the loader set on the view.
						transitionDrawable.startTransition(500);
					}
				};
				bitmapUtils.display(holder.iv, imgUrlString, callBack);
				break;
			case VIEW_TYPE_YY:
				// The audio view receives the voice id and the length value parsed from the token.
				holder.ap.setAudioInfo(list.get(i).yyId, list.get(i).yyLen);
				break;
		}
		return view;
	}

	/**
	 * Static, so every instance's fade-ins share this one transparent drawable.
	 */
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(Color.TRANSPARENT);

	/**
	 * Builds the same 500 ms fade from transparent as the load callback in getView, for a given
	 * view and bitmap.
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		final TransitionDrawable transitionDrawable =
				new TransitionDrawable(new Drawable[]{TRANSPARENT_DRAWABLE, new BitmapDrawable(imageView.getResources(), bitmap)});
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(500);
	}
}
