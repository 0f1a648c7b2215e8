package com.ralvelia.business.util.net;

import android.content.Context;
import android.os.Handler;

import com.ralvelia.business.model.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载：在后台线程把 url 下载到 filePath，成功发 7001，失败发 7002 给调用者的 Handler
 */
public class DownUtil {

	public void down(Context context, final String url, final Handler handler,
			final String dir, final String filePath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (download(url, dir, filePath)) {
					handler.sendEmptyMessage(Constants.HandlerMsg.CheckResourceSueccess);
				} else {
					handler.sendEmptyMessage(Constants.HandlerMsg.CheckResourceFail);
				}
			}
		}).start();
	}

	private boolean download(String url, String dir, String filePath) {
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		File tempFile = new File(filePath + ".tmp");
		try {
			File folder = new File(dir);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			is = conn.getInputStream();
			os = new FileOutputStream(tempFile);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.close();
			os = null;
			// 下载完整后再替换旧文件
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			return tempFile.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			tempFile.delete();
			return false;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
