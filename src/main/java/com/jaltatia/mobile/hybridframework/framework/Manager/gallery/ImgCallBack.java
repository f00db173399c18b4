package com.jaltatia.mobile.hybridframework.framework.Manager.gallery;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片回调：返回图像以及对应的imageview
 */
public interface ImgCallBack {
	/** 返回结果 */
	public void resultImgCall(final ImageView imageView, final Bitmap bitmap);
}
