/*
 * Loads a bitmap off the UI thread for a URL and target size, looking first in a soft-reference
 * memory cache, then in a disk cache file, then at imageUrl as a local path, and finally
 * downloading, scaling and optionally rounding it. The result lands in the bitmap field before
 * onLoaded is called, so subclasses read it there. Memory caches are named maps in a static
 * registry: each constructor registers its name with createCache, and every such call must be
 * matched by removeCache before that named cache is freed. Downloads are sampled down while
 * decoding and then scaled exactly.
 */
package com.rentebex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.View;

import com.rentebex.dict.android.application.RootApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class ImageLoadTask extends AsyncTask<Object,Integer,Integer>{
	public static final int TYPE_ROUND = 1;
	/** 成功**/
	public static final int SUCC = 1;
	/** 失败**/
	public static final int FAIL = 0;
	/** 无网络**/
	public static final int NETERR = -1;
	
	/**
	 * Target size in pixels: a negative side makes the load fail, 0 for one side keeps the aspect
	 * ratio from the other, and 0 for both keeps the natural size.
	 */
	public int width;
	public int height;
	public Bitmap bitmap = null;
	
	/** 图片的网络路径**/
	public String imageUrl;
	/** 将自动保存到文件**/
	public String imageFile;
	
	//图片类型,默认0,圆角1
	public int imgType;
	public Context context;
	//自己的缓存号
	public String CACHE_SELF=null;
	public View view;
	//是否从缓存里读取
	public boolean isCache = true;
	//是否保存到文件中 
	public boolean isSave = true;
	//是否强制更新
	public boolean isFlush=false;
	public boolean isAsync=true;
	
	private static final String CACHE_PUBLIC = "PUBLIC";

	/**
	 * Maps a cache name to its map of size-specific keys and soft bitmap references, so entries
	 * may be reclaimed under memory pressure, after which getCacheImage returns null.
	 */
	private static Map<String,Map<String,SoftReference<Bitmap>>> ImageCacheList = 
			new HashMap<String,Map<String,SoftReference<Bitmap>>>();
	public static  Map<String,SoftReference<Bitmap>> publicCache=null;
	/**
	 * Per named cache, how many extra createCache calls are still to be matched by removeCache;
	 * the public cache has no entry here.
	 */
	private static Map<String,Integer> cacheRemove = new HashMap<String, Integer>();
	
	public ImageLoadTask(Context context,String imageUrl,int width,int height,int imgType) {
		this(context,imageUrl, width, height, imgType,CACHE_PUBLIC);
	};
	
	static{
		// Registers the public cache before any instance exists, so findCache always has a
		// fallback.
		ImageCacheList.put(CACHE_PUBLIC, 
				publicCache = new HashMap<String,SoftReference<Bitmap>>());
	}
	
	
	public ImageLoadTask(Context context, String imageUrl, int width,
			int height, int imgType, String cacheKey) {
		this.context = context;
		this.imageUrl = imageUrl;
		// Starts as the cache directory; doInBackground appends the cache key to it to form the
		// file name.
		this.imageFile = RootApplication.picCacheDir;
		this.width = width;
		this.height = height;
		this.imgType = imgType;
		this.CACHE_SELF = cacheKey;
		createCache(cacheKey);
	}


	@Override
	protected Integer doInBackground(Object... arg0) {
		Bitmap bm = null;
		try{
			if(StringUtils.isEmpty(imageUrl))
				return FAIL;
			if (width<0 || height<0)
				return FAIL;
			// The MD5 hex of the URL plus size and type forms the key, e.g. a 200 by 100 round
			// image gets the 32-character hash followed by 200_100_1; a hashing exception is
			// caught below and ends as FAIL.
			String md = Md5Util.md5(imageUrl.getBytes());
			
			// 有可能一个url多个尺寸，需要展示在界面上的时候尺寸各有不同
			final String cacheKey = md + width +"_"+ height+"_"+imgType;
			//获取缓存
			bm = getCacheImage(cacheKey,CACHE_SELF);
			bitmap = bm;
			if (bm != null) {
				return SUCC;
			}
			//缓存文件路径
			imageFile+=cacheKey;
			// isFlush skips both file lookups and forces a download, though the memory cache above
			// is still consulted.
			if (!isFlush) {
				if (new File(imageFile).exists()) {
					bm = bitmap =  BitmapFactory.decodeFile(imageFile);
					bitmap=bm;
					if (bitmap != null) {
						if (isCache)
							putCacheImage(cacheKey, bitmap,CACHE_SELF);
						return 1;
					}
				}else if (new File(imageUrl).exists()) {
					// Treats imageUrl itself as a local file path when no cache file exists;
					// imageFile is reassigned to that path.
					bm = bitmap =  BitmapFactory.decodeFile(imageFile = imageUrl);
					bitmap=bm;
					if (bitmap != null) {
						if (isCache)
							putCacheImage(cacheKey, bitmap,CACHE_SELF);
						return 1;
					}
				}
			}
			// Reached only when nothing was decoded from memory or disk; without a connection the
			// result is NETERR.
			if (!NetworkUtils.isNetworkAvailable(context)) {
				return -1;
			}
			// loadImage samples the decode close to the target size, then zoomImage scales it to
			// the exact size.
			bitmap = loadImage(imageUrl, width, height);
			if (bitmap == null) return FAIL;
			bm = bitmap = zoomImage(bitmap,width, height);
			if (imgType==TYPE_ROUND)
				bm = bitmap = roundImage(bitmap);
			
			if (isCache) putCacheImage(cacheKey, bitmap,CACHE_SELF);
			// Saved as PNG under the cache file name so later tasks for the same URL and size find
			// it without downloading.
			if (isSave && !StringUtils.isEmpty(imageFile)) saveImage(imageFile, bitmap, null); 
			return SUCC;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return FAIL;
	}
	

	@Override
	protected void onPostExecute(Integer rtn) {
		super.onPostExecute(rtn);
		// Runs on the UI thread; rtn is not passed on, so subclasses judge the outcome by the
		// bitmap field.
		onLoaded();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	public abstract void onLoaded();

	
    /**
     * If isAsync true use THREAD_POOL_EXECUTOR, or use SERIAL_EXECUTOR
     */
    public void execute() {
    	execute(isAsync);
    }

    /**
     * If isAsync true use THREAD_POOL_EXECUTOR, or use SERIAL_EXECUTOR
     */
    @SuppressLint("NewApi")
	public void execute(boolean isAsync) {
		this.isAsync = isAsync;
		// The single argument 0 reaches doInBackground, which ignores its parameters.
		this.executeOnExecutor(isAsync ? THREAD_POOL_EXECUTOR : SERIAL_EXECUTOR, 0);
    }
    

	/**
	 * 改变图片大小
	 */
	public static Bitmap zoomImage(Bitmap bitmap, int width, int height) {
		if (bitmap == null)
			return null;
		if (width < 0 || height < 0)
			return null;

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w == width && h == height)
			return bitmap;
		if (width==0 && height==0) return bitmap;
		// A missing side is derived from the other with the source aspect ratio, e.g. a 400x300
		// bitmap with width 200 and height 0 gets height 200/400*300 = 150.
		if (height == 0) {
			height = (int) (width * 1.0f / w * h);
		} else if (width == 0) {
			width = (int) (height * 1.0f / h * w);
		}
		// 计算缩放比例
		float scaleWidth = ((float) width / w);
		float scaleHeight = ((float) height / h);

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// Returns a new scaled bitmap; the source is left as it was.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		return bitmap;
	}

	/**
	 * 圆形图片
	 */
	public static Bitmap roundImage(Bitmap bitMap) {
	    Bitmap output = Bitmap.createBitmap(bitMap.getWidth(),
		bitMap.getHeight(), Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(output);
		  
	        final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitMap.getWidth(), bitMap.getHeight());
		final RectF rectF = new RectF(rect);
		// Corner radius is half the width, so a square input comes out as a circle.
		final float roundPx = bitMap.getWidth() / 2;
		  
		        paint.setAntiAlias(true);
		        canvas.drawARGB(0, 0, 0, 0);
		        paint.setColor(color);
		        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		  
		        // SRC_IN keeps source pixels only where the opaque rounded shape was drawn,
		        // leaving the rest transparent.
		        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		        canvas.drawBitmap(bitMap, rect, rect, paint);
		  
	        return output;
	}
	
	/**
	 * 保存文件
	 */
	public static void saveImage(String filePath,Bitmap bitMap,Bitmap.CompressFormat format) {
		FileOutputStream out=null;
		try {
		  File file = new File(filePath);
		  file.getParentFile().mkdirs();
		  // Parent folders are made first; an existing file is truncated when the stream opens.
		  file.createNewFile();
		  out = new FileOutputStream(file);
		  Bitmap.CompressFormat modle = format==null ? Bitmap.CompressFormat.PNG : format;
		  bitMap.compress(modle, 100, out);
		  out.flush(); 
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    } finally {
	    	if (out!=null) 
	    		try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
	    }
	}
	
	/**
	 * 剪切图片
	 */
	public static Bitmap cuteImage(Bitmap bitMap,int left,int right,int top,int bottom) {
		// left and top are the origin, while right and bottom are passed as the width and height
		// of the cut region.
		return Bitmap.createBitmap(bitMap,left, top, right, bottom );
	}
	
	/**
	 * 创建缓存
	 */
	public static synchronized void createCache(String cacheName) {
		if (StringUtils.isEmpty(cacheName))
			return;
		// The public cache is permanent and never reference-counted.
		if(StringUtils.isEqual(cacheName, CACHE_PUBLIC))
			return;
		Map<String, SoftReference<Bitmap>> c = ImageCacheList.get(cacheName);
		// For a name that already exists only the count grows, so each later createCache needs one
		// more removeCache before the map is dropped.
		if (c != null) {
			int i = cacheRemove.get(cacheName);
			cacheRemove.put(cacheName, i + 1);
			return;
		}
		ImageCacheList.put(cacheName,
				c = new HashMap<String, SoftReference<Bitmap>>());
		cacheRemove.put(cacheName, 0);
	}
	

	
	/**
	 * 移除缓存(需对应createCache)
	 */
	public static synchronized void removeCache(String cacheKey) {
		if (StringUtils.isEmpty(cacheKey))
			return;
		Map<String, SoftReference<Bitmap>> c = ImageCacheList.get(cacheKey);
		if (c == null)
			return;
		// Example: a name created three times has count 2; the first two calls bring it to 1 and
		// then 0, and the third clears and unregisters the map.
		int i = 0;
		try {
			i = cacheRemove.get(cacheKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Entries are cleared only when the count is not above zero. Otherwise the decremented
		// count is stored.
		if (i > 0) {
			cacheRemove.put(cacheKey, i - 1);
			return;
		}
		Iterator<String> it = c.keySet().iterator();
		String k;
		SoftReference<Bitmap> v;
		while (it.hasNext()) {
			k = it.next();
			v = c.get(k);
			if (v == null)
				continue;
			// Clears each soft reference so its bitmap is released even where another holder keeps
			// the reference object.
			v.clear();
		}
		c.clear();
		cacheRemove.remove(cacheKey);
		ImageCacheList.remove(cacheKey);
	}
	/**
	 * An empty or unknown cache name falls back to the public cache, including a name already
	 * removed. Looked up under the same lock as createCache and removeCache.
	 */
	private static synchronized Map<String, SoftReference<Bitmap>> findCache(String cacheName) {
		Map<String, SoftReference<Bitmap>> cache = null;
		if (StringUtils.isEmpty(cacheName)
				|| (cache = ImageCacheList.get(cacheName)) == null) {
			cache = publicCache;
		}
		return cache;
	}
	public void putCacheImage(String id, Bitmap image, String cacheName) {
		Map<String, SoftReference<Bitmap>> cache = findCache(cacheName);
		// findCache runs under the class lock; the map itself is then locked for the put or get,
		// which guards entries shared across tasks.
		synchronized (cache) {
			cache.put(id, new SoftReference<Bitmap>(image));
		}
	}
	public Bitmap getCacheImage(String id, String cacheName) {
		Reference<Bitmap> ref = null;
		Map<String, SoftReference<Bitmap>> cache = findCache(cacheName);
		synchronized (cache) {
			ref = cache.get(id);
		}
		if (ref == null)
			return null;
		return (Bitmap) ref.get();
	}
	
	
	private static int estimateSampleSize(BitmapFactory.Options options,
			int maxSide, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// The lower bound keeps the decoded pixel count within maxNumOfPixels and the upper bound
		// keeps both sides at least maxSide. Example: a 1000x800 source for a 200x100 target
		// (maxSide 200, 20000 pixels) gives lower ceil(sqrt(40)) = 7 and upper min(5, 4) = 4, so 7
		// is returned.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (maxSide == -1) ? 128 : (int) Math.min(
				Math.floor(w / maxSide), Math.floor(h / maxSide));
		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}
		if ((maxNumOfPixels == -1) && (maxSide == -1)) {
			return 1;
		} else if (maxSide == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	public static int computeSampleSize(BitmapFactory.Options options,
			int maxSide, int maxNumOfPixels) {
		int roundedSize;
		final int ROUND_SIZE = 8;

		int initial = estimateSampleSize(options, maxSide, maxNumOfPixels);

		// Small factors round up to a power of two (7 becomes 8, 3 becomes 4); larger ones round
		// up to a multiple of 8 (11 becomes 16).
		if (initial <= ROUND_SIZE) {
			roundedSize = 1;
			while (roundedSize < initial) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initial + ROUND_SIZE - 1) / ROUND_SIZE * ROUND_SIZE;
		}

		return roundedSize;
	}
	
	
    public static Bitmap loadImage(String imageUrl,int width,int height) {
    	Bitmap loadBimtap=null;
    	InputStream is = null;
    	try {
    		URL url = new URL(imageUrl);
    		
    		is = url.openStream();
    		BitmapFactory.Options opts = new BitmapFactory.Options(); 
    		
            // The first pass reads only the dimensions into opts; it consumes the stream, so the
            // stream is closed and the URL reopened for the real decode.
            opts.inJustDecodeBounds = true; 
            BitmapFactory.decodeStream(is, null, opts); 
                
            if (height == 0 && width == 0) {
            	width = opts.outWidth;
            	height = opts.outHeight;
    		}else{
    			if (height == 0) {
    				height = (int) (width * 1.0f / opts.outWidth * opts.outHeight);
    			}else if (width == 0) {
    	            width = (int) (height * 1.0f / opts.outHeight * opts.outWidth);
    			}
    		}
          
            // The larger target side and the target area bound the sample factor.
            opts.inSampleSize = computeSampleSize(opts,width>height?width:height,height*width);
            
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888; 
            opts.inPurgeable=true;              
            opts.inInputShareable=true;
            opts.inJustDecodeBounds = false;
            is.close();
            is = url.openStream();
            loadBimtap = BitmapFactory.decodeStream(is,null,opts);
            is.close();
	    }catch (Exception e){
	    	// Any failure, such as a bad URL or an I/O error, yields null, which doInBackground
	    	// reports as FAIL.
	    	return null;
	    } finally {
	    	if (is != null)
	    		try {
	    			is.close();
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
	    }
    	if(loadBimtap==null) 
	    		return null;
    	return loadBimtap;
    }
}
