/*
 * Loads bitmaps from file paths on a small thread pool and keeps decoded results in a
 * memory-bounded LruCache keyed by path and target size. It also writes heavily downsampled
 * thumbnails to a disk cache. Callers register a path and call loadBitmap, which returns a cached
 * bitmap at once or returns null and later calls the callback from a worker thread. A task whose
 * path is no longer registered when it starts does nothing. Sized requests are center-cropped to
 * squares, unsized ones are decoded near screen size, and release tears down the shared instance
 * so getInstance builds a fresh one.
 */
package com.obvetro.meitubao.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.collection.LruCache;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 将图片加载放在子线程里面，通过 registerPath 和 unregisterPath
 * 判断当前的界面中是否还需要此图片。
 * 如果路径已不再注册则不会再加载图片，避免加载到其他View上面
 */
public class BitmapLoader {

	public ThreadPoolExecutor executor; 
	
	public LruCache<String, Bitmap> cache;
	
	public ArrayList<String> registeredPaths;
	
	public static volatile BitmapLoader instance;
	
	public BitmapLoader()
	{
		 // With an unbounded LinkedBlockingQueue the pool never grows past its two core threads,
		 // and extra tasks wait in the queue.
		 executor= new ThreadPoolExecutor(2, 5, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		 
			//计算可使用的最大内存
			final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
			//取可用内存的10%来用作缓存
			final int cacheSize = maxMemory / 10;
			// The limit and entry sizes are both in KB: a 256 MB heap gives 262144 KB and a 26214
			// KB cache, and a bitmap of 1000 rows with 4000 bytes per row counts as 3906.
			cache = new LruCache<String,Bitmap>(cacheSize) {
				@Override
				public int sizeOf(String key, Bitmap bitmap) {
				//重载此方法用来判断每张图片的大小，默认是判断图片的数量
					return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
				}
			};
			
			// This is a list, so a path registered twice needs two unregisterPath calls before it
			// counts as gone.
			registeredPaths = new ArrayList<String>();
	}
	
	public void release()
	{
		cache.evictAll();
		// Queued tasks still run after shutdown, but they return early once they see the cache is
		// null.
		cache = null;
		executor.shutdown();
		instance = null;
	}

	public final int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
        int reqHeight) {
		  if (options == null) {
	            return 1;
	        }
	        //源图片的宽度
	        int width = options.outWidth;
	        //源图片的高度
	        int height = options.outHeight;
	        int inSampleSize = 1;

	        // Ratios are truncated: a 4000x3000 source for 1000x1000 gives 4.0 and 3.0, so 4,
	        // while a 2500-wide source for 1000 gives 2.5 and so 2; a source already within the
	        // target keeps 1.
	        if (width > reqWidth || height > reqHeight) {
				 // 取宽高比率中较大的一个，使缩放后的图片不超过目标尺寸
				 float widthRatio = (float)width /reqWidth;
				 float heightRatio = (float)height /reqHeight;
				 inSampleSize = (int)(widthRatio> heightRatio? widthRatio:heightRatio);
				 if(inSampleSize < 1)
				    	 inSampleSize = 1;
	        }
	        return inSampleSize;
    } 
	
	public Bitmap loadBitmap(final String path , int dstW , int dstH , final BitmapCallback callback,final Object... args)
	{
		// On a hit the bitmap is returned immediately and no callback fires; on a miss null is
		// returned and the callback delivers the result later.
		Bitmap b =getFromCache(path,dstW,dstH);
		if(b == null)
		{
			 decodeInBackground(path,dstW ,dstH,callback,args);
		}
		
		return b;
		
	}
	
	public void shrinkCache()
	{
		cache.evictAll();
		// Drops every entry and caps the cache at 1 KB, and the cap stays until resize is called
		// again.
		cache.resize(1);
	}
	
	public synchronized void registerPath(String path)
	{
		registeredPaths.add(path);
	}
	
	public synchronized void unregisterPath(String path)
	{
		registeredPaths.remove(path);
	}
	
	private synchronized boolean isRegistered(String path)
	{
		return registeredPaths.contains(path);
	}
	
	public final void decodeInBackground( String path,  int dstW, int dstH, BitmapCallback callback,Object...args) throws OutOfMemoryError
	{
		executor.execute(new Runnable() {
			public void run()
			{
				// if path no longer registered , do nothing
				if (!isRegistered(path) || cache == null ){
					return;
				}
				
				 Bitmap b =  null;
				
				if(dstW !=  0 && dstH != 0)
				{
						// The disk file name comes from the same path_width_height key used in
						// memory, so each target size gets its own file.
						String md5 = Md5Utils.getStringMd5(path+"_"+dstW+"_"+dstH);
						String filePath = new File(FileUtil.getCacheSubDir(".piccache"), md5 + ".tmp").getAbsolutePath();
						
						File file = new File(path);
						File cacheFile = new File(filePath);
						
						// The disk copy is reused only if the source file was not modified after
						// the copy was written.
						if (cacheFile.exists() && file.lastModified() <= cacheFile.lastModified()) {
							b = BitmapFactory.decodeFile(filePath);
						}
						
						if(b == null)
						{
							
								//first decode the width and height of src file
								BitmapFactory.Options opt = new BitmapFactory.Options();
								opt.inJustDecodeBounds = true;
								// With inJustDecodeBounds set, this call only fills outWidth and
								// outHeight.
								BitmapFactory.decodeFile(path, opt);
								opt.inSampleSize = calculateInSampleSize(opt, dstW, dstH);
								opt.inJustDecodeBounds = false;
								//需要注意 OOM
							try
							{
									 b = BitmapFactory.decodeFile(path, opt);
							}
							  catch (OutOfMemoryError e) {
	                        }
									 
							 if(b != null && cache != null)
							 {
								// clip to square center
			                        int minSize = b.getWidth() > b.getHeight() ? b.getHeight() : b.getWidth();
			                        b = cropToSquare(b, minSize);
							 }
							 
							 // Only thumbnails decoded with a sample size of at least 4 are
							 // written to disk; smaller reductions are decoded from the source
							 // each time.
							 if(opt.inSampleSize >= 4 && b != null )
							 {
								//存入本地 说明图片过大，只需要读小图就好
								 //中等质量质量
								 FileUtil.saveBitmap(Bitmap.CompressFormat.PNG, 50, b, filePath);
							 }
						}
						else if (cache != null)
						{
								 // clip to square center
			                        int minSize = b.getWidth() > b.getHeight() ? b.getHeight() : b.getWidth();
			                        b = cropToSquare(b, minSize);
						}
						
				}
				else
				{
							//如果没有传入宽高，默认读屏幕大小的图片
							BitmapFactory.Options opt = new BitmapFactory.Options();
							opt.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(path, opt);
							opt.inSampleSize = calculateInSampleSize(opt, DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight());
							opt.inJustDecodeBounds = false;
							try
							{
							 b = BitmapFactory.decodeFile(path, opt);
							}
							 catch (OutOfMemoryError e) {
								 // Frees the memory cache and retries the decode once; a second
								 // OutOfMemoryError is not caught here.
								 shrinkCache();
								 b = BitmapFactory.decodeFile(path, opt);
	                        }
							
				}
				
				
				  int exifRotation = BitmapUtils.readExifRotation(path);
		            if (exifRotation % 360 != 0) {
		                b = BitmapUtils.rotateBitmap(b, exifRotation);
		            }
				
					LruCache<String, Bitmap> c = cache;
					if(b != null && c != null)
								c.put(path+"_"+dstW+"_"+dstH,b);
	                // Runs on the executor thread and is also reached with a null bitmap when
	                // decoding failed.
	                callback.onBitmapLoaded(b, path, args);
				
			}
		});
		
	
	}

	public final Bitmap getFromCache(String path , int dstW , int dstH)
	{
			return cache.get(path+"_"+dstW+"_"+dstH);
	}
	
	public static BitmapLoader getInstance()
	{
		if(instance == null)
		{
			synchronized (BitmapLoader.class) {
				
				// The second check inside the lock, together with the volatile field, keeps two
				// threads from each creating a loader.
				if(instance == null)
				{
					instance = new BitmapLoader();
				}
			}
		}
		
		return instance;
	}
	
	
	/**
	 * Cuts a square from a Bitmap.
	 */
    public static Bitmap cropToSquare(Bitmap bitmap, int targetSize) {
        if (bitmap == null || targetSize <= 0) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The offsets center the square: 300x200 with target 200 gives x 50 and y 0.
        int x = (width - targetSize) / 2;
        int y = (height - targetSize) / 2;
        if (width == targetSize && height == targetSize) {
        	//已经是正方形了，无需修改
        	return bitmap;
		}
        try {
            // On success the source is recycled and the crop is returned; if createBitmap throws
            // OutOfMemoryError, the untouched source is returned.
            Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, targetSize, targetSize);
            try {
            	bitmap.recycle();
            	bitmap = cropped;
            	cropped =null;
			} catch (OutOfMemoryError e) {
				//internal OOM
				return cropped;
            }
        } catch (OutOfMemoryError e) {
            //external OOM, do nothing
        }
        return bitmap;
    }
	
	public  interface BitmapCallback
	{
		public void onBitmapLoaded(Bitmap bitmap, String path, Object... args);
	}


}
