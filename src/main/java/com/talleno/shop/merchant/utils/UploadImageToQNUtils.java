/*
 * Uploads a batch of local images to Qiniu storage and reports the content hashes it returns.
 * uploadImageToQN works on a pool thread: it shrinks each readable image by a sample size taken
 * from the screen size capped at 720x1080, recompresses it as JPEG to about 500 KB in a cache
 * file, and then starts one UploadManager.put per file. Each completion stores the response's
 * "hash" at the file's index in imageUrlList. The listener gets onSuccessedcallBack once no slot
 * is empty, or onFailedcallBack for the first failure, and both are posted to the main thread. The
 * per-batch lists and the failure flag are shared by every upload in a batch and reset when the
 * next batch starts.
 */
package com.talleno.shop.merchant.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.torsano.lib.pool.ThreadPoolManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONObject;
import org.json.JSONTokener;

public class UploadImageToQNUtils {
    /**
     * 应用在外部存储中的根目录
     */
    public static final String AppUserDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ShopMerchant/";
    private Context mContext;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread even though preparation
     * runs on a pool thread and completions come from the upload SDK.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Map<Integer, String> imageUrlMap = new TreeMap<Integer, String>(new Comparator<Integer>() {
        @Override
        public int compare(Integer o1, Integer o2) {
            return o1 > o2 ? 1 : -1;
        }
    });
    /**
     * Absolute paths of files whose upload returned a hash, in completion order rather than input
     * order: if file 2 finishes before file 0, it is listed first, while imageUrlList keeps index
     * order.
     */
    private List<String> listFile = new ArrayList<>();
    /**
     * Set by the first failure seen in complete(), so later failing uploads of the same batch do
     * not post onFailedcallBack again; each batch starts with it cleared.
     */
    private boolean mIsFailedcallBack = false;

    public UploadImageToQNUtils(Context context) {
        this.mContext = context;
    }

    /**
     * 上传图片到七牛
     *
     * @param token
     * @param fileList
     */
    public void uploadImageToQN(final String token, final List<File> fileList) {
        // Decoding and compressing run on a pool thread. An empty fileList starts no upload and
        // is answered at once with empty lists.
        ThreadPoolManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                // The files actually uploaded: originals for images whose size could not be read,
                // compressed copies for the rest.
                List<File> reallyAllFile = new ArrayList<>();
                Bitmap bitmap;
                for (File file : fileList) {
                    if (isBitmapEmpty(file.toString())) {
                        //无法读取尺寸的文件不压缩，直接上传
                        reallyAllFile.add(file);
                    } else {
                        bitmap = getimage(file.toString());
                        // Null if the full decode fails or if writing the cache file fails.
                        File compressed = bitmap != null ? compressImage(bitmap) : null;
                        if (compressed != null) {
                            reallyAllFile.add(compressed);
                        } else {
                            // When decoding or writing fails, failure is posted and the whole batch
                            // is abandoned. With no listener, the file is skipped and the rest still
                            // upload.
                            if (mQiniuTokenListener != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mQiniuTokenListener.onFailedcallBack();
                                    }
                                });
                                return;
                            }
                        }
                    }
                }
                // Reset only after every file is prepared, so a batch abandoned above leaves the
                // previous batch's state as it was.
                imageUrlMap.clear();
                listFile.clear();
                mIsFailedcallBack = false;
                // Pre-filled with empty strings so each completion can set its own index and the
                // all-done check can look for blanks; with 3 files it starts as ["","",""], and
                // success fires when the last hash arrives, in any order.
                imageUrlList = new ArrayList<>(reallyAllFile.size());
                for (int i = 0; i < reallyAllFile.size(); i++) {
                    imageUrlList.add("");
                }
                for (int i = 0; i < reallyAllFile.size(); i++) {
                    // Each call starts an upload and returns; results arrive later in complete().
                    uploadImgSingle(reallyAllFile.get(i), token, i, reallyAllFile.size());
                }
                // With no files, no completion ever fires, so success is posted here with both
                // lists empty.
                if (reallyAllFile.isEmpty() && mQiniuTokenListener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mQiniuTokenListener.onSuccessedcallBack(imageUrlList, listFile);
                        }
                    });
                }
            }
        });
    }

    /**
     * Replaced for each batch; callbacks receive this list object itself.
     */
    private List<String> imageUrlList = new ArrayList<>();

    /**
     * 上传单张图片，结果按位置写入imageUrlList
     *
     * @param file
     * @param token
     * @param pos
     */
    private void uploadImgSingle(final File file, String token, final int pos, final int size) {
        UploadManager uploadManager = new UploadManager();
        uploadManager.put(file, null, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                String image = "";
                Log.i("Tien", info.toString());
                try {
                    // A null response or a missing "hash" field throws here and is handled as a
                    // failure.
                    JSONTokener jsonParser = new JSONTokener(res.toString());
                    JSONObject result = (JSONObject) jsonParser.nextValue();
                    image = result.getString("hash");
                } catch (Exception e) {
                    e.printStackTrace();
                    // The image stays "", so the else branch below is also reached, but the flag
                    // set here stops a second post.
                    if (mQiniuTokenListener != null && !mIsFailedcallBack) {
                        mIsFailedcallBack = true;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mQiniuTokenListener.onFailedcallBack();
                            }
                        });
                    }

                }
                if (!TextUtils.isEmpty(image)) {
                    // Written by index, so the hash order matches the order of the files prepared
                    // for upload.
                    imageUrlList.set(pos, image);
                    listFile.add(file.getAbsolutePath());
                    boolean isRun = true;
                    for (int i = 0; i < imageUrlList.size(); i++) {
                        if (TextUtils.isEmpty(imageUrlList.get(i))) {
                            isRun = false;
                        }
                    }
                    // A failed slot stays empty, so after any failure in a batch success is never
                    // posted.
                    if (mQiniuTokenListener != null && isRun) {
                        //回调成功
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mQiniuTokenListener.onSuccessedcallBack(imageUrlList, listFile);
                            }
                        });
                    }
                } else {
                    if (mQiniuTokenListener != null && !mIsFailedcallBack) {
                        mIsFailedcallBack = true;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mQiniuTokenListener.onFailedcallBack();
                            }
                        });
                    }
                }
            }
        }, null);
    }

    /**
     * Reads only the header bounds and returns true when the reported width or height is 0.
     */
    private boolean isBitmapEmpty(String srcPath) {
        int w = 0;
        int h = 0;
        // 只读取图片尺寸
        boolean isBitmapEmpty = false;
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, newOpts);
        newOpts.inJustDecodeBounds = false;
        w = newOpts.outWidth;
        h = newOpts.outHeight;
        if (w == 0 || h == 0) {
            isBitmapEmpty = true;
        }
        return isBitmapEmpty;
    }

    /**
     * Decodes twice: first bounds only, then the full image with a sample size. The target is the
     * screen size capped at 720 wide and 1080 high, swapped for landscape images. For a 3000x4000
     * photo on a 1080x1920 screen, the caps give 720x1080 and no swap, so be = (int) max(4.16,
     * 3.70) = 4, giving roughly 750x1000; the decoder may round inSampleSize down to a power of
     * two.
     */
    private Bitmap getimage(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true，即只读边不读内容
        newOpts.inJustDecodeBounds = true;
        // Null here because only bounds are read; the variable is reassigned by the second decode.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // 宽高上限设置为 720*1080
        float hh = 1080f;// 这里设置高度
        float ww = 720f;// 这里设置宽度
        //获取屏幕的宽和高
        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        float ww_screen = dm.widthPixels;
        float hh_screen = dm.heightPixels;
        //保持长宽规定为(720,1080)
        hh_screen = hh_screen>hh?hh:hh_screen;
        ww_screen = ww_screen>ww?ww:ww_screen;

        //保持两个坐标轴缩小倍数一致
        if (w > h) {
            float temp = hh_screen;
            hh_screen = ww_screen;
            ww_screen = temp;
        } /* 根据原图的缩放比与给定的目标大小的缩放比谁最大，以最大的为准*/

        int be = (int) Math.max(newOpts.outWidth / ww_screen, newOpts.outHeight / hh_screen);
        // be is 0 when the image is smaller than the limits, e.g. 600x800 gives max(0.83, 0.74) →
        // 0, and 1 keeps full size.
        if (be <= 0) {
            be = 1;
        }
        newOpts.inSampleSize = be;//设置缩放比例
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        return bitmap;
    }

    /**
     * Creates the directory if it is missing and returns the path with a trailing slash whether or
     * not creation worked; a failed write later makes compressImage return null.
     */
    public static String getCacheImageDir() {
        String file = AppUserDir + "imgcache/";
        File targetFile = new File(file);
        if (targetFile.isDirectory() == false) {
            targetFile.mkdirs();
        }
        return file;
    }


    /**
     * Lowers JPEG quality by 10 per pass (100, 90, … 10, then 1) while the output is above 500 KB,
     * i.e. 512000 bytes, and then writes the bytes to a new file in the cache directory.
     */
    private File compressImage(Bitmap image) {
        File fileE = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        while (baos.toByteArray().length * 1.0 / 1024 > 500) { // 循环判断如果压缩后图片是否大于500kb,大于继续压缩
            // baos.toByteArray().length的单位是byte,baos.toByteArray().length * 1.0 / 1024的单为变为kb
            options -= 10;// 每次都减少10
            if (options <= 0) {
                options = 1;
            }
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
        }
        String file = getCacheImageDir();
        String filepath = "";

        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try {
            File path = new File(file);
            //路径生成
            Random rand = new Random();
            int i = rand.nextInt(10000);
            // Name is "merchant-" plus the current millis plus a random 0–9999, so files made in
            // the same millisecond are unlikely to share a name.
            filepath = file + "merchant-" + System.currentTimeMillis() + i + ".png";
            fileE = new File(filepath);

            if (!path.exists()) {
                path.mkdirs();
            }
            if (!fileE.exists()) {
                fileE.createNewFile();
            }

            fos = new FileOutputStream(fileE);
            bos = new BufferedOutputStream(fos);
            bos.write(baos.toByteArray());
            bos.close();
            fos.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while writing discards the file, so the caller sees null and reports
            // failure.
            fileE = null;
        } finally {
            try {
                if (bos != null) bos.close();
                if (fos != null) fos.close();
                if (baos != null) baos.close();
                // Frees the bitmap's pixels whether or not the write succeeded, so the bitmap must
                // not be used after this method returns.
                image.recycle();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fileE;
    }

    /**
     * Both methods run on the main thread; onSuccessedcallBack gets hashes in input order and
     * paths in completion order.
     */
    public interface QiniuTokenListener {
        public void onFailedcallBack();

        public void onSuccessedcallBack(List<String> imageUrlList, List<String> localFileList);
    }

    QiniuTokenListener mQiniuTokenListener = null;

    /**
     * Returns this for chaining. Completions read the field when they fire, so a listener set or
     * cleared mid-batch changes which callbacks get posted.
     */
    public UploadImageToQNUtils setPicCallback(QiniuTokenListener mQiniuTokenListener) {
        this.mQiniuTokenListener = mQiniuTokenListener;
        return this;
    }

}
