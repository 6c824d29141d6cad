/*
 * Downloads files over HTTP one at a time and hands each result to a caller-supplied callback.
 * DownloadURL numbers each request, appends it to a waiting list and calls Update. Update starts
 * the head of the list only when the shared g_downloadthreadWait flag shows no download in flight.
 * WebManager runs the request in an AsyncTask: it asks for the URL with redirects off, uses a
 * Location header if one is present, and reads the body into memory only when no readable file has
 * the target's last path segment as its name. onPostExecute clears the flag and calls the callback
 * but does not call Update, so the next queued request starts only on a later Update or
 * DownloadURL call.
 */
package com.valmenix.Library;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

public class DownloadManager {
	private static final String TAG = "DownloadManager";
	/**
	 * In seconds; both connection timeouts below become TIME_OUT * 1000 = 10000 ms.
	 */
	private static final int TIME_OUT = 10;
	
	private static DownloadManager _downloadManager = null;
	private static int _downloadID = 1;
	private static boolean g_downloadthreadWait = false;
	
	private ArrayList<DownloadInfo> _downloadList = new ArrayList<DownloadInfo>();
	private ArrayList<DownloadInfo> _completeList = new ArrayList<DownloadInfo>();
	
	/**
	 * Lazily creates one shared instance; the context argument is not used.
	 */
	public static DownloadManager getInstance(Context context){
		if(_downloadManager == null){
			_downloadManager = new DownloadManager();
		}
		return _downloadManager;
	}
	
	private String ConvertURLToFileName(String url){
		int index = url.lastIndexOf("/");
		url = url.substring(index+1, url.length());
		
		return url;
	}
	
	private boolean CheckFile(String fileName){
		File file = new File(fileName);
		return file.canRead();
	}
	
	public void DownloadThreadFunc(DownloadInfo downloadInfo){
		WebManager webManager = new WebManager();
		webManager.execute(downloadInfo);
	}
	
	public void Update(){
		// The flag lets only one download run at a time; the started item moves to _completeList
		// as soon as it starts, not when it finishes.
		if(_downloadList.size() > 0 && g_downloadthreadWait == false){
			DownloadInfo info = _downloadList.get(0);
			_downloadList.remove(0);
			_completeList.add(info);
			g_downloadthreadWait = true;
			DownloadThreadFunc(info);
		}
	}
	/**
	 * IDs start at 1 and rise by one per accepted request, so the first call returns 1; a return
	 * of 0 means the request was not queued.
	 */
	public int DownloadURL(String id, String url, DOWNLOAD_TYPE type, DownloadCallback target){
		int nReturn = 0;
		if(CheckURL(url) == true){
			DownloadInfo info = new DownloadInfo();
			info.SetID(_downloadID);
			info.SetMethodID(id);
			info.SetURL(url);
			info.SetData(null);
			info.SetDataSize(0);
			info.SetDownloadStatus(DOWNLOAD_STATUS.DOWNLOAD_STATUS_WAIT);
			info.SetDownloadType(DOWNLOAD_TYPE.DOWNLOAD_TYPE_IMAGE_PNG);
			// onPostExecute calls this callback without a null check, so target must not be null.
			info.SetDownloadCallback(target);
			_downloadList.add(info);
			
			_downloadID++;
			
			Update();
			
			nReturn = info.GetID();
		}
		
		return nReturn;
	}
	
	public boolean CheckURL(String url){
		return true;
	}
	
	public DownloadInfo GetResult(int id){
		return null;
	}
	
	public void RemoveResult(int id){
	}
	
	enum DOWNLOAD_STATUS{
		DOWNLOAD_STATUS_WAIT,
		DOWNLOAD_STATUS_ERROR,
		DOWNLOAD_STATUS_COMPLETE,
	}
	enum DOWNLOAD_TYPE{
		DOWNLOAD_TYPE_IMAGE_PNG,
	}
	
	public static interface DownloadCallback{
		public void DownloadMethod(DownloadInfo downloadInfo);
	}
	
	public class DownloadInfo{
		private int _id = 0;
		private String _methodID = null;
		private String _url = null;
		private String _fileName = null;
		private byte[] _data = null;
		private int _dataSize = 0;
		private DOWNLOAD_STATUS _status = DOWNLOAD_STATUS.DOWNLOAD_STATUS_WAIT;
		private DOWNLOAD_TYPE _type = DOWNLOAD_TYPE.DOWNLOAD_TYPE_IMAGE_PNG;
		private DownloadCallback _target = null;
		
		// Data Set
		public void SetID(int id){
			_id = id;
		}
		public void SetMethodID(String id){
			_methodID = id;
		}
		public void SetURL(String url){
			_url = url;
		}
		public void SetFileName(String fileName){
			_fileName = fileName;
			
		}
		public void SetData(byte[] data){
			_data = data;
		}
		public void SetDataSize(int size){
			_dataSize = size;
		}
		public void SetDownloadStatus(DOWNLOAD_STATUS status){
			_status = status;
		}
		public void SetDownloadType(DOWNLOAD_TYPE type){
			_type = type;
		}
		public void SetDownloadCallback(DownloadCallback target){
			_target = target;
		}
		// Data Get
		public int GetID(){
			return _id;
		}
		public String GetMethodID(){
			return _methodID;
		}
		public String GetURL(){
			return _url;
		}
		public String GetFileName(){
			return _fileName;
		}
		public byte[] GetData(){
			return _data;
		}
		public int GetDataSize(){
			return _dataSize;
		}
		public DOWNLOAD_STATUS GetDownloadStatus(){
			return _status;
		}
		public DOWNLOAD_TYPE GetDownlaodType(){
			return _type;
		}
		
		public DownloadCallback GetDownloadCallback(){
			return _target;
		}
	}
	
	public class WebManager extends AsyncTask<DownloadInfo, Integer, DownloadInfo> {
		
		@Override
		protected DownloadInfo doInBackground(DownloadInfo... params) {
			DownloadInfo info = params[0];
			
			URL url = null;
			try {
				url = new URL(info.GetURL());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			
			HttpURLConnection conn = null;
			if(url != null){
				try {
					conn = (HttpURLConnection) url.openConnection();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			
			if(conn != null){
				conn.setConnectTimeout(TIME_OUT * 1000);
				conn.setReadTimeout(TIME_OUT * 1000);
				
				try {
					conn.setRequestMethod("GET");
				} catch (ProtocolException e) {
					e.printStackTrace();
				}
				
				conn.setUseCaches(false);
				// With redirects off, a 3xx answer is not followed, so its Location header can be
				// read below.
				conn.setInstanceFollowRedirects(false);
				
				// Reading a header sends the request. A response without a Location header is the
				// file itself, so the request's own URL stands in for it.
				String locationURLString = conn.getHeaderField("Location");
				if(locationURLString == null)
					locationURLString = info.GetURL();
				
				String fileName = ConvertURLToFileName(locationURLString);
				// This first connection only supplies the file name; the body, if needed, is
				// fetched over a second connection to the resolved URL.
				conn.disconnect();

				// When a readable file already has that name, nothing is fetched and the callback
				// receives the info with null data and size 0. A failure at any step also leaves
				// the data null, so callbacks must check GetData().
				if(CheckFile(fileName) == false){

					// 파일이 없는 경우.
					URL locationURL = null;
					try {
						locationURL = new URL(locationURLString);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					
					if(locationURL != null){
						conn = null;
						try {
							conn = (HttpURLConnection) locationURL.openConnection();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if(conn != null){
							try {
								conn.connect();
							} catch (IOException e) {
								e.printStackTrace();
							}
							
							InputStream inputStream = null;
							try {
								inputStream = conn.getInputStream();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							if(inputStream != null){
								BufferedInputStream buffer = new BufferedInputStream(inputStream);
								if(buffer != null){
									try {
										// read the whole body into a buffer
										ByteArrayOutputStream output = new ByteArrayOutputStream();
										byte[] chunk = new byte[8192];
										int count;
										// Copies in 8192-byte chunks until read returns -1, so the
										// body's length need not be known in advance.
										while((count = buffer.read(chunk, 0, chunk.length)) != -1){
											output.write(chunk, 0, count);
										}
										byte[] data = output.toByteArray();
										info.SetData(data);
										info.SetDataSize(data.length);
										System.out.println("ID("+info.GetMethodID()+ ") Image Download Complete!");
									} catch (IOException e) {
										e.printStackTrace();
									}
								}								
							}
							conn.disconnect();
						}
					}
				}
			}
			
			return info;	
		}
		
	    @Override
	    protected void onPostExecute(DownloadInfo result) {
	    	// The flag is cleared before the callback, so an Update or DownloadURL call made from
	    	// inside the callback can start the next download.
	    	g_downloadthreadWait = false;
	    	result.GetDownloadCallback().DownloadMethod(result);
	    }
		
	}
}
