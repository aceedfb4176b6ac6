package com.eltevio.dgc.mvp.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.mvp.view.IUploadPicView;
import com.eltevio.dgc.util.FileIOUtils;
import com.eltevio.dgc.util.PictureUtil;
import com.eltevio.dgc.util.http.OCHttpUtils;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.WRequestParams;
import com.ixmerel.tools.http.callback.RequestCallBack;
import com.ixmerel.tools.http.client.WHttpRequest;
import com.ixmerel.tools.utils.LogUtils;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import selnotia.ixoshop.R;

/**
 * 上传图片: sends a picture to comm_up_img_url and reports to the view, on the main thread, the
 * share sent so far ("45%"), then the img_id the server gave it or why it failed.
 */
public class UploadPicPresenter {

	private Context mContext;
	private IUploadPicView iUploadPicView;
	private Handler handler = new Handler(Looper.getMainLooper());

	public UploadPicPresenter(Context context, IUploadPicView view) {
		this.mContext = context;
		this.iUploadPicView = view;
	}

	/**
	 * The picture is sent as "<millis>_<n>_<kind>.jpg" (kind "user" for a head image, "pindao" for a
	 * channel logo; n keeps two pictures sent in the same millisecond apart). Unless isOriginal, it is
	 * first made smaller (about 480 x 800) and compressed.
	 */
	public void upload(final String path, final String kind, final boolean isOriginal) {
		if (path == null || !new File(path).exists()) {
			iUploadPicView.uploadFail("图片不存在");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File file;
				try {
					file = File.createTempFile(System.currentTimeMillis() + "_", "_" + kind + ".jpg",
							new File(FileIOUtils.createReduceDir()));
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
					failed();
					return;
				}
				boolean made;
				if (isOriginal) {
					FileIOUtils.copyFile(path, file.getPath());
					made = file.length() > 0;
				} else {
					made = compress(path, file);
				}
				if (made) {
					send(file);
				} else {
					file.delete();
					failed();
				}
			}
		}).start();
	}

	private void failed() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				iUploadPicView.uploadFail("图片读取失败");
			}
		});
	}

	private boolean compress(String path, File file) {
		Bitmap bm = PictureUtil.getSmallBitmap(path);
		if (bm == null) {
			return false;
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				return bm.compress(Bitmap.CompressFormat.JPEG, FileIOUtils.calculateCompressFactor(bm), out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			LogUtils.e(e.getMessage(), e);
			return false;
		} finally {
			bm.recycle();
		}
	}

	private void send(final File file) {
		WRequestParams params = new WRequestParams() {
			// the body counts what it writes, so the view can show the share sent
			@Override
			public HttpEntity getEntity() {
				return new ProgressEntity(super.getEntity());
			}
		};
		String uid = SharedPrefUtils.getInstance().getsUdid();
		params.addBodyParameter("file", file, "uid", uid, "img_fmt", "jpg");
		new OCHttpUtils().send(WHttpRequest.WHttpMethod.POST, UrlApi.getUrl(mContext, R.string.comm_up_img_url), params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						file.delete();
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							if (json.optBoolean("ret")) {
								iUploadPicView.uploadSuccess(json.getString("img_id"));
							} else {
								iUploadPicView.uploadFail(json.optString("msg", "上传失败"));
							}
						} catch (Exception e) {
							iUploadPicView.uploadFail("上传失败，服务器返回数据无法解析");
						}
					}

					@Override
					public void onFailure(WHttpException error, String msg) {
						file.delete();
						iUploadPicView.uploadFail("上传失败：" + msg);
					}
				});
	}

	/** A request body that posts the percentage written to the view each time it grows. */
	private class ProgressEntity extends HttpEntityWrapper {

		ProgressEntity(HttpEntity entity) {
			super(entity);
		}

		@Override
		public void writeTo(OutputStream out) throws IOException {
			final long total = getContentLength();
			super.writeTo(new FilterOutputStream(out) {
				long written;
				int shown = -1;

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					out.write(b, off, len);
					count(len);
				}

				@Override
				public void write(int b) throws IOException {
					out.write(b);
					count(1);
				}

				private void count(int len) {
					written += len;
					final int percent = total > 0 ? (int) (written * 100 / total) : 0;
					if (percent != shown) {
						shown = percent;
						handler.post(new Runnable() {
							@Override
							public void run() {
								iUploadPicView.uploading(percent + "%");
							}
						});
					}
				}
			});
		}
	}
}
