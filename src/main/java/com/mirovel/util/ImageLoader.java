/*
 * Loads bitmaps into ImageViews through an in-memory LRU cache, an optional disk cache keyed by
 * the url's MD5, and network download. loadImage tags the view with its url and checks the memory
 * cache; on a miss it queues a Runnable and sends one message to a looper thread. That thread
 * takes one task per message from taskQueue, in FIFO or LIFO order, hands it to a fixed thread
 * pool, then takes a permit from poolSemaphore; workers give the permit back when they finish.
 * Workers fill the cache and post a LoadResult to uiHandler, which applies the bitmap only if the
 * view's tag still equals the url.
 */
package com.mirovel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.pelmelia.utils.LogUtil;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * 图片加载类， 图片队列缓存 linkedlist
 */
public class ImageLoader {

    /**
     * Order in which getTask takes queued tasks: FIFO takes the oldest request first, LIFO the
     * newest.
     */
    public enum Type {
        FIFO, LIFO
    }

    private static ImageLoader sInstance;

    /**
     * Memory cache keyed by url; its capacity and each entry's size are counted in bytes, as set
     * up in init.
     */
    private LruCache<String, Bitmap> bitmapCache;

    /**
     * Pool size used by the no-argument getInstance.
     */
    private static int defaultThreadCount = 3;

    private Type taskType = Type.LIFO;
    
	/**
	 * Pending load tasks; only touched inside the synchronized addTask and getTask, which lock
	 * this instance.
	 */
	private LinkedList<Runnable> taskQueue;

    private ExecutorService threadPool;

    private Thread loopThread;

    /**
     * Created on loopThread, so its handleMessage runs there; it stays null until that thread has
     * run, which is why addTask may have to wait.
     */
    private Handler poolHandler;

    /**
     * Starts with no permits. The loop thread releases one once poolHandler is assigned, so addTask
     * can wait on it for the handler to exist.
     */
    private volatile Semaphore handlerSemaphore = new Semaphore(0);// 信号量

    /**
     * Starts with threadCount permits; the loop thread takes one after each dispatch and each
     * finished task returns one.
     */
    private volatile Semaphore poolSemaphore;

    /**
     * Built lazily with the no-argument Handler constructor, so it binds to the looper of the
     * thread that first calls loadImage, and every image is set on that thread.
     */
    private Handler uiHandler;

    /**
     * Checked only after a disk-cache miss: when true the download is written to the cache file
     * first, otherwise the image is downloaded straight into memory.
     */
    private boolean diskCacheEnabled = true;

    /**
     * Double-checked singleton; whichever getInstance runs first fixes the thread count and task
     * order for the process.
     */
    public static ImageLoader getInstance() {
        if (sInstance == null) {
            synchronized (ImageLoader.class) {
                if (sInstance == null) {
                    sInstance = new ImageLoader(defaultThreadCount, Type.LIFO);
                }
            }
        }
        return
        
        sInstance;
    }
    /**
     * threadCount and type take effect only if no instance exists yet; later calls return the
     * existing loader unchanged.
     */
    public static ImageLoader getInstance(int threadCount, Type type) {
        if (sInstance == null) {
            synchronized (ImageLoader.class) {
                if (sInstance == null) {
                    sInstance = new ImageLoader(threadCount, type);
                }
            }
        }
        return sInstance;
    }

    private ImageLoader(int threadCount, Type type) {
        init(threadCount, type);
    }

    /**
     * The loop thread starts before the remaining fields are set, so poolHandler may still be null
     * when the first addTask runs.
     */
    private void init(int threadCount, Type type) {
        loopThread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                poolHandler = new Handler() {
                    public void handleMessage(Message msg) {
                        // Each message dispatches exactly one queued task, so messages and queued
                        // tasks must stay one to one.
                        threadPool.execute(getTask());
                        try {
                            // When no permit is left this blocks the loop thread, so later
                            // messages wait and their tasks stay in taskQueue, where FIFO/LIFO
                            // order still decides which one runs next.
                            poolSemaphore.acquire();
                        } catch (InterruptedException e) {
                        }
                    }
                };
                // Released only after poolHandler is assigned, so a caller woken in addTask sees a
                // non-null handler.
                handlerSemaphore.release();
                Looper.loop();
            }
        };
        loopThread.start();
        // One eighth of the maximum heap in bytes, e.g. a 256 MB heap gives a 32 MB cache.
        int maxMemony = (int) Runtime.getRuntime().maxMemory() / 8;
        bitmapCache = new LruCache<String, Bitmap>(maxMemony) {

            @Override
            protected int sizeOf(String key, Bitmap value) {
                return entrySize(key, value);
            }

            protected int entrySize(String key, Bitmap value) {
                // Bytes of pixel data: a 100×100 ARGB_8888 bitmap has 400 row bytes, so 400 × 100
                // = 40000.
                return value.getRowBytes() * value.getHeight();
            }
        };

        threadPool = Executors.newFixedThreadPool(threadCount);
        poolSemaphore = new Semaphore(threadCount);
        taskQueue = new LinkedList<Runnable>();
        // A null type falls back to LIFO.
        taskType = type == null ? Type.LIFO : type;
        
        
    }

    /**
     * When mDiskCacheEnabled is false, url is read as a local file path; flag picks
     * setImageDrawable over setImageBitmap when the result is shown.
     */
    public void loadImage(String url, ImageView imageView, boolean mDiskCacheEnabled , boolean flag) {

        // The tag holds the latest url requested for this view; if the view is reused for another
        // url before a load finishes, the older result is dropped in uiHandler.
        imageView.setTag(url);

        if (uiHandler == null) {
            uiHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    LoadResult result = (LoadResult) msg.obj;
                    ImageView imageView = result.imageView;
                    Bitmap bitmap = result.bitmap;
                    String url = result.url;
                    boolean mflag = result.asDrawable;
                    if (imageView.getTag().toString().equals(url)) {
                    	if(mflag == true){
                    		imageView.setImageDrawable(new BitmapDrawable(bitmap));
                    	}else{
                    		imageView.setImageBitmap(bitmap);
                    	}
                    }
                }
            };
        }

        Bitmap bm = getBitmapFromCache(url);

        if (bm != null) {
            // Even a cache hit goes through uiHandler, so the image is set by a posted message,
            // not inside this call.
            deliverBitmap(url, imageView, bm, flag);
        } else {
            Runnable runnable = createLoadTask(url, imageView, mDiskCacheEnabled, flag);
            addTask(runnable);
        }

    }

    public Bitmap loadImageLocal(String path, ImageView imageView) {
        ImageSizeUtil.ImageSize size = ImageSizeUtil.getImageViewSize(imageView);
        // Decodes the file sampled down toward the view's size as worked out by ImageSizeUtil.
        Bitmap bm = decodeSampledBitmapFromPath(path, size.width, size.height);
        return bm;
    }

    /**
     * 利用签名辅助类， 将字符串字节数组
     *
     * @param str
     * @return
     */
    public String md5(String str) {
        // Returns the lowercase hex MD5 of the string's default-charset bytes, used as the disk
        // cache file name; returns null if the digest algorithm is unavailable.
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("md5");
            digest = md.digest(str.getBytes());
            return bytes2hex02(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 方式二
     * @param bytes
     * @return
     */
    public String bytes2hex02(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        String tmp = null;
        for (byte b : bytes) {
            // 将每个字节与0xFF进行与运算，然后转化为10进制，然后借助于Integer再转化为16进制
            tmp = Integer.toHexString(0xFF & b);
            // Pads single digits: byte 0x0A gives "a", padded to "0a", so a 16-byte MD5 digest
            // always yields 32 characters.
            if (tmp.length() == 1){
                // 每个字节8为，转为16进制标志，2个16进制位
                tmp = "0" + tmp;
            }
            sb.append(tmp);
        }
        return sb.toString();
    }
    public File getDiskCacheDir(Context context, String uniqueName) {
        String cacheDir;
        // Uses the external cache directory when external storage is mounted, otherwise the
        // internal one.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir().getPath();
        } else {
            cacheDir = context.getCacheDir().getPath();
        }
        
        // The shown caller passes the url's MD5, so each url maps to one file in the cache
        // directory.
        return new File(cacheDir + File.separator + uniqueName);
        
    }

    private void deliverBitmap(String url, ImageView imageView, Bitmap bitmap, boolean flag) {
        // Message.obtain takes a message from Android's pool instead of allocating one.
        Message msg = Message.obtain();
        LoadResult result = new LoadResult();
        result.bitmap = bitmap;
        result.url = url;
        result.imageView = imageView;
        result.asDrawable = flag;
        msg.obj = result;
        uiHandler.sendMessage(msg);
    }

    protected Bitmap decodeSampledBitmapFromPath(String pathName, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the image bounds into options, without decoding pixels; the second
        // pass decodes with the computed sample size.
        options.inJustDecodeBounds = true;
        Bitmap bm = BitmapFactory.decodeFile(pathName, options);
        options.inSampleSize = ImageSizeUtil.caculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        bm = BitmapFactory.decodeFile(pathName, options);
        return bm;
    }

    /**
     * The resulting task looks in the disk cache, downloads, or decodes a local path, then caches
     * the bitmap, posts it to the UI thread and returns its permit.
     */
    private Runnable createLoadTask(final String url, final ImageView imageView, final boolean mDiskCacheEnabled, final boolean mflag) {
        return new Runnable() {
            @Override
            public void run() {

                Bitmap bitmap = null;
                if (mDiskCacheEnabled) {// 缓存到磁盘
                    ImageLoader loader = ImageLoader.this;
                    File file = loader.getDiskCacheDir(imageView.getContext(),
                            loader.md5(url));
                    if (file.exists()) {// 缓存文件中存在时
                        LogUtil.e("ImageLoader",
                                "find image :" + url + " in disk cache .");
                        // 从本地加载到内存
                        bitmap = loadImageLocal(file.getAbsolutePath(),
                                imageView);
                    } else {// 磁盘缓存文件夹中不存在该图片
                        if (diskCacheEnabled) {// 下载到本地然后显示
                            // Downloads into the cache file; if that fails the image is downloaded
                            // straight into memory instead.
                            boolean downloaded = DownloadImgUtils
                                    .downloadImgByUrl(url, file);
                            if (downloaded) {// 图片下载到磁盘上
                                LogUtil.e("ImageLoader",
                                        "download image :" + url
                                                + " to disk cache . path is "
                                                + file.getAbsolutePath());
                                bitmap = loadImageLocal(file.getAbsolutePath(),
                                        imageView);
                            } else {
                                bitmap = DownloadImgUtils.downloadImgByUrl(url,
                                        imageView);
                            }
                        } else {// 直接加载网络图片加载到内存
                            LogUtil.e("ImageLoader", "load image :" + url
                                    + " to memory.");
                            bitmap = DownloadImgUtils.downloadImgByUrl(url,
                                    imageView);
                        }
                    }
                } else {// 直接加载资源图片加载到内存
                    // With the disk cache off, url is decoded as a local file path.
                    bitmap = loadImageLocal(url, imageView);
                }
                // A null bitmap is not cached but is still delivered to the view.
                addBitmapToCache(url, bitmap);

                deliverBitmap(url, imageView, bitmap, mflag);

                // Returns the permit taken by the loop thread so it can dispatch the next queued
                // task.
                poolSemaphore.release();// + 1
            }
        };
    }

    /**
     * Locks the same instance as addTask, so taking and adding tasks never overlap.
     */
    private synchronized Runnable getTask() {
        if (taskType == Type.FIFO) {
            return taskQueue.removeFirst();
        } else if (taskType == Type.LIFO) {
            return taskQueue.removeLast();
        }
        return null;
    }

    private synchronized void addTask(Runnable runnable) {
        try {
            // Waits only while the handler does not exist yet; addTask is synchronized, so only
            // one caller waits, and once the handler is set no later call blocks.
            if (poolHandler == null)
                handlerSemaphore.acquire();// -1
        } catch (InterruptedException e) {
        }
        taskQueue.add(runnable);
        // handleMessage ignores the message's contents; each message just dispatches one queued
        // task.
        poolHandler.sendEmptyMessage(272);
    }

    private Bitmap getBitmapFromCache(String key) {

        return bitmapCache.get(key);
    }

    private void addBitmapToCache(String key, Bitmap value) {

        // An existing entry for the key is kept; a null value is never stored.
        if (getBitmapFromCache(key) == null) {
            if (value != null) {
                bitmapCache.put(key, value);
            }
        }
    }

    /**
     * Same as delBitmapToLruCache, but any exception it throws is swallowed.
     */
    public void delKeyToLruCache(String key) {

        try {
            delBitmapToLruCache(key);
        } catch (Exception e) {
        }
    }

    public void delBitmapToLruCache(String key) {

        Bitmap mBitmap = getBitmapFromCache(key);
        if (null != mBitmap) {
            try {

                try {
                    mBitmap.isRecycled();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Throwable e) {
                throw e;

            }
        }
        // The entry is removed whether or not a bitmap was cached under the key.
        bitmapCache.remove(key);
    }

    /**
     * Carries one finished load from a worker thread to uiHandler.
     */
    private class LoadResult {

        Bitmap bitmap;
        String url;
        ImageView imageView;
        boolean asDrawable;

    }

}
