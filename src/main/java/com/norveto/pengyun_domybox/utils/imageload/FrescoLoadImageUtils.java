package com.norveto.pengyun_domybox.utils.imageload;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.BlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Fresco加载图片
 */
public class FrescoLoadImageUtils {

    /**
     * 加载网络图片
     */
    public static void loadWebPic(Context context, SimpleDraweeView view, String url) {
        view.setImageURI(url);
    }

    /**
     * 加载本地资源图片(res:///id)
     */
    public static void loadResPic(Context context, SimpleDraweeView view, int resId) {
        view.setActualImageResource(resId);
    }

    /**
     * 加载高斯模糊的网络图片
     */
    public static void loadImageBlur(SimpleDraweeView view, String url) {
        view.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setPostprocessor(new BlurPostProcessor(25, view.getContext())).build());
    }
}
