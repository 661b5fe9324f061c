/*
 * Shows up to four cameras in a two-by-two grid. onCreate picks the devices and cameras chosen on
 * the previous screen from NewMultiViewHanlerActivity's static lists, using the indices in the
 * "lstBean" extra, and sizes the four tiles. One second after onStart, startAllCameras matches
 * each device by UID against NewMultiViewHanlerActivity's lists, fills the numbered camera, device and
 * monitor fields, and then does one of three things per tile: it starts display, shows a spinner,
 * or offers a connect button. Session results arrive through receiveSessionInfo and are posted to
 * the main-thread handler, and the first frame for a tile hides its spinner. onPause stops every
 * bound camera, and tapping a connected tile opens LiveViewHanderActivity.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirovel.view.MyAppTitle;
import com.pelmelia.utils.LogUtil;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.MyCamera;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the per-frame CameraListener and the session-level IRegisterIOTCListener for every
 * tile, and tells cameras apart by comparing references with camera1 to camera4.
 */
public class PlayFourActivity extends Activity implements CameraListener, IRegisterIOTCListener {

    private ImageView image1, image2, image3, image4;
    private ProgressBar progress1, progress2, progress3, progress4;
    /**
     * Bound in startAllCameras from NewMultiViewHanlerActivity.CameraList, not from cameraList, and null
     * until then; callbacks compare against these by reference, and onPause skips any still null.
     */
    private MyCamera camera1, camera2, camera3, camera4;
    private IMonitor monitor1, monitor2,monitor3,monitor4;
	/**
	 * imageViews, progressBars and connectButtons hold tiles one to four at indices 0 to 3, the
	 * same order as cameraList and deviceList, so one ConnectClickListener index addresses all of
	 * them.
	 */
	private List<ImageView> imageViews;
    private List<ProgressBar> progressBars;
	/**
	 * Filled in onCreate in lstBean order; slot i here corresponds to the numbered fields i+1
	 * (slot 0 is camera1, device1, monitor1).
	 */
	private List<Camera> cameraList;
    private List<DeviceInfo> deviceList;
    List<TextView> connectButtons;
	private TextView connectButton1, connectButton2,connectButton3,connectButton4;
    private DeviceInfo device1, device2, device3, device4;
    private RelativeLayout layout1, layout2, layout3, layout4;
    private Context context;
    /**
     * Passed to every startShow and stopShow call; it is never reassigned, so all tiles use
     * channel 0.
     */
    private int channel = 0;
    private MyAppTitle appTitle;
    /**
     * Bundle keys shared by sendSessionStatus, which writes them, and handler, which reads them
     * back.
     */
    private final String sessionStatusKey = "HANDLER_SESSION_STATUS_CODE";
    private final String deviceUidKey = "HANDLER_KEY_DEVICEUID";
    /**
     * Message.what values that tell handler which tile a session result belongs to; they match the
     * 1-based tile numbers used by startLiveView.
     */
    private final int whatCamera1 = 1;
    private final int whatCamera2 = 2;
    private final int whatCamera3 = 3;
    private final int whatCamera4 = 4;
	
    /**
     * Set true by onConfigurationChanged when it puts the placeholder bitmap over a tile; the next
     * frame for that camera clears it and hides the placeholder, so it is hidden only once per
     * rotation.
     */
    boolean imageReady1;
    boolean imageReady2;
    boolean imageReady3;
    boolean imageReady4;
    /**
     * Set true when startAllCameras starts display for an online camera, and cleared either by the
     * first frame or by handler on a code-2 session result, whichever comes first.
     */
    boolean loading1; // loading1 to display the progress bar
    boolean loading2;
    boolean loading3;
    boolean loading4;
    
    /**
     * The lists are created here rather than in onCreate because onCreate only appends to them.
     */
    public PlayFourActivity(){
        this.deviceList = new ArrayList<DeviceInfo>();
        this.cameraList = new ArrayList<Camera>();
    }
	
    /**
     * Retry for a tile that is offline or whose session result was not code 2; index is 0-based,
     * unlike LiveViewLauncher and startLiveView, which use 1-based tile numbers.
     */
    class ConnectClickListener implements View.OnClickListener{
		int index;
		ConnectClickListener(int index) {
			this.index = index;
		}
		
		@Override
		public void onClick(View v) {
			// The button is swapped for the spinner before connecting, so it cannot be tapped
			// again while the attempt runs; handler shows the button again if the result is not
			// code 2.
			connectButtons.get(index).setVisibility(View.GONE);
			progressBars.get(index).setVisibility(View.VISIBLE);
			// Uses cameraList and deviceList from onCreate, whereas the rest of the class uses the
			// objects bound in startAllCameras.
			Camera camera = cameraList.get(index);
            DeviceInfo device = deviceList.get(index);
            // The outcome comes back through receiveSessionInfo. sendSessionStatus matches by
            // reference against camera1 to camera4, so a tile updates only when this is the same
            // object that startAllCameras bound there.
            camera.registerIOTCListener(PlayFourActivity.this);
            camera.connect(device.UID);
            // Starts channel 0 with the device's view account and password, after connect has been
            // given the UID.
            camera.start(0, device.View_Account, device.View_Password);
		}
		
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playfour_activity);
        context=PlayFourActivity.this;
        Intent intent = getIntent();
        @SuppressWarnings("unchecked")
        List<Integer> lstBean = (List<Integer>) intent.getSerializableExtra("lstBean");

        // The title bar is wired before the tiles are looked up; it only needs its own view.
        initTitleBar();

        // Each index must be valid in both static lists at once, because the same value reads
        // DeviceList and CameraList.
        for(int i=0;i<lstBean.size();i++){
            deviceList.add(NewMultiViewHanlerActivity.DeviceList.get(lstBean.get(i)));
            cameraList.add(NewMultiViewHanlerActivity.CameraList.get(lstBean.get(i)));
        }

        connectButton1 = (TextView) this.findViewById(R.id.softMonitorConnect1);
        connectButton2 = (TextView) this.findViewById(R.id.softMonitorConnect2);
        connectButton3 = (TextView) this.findViewById(R.id.softMonitorConnect3);
        connectButton4 = (TextView) this.findViewById(R.id.softMonitorConnect4);

        this.connectButtons = new ArrayList<TextView>();
        this.connectButtons.add(connectButton1);
        this.connectButtons.add(connectButton2);
        this.connectButtons.add(connectButton3);
        this.connectButtons.add(connectButton4);
        
        layout1 = (RelativeLayout) findViewById(R.id.RlFourViewOne);
        layout2 = (RelativeLayout) findViewById(R.id.RlFourViewTwo);
        layout3 = (RelativeLayout) findViewById(R.id.RlFourViewThree);
        layout4 = (RelativeLayout) findViewById(R.id.RlFourViewFour);
        
        progress1 = (ProgressBar) this.findViewById(R.id.progressBar1);
        progress2 = (ProgressBar) this.findViewById(R.id.progressBar2);
        progress3 = (ProgressBar) this.findViewById(R.id.progressBar3);
        progress4 = (ProgressBar) this.findViewById(R.id.progressBar4);

        this.progressBars = new ArrayList<ProgressBar>();
        this.progressBars.add(progress1);
        this.progressBars.add(progress2);
        this.progressBars.add(progress3);
        this.progressBars.add(progress4);
        
        image1 = (ImageView) findViewById(R.id.softMonitorImg1);
        image2 = (ImageView) findViewById(R.id.softMonitorImg2);
        image3 = (ImageView) findViewById(R.id.softMonitorImg3);
        image4 = (ImageView) findViewById(R.id.softMonitorImg4);

        this.imageViews = new ArrayList<ImageView>();
        this.imageViews.add(image1);
        this.imageViews.add(image2);
        this.imageViews.add(image3);
        this.imageViews.add(image4);

        // Each tile is half the screen wide with a 16:9 height, in integer math from left to
        // right. For a 1080-pixel width this gives 540 wide and 1080*9 = 9720, then 9720/16 = 607
        // and 607/2 = 303 high. onConfigurationChanged repeats this for portrait.
        LinearLayout.LayoutParams param =new LinearLayout.LayoutParams(PlayFourActivity.getScreenWidth(context)/2,PlayFourActivity.getScreenWidth(context)*9/16/2);
        layout1.setLayoutParams(param);
        layout2.setLayoutParams(param);
        layout3.setLayoutParams(param);
        layout4.setLayoutParams(param);
    }
    
    /**
     * Reads the default display width in pixels at call time, so the result follows the current
     * orientation.
     */
    public static int getScreenWidth(Context context) {
    	int width=((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        LogUtil.d("屏幕高度"+width);  
        return width;        
    }
    
    private void initTitleBar() {
        appTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
        appTitle.initViewsVisible(true, true, false, false);
        appTitle.setAppTitle(getString(R.string.four_title));
        // The left title button closes this screen; the right one has an empty handler.
        appTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() {
            @Override
            public void onLeftButtonClick(View v) {
            	finish();
            }

        });

        appTitle.setOnRightButtonClickListener(new MyAppTitle.OnRightButtonClickListener() {

            @Override
            public void OnRightButtonClick(View v) {
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.d("========onStart==============");
    }

    // handler was created on the main thread, so startAllCameras runs there one second after
    // onResume posts this. Because onResume posts again every time the activity resumes,
    // returning from another screen rebinds the listeners that onPause removed and restarts
    // display; onPause removes a start that has not run yet.
    private final Runnable startAllCamerasRunnable = new Runnable() {
        @Override
        public void run() {
            startAllCameras();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d("========onResume==============");
        handler.postDelayed(startAllCamerasRunnable, 1000);
    }

    /**
     * id is the 1-based tile number. It sets the tile's tap handler, then starts display on
     * channel. Any id outside 1 to 4 does nothing, and the matching monitor and camera must
     * already be set by startAllCameras.
     */
    private void startLiveView(int id){
        if(id==1) {
            monitor1.SetOnMonitorClickListener(new LiveViewLauncher(1));
            camera1.startShow(channel, true, true, false);
        }
        if(id==2) {
            monitor2.SetOnMonitorClickListener(new LiveViewLauncher(2));
            camera2.startShow(channel, true, true, false);
        }
        if(id==3) {
            monitor3.SetOnMonitorClickListener(new LiveViewLauncher(3));
            camera3.startShow(channel, true, true, false);
        }
        if(id==4) {
            monitor4.SetOnMonitorClickListener(new LiveViewLauncher(4));
            camera4.startShow(channel, true, true, false);
        }
    }
    
    /**
     * Only slots 0 to 3 are handled, so entries after the fourth in deviceList get no tile. Each
     * slot runs the same steps with its own numbered fields: find the camera and device by UID,
     * attach the monitor, then pick one of three states.
     */
    private void startAllCameras() {
        for(int i = 0; i < deviceList.size(); i++){
            String deviceUID = deviceList.get(i).UID;
            // Both searches compare UIDs case-insensitively and stop at the first match; if
            // nothing matches, camera1 or device1 keeps its earlier value, which is null on the
            // first run.
            if(i==0){
                //start first camera
                for (MyCamera camera : NewMultiViewHanlerActivity.CameraList) {
                    if (deviceUID.equalsIgnoreCase(camera.getUID())) {
                        camera1 = camera;
                        camera1.registerIOTCListener(this);
                        break;
                    }
                }
                for (DeviceInfo device : NewMultiViewHanlerActivity.DeviceList) {
                    if (deviceUID.equalsIgnoreCase(device.UID)) {
                        device1 = device;
                        break;
                    }
                } 
                // The monitor is looked up and attached here rather than in onCreate, so monitor1
                // stays null until the first delayed start; onConfigurationChanged relies on that
                // null check.
                monitor1 = (IMonitor) this.findViewById(R.id.softMonitor1);
                monitor1.setMonitorBackgroundColor(-1);
                monitor1.attachCamera(camera1, 0);
                monitor1.setFixXY(true);
                // There are three outcomes. An online device starts display at once. statusInt 1
                // shows only the spinner and waits for a session result in handler. Anything else
                // shows the connect button, wired with the 0-based slot index.
                if (camera1 != null&&device1.Online) {
                    progress1.setVisibility(View.VISIBLE);
                    loading1 = true;
                    camera1.registerIOTCListener(this);
                    // SetCameraListener is what routes frames to receiveFrameData, whose first
                    // call hides this spinner because loading1 was just set.
                    camera1.SetCameraListener(this);
                    camera1.setIsShowInLiveView(true);
                    startLiveView(1);
                }else if(device1.statusInt==1){
                    progress1.setVisibility(View.VISIBLE);
                }else{
                    connectButton1.setVisibility(View.VISIBLE);
                    connectButton1.setOnClickListener(new ConnectClickListener(0));
                }
            }
            
            // Same steps as slot 0, bound to camera2, device2, monitor2 and connect index 1.
            if(i==1){
                //start second camera
                for (MyCamera camera : NewMultiViewHanlerActivity.CameraList) {
                    if (deviceUID.equalsIgnoreCase(camera.getUID())) {
                        camera2 = camera;
                        camera2.registerIOTCListener(this);
                        break;
                    }
                }
                for (DeviceInfo device : NewMultiViewHanlerActivity.DeviceList) {
                    if (deviceUID.equalsIgnoreCase(device.UID)) {
                        device2 = device;
                        break;
                    }
                } 
                monitor2 = (IMonitor) this.findViewById(R.id.softMonitor2);
                monitor2.setMonitorBackgroundColor(-1);
                monitor2.attachCamera(camera2, 0);
                monitor2.setFixXY(true);
                if (camera2 != null&&device2.Online) {
                    progress2.setVisibility(View.VISIBLE);
                    loading2 = true;
                    camera2.registerIOTCListener(this);
                    camera2.SetCameraListener(this);
                    camera2.setIsShowInLiveView(true);
                    startLiveView(2);
                }else if(device2.statusInt==1){
                    progress2.setVisibility(View.VISIBLE);
                }else{
                    connectButton2.setVisibility(View.VISIBLE);
                    connectButton2.setOnClickListener(new ConnectClickListener(1));
                }
            }
            
            // Same steps as slot 0, bound to camera3, device3, monitor3 and connect index 2.
            if(i==2){
                //start third camera
                for (MyCamera camera : NewMultiViewHanlerActivity.CameraList) {
                    if (deviceUID.equalsIgnoreCase(camera.getUID())) {
                        camera3 = camera;
                        camera3.registerIOTCListener(this);
                        break;
                    }
                }
                for (DeviceInfo device : NewMultiViewHanlerActivity.DeviceList) {
                    if (deviceUID.equalsIgnoreCase(device.UID)) {
                        device3 = device;
                        break;
                    }
                } 
                monitor3 = (IMonitor) this.findViewById(R.id.softMonitor3);
                monitor3.setMonitorBackgroundColor(-1);
                monitor3.attachCamera(camera3, 0);
                monitor3.setFixXY(true);
                if (camera3 != null&&device3.Online) {
                    progress3.setVisibility(View.VISIBLE);
                    loading3 = true;
                    camera3.registerIOTCListener(this);
                    camera3.SetCameraListener(this);
                    camera3.setIsShowInLiveView(true);
                    startLiveView(3);
                }else if(device3.statusInt==1){
                    progress3.setVisibility(View.VISIBLE);
                }else{
                    connectButton3.setVisibility(View.VISIBLE);
                    connectButton3.setOnClickListener(new ConnectClickListener(2));
                }
            }
            
            // Same steps as slot 0, bound to camera4, device4, monitor4 and connect index 3.
            if(i==3){
                //start fourth camera
                for (MyCamera camera : NewMultiViewHanlerActivity.CameraList) {
                    if (deviceUID.equalsIgnoreCase(camera.getUID())) {
                        camera4 = camera;
                        camera4.registerIOTCListener(this);
                        break;
                    }
                }
                for (DeviceInfo device : NewMultiViewHanlerActivity.DeviceList) {
                    if (deviceUID.equalsIgnoreCase(device.UID)) {
                        device4 = device;
                        break;
                    }
                } 
                monitor4 = (IMonitor) this.findViewById(R.id.softMonitor4);
                monitor4.setMonitorBackgroundColor(-1);
                monitor4.attachCamera(camera4, 0);
                monitor4.setFixXY(true);
                if (camera4 != null&&device4.Online) {
                    progress4.setVisibility(View.VISIBLE);
                    loading4 = true;
                    camera4.registerIOTCListener(this);
                    camera4.SetCameraListener(this);
                    camera4.setIsShowInLiveView(true);
                    startLiveView(4);
                }else if(device4.statusInt==1){
                    progress4.setVisibility(View.VISIBLE);
                }else{
                    connectButton4.setVisibility(View.VISIBLE);
                    connectButton4.setOnClickListener(new ConnectClickListener(3));
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d("========onPause==============");
        handler.removeCallbacks(startAllCamerasRunnable);
        if(camera1!=null){
        	camera1.unregisterIOTCListener(this);
       	 	camera1.stopShow(channel);
        }
       
        if(camera2!=null){
        	camera2.unregisterIOTCListener(this);
            camera2.stopShow(channel);
        }

        if(camera3!=null){
        	camera3.unregisterIOTCListener(this);
            camera3.stopShow(channel);
        }
        
        if(camera4!=null){
        	camera4.unregisterIOTCListener(this);
            camera4.stopShow(channel);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.d("========onStop==============");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(camera1!=null){
            camera1.SetCameraListener(null);
        }
        if(camera2!=null){
            camera2.SetCameraListener(null);
        }
        if(camera3!=null){
            camera3.SetCameraListener(null);
        }
        if(camera4!=null){
            camera4.SetCameraListener(null);
        }
    }

    @Override
    public void receiveFrameData(Camera camera, int sessionChannel, byte[] imgData) {
        if (camera == camera1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (imageReady1) {
                        imageReady1 = false;
                        image1.setVisibility(View.GONE);
                    }
                    if (loading1) {
                        loading1 = false;
                        progress1.setVisibility(View.GONE);
                    }
                }

            });
        }
        if (camera == camera2) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (imageReady2) {
                        imageReady2 = false;
                        image2.setVisibility(View.GONE);
                    }
                    if (loading2) {
                        loading2 = false;
                        progress2.setVisibility(View.GONE);
                    }
                }

            });                 
        }

        if (camera == camera3) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (imageReady3) {
                        imageReady3 = false;
                        image3.setVisibility(View.GONE);
                    }
                    if (loading3) {
                        loading3 = false;
                        progress3.setVisibility(View.GONE);
                    }
                }

            });
        }
        if (camera == camera4) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (imageReady4) {
                        imageReady4 = false;
                        image4.setVisibility(View.GONE);
                    }
                    if (loading4) {
                        loading4 = false;
                        progress4.setVisibility(View.GONE);
                    }
                }

            });
        }
    }

    /**
     * Left empty; frames for this screen are handled by the two receiveFrameData overloads.
     */
    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int Width, int Height, byte[] minBuf, boolean isIframe, int codecId) {

    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount, int timeStamp) {
        // Only logs the per-channel statistics; no tile state changes.
        LogUtil.d(">>>avChannel:" + avChannel + " bitRate:" + bitRate + " frameRate:" + frameRate + " onlineNm:" + onlineNm + " frameCount:" + frameCount);
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        sendSessionStatus(camera, resultCode);
    }

    /**
     * Tags the result with the tile number in msg.what and stores the UID and code in the Bundle.
     * A camera that is not bound to any tile matches no branch and is dropped.
     */
    private void sendSessionStatus(Camera camera, int resultCode) {
        if (camera == camera1) {
            Bundle bd = new Bundle();
            bd.putString(deviceUidKey, ((MyCamera) camera).getUID());
            bd.putInt(sessionStatusKey, resultCode);
            Message msg = handler.obtainMessage();
            msg.what = whatCamera1;
            msg.setData(bd);
            handler.sendMessage(msg);
        }
        if (camera == camera2) {
            Bundle bd = new Bundle();
            bd.putString(deviceUidKey, ((MyCamera) camera).getUID());
            bd.putInt(sessionStatusKey, resultCode);
            Message msg = handler.obtainMessage();
            msg.what = whatCamera2;
            msg.setData(bd);
            handler.sendMessage(msg);
        }
        if (camera == camera3) {
            Bundle bd = new Bundle();
            bd.putString(deviceUidKey, ((MyCamera) camera).getUID());
            bd.putInt(sessionStatusKey, resultCode);
            Message msg = handler.obtainMessage();
            msg.what = whatCamera3;
            msg.setData(bd);
            handler.sendMessage(msg);
        }
        if (camera == camera4) {
            Bundle bd = new Bundle();
            bd.putString(deviceUidKey, ((MyCamera) camera).getUID());
            bd.putInt(sessionStatusKey, resultCode);
            Message msg = handler.obtainMessage();
            msg.what = whatCamera4;
            msg.setData(bd);
            handler.sendMessage(msg);
        }
    }
    
    /**
     * Runs on the main thread. Code 2 hides the spinner and button, clears loading and calls
     * startLiveView, which starts display even if startAllCameras already did. Any other code
     * hides the spinner and shows the connect button. For example, whatCamera3 with code 5 shows
     * connectButton3 wired to ConnectClickListener(2).
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bd = msg.getData();
            bd.getString(deviceUidKey);
            int resultCode = bd.getInt(sessionStatusKey);
            switch (msg.what) {
                case whatCamera1:
                    if (resultCode == 2) {
                        progress1.setVisibility(View.GONE);
                        connectButton1.setVisibility(View.GONE);
                        loading1 = false;
                        startLiveView(1);
                    }else{
                        progress1.setVisibility(View.GONE);
                        connectButton1.setVisibility(View.VISIBLE);
                        connectButton1.setOnClickListener(new ConnectClickListener(0));
                    }
                    break;
                case whatCamera2:
                    if (resultCode == 2) {
                        connectButton2.setVisibility(View.GONE);
                        progress2.setVisibility(View.GONE);
                        loading2 = false;
                        startLiveView(2);
                    }else{
                        progress2.setVisibility(View.GONE);
                        connectButton2.setVisibility(View.VISIBLE);
                        connectButton2.setOnClickListener(new ConnectClickListener(1));
                    }
                    break;
                case whatCamera3:
                    if (resultCode == 2) {
                        connectButton3.setVisibility(View.GONE);
                        progress3.setVisibility(View.GONE);
                        loading3 = false;
                        startLiveView(3);
                    }else{
                        progress3.setVisibility(View.GONE);
                        connectButton3.setVisibility(View.VISIBLE);
                        connectButton3.setOnClickListener(new ConnectClickListener(2));
                    }
                    break;
                case whatCamera4:
                    if (resultCode == 2) {
                        connectButton4.setVisibility(View.GONE);
                        progress4.setVisibility(View.GONE);
                        loading4 = false;
                        startLiveView(4);
                    }else{
                        progress4.setVisibility(View.GONE);
                        connectButton4.setVisibility(View.VISIBLE);
                        connectButton4.setOnClickListener(new ConnectClickListener(3));
                    }
                    break;
            }
        }
    };

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        LogUtil.d(">>>receiveIOCtrlData:sessionChannel:" + avChannel + "  avIOCtrlMsgType:" + avIOCtrlMsgType);
    }

    @Override
    public void receiveFrameH264Data(Camera camera, int avChannel, byte[] data) {

    }

    
	/**
	 * Tap handler for a monitor; index is the 1-based tile number set in startLiveView. It opens
	 * the single-camera LiveViewHanderActivity only when the tile's device has statusInt 2, and
	 * otherwise the tap does nothing.
	 */
	class LiveViewLauncher implements MonitorClickListener{
		int index;
		LiveViewLauncher(int index) {
			this.index = index;
		}
		
		@Override
		public void OnClick() {
			LogUtil.d("========setOnClickListener=========");
			DeviceInfo device =null;
			if(index==1){
				device=device1;
			}
			if(index==2){
				device=device2;
			}
			if(index==3){
				device=device3;
			}
			if(index==4){
				device=device4;
			}
	        // Reads the device's current statusInt at tap time, so a tile that has since dropped
	        // out ignores taps even though its listener is still set.
	        int isConneted = device.statusInt;
	        if (isConneted == 2) {
	            // Builds the extras that LiveViewHanderActivity reads, under its string keys; the
	            // "Originally" pair repeats the same UID and channel index.
	            Bundle bundle = new Bundle();
	            bundle.putString("dev_uid", device.UID);
	            bundle.putString("dev_uuid", device.UUID);
	            bundle.putString("dev_nickname", device.NickName);
	            bundle.putString("conn_status", device.Status);
	            bundle.putString("view_acc", device.View_Account);
	            bundle.putString("view_pwd", device.View_Password);
	            bundle.putInt("camera_channel", device.ChannelIndex);		            	
	            bundle.putString("OriginallyUID", device.UID);
	            bundle.putInt("OriginallyChannelIndex", device.ChannelIndex);	            
	            bundle.putBoolean("OPEN_LIVE_DELAY",true);						
	            bundle.putBoolean("DISPLAY_VERTICAL", true);// 申明为竖屏
	            Intent it = new Intent();
	            it.putExtras(bundle);
	            it.setClass(PlayFourActivity.this, LiveViewHanderActivity.class);
	            startActivity(it);
	        }
		}

		@Override
		public void ReturnScaleLevel(float f) {
			
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, final Bitmap bmp) {
		if (camera == camera1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (imageReady1) {
                        imageReady1 = false;
                        image1.setVisibility(View.GONE);
                    }
                    if (loading1) {
                        loading1 = false;
                        progress1.setVisibility(View.GONE);
                    }
                }

            });
        }
        if (camera == camera2) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (imageReady2) {
                        imageReady2 = false;
                        image2.setVisibility(View.GONE);
                    }
                    if (loading2) {
                        loading2 = false;
                        progress2.setVisibility(View.GONE);
                    }
                }

            });                 
        }

        if (camera == camera3) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (imageReady3) {
                        imageReady3 = false;
                        image3.setVisibility(View.GONE);
                    }
                    if (loading3) {
                        loading3 = false;
                        progress3.setVisibility(View.GONE);
                    }
                }

            });
        }
        if (camera == camera4) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (imageReady4) {
                        imageReady4 = false;
                        image4.setVisibility(View.GONE);
                    }
                    if (loading4) {
                        loading4 = false;
                        progress4.setVisibility(View.GONE);
                    }
                }

            });
        }
		
	}

	@Override
	public void OnSnapshotComplete() {
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int screen_width = 0;
		int screen_height =0;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screen_width = PlayFourActivity.getScreenWidth(context)/2;
            screen_height =PlayFourActivity.getScreenHeight(context)/2;
			LinearLayout.LayoutParams param =new LinearLayout.LayoutParams(screen_width, screen_height);
			layout1.setLayoutParams(param);
			layout2.setLayoutParams(param);
			layout3.setLayoutParams(param);
			layout4.setLayoutParams(param);

            appTitle.setVisibility(View.GONE);
            setFullScreen(true);
        } else {
            screen_width = PlayFourActivity.getScreenWidth(context)/2;
            screen_height =PlayFourActivity.getScreenWidth(context)*9/16/2;
			LinearLayout.LayoutParams param =new LinearLayout.LayoutParams(screen_width, screen_height);
		    layout1.setLayoutParams(param);
			layout2.setLayoutParams(param);
			layout3.setLayoutParams(param);
			layout4.setLayoutParams(param);
			
			appTitle.setVisibility(View.VISIBLE);
            setFullScreen(false);
        }
        LogUtil.d("========swidth===:" + screen_width + " :" + screen_height);
        // Only monitors attached by startAllCameras are updated; a rotation before the delayed
        // start changes the layouts only.
        if (monitor1 != null) {
            monitor1.callSurfaceChange(screen_width, screen_height);
            // Setting imageReady1 before the placeholder appears means the next frame from camera1
            // hides it; if no frame arrives, the placeholder stays.
            imageReady1 = true;
            image1.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.four_placeholer));

            // The placeholder's own size is set to the new tile size so it covers the resized
            // monitor surface.
            RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) image1.getLayoutParams();

            param1.height=screen_height;
            param1.width=screen_width;
            image1.setLayoutParams(param1);
        }
		// Same resize and placeholder steps as tile one, for tile two.
		if (monitor2 != null) {
            monitor2.callSurfaceChange(screen_width, screen_height);
            imageReady2 = true;
            image2.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.four_placeholer));
            RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) image2.getLayoutParams();
            param1.height=screen_height;
            param1.width=screen_width;
            image2.setLayoutParams(param1);
        }
		// Same resize and placeholder steps as tile one, for tile three.
		if (monitor3 != null) {
            monitor3.callSurfaceChange(screen_width, screen_height);
            imageReady3 = true;
            image3.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.four_placeholer));
            RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) image3.getLayoutParams();
            param1.height=screen_height;
            param1.width=screen_width;
            image3.setLayoutParams(param1);
        }
		// Same resize and placeholder steps as tile one, for tile four.
		if (monitor4 != null) {
            monitor4.callSurfaceChange(screen_width, screen_height);
            imageReady4 = true;
            image4.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.four_placeholer));
            RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) image4.getLayoutParams();
            param1.height=screen_height;
            param1.width=screen_width;
            image4.setLayoutParams(param1);
        }
	}
	/**
	 * Default display height in pixels at call time; used only for the landscape tile height.
	 */
	public static int getScreenHeight(Context context) {
    	return ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }
	
	/**
	 * Sets or clears only the FLAG_FULLSCREEN bit, using OR and AND-NOT on a copy of the window
	 * attributes, so other window flags are left as they were.
	 */
	private void setFullScreen(boolean fullscreen) {
        if (fullscreen) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
            } else {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
        }
    }
	
}
