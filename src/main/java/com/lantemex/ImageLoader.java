/*
 * Loads images into ImageView widgets from a memory LRU cache, a disk cache, the network or local
 * files, with one AsyncTask per distinct URL or path. displayFull and displayLocalWithListener tag
 * the view with its URL, try the memory cache, and otherwise call submitTask. submitTask either
 * starts a LocalLoadTask or NetLoadTask, parks the task in pendingUrls when the task map is full,
 * or adds the view to waitingViews when that URL already has a task. Both task types report back
 * through the listener methods here, which AsyncTask calls on the main thread. onBitmapLoaded then
 * frees the slot, starts the next parked task, caches the bitmap and updates the views still
 * tagged with the URL.
 */
package com.lantemex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import com.norreza.kubeijie.android.R;
import com.lantemex.LocalLoadTask.LocalLoadListener;
import com.lantemex.NetLoadTask.NetLoadListener;

import b.a.a_2;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * 图片加载器类, 核心 AsyncTask 利用
 * <p/>
 * 依赖于硬盘缓存
 */
public class ImageLoader implements LocalLoadListener, NetLoadListener {

	/**
	 * Cap on tasks in flight. Because queueTask counts the task just added to tasks, the 26th URL
	 * is the first to be parked. The pending list is also trimmed once it holds more than this
	 * many.
	 */
	private static int MAX_CACHED_COUNT = 25; // 并发执行图片加载任务最大数
	/**
	 * Keyed by raw URL or path and holds both running and parked tasks, so containsKey here is
	 * what marks a request as a duplicate in submitTask.
	 */
	private HashMap<String, AsyncTask> tasks; // 加载图片任务列表
	/**
	 * Extra views that asked for a URL while its task was already in the map; the task holds its
	 * own first view itself.
	 */
	private HashMap<String, HashSet<ImageView>> waitingViews; // 一个任务绑定多个待更新的ImageView
	/**
	 * Newest first: queueTask inserts at index 0 and runNextPending also takes index 0, so the
	 * latest request starts next and the oldest is the one dropped on overflow.
	 */
	private ArrayList<String> pendingUrls; // 等待执行的加载图片任务index队列

	/**
	 * The display methods pass keys through encodeUrl; displayBitmap and tryDisplayCached use the
	 * key exactly as given.
	 */
	private LruCache<String, Bitmap> memoryCache; // 图片内存缓存:<id, bitmap>
	private a_2 diskCache; // 硬盘缓存
	/**
	 * One callback for the whole loader. Every notify method reads it, so events reach whichever
	 * caller set it last, not necessarily the caller whose load finished.
	 */
	private ImageLoadCallback listener; // 设置监听ImageLoader下载状态的回调

	private static ImageLoader instance;

	/**
	 * Lazily builds one shared loader from the first context passed in, and later contexts are
	 * ignored. The public constructors can still create separate loaders with their own state.
	 */
	public static ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context);
		}
		return instance;
	}
	
	/**
	 *  使用默认的硬盘缓存名称 thumb
	 */
	public ImageLoader(Context context) {
		this(context, "thumb");
	}
	/**
	 * 内部维护3个集合:
	 * tasks: 所有加载任务
	 * pendingUrls: 任务数达到上限时等待执行的任务路径
	 * waitingViews: 同一路径的任务所对应的其它待更新ImageView
	 * 
	 * @param name
	 *            硬盘缓存名称
	 */
	@SuppressLint("UseSparseArrays")
	public ImageLoader(Context context,String name) {
		
		tasks = new HashMap<String, AsyncTask>();
		waitingViews = new HashMap<String, HashSet<ImageView>>();
		pendingUrls = new ArrayList<String>();
		// 内存缓存大小为运行时最大内存的 1/8
		int maxMem = (int) Runtime.getRuntime().maxMemory() / 8;
		// The int cast applies before the division and sizeOf measures bytes, so with a 64 MB heap
		// the cache holds up to 8 MB of pixels.
		memoryCache = new LruCache<String, Bitmap>(maxMem) {
			
			@SuppressLint("NewApi")
			protected int sizeOfBitmap(String key, Bitmap value) {
				// getByteCount exists from API 12. Below that, rowBytes times height gives the
				// same figure, e.g. a 100x100 ARGB_8888 bitmap is 400 * 100 = 40000 bytes.
				if (android.os.Build.VERSION.SDK_INT >= 12) {
					return value.getByteCount();
				} else {
					return value.getRowBytes() * value.getHeight();
				}
			}
			
			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return sizeOfBitmap(key, value);
			}
		};
		diskCache = DiskCacheFactory.create(context, name);
	}

	/**
	 * Stops at the first waiting set that held the view. Breaking right after the map removal
	 * keeps the for-each from advancing over an entry set it has just changed.
	 */
	private void removeWaitingView(ImageView view) {
		// 清理一个ImageView曾经有过的任务
		for (Map.Entry<String, HashSet<ImageView>> e : waitingViews.entrySet()) {
			HashSet<ImageView> views = e.getValue();
			if (views.remove(view)) {
				if (views.isEmpty()) {
					waitingViews.remove(e.getKey());
				}
				break;
			}
		}
	}

	/**
	 * A finished load frees its slot in onBitmapLoaded, so the next parked task starts before
	 * listeners hear of this one.
	 */
	private void notifySuccess(ImageView view, String url) {
		Log.d("ImageLoader", "下载成功");
		if (listener != null) {
			listener.onSuccess(view, url);
		}
	}

	/**
	 * Also used when the input was blank, where the view may be null; the listener still hears of
	 * the failure.
	 */
	private void notifyFailure(ImageView view, String url, String msg) {
		Log.d("ImageLoader", "下载失败");
		// 清零
		try {
			// A null view throws here and the exception is swallowed, which is why the null check
			// below is still needed.
			view.setImageResource(0);
		} catch (Exception e) {

		}

		if (view != null) {
			view.setBackgroundResource(R.drawable.bg_load);
		}

		if (listener != null) {
			listener.onFailure(view, url, msg);
		}
	}

	private void notifyProgress(ImageView view, String url, int offset) {
		if (listener != null) {
			listener.onProgress(view, url, offset);
		}
	}

	@Override
	public void onNetworkProgress(ImageView view, String url, int offset) {
		// Progress from the one shared network task is fanned out to the task's own view and to
		// every other view waiting on the same URL.
		notifyProgress(view, url, offset);

		if (waitingViews.containsKey(url)) {
			for (ImageView v : waitingViews.get(url)) {
				if (v == null) {
					continue;
				}

				if (!v.equals(view)) {
					if (v != null) {
						notifyProgress(v, url, offset);
					}
				}
			}
		}
	}

	@Override
	public void onNetworkComplete(ImageView view, String url, Bitmap bitmap) {
		onBitmapLoaded(view, url, bitmap);
	}

	/**
	 * Disk progress goes only to the task's own view, unlike network progress.
	 */
	@Override
	public void onDiskProgress(ImageView view, String url, int offset) {
		notifyProgress(view, url, offset);
	}

	@Override
	public void onDiskComplete(ImageView view, String url, Bitmap bitmap) {
		onBitmapLoaded(view, url, bitmap);
	}

	/**
	 * displayFull passes its onlyFromMem flag into the isAnimation slot, and this path always
	 * sends false for onlyFromMem. So every load through it starts a NetLoadTask, whose disk-cache
	 * switch is that flag.
	 */
	private void loadImage(String url, ImageView view, int defaultResId,
			boolean isAnimation, int reqSize) {
		submitTask(url, view, defaultResId, false, isAnimation, reqSize);
	}

	private void submitTask(String url, ImageView view, int defaultResId,
			boolean onlyFromMem, boolean isAnimation, int reqSize) {
		// 尝试加载默认图片
		if (defaultResId != -1) {
			// The value -1 means keep whatever the view shows; displayWithFallback uses it after
			// putting the old cached bitmap in place.
			try {
				view.setImageResource(defaultResId);
			} catch (Exception e) {

			}
		}

		// Only the first request for a URL creates a task. Each task is executed once, either here
		// or later from runNextPending, as AsyncTask allows a single execute.
		if (!tasks.containsKey(url)) {
			removeWaitingView(view);
			if (onlyFromMem) {
				// 本地文件任务
				LocalLoadTask task = new LocalLoadTask(view, this);
				tasks.put(url, task);
				if (!queueTask(url, task)) {
					task.execute(new String[] { url });
				}
			} else {
				// 网络下载任务
				NetLoadTask task = new NetLoadTask(view, diskCache,
						isAnimation, reqSize, this);
				tasks.put(url, task);
				if (!queueTask(url, task)) {
					task.execute(new String[] { url });
				}
			}
		} else {
			// 重复任务
			if (!waitingViews.containsKey(url)) {
				// Duplicate request: the view joins the URL's waiting set and is served by the
				// running task's onBitmapLoaded. The HashSet ignores the same view added twice.
				HashSet<ImageView> values = new HashSet<ImageView>();
				values.add(view);
				waitingViews.put(url, values);
			} else {
				HashSet<ImageView> values = waitingViews.get(url);
				values.add(view);
				waitingViews.put(url, values);
			}
		}
	}

	/**
	 * Returns true when the task was parked instead of run. Example: with 25 tasks in the map,
	 * adding a 26th makes size 26, which reaches 25 + 1, so the URL goes to the front of
	 * pendingUrls. If more than 25 URLs are already parked, the oldest is dropped from both
	 * pendingUrls and tasks first.
	 */
	private boolean queueTask(String url, AsyncTask task) {
		if (tasks.size() >= MAX_CACHED_COUNT + 1) {

			if (pendingUrls.size() > MAX_CACHED_COUNT) {
				String last = pendingUrls.get(pendingUrls.size() - 1);
				pendingUrls.remove(pendingUrls.size() - 1);
				tasks.remove(last);
			}

			if (!pendingUrls.contains(url)) {
				pendingUrls.add(0, url);
				return true;
			}
		}
		return false;
	}

	/**
	 * 执行下一个等待任务
	 */
	private void runNextPending() {
		// Called once per finished load, so each completion starts at most one parked task. The
		// instanceof check picks the concrete type that execute is called on.
		if (pendingUrls.size() > 0) {
			String url = pendingUrls.get(0);
			pendingUrls.remove(0);

			if (tasks.get(url) instanceof LocalLoadTask) {
				((LocalLoadTask) tasks.get(url)).execute(new String[] { url });
			} else {
				((NetLoadTask) tasks.get(url)).execute(new String[] { url });
			}
		}
	}

	private boolean isBlank(String url) {
		return url == null || url.trim().length() == 0;
	}

	/**
	 * The task leaves the map first, so a display call made from a callback below starts a fresh
	 * task instead of joining this finished one.
	 */
	private void onBitmapLoaded(ImageView view, String url, Bitmap bitmap) {
		tasks.remove(url);
		runNextPending();
		HashSet<ImageView> waiting = waitingViews.remove(url);

		// A null bitmap means the task gave up. Every waiting view other than the task's own view,
		// and then the task's view, gets the placeholder and onFailure.
		if (view == null || bitmap == null) {

			if (waiting != null) {
				for (ImageView v : waiting) {

					if (v == null) {
						continue;
					}
					if (!v.equals(view)) {
						notifyFailure(v, url, "下载失败");
					}
				}
			}
			notifyFailure(view, url, "下载失败");
			return;

		}

		// Stored under the encoded URL, the same key displayFull reads.
		memoryCache.put(encodeUrl(url), bitmap);// 加入内存缓存

		// The tag check skips views that a later display call has rebound to another URL, so a
		// slow download cannot overwrite a newer image. The listener still gets onSuccess for
		// those views.
		if (view.getTag().equals(url)) {
			view.setImageResource(0);
			view.setImageBitmap(bitmap);
		}
		notifySuccess(view, url);

		if (waiting != null) {
			for (ImageView v : waiting) {
				if (v == null) {
					continue;
				}
				if (!v.equals(view)) {
					if (v == null) {
						continue;
					}
					// Waiting views also clear their background, which removes the bg_load
					// placeholder that notifyFailure sets.
					if (v.getTag().equals(url)) {
						v.setBackgroundResource(0);
						v.setImageBitmap(bitmap);
					}
					notifySuccess(v, url);
				}
			}
		}
	}

	/**
	 * URLEncoder.encode without a charset uses the platform default encoding. NetLoadTask applies
	 * the same encoding for its disk-cache keys.
	 */
	private String encodeUrl(String url) {
		return URLEncoder.encode(url);
	}

	/**
	 * 得到本地硬盘缓存路径
	 */
	public String getCachePath() {
		return diskCache.a().getPath();
	}

	/**
	 * 移除内存缓存中的图片
	 * 
	 */
	public void evict(String url) {
		// Only the memory entry goes, so the next display of this URL runs a task again, and that
		// task checks the disk cache first.
		memoryCache.remove(encodeUrl(url));
	}

	/**
	 * 加载图片, 使用本地硬盘缓存
	 * 
	 * @param url
	 *            图片的URL地址
	 * 
	 * @param imageView
	 *            用于显示图片的控件
	 * @param defaultResId
	 *            缺省图
	 */
	public void display(String url, ImageView imageView, int defaultResId) {
		displayWithOptions(url, imageView, defaultResId, true, false);
	}

	/**
	 * 加载图片,本地硬盘缓存，使用自定义缺省图
	 * 
	 * @param url
	 *            图片的URL地址
	 * @param imageView
	 *            用于显示图片的控件
	 * @param defaultResId
	 *            自定义缺省图
	 * @param callback
	 *            加载回调
	 */
	public void displayWithListener(String url, ImageView imageView,
			int defaultResId, ImageLoadCallback callback) {
		displayFull(url, imageView, defaultResId, true, 0, false, callback);
	}

	/**
	 * 加载图片
	 * 
	 * @param url
	 * @param imageView
	 * @param defaultResId
	 * @param onlyFromMem
	 *            是否使用本地硬盘缓存
	 * @param reqSize
	 *            指定解码尺寸, 小于等于0时按控件尺寸解码
	 * @param showAni
	 *            为 true 且不使用硬盘缓存时先移除内存缓存
	 * @param callback
	 *            监听回调
	 */
	public void displayFull(String url, ImageView imageView, int defaultResId,
			boolean onlyFromMem, int reqSize, boolean showAni,
			ImageLoadCallback callback) {

		// Replaces the shared listener on every call, even with null, so display and
		// displayWithOptions also silence callbacks for loads still running.
		this.listener = callback;

		if (!isBlank(url) && imageView != null) {
			// 移除待更新的ImageView的内存图片
			if (!onlyFromMem && showAni) {
				// With the disk cache off and showAni set, the memory copy is dropped so the image
				// is fetched again.
				memoryCache.remove(encodeUrl(url));
			}

			// onBitmapLoaded compares against this tag, so it must be set before any task for the
			// view can finish.
			imageView.setTag(url); // 绑定待显示的ImageView,解决异步错位.

			// 1.从内存加载
			Bitmap bitmap = memoryCache.get(encodeUrl(url));
			// A recycled bitmap is not drawn and falls through to a fresh load; the tag test holds
			// because the tag was just set.
			if (bitmap != null && imageView.getTag().equals(url)
					&& !bitmap.isRecycled()) {
				imageView.setImageBitmap(bitmap);
				notifySuccess(imageView, url);
			} else {
				// 2.加载下载任务
				loadImage(url, imageView, defaultResId, onlyFromMem, reqSize);
			}
		} else {
			notifyFailure(imageView, url, "url地址或者ImageView 控件是空");
		}
	}

	/**
	 * 加载图片
	 * 
	 * @param url
	 *            图片的URL地址
	 * 
	 * @param imageView
	 *            用于显示图片的控件
	 * @param onlyFromMem
	 *            是否使用本地硬盘缓存
	 * @param isAnimation
	 *            为 true 且不使用硬盘缓存时先移除内存缓存
	 */
	public void displayWithOptions(String url, ImageView imageView,
			int defaultResId, boolean onlyFromMem, boolean isAnimation) {
		displayFull(url, imageView, defaultResId, onlyFromMem, 0, isAnimation,
				null);
	}

	/**
	 * 加载本地图片，先从内存缓存中加载
	 * 
	 * @param path
	 *            图片的本地路径
	 * 
	 * @param imageView
	 *            用于显示图片的控件
	 */
	public void displayLocal(String path, ImageView imageView,
			int defaultResId) {
		displayLocalWithListener(path, imageView, defaultResId, null);
	}

	/**
	 * 加载本地图片,尚未设置监听时使用传入的监听函数
	 * 
	 * @param path
	 *            图片的本地路径
	 * 
	 * @param imageView
	 *            用于显示图片的控件
	 * @param callback
	 *            监听回调函数
	 */
	public void displayLocalWithListener(String path, ImageView imageView,
			int defaultResId, ImageLoadCallback callback) {
		// Unlike displayFull, an existing listener is kept, so the callback given here is used
		// only while none is set.
		if (this.listener == null) {
			this.listener = callback;
		}
		if (!isBlank(path) && imageView != null) {
			imageView.setTag(path); // 绑定待显示的ImageView,解决异步错位.
			// 1.从内存加载
			Bitmap bitmap = memoryCache.get(path);
			// Looks up the raw path without encodeUrl. On a miss the file is loaded by a
			// LocalLoadTask, decoded at the view's size.
			if (bitmap != null && imageView.getTag().equals(path)) {
				imageView.setImageBitmap(bitmap);
				notifySuccess(imageView, path);
			} else {
				// 2.加载本地文件任务
				submitTask(path, imageView, defaultResId, true, true, 0);
			}
		} else {
			notifyFailure(imageView, path, "path地址或者ImageView 控件是空");
		}
	}

	/**
	 * 填充图片
	 * 
	 * @param url
	 *            图片缓存的地址
	 * @param view
	 *            需要填充的View
	 * @param bitmap
	 *            图片数据
	 */
	public void displayBitmap(String url, ImageView view, Bitmap bitmap) {
		// Stored under the key as given, so display methods that encode their keys find it only if
		// the caller passes an already encoded key.
		memoryCache.put(url, bitmap);// 加入缓存
		view.setImageBitmap(bitmap);
	}

	/**
	 * 如果内存缓存中有图片则显示
	 * 
	 * @param url
	 *            图片的URL地址
	 * @param view
	 *            用于显示图片的控件
	 * @return 是否已显示
	 */
	public boolean tryDisplayCached(String url, ImageView view) {
		boolean result = false;
		// Uses the key as given, which matches entries stored by displayBitmap.
		result = memoryCache.get(url) != null;
		if (result) {
			displayBitmap(url,view,memoryCache.get(url));
		}
		return result;
	}

	/**
	 * 先尝试显示内存中的旧图片, 然后移除缓存重新加载
	 * @param key 
	 * 			老的内存图片的索引
	 * @param url
	 *            图片的URL地址
	 * @param view
	 *            用于显示图片的控件
	 * @param ResId
	 *            缺省图
	 * @param callback
	 *            加载回调
	 */
	public void displayWithFallback(String url,ImageView view,String key,int ResId,ImageLoadCallback callback){
		
		// When an old bitmap is cached under key, it is shown now and ResId becomes -1, so
		// submitTask leaves it visible instead of the placeholder while the fresh copy loads.
		if(memoryCache.get(key) != null){
			ResId = -1;
			view.setImageBitmap(memoryCache.get(key));
		}
		
		// 移除硬盘缓存和内存缓存中的图片
		try {
			// The memory entry is dropped so displayWithListener cannot reuse it. An IOException
			// from the disk-cache call skips that removal and is only printed.
			diskCache.c(encodeUrl(url));
			memoryCache.remove(encodeUrl(url));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		displayWithListener(url, view, ResId,callback);
	}

	// The names the screens call through WKApplication.cacheManager, each handing on to the
	// method above that does the work.
	public void displayImage(String url, ImageView view, int resId) { display(url, view, resId); }
	public void displayImage(String url, ImageView view, int resId, ImageLoadCallback cb) { displayWithListener(url, view, resId, cb); }
	public void loadImage(String url, ImageView view, int resId) { display(url, view, resId); }
	public void loadImage(String url, ImageView view, String key, int resId, ImageLoadCallback cb) { displayWithFallback(url, view, key, resId, cb); }
	public void a(String url, ImageView view, String key, int resId, ImageLoadCallback cb) { displayWithFallback(url, view, key, resId, cb); }
	public boolean a(String url, ImageView view) { return tryDisplayCached(url, view); }
	public void displayLocalImage(String path, ImageView view, int resId) { displayLocal(path, view, resId); }
	public void updateImage(String url, ImageView view, Bitmap bitmap) { displayBitmap(url, view, bitmap); }
	public void refresh(String url) { evict(url); }
	public void add(String url) { evict(url); }
}
