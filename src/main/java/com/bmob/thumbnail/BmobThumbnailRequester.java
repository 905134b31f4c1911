/*
 * Builds a scaled copy of a local image on a new background thread and reports the result to a
 * LocalThumbnailListener through BaseCommand's posting helpers. setScale must be called before
 * request, because width and height start at 0 and would fail the size check.
 */
package com.bmob.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;

import com.bmob.btp.a.BaseCommand;
import com.bmob.btp.callback.LocalThumbnailListener;
import com.bmob.btp.h.ErrorCode;
import com.bmob.utils.BtpUtils;

/**
 * 本地生成缩略图：把图片缩放到指定尺寸，保存到缩略图缓存目录
 */
public final class BmobThumbnailRequester {

	private final String path;
	private final LocalThumbnailListener listener;
	private boolean keepRatio;
	private int width;
	private int height;

	private BmobThumbnailRequester(String path, LocalThumbnailListener listener) {
		this.path = path;
		this.listener = listener;
	}

	public static BmobThumbnailRequester create(String path, LocalThumbnailListener listener) {
		return new BmobThumbnailRequester(path, listener);
	}

	/**
	 * @param keepRatio 为 true 时按比例缩放到 width x height 之内
	 * @param modelId 缩略图规格，已含在缓存文件名中
	 */
	public BmobThumbnailRequester setScale(boolean keepRatio, int modelId, int width, int height) {
		this.keepRatio = keepRatio;
		this.width = width;
		this.height = height;
		return this;
	}

	/** 在后台线程生成名为 name 的缩略图 */
	public void request(final Context context, final String name, final int quality) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap source = BtpUtils.loadBitmap(path);
				// An unreadable image, or a size that was never set, fails before any scaling.
				if (source == null || width <= 0 || height <= 0) {
					BaseCommand.postError(listener, ErrorCode.SDK_ERROR_THUMBNAIL_CREATE_FAIL.getValue(),
							ErrorCode.messageOf(ErrorCode.SDK_ERROR_THUMBNAIL_CREATE_FAIL));
					return;
				}
				// Without keepRatio the image is stretched to exactly width x height.
				int w = width;
				int h = height;
				if (keepRatio) {
					// Fits the image inside the box: a 400x200 image scaled into 100x100 gets
					// scale min(0.25, 0.5) = 0.25 and becomes 100x50.
					float scale = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
					// Math.max keeps a very thin image from rounding a side down to 0, which
					// createScaledBitmap rejects.
					w = Math.max(1, Math.round(source.getWidth() * scale));
					h = Math.max(1, Math.round(source.getHeight() * scale));
				}
				final String saved = BtpUtils.saveThumbnail(context, name, Bitmap.createScaledBitmap(source, w, h, true), quality);
				BaseCommand.postResponse(new Runnable() {
					@Override
					public void run() {
						listener.onSuccess(saved);
					}
				});
			}
		}).start();
	}
}
