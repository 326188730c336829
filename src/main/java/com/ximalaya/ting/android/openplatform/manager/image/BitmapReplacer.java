/*
 * Picasso transformation that swaps the decoded image for a bitmap from an
 * ImageManager.Transformation provider, and keys the cache by the provider's key or, failing that,
 * the constructor key.
 */
package com.ximalaya.ting.android.openplatform.manager.image;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 * @ClassName: BitmapReplacer
 * @Description: 用提供者的位图替换加载结果
 */
public final class BitmapReplacer implements Transformation {

	ImageManager.Transformation provider;
	String fallbackKey;

	public BitmapReplacer(String key, ImageManager.Transformation provider) {
		this.provider = provider;
		this.fallbackKey = key;
	}

	@Override
	public Bitmap transform(Bitmap result) {
		AppMethodBeat.i(40972);
		Bitmap bitmap = null;
		if (provider != null) {
			bitmap = provider.getBitmap();
		}
		// Picasso expects a transformation that returns a new bitmap to recycle its input; a null
		// or identical bitmap leaves the input as the result.
		if (bitmap != null && bitmap != result) {
			if (!result.isRecycled()) {
				result.recycle();
			}
			AppMethodBeat.o(40972);
			return bitmap;
		}
		AppMethodBeat.o(40972);
		return result;
	}

	@Override
	public String key() {
		AppMethodBeat.i(40973);
		String key = fallbackKey;
		if (provider != null) {
			if (provider.getKey() != null) {
				key = provider.getKey();
			}
			AppMethodBeat.o(40973);
			return key;
		}
		AppMethodBeat.o(40973);
		return key;
	}

}
