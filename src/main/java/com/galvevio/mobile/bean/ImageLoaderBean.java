/*
 * Groups an image loader, its display options and a loading listener so they travel as one object.
 * vipServiceListviewAdapter passes all three to displayImage for each row.
 */
package com.galvevio.mobile.bean;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.Serializable;

/**
 * 封装一下图片加载类的需要
 * 
 *
 */
public class ImageLoaderBean implements Serializable {

	public ImageLoader imageLoader;
	public DisplayImageOptions options;
	public ImageLoadingListener animateFirstListener;
}
