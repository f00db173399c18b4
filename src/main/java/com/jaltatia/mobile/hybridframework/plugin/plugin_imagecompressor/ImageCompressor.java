/*
 * Lets JavaScript read image metadata and write a recompressed or resized copy of an image.
 * getMetaData decodes only the bounds of the file and returns width, height and MIME type as a
 * formatted string. compress opens the output stream on the calling thread. A worker thread then
 * parses the JSON options, decodes the bitmap, optionally scales it and writes JPEG or PNG bytes.
 * Every outcome reaches JavaScript through jsCallback with one of the status codes declared at the
 * top.
 */
package com.jaltatia.mobile.hybridframework.plugin.plugin_imagecompressor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.jaltatia.mobile.hybridframework.annotation.JavascriptFunction;
import com.jaltatia.mobile.hybridframework.engine.RDCloudView;
import com.jaltatia.mobile.hybridframework.framework.Manager.ResManager;
import com.jaltatia.mobile.hybridframework.framework.Manager.ResManagerFactory;
import com.jaltatia.mobile.hybridframework.framework.PluginBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageCompressor extends PluginBase {
	/**
	 * Status codes sent to the JavaScript callback: 0 means success and each failure kind has its
	 * own value.
	 */
	private static final int FAILED = -1;
	private static final int FILE_UNAVAILABLE = 1;
	private static final int TYPE_UNSUPPORTED = 2;
	private static final int SUCCESS = 0;
	
	/**
	 * The MIME value is inserted without quotes, for example {width:640, height:480,
	 * mime:image/png}.
	 */
	private static final String IMAGE_META_DATA = "{width:%d, height:%d, mime:%s}";
	
	/**
	 * These are the accepted values of the type field in compress's options JSON; any other value
	 * yields TYPE_UNSUPPORTED.
	 */
	private static final int JPG = 0;
	private static final int PNG = 1;
	@JavascriptFunction
	public void getMetaData(String windowName,String[] param){
		// param needs at least the uri and the callback name; a shorter array throws before any
		// callback is made.
		final String uri = param[0];
		final String callback = param[1];
		if(!TextUtils.isEmpty(uri)){
			ResManager rm = ResManagerFactory.getResManager();
			final File realFile = new File(rm.getPath(uri));
			if(!realFile.exists()){
				jsCallback(getTargetView(windowName), true, callback, FILE_UNAVAILABLE);
			} else {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// inJustDecodeBounds reads only the header, so no pixel memory is allocated. If
				// decoding fails, outWidth and outHeight stay -1 and outMimeType stays null, and
				// those values are sent with SUCCESS.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(realFile.getAbsolutePath(), opts);
				jsCallback(getTargetView(windowName), true, callback, SUCCESS, String.format(IMAGE_META_DATA, opts.outWidth, opts.outHeight, opts.outMimeType));
			}
		}else{
			jsCallback(getTargetView(windowName), true, callback,FILE_UNAVAILABLE);
		}
	}
	@JavascriptFunction
	public void compress(final String windowName,String[] param){
		final String uri = param[0];
		final String savedPath = param[1];
		// Expects four entries: source uri, destination uri, options JSON and callback name.
		final String comressOption = param[2];
		final String callback = param[3];
		if(!TextUtils.isEmpty(uri)){
			final File realFile = new File(ResManagerFactory.getResManager().getPath(uri));
			if(!realFile.exists()){
				jsCallback(getTargetView(windowName), true, callback,FILE_UNAVAILABLE);
			}else{
				final FileOutputStream outFile;
				try {
					// The file is opened before the thread starts, so a bad destination is
					// reported at once as FAILED. Opening truncates any existing file, even if
					// compression fails later.
					outFile = new FileOutputStream(ResManagerFactory.getResManager().getPath(savedPath));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					jsCallback(getTargetView(windowName), true, callback,FAILED);
					return;
				}
				new Thread("imageCompressor_compress"){
					public void run() {
						// try-with-resources on the existing stream closes outFile on every path
						// of the worker, including the early breaks and the caught exceptions.
						try (outFile) {
							JSONObject compressOpts = new JSONObject(comressOption);
							// type is required: if it is missing, getInt throws JSONException and
							// the result is FAILED. size, width and height default to -1, meaning
							// not set.
							int type = compressOpts.getInt("type");
							int size = compressOpts.optInt("size", -1);
							int width = compressOpts.optInt("width", -1);
							int height = compressOpts.optInt("height", -1);

							switch (type) {
								case JPG: {
									//1.将图片加载到内存
									BitmapFactory.Options options = new BitmapFactory.Options();
									// Decodes at full resolution; null means the file is not a
									// decodable image.
									Bitmap bitmap = BitmapFactory.decodeFile(realFile.getAbsolutePath());
									// Scaling happens only when both width and height are given,
									// and it goes to exactly those values, so the aspect ratio is
									// not kept.
									if(bitmap != null && width > -1 && height > -1){
										bitmap = createScaledBitmap(bitmap,width,height);
									}
									if(bitmap==null){
										jsCallback(getTargetView(windowName), true, callback,TYPE_UNSUPPORTED);
										break;
									}
									//2.压缩图片
									int quality = 100;
				                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
				                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
									if (size > -1){
					                    // Quality drops by 10 each pass until the output fits in
					                    // size bytes or quality reaches 0. For example, with size
					                    // 50000, output of 120000 bytes at 100, 70000 at 90 and
					                    // 45000 at 80 stops at quality 80. If even quality 0 is
					                    // too large, those bytes are written anyway.
					                    while (baos.size() > size && quality > 0) {
					                        baos.reset();      //重置baos即清空baos
					                        quality -= 10;
					                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
					                    }
				                    }
									// The bitmap can be recycled here because its pixels are
									// already encoded into baos.
									bitmap.recycle();
									outFile.write(baos.toByteArray());
									baos.close();
									jsCallback(getTargetView(windowName), true, callback,SUCCESS);
									break;
								}
								// PNG is lossless, so size is ignored and the image is always
								// encoded at quality 100.
								case PNG: {
										Bitmap bp = BitmapFactory.decodeFile(realFile.getAbsolutePath());
										if(bp==null){
											jsCallback(getTargetView(windowName), true, callback,TYPE_UNSUPPORTED);
											break;
										}
										// without a width and height the picture keeps its size
										Bitmap newBmp = width > -1 && height > -1 ? createScaledBitmap(bp,width,height) : bp;
										ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
										newBmp.compress(Bitmap.CompressFormat.PNG,100, baos);
										// When no scaling happened, newBmp is bp itself, so the
										// decoded bitmap is recycled either way.
										newBmp.recycle();
										outFile.write(baos.toByteArray());
										baos.close();
										jsCallback(getTargetView(windowName), true, callback,SUCCESS);
									}
									// This break closes the PNG case; the inner break after
									// TYPE_UNSUPPORTED also leaves the switch.
									break;
								default:
									jsCallback(getTargetView(windowName), true, callback,TYPE_UNSUPPORTED);
									break;
							}
						} catch (JSONException e) {
							// The log tag is the runtime class's simple name.
							Log.e(ImageCompressor.this.getClass().getSimpleName(), "unknown json.", e);
							jsCallback(getTargetView(windowName), true, callback,FAILED);
						} catch (IOException e) {
							Log.e(ImageCompressor.this.getClass().getSimpleName(), "io failed.", e);
							jsCallback(getTargetView(windowName), true, callback,FAILED);
						}
					}

				}.start();
			}
		}else{
			jsCallback(getTargetView(windowName), true, callback,FILE_UNAVAILABLE);
		}
	}
	
    private static String getMimeType(File file)
    {
        try
        {
            FileInputStream fis = new FileInputStream(file);

            byte[] temp = new byte[1];
            fis.read(temp);
            fis.close();
            switch(temp[0])
            {
                case (byte)0x47:
                    return "image/gif";
                case (byte)0x49:
                case (byte)0x4D:
                    return "image/tiff";
                case (byte)0xFF:
                    return "image/jpeg";
                case (byte)0x89:
                    return "image/png";
            }
        } catch(IOException e) {}

        return "image/*";
    }

    /**
     * 用于根据指定的尺寸计算位图的采样率。
     * 若需要图片精度较高 , 请调用 {@linkplain #createScaledBitmap(Bitmap src, int dstWidth, int dstHeight)}方法
     * 
     * @param options
     *            {@link BitmapFactory.Options#outWidth}和
     *            {@link BitmapFactory.Options#outHeight}存放了源图片的尺寸。
     * @param reqWidth
     *            所要求宽度
     * @param reqHeight
     *            所要求的高度
     * @return 采样率
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        // The result is always a power of two. For example, a 4000x3000 source with 500x500
        // requested gives halves of 2000x1500. The loop goes 1 to 2 (1500>500) and 2 to 4
        // (750>500), then stops at 375, returning 4, which decodes to about 1000x750.
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth)
        {
            // 源图片宽高的一半
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // 在保证解析出的bitmap宽高分别大于目标尺寸宽高的前提下，取可能的最大的inSampleSize值
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
            {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * 利用{@link Bitmap#createScaledBitmap(Bitmap, int, int, boolean)}进行压缩
     * 
     * @param src
     *            源图片
     * @param dstWidth
     *            目标宽度
     * @param dstHeight
     *            目标高度
     * @return 缩放后的图片
     */
    private static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight)
    {
        // With filter false, no bilinear filtering is applied. When no scaling is needed, the
        // platform may return src itself, which is why src is recycled only when a new bitmap came
        // back. Callers must not use src after this call.
        Bitmap dst = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, false);
        if (src != dst)
        { // 如果没有缩放，那么不回收
            src.recycle(); // 释放Bitmap的native像素数组
        }
        return dst;
    }

	@Override
	protected View genUI(RDCloudView rdCloudView) {
		// Returns no view, so this plugin adds nothing to the screen.
		return null;
	}
}
