/*
 * Downloads files from a camera one request at a time over three cooperating threads. Callers put
 * filenames in mRequestQuene and call startDownload; the sender thread sends a 4001 wifi command
 * for each name and then blocks on responseLock. When receiveIOCtrlData sees the 4001 response, it
 * either tells the device the client is ready or starts a ClientStartThread. That thread opens the
 * AV client, publishes sessionId and avIndex, and starts a FrameReceiveThread. The receiver passes
 * received data to the listener while download_list has entries. Every wait in the cycle is
 * released by notifyAll on responseLock, or by the interrupts that stopDownload sends.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

import com.tutk.Logger.Glog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SingleDownloadManager implements IRegisterIOTCListener {

	private static String logTag = "SingleDownloadManager";
	 /**
	  * Gets downloaded bytes through getDownload; the receiver checks for null before each call,
	  * so unregisterSingleDownload only stops delivery.
	  */
	 private SingelDownloadListener listener;
	private Camera camera;
    private RequestSenderThread senderThread;
    private FrameReceiveThread receiverThread;
    private ClientStartThread clientStartThread;

    /**
     * Public so callers can add filenames. A sender waiting on requestLock wakes only on
     * notifyAll, which in this class comes only from startDownload, so call startDownload after
     * enqueueing.
     */
    public RequestQuene mRequestQuene = new RequestQuene();

    /**
     * Each method is synchronized on the queue object, so the caller's thread and the sender
     * thread can share it.
     */
    public class RequestQuene {
		
		LinkedList<String> queue = new LinkedList<String>();
		
		public synchronized boolean isEmpty() {
			return queue.isEmpty();
		}
		
		public synchronized void Enqueue(String filename) {
			queue.addLast(filename);
		}
		
		/**
		 * Returns null instead of throwing when the queue is empty.
		 */
		public synchronized String Dequeue() {
			return queue.isEmpty() ? null : queue.removeFirst();
		}
		
		public synchronized void removeAll() {
			if (!queue.isEmpty())
			{
				queue.clear();
			}
		}
	}
    
    public void setSingelDownloadListener(SingelDownloadListener listener) {
    	this.listener = listener;
    }
    
    public void unregisterSingleDownload(){
    	this.listener = null;
    }
    
    
    /**
     * Only the size of this list is read here: the receiver keeps pulling frames while it has at
     * least one entry.
     */
    public List<String> download_list = new ArrayList<String>();
    
    
    private class RequestSenderThread extends Thread {
        private boolean running = false;
        public RequestSenderThread() {}
        public void stopRunning() {
            this.running = false;
        }
        
        public void run() {
            running = true;
            while(running) {
            	String filename;
            	
            	if (!mRequestQuene.isEmpty()) {
            		filename = mRequestQuene.Dequeue();
                    // For filename a.jpg this builds custom=1&cmd=4001&str=a.jpg, and its length
                    // is passed as the payload length.
                    String param = "custom=1&cmd=4001&str=" + filename;
                    Glog.I(logTag, "send req = "+param);
                    // 2130706432: custom wifi command request
            	    // Only one request is outstanding at a time; the next filename is not dequeued
            	    // until responseLock is notified.
            	    synchronized(responseLock) {
                        camera.sendIOCtrl(0, 2130706432, AVIOCTRLDEFs.SMsgAVIoctrlWifiCmdReq.parseContent(channel, 0, 0, 4001, 1, 0, param.length(), param));
            	    	try {
							// Released by notifyAll from ClientStartThread (on success or failure)
							// or from the 4001 response handler; an interrupt from stopDownload
							// also ends it, after which the loop checks running again.
							responseLock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
            	    }
                } else {
                	synchronized(requestLock) {
                		try {
                			// Emptiness is checked again under requestLock, so a request that
                			// arrives after the outer check and before the lock is not slept on.
                			if (mRequestQuene.isEmpty())
                				requestLock.wait();
                		} catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                	}
                }
            }
        }
    }
    
    private class ClientStartThread extends Thread {
        /**
         * Set from the type field of the wifi command response, which the handler only passes on
         * when it is above zero.
         */
        private int sessionId = -1;
        private int avIndex = -1;
        private int resendCount[] = new int[1];
        private int[] serviceType = new int[1];
        private boolean running = false;
        
        public ClientStartThread(int sessionId) {
            this.sessionId = sessionId;
        }
        
        public void run() {
            running = true;
            if (sessionId > 0) {
           	 String viewAcc = "admin";
                String viewPwd = "888888";
                // Uses a 30 second timeout; the service type and resend count come back through
                // the one-element arrays.
                avIndex = AVAPIs.avClientStart2(camera.getMSID(), viewAcc, viewPwd, 30, serviceType, sessionId, resendCount);
                Glog.I(logTag, "avClientStart2 " + avIndex + " resend =  " + resendCount[0]);
                // Only a non-negative index counts as a started client.
                if (avIndex >= 0) {
                    // These outer fields must be set before the receiver starts, because
                    // FrameReceiveThread copies them once at the start of run.
                    SingleDownloadManager.this.sessionId = sessionId;
                    SingleDownloadManager.this.avIndex = avIndex;
                    clientStarted = true;
                    // 2130706434: tell the device the client is ready to receive
                    camera.sendIOCtrl(0, 2130706434, AVIOCTRLDEFs.SMsgAVIoctrlSetClientRecvReadyReq.parseContent(sessionId));
                    synchronized(responseLock) {
                        responseLock.notifyAll();
                    }
                    if (receiverThread == null) {
                        receiverThread = new FrameReceiveThread();
                        receiverThread.start();
                    }
                } else {
                    // Clearing the reference lets the next 4001 response start a new attempt, and
                    // the notify moves the sender on to its next request.
                    clientStartThread = null;
                    synchronized(responseLock) {
                        responseLock.notifyAll();
                    }
                }
            }
        }
    }

    private class FrameReceiveThread extends Thread {
        private int sessionId = -1;
        private int avIndex = -1;
        private int[] outBufSize = new int[1];
        private int[] outFrameSize = new int[1];
        private boolean running = false;

        public FrameReceiveThread() {}

        /**
         * Stops the AV client using the index captured when run began; if run has not started yet
         * the index is still -1 and nothing is stopped.
         */
        public void stopReceiving() {
            this.running = false;
            if (avIndex >= 0) {
                AVAPIs.avClientStop(avIndex);
            }
        }
        
        public void run() {
            running = true;
            // A one-time copy, so this thread does not see later changes to the outer sessionId or
            // avIndex.
            avIndex = SingleDownloadManager.this.avIndex;
            sessionId = SingleDownloadManager.this.sessionId;
            
            while(running) {
            	if (avIndex >= 0) {
	            	while(download_list.size() > 0 && running){
	            		// A new 256 KB buffer for each read, so the listener can keep the array it
	            		// is given along with the byte count.
	            		byte[] frameData = new byte[256 * 1024];
	                    int[] outBufSize = new int[1];
	                    int[] outFrameSize = new int[1];
	                    int[] outFrameInfoSize = new int[1];
	                    byte[] frameInfoBuf = new byte[16];
	                    int[] avIOCTRLFrameInfo = new int[1];
	                    
	                    int nReadSize = -1;
						// Negative results are retried every 200 ms; a result of 0 ends the retry
						// loop but is not delivered, because only positive sizes reach the
						// listener.
						while (nReadSize < 0 && running) {
							nReadSize = AVAPIs.avRecvFrameData2(avIndex, frameData, frameData.length, outBufSize, outFrameSize,
							                                        frameInfoBuf, frameInfoBuf.length, outFrameInfoSize, avIOCTRLFrameInfo);
							Glog.I(logTag, "nReadSize = " + nReadSize);	
							if (nReadSize > 0 && listener != null) {
								listener.getDownload(frameData, nReadSize);                 
								
							}
							try {
								// The sleep also follows a successful read, which paces delivery
								// at about five reads per second.
								sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}	
	            	}
                }
            	
            	// When download_list is empty or no client is open, this waits for the next
            	// notifyAll on responseLock before checking again.
            	synchronized(responseLock) {
            		try {
            			responseLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    
        private int channel = -1;
        private int sessionId = -1;
        private int avIndex = -1;
        /**
         * Set by ClientStartThread and cleared by stopDownload. It decides whether a 4001 response
         * only sends the ready request or starts a new client.
         */
        private boolean clientStarted = false;

        /**
         * Shared by the sender, the start thread, the receiver and the response handler. Every
         * notify uses notifyAll, so all waiters wake together.
         */
        private Object responseLock = new Object();
        private Object requestLock = new Object();
        
        public SingleDownloadManager(Camera camera, int channel) {
            this.camera = camera;
            this.channel = channel;
            // Registering here means responses arrive before startDownload. startDownload
            // registers again because stopDownload unregisters.
            this.camera.registerIOTCListener(this);
        }

        @Override
        public void receiveIOCtrlData(Camera camera, final int avChannel, int avIOCtrlMsgType, byte[] data) {
        	// Compares by identity, so responses from any other Camera object are ignored.
        	if (this.camera != camera)
                return;
            switch(avIOCtrlMsgType) {
                // wifi command response
                case 2130706433: {
                    // The type and command are read as little-endian ints at byte offsets 8 and 12
                    // of the response.
                    final int type = Packet.byteArrayToInt_Little(data, 8);
                    final int cmd = Packet.byteArrayToInt_Little(data, 12);
                    Glog.I(logTag, "WIFICMD RESP "+type+" "+cmd);
                    if (type > 0 && camera != null) {
                        // 0x0FA1 is 4001, the same command the sender puts in every request.
                        if (cmd == 0x0FA1) { 
                        	if (clientStarted) {
                        		// The response type is reused as the session id for the ready
                        		// request, and the notify releases the sender for its next
                        		// filename.
                        		camera.sendIOCtrl(0, 2130706434, AVIOCTRLDEFs.SMsgAVIoctrlSetClientRecvReadyReq.parseContent(type));
                        		synchronized(responseLock) {
                        			responseLock.notifyAll();
                        		}
                        	} else {
                        		// Only one start attempt runs at a time; a failed attempt clears
                        		// this reference itself.
                        		if (clientStartThread == null) {
	                                clientStartThread = new ClientStartThread(type);
	                                clientStartThread.start();
                        		}
                        	}
                        }
                    }
                    break;
                }
            }
        }

        @Override
        public void receiveSessionInfo(final Camera camera, int resultCode) {}
        @Override
        public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {}
        @Override
        public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount, int extra) {}
        @Override
        public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {}
        @Override
        public void receiveFrameH264Data(final Camera camera, int avChannel, byte[] imgFrame) {}
        
        /**
         * Starts the sender only once; later calls just wake it so it sees newly queued filenames.
         */
        public void startDownload() {
        	camera.registerIOTCListener(this);
        	if (senderThread == null) {
    	        senderThread = new RequestSenderThread();
    	        senderThread.start();
    	    }
            synchronized (requestLock) {
                requestLock.notifyAll();
            }
        }
        
        /**
         * Stops the threads and drops their references so a later startDownload builds a new
         * sender. It also unregisters from the camera, so no further wifi command responses
         * arrive until startDownload registers again.
         */
        public void stopDownload(){
        	if (senderThread != null) {
	            senderThread.stopRunning();
	            // The interrupt breaks any wait or sleep, and the cleared running flag then ends
	            // the loop.
	            senderThread.interrupt();
	            senderThread = null;
        	}
            
            if (receiverThread != null) {
            	receiverThread.stopReceiving();
	            receiverThread.interrupt();
	            receiverThread = null;
            }
            
            if (clientStartThread != null) {
	            clientStartThread.interrupt();
	            clientStartThread = null;
            }
            camera.unregisterIOTCListener(this);
            clientStarted = false;
        }

		@Override
		public void receiveFrameData(Camera camera, int avChannel, byte[] frameData) {
			
		}

		@Override
		public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
				byte[] buf, int offsetHeader, int lengthHeader, byte[] buf2,
				boolean h264Data, int addtionHeader) {
			
		}
}
