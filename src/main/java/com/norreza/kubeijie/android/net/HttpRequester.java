/*
 * Sends the app's HTTP traffic. GET, form POST and multipart upload run on the calling thread and
 * return a RequestTask holding a status, the raw body, a converted body and a log text; download
 * streams a file to disk and reports progress or failure through a Handler to an UploadCallback.
 * The constructor reads the root URL and two version query fragments once, and the *WithType
 * wrappers append those fragments to a relative path, prefix baseUrl and tag the task with a
 * request code. POST and upload are bracketed by begin/end "url_time" statistic events. The
 * listener field is shared state: download sets it, and the Handler reads it only when each
 * message is handled.
 */
package com.norreza.kubeijie.android.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.prefs.ModelPrefs;
import com.norreza.kubeijie.android.util.ScreenUtil;
import com.norreza.kubeijie.android.util.StatHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Silences the lint warning about the anonymous Handler subclass below, which keeps an implicit
 * reference to this requester.
 */
@SuppressLint("HandlerLeak")
public class HttpRequester {
    private Context context;
    private HttpParams httpParams;
    private String baseUrl;
    private String versionParam;
    private String appVersionParam;
    /**
     * Default timeouts of 30,000 ms, used by the one- and two-argument constructors; they apply
     * only to the Apache clients built from httpParams.
     */
    private static int connectTimeout = 1000 * 30;
    private static int socketTimeout = 1000 * 30;
    /**
     * Used only by get, to URL-decode the response body; post and upload convert bodies with
     * Unescaper instead.
     */
    private String charset = "UTF-8";
    /**
     * Set by download and read in handleMessage, so a later download with another callback also
     * receives messages still queued from an earlier one.
     */
    private RequestManager.UploadCallback listener;
    private ModelPrefs settings;
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates this object. A download running on a worker thread therefore has its callbacks run
     * on that creating thread. what 1 carries progress and what 2 carries a failure.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // With no listener set, the message is dropped without reaching super.handleMessage.
            if (listener != null) {
                switch (msg.what) {
                    case 1:
                        if (msg.obj instanceof ResponseData) {
                            ResponseData data = (ResponseData) msg.obj;
                            // For a download, status is the whole percentage so far, message is
                            // the full target path, decodedData is the file name and encodedData
                            // is the caller's passthrough value.
                            listener.onUploadSuccess(data.getStatus(), data.getMessage(), data.getDecodedData(), data.getEncodedData());
                        }
                        break;
                    case 2:
                        if (msg.obj instanceof ResponseData) {
                            ResponseData data = (ResponseData) msg.obj;
                            // log carries the error text, and decodedData again carries the file
                            // name so the callback can tell which file failed.
                            listener.onUploadFailure(data.getLog(), data.getDecodedData(), data.getEncodedData());
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        }
    };

    protected HttpRequester(Context context) {
        this(context, "UTF-8");
    }

    protected HttpRequester(Context context, String charset) {
        this(context, connectTimeout, socketTimeout, charset);
    }

    protected HttpRequester(Context context, int connectTimeout, int socketTimeout, String charset) {
        this.context = context;
        this.charset = charset;
        settings = ModelPrefs.getInstance(context);
        baseUrl = settings.getRootUrl();
        // Both fragments start with "&", so URLs given to the *WithType methods must already
        // contain a "?" query; "list?page=2" becomes "list?page=2&ver=…&appver=…".
        versionParam = "&ver=" + context.getString(R.string.url_version);
        try {
            // Reads versionCode from the package manager. Any failure there falls back to a fixed
            // appver value, so the parameter is always present.
            String version = "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            appVersionParam = "&appver=" + version;
        } catch (Exception e) {
            appVersionParam = "&appver=8";
        }
        //初始化httpParams并设置超时
        httpParams = new BasicHttpParams();
        // The connection and socket timeouts go only into httpParams; downloadFile sets its own
        // timeouts on HttpURLConnection.
        HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
        HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
    }

    private String formatTime(long millTime) {
        // A new SimpleDateFormat is created for every call because that class is not thread-safe,
        // and requests may run on several threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        Date date = new Date(millTime);
        return sdf.format(date);
    }

    private Properties buildLogProperties(String url, long time) {
        String data = formatTime(time);
        Properties props = new Properties();
        props.setProperty("url", url);
        // Combines the start time and the URL, for example 12345 and "/a" give "12345->/a", so
        // that repeated calls to one URL can be told apart.
        props.setProperty("singerUrl", time + "->" + url);
        props.setProperty("data", data);
        return props;
    }

    /**
     * Sets only log and the two data fields. The status keeps whatever ResponseData starts with,
     * because failures are signalled by what = 2 rather than by status.
     */
    private void fillErrorInfo(ResponseData responseData, String decodedData, String msg, String encodeData) {
        responseData.setLog(msg);
        responseData.setDecodedData(decodedData);
        responseData.setEncodedData(encodeData);
    }

    /**
     * 下载文件
     *
     * @param url      URL地址
     * @param filePath 文件路经
     * @param name     文件名称
     */
    private void downloadFile(String url, String filePath, String name, String encodeData) {
        // Error messages use this ResponseData object; each progress message gets its own.
        ResponseData data = new ResponseData();
        // When there is no network, no connection is attempted and exactly one failure message is
        // sent.
        if (NetworkUtil.isNetworkAvailable(context)) {
            try {
                //用户请求地址
                URL u = new URL(url);
                //建立连接
                HttpURLConnection urlConnection = (HttpURLConnection) u.openConnection();
                // The download uses a 10 s connect timeout and a 200 s read timeout, longer than
                // the 30 s used for API calls.
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(200000);
                urlConnection.setRequestMethod("GET");
                // Asks for an uncompressed response, so the Content-Length used for the percentage
                // matches the bytes actually written to disk.
                urlConnection.setRequestProperty("Accept-Encoding", "identity");
                //得到请求的响应码如果是200表示请求资源成功
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    final int fileSize = urlConnection.getContentLength();//获取文件的总大小
                    InputStream is = urlConnection.getInputStream();//获取文件的输入流
                    RandomAccessFile raf = null;
                    try {
                        int size = 0;
                        int size2 = 0;
                        int percent = 0;
                        // "rwd" writes file content synchronously to storage. setLength(0) cuts
                        // off an existing file, so a shorter re-download leaves no old bytes at
                        // its end.
                        raf = new RandomAccessFile(filePath + "/" + name, "rwd");
                        raf.setLength(0);
                        byte[] buf = new byte[1024];
                        while ((size = is.read(buf)) != -1) {
                            raf.write(buf, 0, size);//写文件
                            size2 = size2 + size;
                            // A message is posted only when the whole percentage rises, so there
                            // are at most about 100 progress messages. For example, with fileSize
                            // 2048 and 1024-byte reads the messages are 50 and then 100. The 100L
                            // keeps size2*100 in long range; in int it would overflow past about
                            // 21 MB.
                            if (percent < (int) (size2 * 100L / fileSize)) {
                                Message msg = handler.obtainMessage();
                                msg.what = 1;
                                percent = (int) (size2 * 100L / fileSize);//得到下载的百分比
                                //把百分比发送
                                ResponseData progress = new ResponseData();
                                progress.setStatus(percent);
                                progress.setEncodedData(encodeData);
                                progress.setDecodedData(name);
                                progress.setMessage(filePath + "/" + name);
                                msg.obj = progress;
                                handler.sendMessage(msg);
                            }
                        }
                    } finally {
                        // raf can still be null if opening the file threw, which happens for
                        // example when the directory does not exist. The input stream is closed in
                        // either case.
                        if (raf != null) {
                            raf.close();
                        }
                        is.close();
                    }
                    Log.d("下载情况", "下载完成");
                } else {
                    // A non-200 response produces a failure carrying the code. No file is opened
                    // in this case.
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    fillErrorInfo(data, name, "请求错误，错误代码" + urlConnection.getResponseCode(), encodeData);
                    msg.obj = data;
                    handler.sendMessage(msg);
                    System.out.println("错误代码：" + urlConnection.getResponseCode());
                    Log.d("下载情况", "下载失败");
                }
                // Reached only when no exception was thrown before it; the catch blocks post
                // failures without disconnecting.
                urlConnection.disconnect();
            } catch (OutOfMemoryError e) {
                System.gc();
                Message msg = handler.obtainMessage();
                msg.what = 2;
                fillErrorInfo(data, name, e.getMessage(), encodeData);
                msg.obj = data;
                handler.sendMessage(msg);
                System.out.println("e=" + e.toString());
                e.printStackTrace();
            } catch (Exception e) {
                Message msg = handler.obtainMessage();
                msg.what = 2;
                fillErrorInfo(data, name, e.getMessage(), encodeData);
                msg.obj = data;
                handler.sendMessage(msg);
                e.printStackTrace();
                System.out.println("下载错误 e=" + e.toString());
            }
        } else {
            Message msg = handler.obtainMessage();
            msg.what = 2;
            fillErrorInfo(data, name, "网络未连接", encodeData);
            msg.obj = data;
            handler.sendMessage(msg);
        }
    }

    /**
     * Callers pass the same Properties object to the begin and end calls, so the statistics helper
     * can pair them.
     */
    private void logEvent(boolean isBegin, String label, Properties props) {
        if (isBegin) {
            StatHelper.beginEvent(context, label, props);
        } else {
            StatHelper.endEvent(context, label, props);
        }
    }


    /**
     * Status rules: 1 means HTTP 200 with a non-empty body, 0 means any other status or an empty
     * body, and -1 means no network or an IOException. The log holds the status line, such as
     * "HTTP/1.1 200 OK", or an error text.
     */
    protected RequestTask get(String url) {
        RequestTask task = new RequestTask();
        //判断网络是否可用
        if (NetworkUtil.isNetworkAvailable(context)) {
            HttpClient client = new DefaultHttpClient(httpParams);
            try {
                HttpGet request = new HttpGet(url);
                HttpResponse httpResponse = client.execute(request);
                String netData = null;
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    netData = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
                    // decodedData holds the raw body and encodedData the converted text, the
                    // reverse of what the names suggest; post and upload follow the same order.
                    task.setDecodedData(netData);
                    // URLDecoder turns "+" into a space and "%xx" sequences into bytes read in the
                    // configured charset.
                    netData = URLDecoder.decode(netData, charset);
                    Log.i("netData", netData);
                    task.setEncodedData(netData);
                    if (null != netData && !"".equals(netData)) {
                        task.setStatus(1);
                    } else {
                        task.setStatus(0);
                    }
                } else {
                    task.setStatus(0);
                }
                Log.i("httpResponse", httpResponse.getStatusLine().toString());
                task.setLog(httpResponse.getStatusLine().toString());
            } catch (IOException e) {
                task.setStatus(-1);
                task.setLog("服务器异常");
            } finally {
                // A new client is made for every call, so shutting down its connection manager
                // here releases its connections; nothing is reused between requests.
                client.getConnectionManager().shutdown();
            }
        } else {
            task.setStatus(-1);
            task.setLog("网络未连接");
        }
        return task;
    }


    protected RequestTask getWithType(String url, int type) {
        // Unlike postWithType, this appends only the app version, not the api version or the debug
        // flag.
        RequestTask task = get(baseUrl + url + appVersionParam);
        task.setRequestCode(type);
        return task;
    }

    protected RequestTask post(String url, List<BasicNameValuePair> nameValuePairs) {
        RequestTask task = new RequestTask();
        long hasBeginTime = System.currentTimeMillis();
        if (NetworkUtil.isNetworkAvailable(context)) {
            Properties props = buildLogProperties(url, hasBeginTime);
            logEvent(true, "url_time", props);
            HttpClient client = new DefaultHttpClient(httpParams);
            try {
                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
                HttpPost post = new HttpPost(url);
                post.setEntity(urlEncodedFormEntity);
                // BROWSER_COMPATIBILITY makes the client accept cookies as browsers do. Because
                // the client is discarded after the call, cookies last for this one request only.
                HttpClientParams.setCookiePolicy(client.getParams(), CookiePolicy.BROWSER_COMPATIBILITY);

                // The Request-Id is a per-device prefix followed by the send time in milliseconds,
                // so two requests sent in the same millisecond share an id.
                post.setHeader("Request-Id", ScreenUtil.getRequestPrefix(context) + System.currentTimeMillis());
                HttpResponse httpResponse = client.execute(post);
                int code = httpResponse.getStatusLine().getStatusCode();
                Log.d("url", url);
                if (code == HttpStatus.SC_OK) {
                    String netData = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
                    task.setDecodedData(netData);
                    netData = Unescaper.unescape(netData);
                    Log.i("netData", netData);
                    task.setEncodedData(netData);
                    //检测返回头Response-Server
                    try {
                        // Only checks that the header exists and discards its value. A missing
                        // header throws NullPointerException, which is logged here and does not
                        // change the status.
                        httpResponse.getFirstHeader("Response-Server").getValue();
                    } catch (Exception e) {
                        Log.e("返回头Response-Server", e.toString());
                    }
                    if (null != netData && !"".equals(netData)) {
                        task.setStatus(1);
                    } else {
                        task.setStatus(0);
                    }
                } else {
                    task.setStatus(0);
                }
                Log.i("httpResponse", httpResponse.getStatusLine().toString());
                task.setLog(httpResponse.getStatusLine().toString());
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("url", url);
                Log.e("post", e.toString());
                task.setStatus(-1);
                task.setLog("服务器异常");
            } finally {
                // The end event fires on success and on failure alike, so each begin event logged
                // above has a matching end.
                logEvent(false, "url_time", props);
                client.getConnectionManager().shutdown();
            }
        } else {
            task.setStatus(-1);
            task.setLog("网络未连接");
        }
        return task;
    }

    protected RequestTask postWithType(String url, List<BasicNameValuePair> nameValuePairs, int type) {
        String new_url = url;
        new_url += versionParam + appVersionParam;
        //调试且在线时追加debug参数
        if (settings.isDebug()) {
            if (settings.isOnline())
                new_url = new_url + "&debug=1";
        }
        RequestTask task = post(baseUrl + new_url, nameValuePairs);
        task.setRequestCode(type);
        return task;
    }

    protected RequestTask upload(String url, List<BasicNameValuePair> nameValuePairs, HashMap<String, String> imageDatas) {
        RequestTask task = new RequestTask();
        long hasBeginTime = System.currentTimeMillis();
        if (NetworkUtil.isNetworkAvailable(context)) {
            Properties props = buildLogProperties(url, hasBeginTime);
            logEvent(true, "url_time", props);
            DefaultHttpClient client = new DefaultHttpClient(httpParams);
            try {
                HttpPost post = new HttpPost(url);
                post.setHeader("Request-Id", ScreenUtil.getRequestPrefix(context) + System.currentTimeMillis());
                MultipartEntity multipartEntity = new MultipartEntity();
                // File parts come first, keyed by part name with a file path as the value. HashMap
                // iteration order is unspecified, so the order of the file parts can vary between
                // calls.
                Iterator<String> ite = imageDatas.keySet().iterator();
                while (ite.hasNext()) {
                    String key = ite.next();
                    String value = imageDatas.get(key);
                    multipartEntity.addPart(key, new FileBody(new File(value)));
                }
                for (BasicNameValuePair nameValuePair : nameValuePairs) {
                    String value = nameValuePair.getValue();
                    // StringBody is given "" for a null value, so a field with no value is still
                    // sent as an empty part.
                    if (value == null) {
                        value = "";
                    }
                    multipartEntity.addPart(nameValuePair.getName(),
                            new StringBody(value, Charset.defaultCharset())
                    );
                }
                post.setEntity(multipartEntity);
                HttpResponse httpResponse = client.execute(post);

                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    // The status rules match get: 1 only for HTTP 200 with a non-empty body.
                    String data = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
                    task.setDecodedData(data);
                    data = Unescaper.unescape(data);
                    Log.d("url", url);
                    Log.i("uploadData", data);
                    task.setEncodedData(data);
                    //检测返回头Response-Server
                    try {
                        httpResponse.getFirstHeader("Response-Server").getValue();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (null != data && !"".equals(data)) {
                        task.setStatus(1);
                    } else {
                        task.setStatus(0);
                    }
                } else {
                    task.setStatus(0);
                }
                Log.i("httpResponse", httpResponse.getStatusLine().toString());
                task.setLog(httpResponse.getStatusLine().toString());
            } catch (Exception e) {
                Log.e("upLoadPost", e.toString());
                e.printStackTrace();
                task.setStatus(-1);
                task.setLog("服务器异常");
            } finally {
                logEvent(false, "url_time", props);
                client.getConnectionManager().shutdown();
            }
        } else {
            task.setStatus(-1);
            task.setLog("网络未连接");
        }
        return task;
    }

    protected RequestTask uploadWithType(String url, List<BasicNameValuePair> nameValuePairs,
                                         HashMap<String, String> imageDatas, int type) {
        String new_url = url;
        new_url += versionParam + appVersionParam;
        if (settings.isDebug()) {
            // Unlike postWithType, the debug parameter is added without checking the online
            // setting.
            new_url = new_url + "&debug=1";
        }
        RequestTask task = upload(baseUrl + new_url, nameValuePairs, imageDatas);
        task.setRequestCode(type);
        return task;
    }

    protected void download(String url, String filePath, String name, String encodeData, RequestManager.UploadCallback listener) {
        // The listener must be set before the transfer starts, because downloadFile posts messages
        // that are handled later. The download itself runs on the calling thread and returns when
        // the transfer ends.
        this.listener = listener;
        downloadFile(url, filePath, name, encodeData);
    }
}
