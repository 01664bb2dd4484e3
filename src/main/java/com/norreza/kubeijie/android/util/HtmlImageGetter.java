/*
 * Supplies drawables for Html.fromHtml. Remote images already in the image cache directory are
 * decoded and scaled. Other sources get a loading placeholder, and for http sources a background
 * download into that directory starts. When the download ends, the TextView is re-rendered from
 * the HTML string kept in its tag, so the second pass finds the cached file.
 */
package com.norreza.kubeijie.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.constant.PathConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HtmlImageGetter implements Html.ImageGetter{
	private Context context;
	private TextView textView;
	private String cacheDir;
	private File imageFile;
	
	public HtmlImageGetter(Context context){
		this(context, null);
	}
	
	public HtmlImageGetter(Context context, TextView textView){
		this.textView = textView;
		this.context = context;
		cacheDir = FileUtils.getDir(context, PathConfig.imagePath, true).getPath() + "/";
	}
	
	@Override
	public Drawable getDrawable(String source) {
		// The cache file name is the text after the last slash, so URLs that share a last segment
		// share one cache file.
		String name = source.substring(source.lastIndexOf("/") + 1, source.length());
		Drawable drawable = context.getResources().getDrawable(R.drawable.bg_load);
		// Without a mounted card, and for sources not starting with "http", the placeholder is
		// returned without bounds being set.
		if(FileUtils.isSdCardMounted()){
			imageFile = new File(cacheDir, name);
			if(source.startsWith("http")){
				if (imageFile.exists()) {  
	                Drawable cached = Drawable.createFromPath(imageFile.getAbsolutePath());
	                // A file that does not decode is deleted so the next render downloads it
	                // again.
	                if (cached == null) {
	                	imageFile.delete();
	                	return drawable;
	                }
	                drawable = cached;
	                int Width = drawable.getIntrinsicWidth();  
	                int Height = drawable.getIntrinsicHeight(); 
	                // Images under 15 by 15 are doubled before the dp conversion, e.g. 10x12
	                // becomes 20x24 dp.
	                if (Width < 15 && Height < 15) {
	                	Width *= 2;
	                	Height *=2;
	                }
	                drawable.setBounds(0, 0, DensityUtil.dp2px(context, Width), DensityUtil.dp2px(context, Height));  
	            }else{
	            	new ImageDownloadTask().execute(source);  
	            }
			}
		}
		return drawable;
	}
	
	class ImageDownloadTask extends AsyncTask<String, Void, Void>{

		private InputStream is = null;
		private FileOutputStream os = null;
		private File targetFile;
		
		@Override
		protected Void doInBackground(String... params) {
			String urlStr = params[0];
			String name = urlStr.substring(urlStr.lastIndexOf("/") + 1, urlStr.length());
			targetFile = new File(cacheDir, name);
			try {
				URL url = new URL(urlStr);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setRequestMethod("GET");
				// 结果码为200则访问成功
				if (conn.getResponseCode() == 200) {
					is = conn.getInputStream();
					// The file is created only on a 200 response; any other code leaves the cache
					// as it was while onPostExecute still re-renders.
					os = new FileOutputStream(targetFile);
	                byte[] buffer = new byte[1024];
	                int len = 0;
	                //读取的过程中写入文件
	                while( (len = is.read(buffer)) != -1 )
	                {
	                    os.write(buffer, 0, len);
	                }
				}
			}catch (Exception e) {
				e.printStackTrace();
				return null;
			}finally {
                if (null != is) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
                }
                if (null != os) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
                }
			}
			return null;
		}
		
		protected void onPostExecute(Void result) {  
			super.onPostExecute(result);
			try {
				// Needs textView set and its tag holding the HTML string; the getter built here
				// has no TextView of its own.
				textView.setText(Html.fromHtml((String) textView.getTag(), new HtmlImageGetter(context), null));
			} catch (Exception e) {  
                System.out.println("e="+e.toString());
                e.printStackTrace();  
            } 
        }
	}
}
