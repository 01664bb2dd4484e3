/*
 * Runs HTTP requests through HttpRequester on a cached thread pool and passes each finished
 * RequestTask to one Handler, which routes it by the task's priority. A priority of -1 goes to the
 * global callback, and any other value goes to the callback registered under that tag. Before a
 * callback sees a task, deliver checks the decoded body for an expired login. The post variants
 * all funnel into postWithModeAndTag, which stamps result code, tag, load mode and priority on the
 * task. requestSync bypasses both the pool and the handler. A callback must be set or registered
 * before its response arrives, or the response is not delivered.
 */
package com.norreza.kubeijie.android.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norreza.kubeijie.android.util.AppUtils;
import com.norreza.kubeijie.android.util.ScreenUtil;
import com.norreza.kubeijie.android.util.StringUtils;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.message.BasicNameValuePair;

public class RequestManager {

    /**
     * Used to build the source parameter and to show toasts from deliver.
     */
    private Context context;
    private HttpRequester worker;
    private ExecutorService executor;
    private static RequestManager instance;
    /**
     * Keyed by the tag given to registerCallback and looked up by the task's priority; registering
     * a second callback under the same tag replaces the first.
     */
    private HashMap<Integer, RequestCallback> callbacks;
    private RequestCallback globalCallback;

    /**
     * Locks on the class so concurrent first calls create a single instance. After that, the same
     * object is returned and later context arguments are ignored.
     */
    public static RequestManager getInstance(Context context) {
        synchronized (RequestManager.class) {
            if (instance == null) {
                instance = new RequestManager(context);
            }
        }
        return instance;
    }

    public RequestManager(Context context) {
        this.context = context;
        this.worker = new HttpRequester(context);
        this.init();
    }

    /**
     * Puts a source entry (Android, app version name and screen info, comma-joined) into the
     * caller's own map, overwriting any source key already there. It then copies every entry into
     * a name-value pair in HashMap iteration order, which is unspecified.
     */
    private List<BasicNameValuePair> buildParams(HashMap<String, String> map) {
        map.put("source", "Android," + AppUtils.getVersionName(context) + "," + ScreenUtil.getScreenInfo(context));
        List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return params;
    }

    /**
     * Runs from the constructor: the callback map and executor must exist before any request or
     * registerCallback call.
     */
    private void init() {
        this.callbacks = new HashMap<Integer, RequestCallback>();
        this.executor = Executors.newCachedThreadPool();
    }

    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs the
     * manager, so every callback runs on that thread. Constructing on a thread without a Looper
     * throws.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RequestTask task = (RequestTask) msg.obj;
            int priority = task.getPriority();
            // Priority -1 is the default in RequestTask and the value post passes. With no global
            // callback set, such a task is silently dropped.
            if (priority == -1 && globalCallback != null) {
                try {
                    // Logging sits in its own try so a failure while logging cannot stop delivery.
                    Log.d("str", task.getEncodedData() + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                deliver(task, globalCallback);
            } else if (callbacks != null && priority != -1) {
                try {
                    Log.d("str", task.getEncodedData() + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any exception from delivery or the callback is printed and not rethrown, so it
                // does not escape handleMessage.
                try {
                    deliver(task, callbacks.get(priority));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Moves the task from a pool thread onto the handler's thread.
     */
    private void dispatchMessage(RequestTask task) {
        Message msg = new Message();
        msg.obj = task;
        this.handler.sendMessage(msg);
    }


    public interface RequestCallback {

        public void onResponse(RequestTask task);

        /** Called instead of onResponse when the session has expired. */
        public void k();
    }


    public interface UploadCallback {

        public void onUploadSuccess(int flag, String message, String filename, String responseString);

        public void onUploadFailure(String message, String filename, String failureString);
    }

    /**
     * When the session has expired, onResponse is never called. Any server message is toasted,
     * then k runs instead.
     */
    private void deliver(RequestTask task, RequestCallback callback) {
        if (StringUtils.isLoginExpired(task.getDecodedData())) {
            String message = StringUtils.getErrorMessage(task.getDecodedData());
            if (!message.equals("")) {
                ToastUtil.show(context, message);
            }
            callback.k();
        } else {
            callback.onResponse(task);
        }
    }

    public void setGlobalCallback(RequestCallback callback) {
        this.globalCallback = callback;
    }

    /**
     * The tag must equal the priority later passed with a request for that callback to receive it.
     */
    public void registerCallback(RequestCallback callback, int callbackTag) {
        this.callbacks.put(callbackTag, callback);
    }

    /**
     * Uses Integer.MIN_VALUE as the request code.
     */
    public void get(String url) {
        this.getWithCode(url, Integer.MIN_VALUE);
    }

    /**
     * Priority is not set here, so routing follows whatever the returned task carries; at
     * RequestTask's default of -1 it goes to the global callback.
     */
    public void getWithCode(final String url, final int requestCode) {
        this.executor.execute(new Runnable() {

            @Override
            public void run() {
                RequestTask task = worker.getWithType(url, requestCode);
                dispatchMessage(task);
            }
        });
    }


    /**
     * Work starts only when passwd is non-empty; an empty password queues nothing and the callback
     * is never called. A null passwd throws on the caller's thread.
     */
    public void upload(final String url, final String userName, final String passwd, final String upLoadPath, final UploadCallback callback) {
        if (!passwd.equals("")) {
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    worker.download(url, userName, passwd, upLoadPath, callback);
                }
            });
        }
    }

    /**
     * Passing -1 as priority sends the response to the global callback.
     */
    public void post(String url, HashMap<String, String> params) {
        this.postWithCode(url, params, -1);
    }

    /**
     * path becomes the priority, that is, the callback tag. The request code and tag default to
     * Integer.MIN_VALUE, and the mode to null.
     */
    public void postWithCode(String url, HashMap<String, String> params, int path) {
        this.postWithMode(url, params, Integer.MIN_VALUE, null,
                String.valueOf(Integer.MIN_VALUE), path);
    }

    /**
     * Same as postWithModeAndTag with a null load mode.
     */
    public void postWithTag(String url, HashMap<String, String> params,
                            int requestCode, int resultCode, String tag,
                            int priority) {
        this.postWithModeAndTag(url, params, requestCode, null, resultCode,
                tag, priority);
    }

    /**
     * buildParams runs on the pool thread, so the caller's map gains its source entry there. The
     * tag is stored through setUrl, so the task's getUrl and getTag return the tag, not the
     * request URL.
     */
    public void postWithModeAndTag(final String url,
                                   final HashMap<String, String> params, final int requestCode,
                                   final RequestTask.LoadMode mode, final int resultCode,
                                   final String tag, final int priority) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                RequestTask task = worker.postWithType(url, buildParams(params), requestCode);
                task.setResultCode(resultCode);
                task.setUrl(tag);
                task.setLoadMode(mode);
                task.setPriority(priority);
                dispatchMessage(task);
            }
        });
    }

    public void postWithMode(String url, HashMap<String, String> params,
                             int requestCode, RequestTask.LoadMode mode, String tag, int priority) {
        this.postWithModeAndTag(url, params, requestCode, mode,
                Integer.MIN_VALUE, tag, priority);
    }

    /**
     * Sends headers through uploadWithType. Only priority is stamped afterwards; result code, tag
     * and load mode stay as the worker set them.
     */
    public void postWithHeaders(final String url, final HashMap<String, String> params, final HashMap<String, String> headers, final int requestCode,
                                final int priority) {
        this.executor.execute(new Runnable() {

            @Override
            public void run() {
                RequestTask task = worker.uploadWithType(url, buildParams(params), headers, requestCode);
                task.setPriority(priority);
                dispatchMessage(task);
            }
        });
    }

    /**
     * Blocks the calling thread and returns the task directly: no handler, no login-expiry check,
     * and no priority, tag or result code stamped.
     */
    public RequestTask requestSync(String url, HashMap<String, String> params,
                                   int requestCode) {
        return worker.postWithType(url, buildParams(params), requestCode);
    }

    /**
     * Removes every tag bound to this callback, not just the first.
     */
    public void removeCallback(RequestCallback callback) {
        // callbacks are keyed by tag, so remove by value
        this.callbacks.values().removeAll(Collections.singleton(callback));
    }

}
