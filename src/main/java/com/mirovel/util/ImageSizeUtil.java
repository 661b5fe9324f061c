/*
 * Works out how far to scale down an image when decoding it for an ImageView. getImageViewSize
 * picks a target width and height from the view, and caculateInSampleSize turns the image's bounds
 * and that target into a decode sample factor.
 */
package com.mirovel.util;

import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Field;

/**
 * 是用于加载的ImageView 获取相应的尺寸
 *
 */
public class ImageSizeUtil {

    /**
     * 根据需要的宽高计算图片的压缩倍数
     *
     * @param options 图片参数
     * @param reqWidth  需要的宽
     * @param reqHeight 需要的高
     * @return 压缩的倍数
     */
    public static int caculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
        int inSampleSize = 1;
        int width = options.outWidth;
        int height = options.outHeight;
        // Only downscales: e.g. a 4000×3000 image for a 1080×1920 target gives ratios 3.70 and
        // 1.56, rounded to 4 and 2, so the larger factor, 4, is used.
        if (width > reqWidth || height > reqHeight) {
            float widthradio = width * 1.0f / reqWidth;
            float heightradio = height * 1.0f / reqHeight;
            inSampleSize = Math.max(Math.round(widthradio), Math.round(heightradio));
        }
        return inSampleSize;
    }
    /**
     * Each dimension falls back in turn: measured size, then the layout param (MATCH_PARENT and
     * WRAP_CONTENT are negative so they fall through), then the view's max size read by
     * reflection, then the screen size.
     */
    public static ImageSize getImageViewSize(ImageView imageView) {
        ImageSize imageSize = new ImageSize();
        DisplayMetrics displayMetrics = imageView.getContext().getResources()
                .getDisplayMetrics();

        ViewGroup.LayoutParams lp = imageView.getLayoutParams();

        int width = imageView.getWidth();// 获取imageview的实际宽度
        if (width <= 0)
            width = lp.width;// 获取imageview在layout中声明的宽度
        if (width <= 0)
            width = getFieldValue(imageView, "mMaxWidth");// 检查最大值
        if (width <= 0)
            width = displayMetrics.widthPixels;

        int height = imageView.getHeight();// 获取imageview的实际高度
        if (height <= 0)
            height = lp.height;// 获取imageview在layout中声明的高度
        if (height <= 0)
            height = getFieldValue(imageView, "mMaxHeight");// 检查最大值
        if (height <= 0)
            height = displayMetrics.heightPixels;

        imageSize.width = width;
        imageSize.height = height;
        return imageSize;
    }
    /**
     * 反射获取imageview某个属性的值 ，比如mMaxHeight
     * @param object
     * @param fieldName
     * @return
     */
    private static int getFieldValue(Object object , String fieldName){
        int value = 0;
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = field.getInt(object);
            // An unset maximum is Integer.MAX_VALUE and is skipped; any reflection failure also
            // leaves 0, so the caller moves on to the screen size.
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;
            }
        } catch (Exception e) {
        }

        return value;
    }
    /**
     * 最终返回的图片大小
     *
     */
    public static class ImageSize {
        int width;
        int height;
    }
}
