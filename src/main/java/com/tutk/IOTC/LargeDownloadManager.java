/*
 * Downloads files from a camera over separate AV client connections and passes the received data
 * to registered listeners. The manager registers itself as the camera's IOTC listener so that it
 * sees the device's download-file response, which carries the port used as the AV index.
 * DownloadThread streams frames straight to the listeners' getDownload. MultiDownloadThread takes
 * RequestQuene entries one at a time: it asks the device for a port, waits on ioctrlLock until
 * receiveIOCtrlData wakes it, writes the frames to the store path and then reports getFinish.
 * Between jobs each worker waits on its own lock, and calling the matching start method again
 * wakes it.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

import com.tutk.Logger.Glog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class LargeDownloadManager implements IRegisterIOTCListener {

	/**
	 * Guarded by synchronizing on the list itself; the workers iterate over a copy from
	 * listenerSnapshot, so listeners can be added or removed while data is being delivered.
	 */
	private ArrayList<LargeDownloadListener> listeners = new ArrayList<LargeDownloadListener>();
	private static String TAG = "LargeDownloadManager";
	/**
	 * Callers enqueue request and store path pairs here and then call startMultiDownload, which
	 * starts or wakes the worker that drains the queue.
	 */
	public RequestQuene mRequestQuene = new RequestQuene();
	private DownloadThread downloadThread;
	private MultiDownloadThread multiDownloadThread;
	/**
	 * Each lock pairs with one wait: downloadLock holds DownloadThread after a transfer,
	 * ioctrlLock holds MultiDownloadThread until the port response arrives, and multiDownloadLock
	 * holds it while the queue is empty.
	 */
	private Object downloadLock = new Object();
	private Object ioctrlLock = new Object();
	private Object multiDownloadLock = new Object();
	
	private Camera camera;
	private int channelIndex = -1;
	/**
	 * Set after the first successful client start; after that, requests skip avClientStart2 and
	 * reuse the existing avClientIndex.
	 */
	private boolean downloadReady = false;
	
	public LargeDownloadManager(Camera camera,int channelIndex){
		this.camera = camera;
		this.channelIndex = channelIndex;
		// The manager stays registered with the camera until stopDownload unregisters it.
		this.camera.registerIOTCListener(this);
	}

	/**
	 * The first call creates the thread with the given AV index; later calls ignore avIndex and
	 * only wake the waiting thread for another transfer on the same client.
	 */
	public void startDownload(int avIndex,LargeDownloadListener listener)
	{
		if(downloadThread == null)
		{
			downloadThread = new DownloadThread(avIndex);
			downloadThread.start();
		}else{
			synchronized(downloadLock)
			{
				downloadLock.notifyAll();
			}
		}
		synchronized(listeners){
			if(!listeners.contains(listener))
				listeners.add(listener);
		}
	}
	
	/**
	 * The first call starts the queue worker; later calls only wake it if it is waiting on an
	 * empty queue.
	 */
	public void startMultiDownload(LargeDownloadListener listener){
		if(multiDownloadThread == null)
		{
			multiDownloadThread = new MultiDownloadThread();
			multiDownloadThread.start();
		}else{
			synchronized(multiDownloadLock)
			{
				multiDownloadLock.notifyAll();
			}
		}
		synchronized(listeners){
			if(!listeners.contains(listener))
				listeners.add(listener);
		}
	}
	
	/**
	 * Both stop methods clear the worker's running flag, and interrupt then breaks any sleep or
	 * lock wait so the loops can exit. Nulling the fields lets the next start call create fresh
	 * threads.
	 */
	public void stopDownload() {
		if(downloadThread != null) {
			downloadThread.requestStop();
			downloadThread.interrupt();
			downloadThread = null;
		}
		if(multiDownloadThread!=null){
			multiDownloadThread.cancelAndDelete();
			multiDownloadThread.interrupt();
			multiDownloadThread = null;
		}
		camera.unregisterIOTCListener(this);
	}
	
	public void unregisterLargeDownload(LargeDownloadListener listener){
		synchronized(listeners){
			if(listeners.contains(listener))
				listeners.remove(listener);
		}
	}
	
	private ArrayList<LargeDownloadListener> listenerSnapshot(){
		synchronized(listeners){
			return new ArrayList<LargeDownloadListener>(listeners);
		}
	}
	
	private ArrayList<String> pendingItems = new ArrayList<String>();
	
	public void addItem(String path){
		pendingItems.add(path);
	}
	
	/**
	 * FIFO of download requests; every method synchronizes on the queue object, so the calling
	 * thread and MultiDownloadThread can share it.
	 */
	public class RequestQuene {

		public class DownloadInfo {

			public DownloadInfo(String req_path, String store_path) {
				this.req_path = req_path;
				this.store_path = store_path;

			}

			public String req_path;
			public String store_path;
		}

		LinkedList<DownloadInfo> queue = new LinkedList<DownloadInfo>();

		public synchronized boolean isEmpty() {
			return queue.isEmpty();
		}

		public synchronized void Enqueue(String req_path, String store_path) {
			queue.addLast(new DownloadInfo(req_path, store_path));
		}

		public synchronized DownloadInfo Dequeue() {
			// Returns null instead of throwing when the queue is empty.
			return queue.isEmpty() ? null : queue.removeFirst();
		}
		public synchronized void removeAll(){
			if(!queue.isEmpty()){
				queue.clear();
			}
		}
	}
	
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

	}
	
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		if(this.camera == camera){
			switch (avIOCtrlMsgType) {
			// Reads the little-endian int at offset 4 as the port. Only when byte 8 is 0 does the
			// port reach MultiDownloadThread and the waiter get released; any other value leaves
			// it waiting.
			case 2130706437: // download file response
					int port = Packet.byteArrayToInt_Little(data, 4);
					Glog.I(TAG, "DOWNLOAD_FILE_RESP " + port + " perpose " + data[8]);
					if(data[8] == 0) {
						if(multiDownloadThread !=null) 
							multiDownloadThread.setAvIndex(port);
						synchronized(ioctrlLock)
						{
							ioctrlLock.notifyAll();
						}
					}
					break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}
	
	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length , int pFrmNo, byte[] pFrmInfoBuf,
			boolean isIframe, int codecId)
	{
	}
	
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount, int extra) {

	}
	
	@Override
	public void receiveFrameData(Camera camera, int avChannel, byte[] imgBuf) {

	}

	@Override
	public void receiveFrameH264Data(Camera camera, int avChannel, byte[] imgBuf) {
	}
	
	private class DownloadThread extends Thread
	{
		private int avIndex = -1;
		private int avClientIndex = -1;
		/**
		 * One-element arrays act as out-parameters for avClientStart2.
		 */
		private int[] resendFlag = new int[1];
		private int[] serviceType = new int[1];
		private boolean running = false;
		
		public DownloadThread(int avIndex)
		{
			this.avIndex = avIndex;
		}
		
		public void requestStop() 
		{
			this.running = false;
			if(avClientIndex >= 0)
				AVAPIs.avClientStop(avClientIndex);
		}
		
		@Override
		public void run()
		{
			running = true;
			int nReadSize=0;
			
			// With a negative AV index no client is started and the thread ends at once.
			if(avIndex>=0)
			{
				avClientIndex = AVAPIs.avClientStart2(camera.getMSID(), "admin", "888888", 30, serviceType, avIndex, resendFlag);
				while(running)
				{
					// A failed client start is only logged. The start is not retried, so each
					// later wake-up logs the same error and goes back to waiting.
					if(avClientIndex < 0)
					{
						Glog.I("LargeDownloadManager", "client start err " + avClientIndex);
					}
					else
					{
						// tell the device the client is ready to receive
						camera.sendIOCtrl(0, 2130706434, AVIOCTRLDEFs.SMsgAVIoctrlSetClientRecvReadyReq.parseContent(avIndex));
						
						byte[] data = new byte[1024*256];
						int[] pFrmNo = new int[1];
						int[] pFrmSize = new int[1];
						
						int[] pFrmVersion = new int[1];
						byte[] FrameInfo = new byte[16];
						int[] pExpectedFrmNo = new int[1];
						
						boolean flag_start = false;
						boolean flag_stop = false;
						
						while(!flag_stop && running)
						{
							// A non-positive result counts as nothing received, and the loop
							// retries after the pause.
							nReadSize = AVAPIs.avRecvFrameData2(avClientIndex, data, data.length, pFrmSize, pFrmNo, FrameInfo,FrameInfo.length, pFrmVersion, pExpectedFrmNo);
							Glog.I(TAG, "nReadSize = " + nReadSize);
							if(nReadSize<=0)
							{
							}else
							{
								byte frame_flag_start = FrameInfo[12];//报文头解析每的12，13位是简易状态机
								byte frame_flag_stop = FrameInfo[13];
								Glog.I(TAG, "END = "+ frame_flag_stop + "START = " + frame_flag_start + " "  + pExpectedFrmNo[0]);
								
								// Frames before the first start-flagged frame are dropped;
								// continue goes straight to the next receive and skips the 200 ms
								// pause.
								if(!flag_start)
								{
									if(frame_flag_start != 1)
									{
										continue;
									}else{
										flag_start=true;
									}
								}
								//取第一个完整帧来解析open
								if(pExpectedFrmNo[0] == 0 && frame_flag_start == 1)
								{
									String str = new String(data, 0, 72);
									Glog.I(TAG, "path = " + str);
								}
								// Every frame from the start frame on, including the 72-byte path
								// area at the head of the start frame, goes to listeners with its
								// start and end flags.
								if(listeners.size() > 0)
								{
									boolean bStart = frame_flag_start == 1;
									boolean bStop= frame_flag_stop == 1;
									
									Iterator<LargeDownloadListener> iter = listenerSnapshot().iterator();
									while(iter.hasNext())
									{
										LargeDownloadListener l = iter.next();
										((LargeDownloadListener) l).getDownload(data, nReadSize, bStart, bStop);
									}
								}
								// The end flag finishes this transfer; the thread then waits on
								// downloadLock until startDownload is called again.
								if(frame_flag_stop == 1) {
									flag_stop = true;
								}
							}
							
							try {
								Thread.sleep(200);								//延时200ms
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
						}
					}
					
					synchronized (downloadLock) {
						try {
							downloadLock.wait();								//同步锁等待
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	private class MultiDownloadThread extends Thread
	{
		private int avIndex = -1;
		private int avClientIndex = -1;
		private int[] resendFlag = new int[1];
		private int[] serviceType = new int[1];
		private boolean running = false;
		/**
		 * Idle is true while a file is being written and turns false once its end frame arrives.
		 * cancelAndDelete deletes the store file only while idle is still true.
		 */
		private boolean idle = true;
		private String storePath;
		private RequestQuene.DownloadInfo request;
		public MultiDownloadThread(){
		}
		
		public void cancelAndDelete(){
			this.running = false;
			if(avClientIndex >= 0)
				AVAPIs.avClientStop(avClientIndex);
			if(idle){
				if(storePath!=null){
					File file = new File(storePath);
					if(file.exists()){
						file.delete();
					}
				}
			}
		}
		
		/**
		 * Called from receiveIOCtrlData with the port taken from the download-file response.
		 */
		public void setAvIndex(int avIndex){
			this.avIndex = avIndex;
		}
		
		@Override
		public void run()
		{
			running = true;
			int nReadSize=0;
			
			while(running)
			{
				if(!mRequestQuene.isEmpty())
				{
					request = mRequestQuene.Dequeue();
					//启动下载需要请求端口，当端口返回，证明一定server端已经准备ok 同步锁等待
					
					synchronized (ioctrlLock) {
						// request a download port for the file
						camera.sendIOCtrl(0, 2130706436, AVIOCTRLDEFs.SMsgAVIoctrlDownloadReq.parseContent( channelIndex,request.req_path, (byte)(0 & 0xFF)));
						// Sending inside the synchronized block means the response cannot notify
						// before this thread waits, because receiveIOCtrlData needs the same lock
						// to call notifyAll.
						try {
							ioctrlLock.wait();								//同步锁等待
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					//等到下载端口
					if(!downloadReady){
						// The client is started only once. If no usable port has arrived, avIndex
						// stays negative, avClientIndex stays -1 and this request is dropped.
						if(avIndex >= 0)
							avClientIndex = AVAPIs.avClientStart2(camera.getMSID(), "admin", "888888", 30, serviceType, avIndex, resendFlag);
					}
					if(avClientIndex >= 0) {
						downloadReady = true;
						// tell the device the client is ready to receive
						camera.sendIOCtrl(0, 2130706434, AVIOCTRLDEFs.SMsgAVIoctrlSetClientRecvReadyReq.parseContent(avIndex));
						
						byte[] data = new byte[1024*256];
						int[] pFrmNo = new int[1];
						int[] pFrmSize = new int[1];
						
						int[] pFrmVersion = new int[1];
						byte[] FrameInfo = new byte[16];
						int[] pExpectedFrmNo = new int[1];
						
						boolean flag_start = false;
						boolean flag_stop = false;
						
						// If the file cannot be opened, fos stays null: each write then throws
						// inside its try and is only logged, and no finish callback is sent.
						FileOutputStream fos = null;
						idle = true;
						storePath = request.store_path;
						File localfile = new File(storePath);
						try {
							fos = new FileOutputStream(localfile.getPath());
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						while(!flag_stop && running)
						{
							nReadSize = AVAPIs.avRecvFrameData2(avClientIndex, data, data.length, pFrmSize, pFrmNo, FrameInfo,FrameInfo.length, pFrmVersion, pExpectedFrmNo);
							
							Glog.I(TAG, "nReadSize = " + nReadSize);
							if(nReadSize<=0)
							{
							}else
							{
								byte frame_flag_start = FrameInfo[12];//报文头解析每的12，13位是简易状态机
								byte frame_flag_stop = FrameInfo[13];
								Glog.I(TAG, "END = "+ frame_flag_stop + "START = " + frame_flag_start + " "  + pExpectedFrmNo[0]);
								
								if(!flag_start)
								{
									if(frame_flag_start != 1)
									{
										continue;
									}else{
										flag_start=true;
									}
								}
								
								try {
									// The start frame carries a 72-byte path area before the file
									// bytes; for example, a 1000-byte start frame writes bytes 72
									// to 999, which is 928 bytes.
									if(frame_flag_start == 1)
									{
										String str = new String(data, 0, 72);
										Glog.I(TAG, "path = " + str);
										nReadSize = nReadSize -72;
										fos.write(data, 72, nReadSize);
									}else{
										fos.write(data, 0, nReadSize);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								// The end frame marks the file as complete: idle turns false so a
								// later cancel keeps the file, and every listener receives the
								// request path.
								if(frame_flag_stop == 1) {
									idle = false;
									if(fos != null && listeners.size() > 0)
									{
										Iterator<LargeDownloadListener> iter = listenerSnapshot().iterator();
										while(iter.hasNext())
										{
											LargeDownloadListener l = iter.next();
											((LargeDownloadListener) l).getFinish(request.req_path);
										}
									}
									flag_stop = true;
								}
							}
							
							try {
								Thread.sleep(200);			//延时200ms
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
						}
						// The stream is closed after the loop, whether the file finished or the
						// thread was stopped.
						try {
							if(fos != null)
								fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}else{
					// Checking the queue again under multiDownloadLock means a request enqueued
					// before startMultiDownload's notifyAll is never missed, because that
					// notifyAll needs this same lock.
					synchronized (multiDownloadLock) {
						try {
							if(mRequestQuene.isEmpty())
								multiDownloadLock.wait();								//同步锁等待
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
