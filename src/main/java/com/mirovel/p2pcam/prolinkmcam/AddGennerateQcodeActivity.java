/*
 * Shows a QR code that carries the phone's Wi-Fi name, password, local IP and listening port, then
 * waits for a UDP reply holding a camera uid. onCreate reads the Wi-Fi credentials from the
 * intent, finds the IP through getHostIp, packs everything into JSON with buildWifiConfigJson, and
 * renders it with createQrBitmap; a background thread loads and plays a voice prompt. onStart
 * attaches this activity to the shared DatagramThread, whose socketDataCallback stores the uid on
 * the UI thread. The Next button then forwards that uid to AddCameraWaitConnectActivity, and
 * tapping the code switches it between full screen and its normal size.
 */
package com.mirovel.p2pcam.prolinkmcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import talvevik.CommonUtil;
import talvevik.DialogCallback;
import talvevik.DialogUtil;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.mirovel.dao.ISocketDataCallback;
import com.mirovel.util.ActivityTaskManager;
import com.mirovel.util.DatagramThread;
import com.mirovel.view.MyAppTitle;
import com.pelmelia.utils.LogUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AddGennerateQcodeActivity extends Activity implements View.OnClickListener, DialogCallback, ISocketDataCallback
{
    private MyAppTitle appTitle;              // 应用标题
    private ImageView barcodeImage;           // 二维码
    private LinearLayout operationLayout;
    private TextView codeClickTips;
    private TextView watchOperationPrompt;
    private TextView secondaryPrompt;


    private Context activityContext;          // 上下文
    private boolean isQrEnlarged;             // 二维码是否放大

    /**
     * Sent inside the QR JSON as "port"; it is not passed to DatagramThread here.
     */
    private int port = 8806;                       //监听的端口

    private SoundPool soundPool = null;
    private HashMap<Integer, Integer> soundIdMap;

    private DatagramThread datagramThread;

    /**
     * Set only by socketDataCallback and read by the Next button, so it stays null until a reply
     * with a "uid" field has arrived.
     */
    private String uid;


    Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {

            super.handleMessage(msg);
            switch ( msg.what )
            {

            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_and_scan_barcode);

        // Keeps the display on while the code is shown, so the screen does not sleep while the
        // code is on display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        activityContext = this;                                     // 上下文对象
        isQrEnlarged = false;                                      // 二维码是否放大标识
        initTitleBar();                                             // 初始化titlebar

        watchOperationPrompt = (TextView) findViewById(R.id.btnWatchOperationPrompt);
        watchOperationPrompt.setOnClickListener(this);
        ((TextView) findViewById(R.id.heard_nothing)).setOnClickListener(this); // 没有听到声音：进入下一步
        codeClickTips = (TextView) findViewById(R.id.tvCodeClickTips);
        operationLayout = (LinearLayout) findViewById(R.id.llOperation);

        Intent intent = getIntent();
        String wifiSsid = intent.getStringExtra("intent_wifi_ssid");  //接收Wifi名称
        String wifiPwd = intent.getStringExtra("intent_wifi_pwd");
        String localIp = getHostIp(activityContext);
        // Only a dialog is shown here; execution continues and the JSON is still built with a null
        // ipaddr.
        if (localIp == null)
        {   //开启错误对话框：无法获取wifi ip地址
            DialogUtil.showDialogOperateConfirm(activityContext, new DialogCallback()
            {
                @Override
                public void onSureClick()
                {
                }

                @Override
                public void onCancelClick()
                {
                }
            } , getString(R.string.add_get_ip_fail) , getString(R.string.ok));
        }

        // Remains null if JSON building throws, and createQrBitmap then receives null.
        String generatedQrCodeContent = null;
        try
        {
            generatedQrCodeContent = buildWifiConfigJson(wifiSsid, wifiPwd, localIp, port);
        }
        catch ( JSONException e)
        {
            e.printStackTrace();
        }

        LogUtil.d("生成的二维码数据:" + generatedQrCodeContent);

        barcodeImage = (ImageView) findViewById(R.id.barcode_image);
        //把image生成QRcode二维码图片
        Bitmap mBitmap = createQrBitmap(generatedQrCodeContent);
        // 显示二维码图片
        barcodeImage.setImageBitmap(mBitmap);
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) barcodeImage.getLayoutParams();
        // The ABOVE rule is never removed later, so it stays in force in both the enlarged and the
        // normal layout.
        relativeParams.addRule(RelativeLayout.ABOVE, operationLayout.getId());
        //设置四的位置的边界
        relativeParams.setMargins(20,20,20,20);

        barcodeImage.setLayoutParams(relativeParams);

        ( (TextView) findViewById(R.id.next)).setOnClickListener(this);

        ( (TextView) findViewById(R.id.cancel)).setOnClickListener(this);
        barcodeImage.setOnClickListener(this);
        secondaryPrompt = (TextView) findViewById(R.id.btnWatchOperationPrompt1);

        // SoundPool setup runs off the main thread; playback starts from its load-complete
        // listener, not from here.
        new Thread(new Runnable() // 播放声音
        {
            @Override
            public void run()
            {
                initSoundPool();
            }
        }).start();

        // Registration lets the Cancel button and onSureClick finish this screen together with the
        // rest of the flow through closeAllActivity.
        ActivityTaskManager.getInstance().putActivity(AddGennerateQcodeActivity.class.getName(), this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        LogUtil.d( "=======onStart=========");

        // DatagramThread is a shared instance, so each onStart rebinds it to this activity as its
        // callback target.
        datagramThread = DatagramThread.getInstance();

        datagramThread.init(this);

        int size = datagramThread.getArraySize();

        LogUtil.d( "=======onStart=========" + size);
        // The thread is started only when getArraySize reports zero; otherwise the existing
        // instance is reused and no second thread is launched.
        if (size == 0)
        {
            new Thread(datagramThread).start();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        LogUtil.d( "=======onStop=========");

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (soundPool != null)
        {
            soundPool.release();
            soundPool = null;
        }
    }

    /**
     * mehtod: 初始化titlebar
     */
    private void initTitleBar()
    {
        // 标题按钮组件
        appTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);

        appTitle.initViewsVisible(true , true , false , false); // AppTitle组件可见性
        appTitle.setAppTitle(getString(R.string.add_generat_qrcode_title)); // 标题文本
        appTitle.setOnLeftButtonClickListener(new MyAppTitle.OnLeftButtonClickListener() // 左按钮返回
        {
            @Override
            public void onLeftButtonClick(View v)
            {
                finish();
            }

        });
        appTitle.setOnRightButtonClickListener(new MyAppTitle.OnRightButtonClickListener()
        {

            @Override
            public void OnRightButtonClick(View v)
            {

            }
        });
    }

    /**
     * method：生成二维码前组装wifi的json信息
     * @param wifiSsid
     * @param wifiPwd
     * @return
     * @throws JSONException
     */
    private String buildWifiConfigJson(String wifiSsid, String wifiPwd, String localIp, int portIntput) throws JSONException
    {

        LogUtil.d("wifiSsid:" + wifiSsid + " wifiPwd:" + wifiPwd + "localIp:" + localIp);
        JSONObject result = new JSONObject();
        result.put("ssid", wifiSsid);
        result.put("key", wifiPwd);
        result.put("ipaddr", localIp);
        result.put("port", portIntput);

        return result.toString();
    }

    @Override
    public void onClick(View v)  //点击事件分配处理
    {
        switch ( v.getId() )
        {

            case R.id.next:
                Intent intent = new Intent();
                intent.setClass(activityContext, AddCameraWaitConnectActivity.class);
                // Carries whatever socketDataCallback last stored, which is null if no reply has
                // come yet.
                intent.putExtra("intent_uid", uid);
                // false表示用二维码配对
                intent.putExtra("intent_is_smartlink", false);
                startActivity(intent);
                break;

            case R.id.cancel:
                // Finishes every activity registered with ActivityTaskManager, including this one.
                ActivityTaskManager.getInstance().closeAllActivity();
                break;

            case R.id.heard_nothing: // 没有听到声音：进入下一步
                Intent intent1 = new Intent(activityContext, AddNoHearVoiceActivity.class);
                startActivity(intent1);
                break;

            case R.id.btnWatchOperationPrompt:
                Intent intent2 = new Intent(activityContext, AddBarcodeTipActivity.class);
                startActivity(intent2);
                break;

            case R.id.barcode_image:

                // First tap enlarges the code and hides the surrounding views; a second tap
                // restores the size, margins, rules and visibility.
                if ( !isQrEnlarged )   //二维码没有放大 true：已经放大
                {
                    isQrEnlarged = true;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) barcodeImage.getLayoutParams();
                    layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    layoutParams.setMargins(5, 5, 5, 5);
                    barcodeImage.setLayoutParams(layoutParams);
                    RelativeLayout.LayoutParams relativeParams1 = (RelativeLayout.LayoutParams) barcodeImage.getLayoutParams();
                    // A BELOW anchor of 0 clears any BELOW rule so the image can fill the parent.
                    relativeParams1.addRule(RelativeLayout.BELOW, 0);
                    barcodeImage.setLayoutParams(relativeParams1);
                    operationLayout.setVisibility(View.GONE);
                    appTitle.setVisibility(View.GONE);
                    codeClickTips.setVisibility(View.GONE);
                    watchOperationPrompt.setVisibility(View.GONE);
                    secondaryPrompt.setVisibility(View.GONE);
                }
                else
                {  // 二维码已经全屏显示

                    //在二维码放小到原始比例的时候，设置二维码的各个属性
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) barcodeImage.getLayoutParams();
                    layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    layoutParams.setMargins(20, 20, 20, 20);
                    barcodeImage.setLayoutParams(layoutParams);

                    isQrEnlarged = false;
                    RelativeLayout.LayoutParams relativeParams2 = (RelativeLayout.LayoutParams) barcodeImage.getLayoutParams();
                    // Reattaches the image under the prompt text and centers it, undoing the BELOW
                    // 0 set when enlarging.
                    relativeParams2.addRule(RelativeLayout.BELOW, R.id.btnWatchOperationPrompt);
                    relativeParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    barcodeImage.setLayoutParams(relativeParams2);
                    // 在二维码放小到原始比例的时候，显示二维码生成界面的各个元素
                    operationLayout.setVisibility(View.VISIBLE);
                    appTitle.setVisibility(View.VISIBLE);
                    codeClickTips.setVisibility(View.VISIBLE);
                    watchOperationPrompt.setVisibility(View.VISIBLE);
                    secondaryPrompt.setVisibility(View.VISIBLE);

                }
                break;

            default:
                break;
        }
    }


    /**
     * method：生成二维码
     * @param generatedQrCodeContent
     * @return
     */
    private Bitmap createQrBitmap(String generatedQrCodeContent)
    {
        //指定编码格式
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        //计算宽高
        final int codeWidth = CommonUtil.getScreenWidth(activityContext) - 20;
        final int codeHeight = codeWidth;
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>(1);
        // A zero margin drops the quiet zone, so the code fills the whole bitmap and the view's
        // layout margins give the spacing.
        hints.put(EncodeHintType.MARGIN, 0);
        Bitmap bitmap = null;
        try
        {
            BitMatrix bitMatrix = multiFormatWriter.encode(generatedQrCodeContent, BarcodeFormat.QR_CODE, codeWidth, codeHeight, hints);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            bitmap = barcodeEncoder.createBitmap(bitMatrix);
        }
        catch ( WriterException e)
        {
            e.printStackTrace();
        }
        catch ( IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        // Returns null when encoding fails, which leaves the ImageView empty.
        return bitmap;
    }

    /**
     * 事件分配处理
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        return super.onKeyDown(keyCode, event);
    }

    //当确定一个对话框时
    @Override
    public void onSureClick()
    {
        // Leaves the whole add-camera flow by finishing all registered activities.
        ActivityTaskManager.getInstance().closeAllActivity();
    }

    //当取消一个对话框时
    @Override
    public void onCancelClick()
    {

    }

    /**
     * method:初始化声音池
     */
    public void initSoundPool()
    {
        // Up to 4 simultaneous streams on the music stream; only one sample is ever loaded, under
        // key 1.
        soundPool = new SoundPool(4 , AudioManager.STREAM_MUSIC , 0);
        soundIdMap = new HashMap<Integer , Integer>();
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
        {
            @Override
            public void onLoadComplete(SoundPool soundPool , int sampleId , int status)
            {
                LogUtil.d("setOnLoadCompleteListener");
                AudioManager am = (AudioManager) activityContext.getSystemService(Context.AUDIO_SERVICE);
                float streamVolumeCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                float streamVolumeMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Plays at the user's current media volume as a fraction, for example 7 of 15
                // gives about 0.47 for both channels.
                float volume = streamVolumeCurrent / streamVolumeMax;

                // Plays once (loop 0) at normal rate 1 and priority 1; this runs each time a load
                // completes, and only one sample is loaded.
                soundPool.play(sampleId , volume , volume , 1 , 0 , 1);

            }
        });
        soundIdMap.put(1 , soundPool.load(this , R.raw.voice_wait_scan_barcode , 0));
    }


    /**
     * method：获取手机连接的ip
     * @param context
     * @return
     */
    public static String getHostIp(Context context)
    {

        String ipAddr=null;

        ConnectivityManager mConnectivityManager= (ConnectivityManager) context. getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetInfo=mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNnetInfo=mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // 没有移动网络的设备上 getNetworkInfo 可能返回 null
        if(mobileNetInfo != null && mobileNetInfo.isConnected() && !(wifiNnetInfo != null && wifiNnetInfo.isConnected())){
            ipAddr=getLocalIpAddress();
            System.out.println("本地ip-----"+ipAddr);

        }else if(wifiNnetInfo != null && wifiNnetInfo.isConnected()){
            WifiManager mwifiManager=(WifiManager) context. getSystemService(Context.WIFI_SERVICE);
            WifiInfo mWifiInfo=mwifiManager.getConnectionInfo();
            int ipInt =mWifiInfo.getIpAddress();
            // WifiInfo stores the IPv4 address as an int with the first octet in the lowest byte,
            // so intToIp reads bytes from low to high.
            ipAddr=intToIp(ipInt);
            System.out.println("wifi_ip地址为------"+ipAddr);
        }
        return ipAddr;
    }


    /**
     * method：获取手机连接的ip 实现getLocalIpAddress
     * @return
     */
    public static String getLocalIpAddress() {

        try {
            // Returns the first non-loopback IPv4 address over all interfaces in enumeration
            // order; IPv6 addresses are skipped, and null comes back if none is found or
            // enumeration throws.
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();)
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements();)
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ipaddress = inetAddress.getHostAddress();
                        if (InetAddressUtils.isIPv4Address(ipaddress))
                        {
                            return ipaddress;
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("localip", ex.toString());
        }
        return null;
    }

    /**
     * 将获取的int转成字符串
     * @param ip
     * @return
     */
    public static String intToIp(int ip)
    {
        return (ip & 0xFF) + "." + (0xFF & ip >> 8) + "."
                + (0xFF & ip >> 16) + "." + (0xFF & ip >> 24);
    }

    /**
     * method：接收到服务器发来的uid
     *
     * @param data
     */
    @Override
    public void socketDataCallback(String data)
    {
        LogUtil.d(AddGennerateQcodeActivity.class.getSimpleName() , "接收数据:" + data);

        // The uid is written on the UI thread, where onClick also reads it.
        this.runOnUiThread(new Runnable()
        {
            public void run()
            {
                try
                {
                    if ( data != null )
                    {
                        JSONObject jsonObject = new JSONObject(data);
                        // A reply without a "uid" key throws JSONException, which is only printed,
                        // so the previous uid is kept.
                        uid = jsonObject.getString("uid");

                    }
                }
                catch ( JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });

    }
}
