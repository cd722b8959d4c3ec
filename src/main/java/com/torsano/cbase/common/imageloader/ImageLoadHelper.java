/*
 * Static helpers that run Glide loads into ImageViews, each with its own placeholder, error
 * drawable, crop or cache setting. Most URL helpers first pass the string through getUrl, which
 * turns a "prefix#name1,name2" value into the full address of the first image; getImageUrls and
 * getImageUrlList expand every name instead. A null or empty URL usually shows the default
 * drawable directly, with no request. loadImageToPath downloads the image as bytes, writes them to
 * a file and then asks the media scanner to index that file.
 */
package com.torsano.cbase.common.imageloader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.torsano.cbase.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageLoadHelper {

    /**
     * The same default_head drawable is used for the empty case, for the placeholder while loading
     * and for a failed load.
     */
    public static void loadUserHead(Context context, ImageView imageView, String url) {
        if (url == null || url.equals("")) {
            imageView.setImageResource(R.mipmap.default_head);
        } else {
            url = getUrl(url);
            Glide.with(context)
                    .load(url)
                    .error(R.mipmap.default_head)
                    .placeholder(R.mipmap.default_head)
                    .into(imageView);
        }
    }

    /**
     * corner is handed to GlideRoundTransform to round the image. During loading and on failure
     * me_default_head is shown.
     */
    public static void loadMineHead(Context context, ImageView imageView, String url, int corner) {
        if (url == null || url.equals("")) {
            imageView.setImageResource(R.mipmap.default_head);
        } else {
            url = getUrl(url);
            Glide.with(context)
                    .load(url)
                    .error(R.mipmap.me_default_head)
                    .placeholder(R.mipmap.me_default_head)
                    .transform(new GlideRoundTransform(context,corner)).into(imageView);
        }
    }

    public static void loadImage(Context context, ImageView imageView, String url) {
        if (url == null || url.equals("")) {
            imageView.setImageResource(R.mipmap.iv_default_image);
        } else {
            url = getUrl(url);
            Glide.with(context)
                    .load(url)
                    .error(R.mipmap.iv_default_image)
                    .placeholder(R.mipmap.iv_default_image)
                    .into(imageView);
        }
    }

    /**
     * skipMemoryCache(true) means the result is neither read from nor stored in the memory cache;
     * the disk cache still applies.
     */
    public static void loadImageNoMemory(Context context, ImageView imageView, String url) {
        if (url == null || url.equals("")) {
            imageView.setImageResource(R.mipmap.iv_default_image);
        } else {
            url = getUrl(url);
            Glide.with(context)
                    .load(url)
                    .skipMemoryCache(true)
                    .error(R.mipmap.iv_default_image)
                    .placeholder(R.mipmap.iv_default_image)
                    .into(imageView);
        }
    }

    /**
     * The URL is loaded as given, without getUrl, so a "prefix#names" string is requested
     * literally.
     */
    public static void loadBannerImage(Context context, ImageView imageView, String url) {
        if (url == null || url.equals("")) {
            imageView.setImageResource(R.mipmap.iv_default_image);
        } else {
            Glide.with(context)
                    .load(url)
                    .error(R.mipmap.iv_default_image)
                    .placeholder(R.mipmap.iv_default_image)
                    .into(imageView);
        }
    }

    /**
     * dontAnimate turns off Glide's crossfade, and override(w,h) makes Glide size the image to w
     * by h pixels instead of the view's measured size.
     */
    public static void loadBannerImageWithoutAnim(Context context, ImageView imageView, String url ,int w , int h) {
        Log.i("haha","w:"+w+"  h:"+h);
        if (url == null || url.equals("")) {
            imageView.setImageResource(R.mipmap.iv_default_image);
        } else {
            Glide.with(context)
                    .load(url)
                    .error(R.mipmap.iv_default_image)
                    .dontAnimate()
                    .placeholder(R.mipmap.iv_default_image)
                    .override(w,h)
                    .into(imageView);
        }
    }



    /**
     * DiskCacheStrategy.ALL stores both the downloaded source and the center-cropped result on
     * disk, so a later load at the same size skips the transform.
     */
    public static void loadFamilyImage(Context context, ImageView imageView, String url) {
        if (url == null || url.equals("")) {
            imageView.setImageResource(R.mipmap.iv_default_image);
        } else {
            url = getUrl(url);
            Glide.with(context)
                    .load(url)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.mipmap.iv_default_image)
                    .placeholder(R.mipmap.iv_default_image)
                    .into(imageView);
        }
    }

    public static void loadAdvImage(Context context, ImageView imageView, String url) {
        if (url == null || url.equals("")) {
            imageView.setImageResource(R.mipmap.iv_default_image);
        } else {
            url = getUrl(url);
            Glide.with(context)
                    .load(url)
                    .error(R.mipmap.iv_default_image)
                    .placeholder(R.mipmap.iv_default_image)
                    .centerCrop()
                    .into(imageView);
        }
    }

    /**
     * id is treated as a resource id. No placeholder or error drawable is set, so on failure the
     * view keeps its previous content.
     */
    public static void loadImageFromDrawable(Context context,ImageView imageView,int id){
        Glide.with(context).load(id).into(imageView);
    }


    /**
     * The path is not checked; a missing file just makes the Glide load fail and leaves the view
     * unchanged.
     */
    public static void loadImageFromLocalPath(Context context,ImageView imageView,String path){
        File file = new File(path);
        Glide.with(context)
                .load(file)
                .skipMemoryCache(true)
                .into(imageView);
    }

    /**
     * Same as the overload above, but Glide sizes the image to w by h pixels instead of the view's
     * size.
     */
    public static void loadImageFromLocalPath(Context context,int w,int h,ImageView imageView,String path){
        File file = new File(path);
        Glide.with(context)
                .load(file)
                .override(w,h)
                .skipMemoryCache(true)
                .into(imageView);
    }

    /**
     * A null or empty URL does nothing at all, so the view keeps whatever image it already showed.
     */
    public static void loadImageWithNothing(Context context, ImageView imageView, String url) {
        if (url != null && !url.equals("")) {
            url = getUrl(url);
            Glide.with(context).load(url).into(imageView);
        }
    }

    /**
     * Only the first element is loaded, and it still goes through getUrl; a null or empty list
     * leaves the view untouched.
     */
    public static void loadImageWithNothing(Context context, ImageView imageView, List<String> list) {
        if (list != null && !list.isEmpty()) {
            String url = getUrl(list.get(0));
            Glide.with(context).load(url).into(imageView);
        }
    }

    /**
     * 加载图标使用，采用RGB_565模式，精度会下降些，会有点马赛克
     */
    public static void loadIcon(Context context, ImageView imageView, String url) {
        if (url == null || url.equals("")) {
            imageView.setImageResource(R.mipmap.iv_default_image);
        } else {
            url = getUrl(url);
            Glide.with(context)
                    .load(url)
                    .error(R.mipmap.iv_default_image)
                    .placeholder(R.mipmap.iv_default_image)
                    .into(imageView);
        }
    }


    /**
     * 根据传入的drawable，加载指定失败图片
     */

    public static void loadImageWithFailedRes(Context context, ImageView imageView, String url, @DrawableRes int failDrawableRes) {
        // failDrawableRes is used both for the empty case and for a failed load; no placeholder is
        // set, so the view keeps its old image while loading.
        if (url == null || url.equals("")) {
            imageView.setImageResource(failDrawableRes);
        } else {
            url = getUrl(url);
            Glide.with(context)
                    .load(url)
                    .error(failDrawableRes)
                    .into(imageView);
        }
    }

    // 格式为 "前缀#名称1,名称2,..."，取第一张图片的完整地址
    private static String getUrl(String url) {
        // Example: "img/#a.jpg,b.jpg" splits into ["img/", "a.jpg,b.jpg"] and returns "img/a.jpg".
        // A string without '#' comes back unchanged, and any segments after a second '#' are
        // ignored.
        String group[] = url.split("#");
        String firstUrl;
        if (group.length == 1) {
            firstUrl = group[0];
        } else {
            String imageNames[] = group[1].split(",");
            firstUrl = group[0] + imageNames[0];
        }
        return firstUrl;
    }

    public static List<String> getImageUrlList(String urls) {
        List<String> list;
        // TextUtils.isEmpty covers both null and "", so either gives an empty, modifiable list
        // rather than null.
        if (TextUtils.isEmpty(urls)) {
            list = new ArrayList<>();
        } else {
            String urlArray[] = getImageUrls(urls);
            list = new ArrayList<>();
            for (String item : urlArray) {
                list.add(item);
            }
        }
        return list;
    }

    public static String[] getImageUrls(String url) {
        // Example: "img/#a.jpg,b.jpg" gives ["img/a.jpg", "img/b.jpg"]. Without '#', the
        // one-element split array holding the whole string is returned. Because split drops
        // trailing empty strings, "img/#" also has length 1 and yields ["img/"].
        String group[] = url.split("#");
        if (group.length != 1) {
            String imageNames[] = group[1].split(",");
            String urls[] = new String[imageNames.length];
            for (int i = 0; i < urls.length; i++) {
                urls[i] = group[0] + imageNames[i];
            }
            return urls;
        }
        return group;
    }

    /**
     * path is loaded as is, without getUrl, and decoded as a center-cropped Bitmap handed to the
     * caller's target.
     */
    public static void getBitmapUrl(Context context, String path, SimpleTarget<Bitmap> target) {
        Glide.with(context)
                .load(path)
                .asBitmap()
                .centerCrop()
                .into(target);
    }

    public static void loadImageToPath(final Context context,final String filePath,  String url) {
        // A null or empty URL skips the download entirely, so nothing is saved and no toast
        // appears.
        if (url != null && !url.equals("")) {
            url = getUrl(url);
            // asBitmap().toBytes() decodes the download and re-encodes it into a byte array, which
            // is what gets written to disk.
            Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .toBytes()
                    .into(new SimpleTarget<byte[]>() {
                        @Override
                        public void onResourceReady(byte[] resource, GlideAnimation<? super byte[]> glideAnimation) {
                            // Save errors, such as a missing parent directory, are printed and shown.
                            try {
                                saveImageToPath(context,filePath,resource);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    /**
     * Throws on any I/O failure and leaves the toast and the scanner broadcast to the success
     * path. The caller catches the exception and shows the failure toast.
     */
    private static void saveImageToPath(Context context, String filePath, byte[] data)
            throws Exception {

        File file = new File(filePath);

        // createNewFile creates only the file itself, never missing parent directories.
        if (!file.exists()) {
            file.createNewFile();
        }

        FileOutputStream fos = new FileOutputStream(filePath);
        // The finally block closes the stream even when write throws, and the exception still
        // reaches the caller.
        try {
            fos.write(data);
        } finally {
            fos.close();
        }

        // This toast runs only after the bytes were written and the stream closed without error.
        Toast.makeText(context, "图片已成功保存到" + filePath, Toast.LENGTH_SHORT).show();
        // 最后通知图库更新
        final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }
}
