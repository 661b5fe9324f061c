/*
 * Takes Wi-Fi and device details from the launching intent, waits for an NFC tag carrying
 * plain-text NDEF records, and uses those records to add a camera. A tag intent arrives through
 * foreground dispatch in onNewIntent and is read off the UI thread by NdefReaderTask. The UID
 * decoded from record 1 drives a duplicate check against NewMultiViewHanlerActivity.CameraList and
 * then a camera connection. Session results come back through receiveSessionInfo: result 4
 * rewrites the tag with a Wi-Fi record and reconnects later, while result 2 saves the device and
 * returns it to the caller. The tag, the stored payloads, uid, camera and firstConnect are shared
 * across these steps, so a tag must be read before any write.
 */
package com.tutk.Kalay.NFC;

import android.app.ActionBar;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovel.p2pcam.prolinkmcam.R;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;
import com.tutk.P2PCam264.DELUX.Custom_Ok_Dialog;
import com.tutk.P2PCam264.DELUX.NewMultiViewHanlerActivity;
import com.tutk.P2PCam264.MyCamera;

import general.DatabaseManager;
import general.ThreadTPNS;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Hears camera session events as an IRegisterIOTCListener and button presses as a Custom_Ok_Dialog
 * listener; of the camera callbacks shown, only receiveSessionInfo has a body.
 */
public class NFCConnectActivity extends Activity implements IRegisterIOTCListener, Custom_Ok_Dialog.DialogListener
{	
	
	/**
	 * Made visible, and loadingAnimation stopped, once the tag rewrite succeeds.
	 */
	private RelativeLayout maskLayout;
	private ImageView animationView;
	private AnimationDrawable loadingAnimation;
	/**
	 * Filled from intent extras in onCreate; wifiSsid and wifiPassword must be non-null by the
	 * time createWiFiRecord runs.
	 */
	private String wifiPassword;
	private String wifiSsid;
	/**
	 * Set only by storeRecordPayload from tag record 1; it keeps an earlier value if a later tap
	 * lacks that record.
	 */
	private String uid;
	private String deviceName;
	private String devicePassword;
	
	/**
	 * Main-thread handler for the 800 ms ringer restore and the 10 s and 30 s steps; onDestroy
	 * clears all of its pending callbacks.
	 */
	private Handler handler = new Handler();
	/**
	 * Runs timeoutTask 7000 ms after onCreate and after each click with button 0.
	 */
	private Timer timer = new Timer(); 
	
	private AudioManager audioManager; 
    /**
     * Ringer mode captured in onCreate and put back in onPause and 800 ms after each tag intent.
     */
    private int savedRingerMode;
	private NfcAdapter nfcAdapter;
	/**
	 * Stays true until the first result 4 has been handled; it gates the one-time tag rewrite and
	 * the vibration on result 2.
	 */
	private boolean firstConnect = true;
	
	// default data
	private final int defaultZero = 0;
    /**
     * Written little-endian as four bytes into the header of every record built by createRecord
     * and createWiFiRecord; nothing here reads it back.
     */
    private final int magicKey = 0x82451282;
    private final byte defaultZeroByte = 0x00;    
    private final byte defaultOneByte = 0x01; 
    
    // default payload
    private byte[] deviceInfoPayload;
    /**
     * Raw payloads of records 0, 1 and 3 as last read; buildNdefMessage writes them back
     * unchanged, or a header-only default where a slot was never read.
     */
    private byte[] uidPayload;  
    private byte[] wifiStatusPayload;  
    
    // Ndef tag
    public static final String MIME_TEXT_PLAIN = "text/plain";
    
    // default tag choice      
    final public static byte NFC_GET_DEVICE_INFO = 1;
    /**
     * These IDs are both the ID byte in built headers and the selector in storeRecordPayload;
     * NFC_SET_WIFI only marks the record createWiFiRecord builds.
     */
    final public static byte NFC_GET_UID         = 2;
    final public static byte NFC_SET_WIFI        = 3;
    final public static byte NFC_GET_WIFI_STATUS = 4;
	/**
	 * Never changed here; returned to the caller as "wifi_enc". The byte actually written comes
	 * from createWiFiRecord.
	 */
	private int wifiEncryption = 4;
	/**
	 * Tag from the latest NFC intent; writeTag targets this field, so a newer tap replaces the
	 * write target.
	 */
	private Tag tag;
	
	/**
	 * Camera for the UID read from the tag; replaced on reconnect, and disconnected in onPause and
	 * onDestroy.
	 */
	private MyCamera camera = null;
	
    /**
     * Scheduled in onCreate and click; cancelled as soon as a tag read starts or the activity
     * pauses.
     */
    private TimerTask timeoutTask;
	protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.titlebar);
        final TextView textview = (TextView)findViewById(R.id.bar_text);
        textview.setText(getText(R.string.txt_NFC));
        
        setContentView(R.layout.nfc_connecting);
        
        // Animation view
        animationView = (ImageView)findViewById(R.id.img);
		// The background of R.id.img must be an AnimationDrawable, or this cast throws.
		loadingAnimation = (AnimationDrawable) animationView.getBackground();
		loadingAnimation.start();
		
		maskLayout = (RelativeLayout) this.findViewById(R.id.layoutMask);
		
		// Intent Data
		devicePassword = getIntent().getStringExtra("dev_pwd");
		// A missing extra leaves its field null.
		deviceName = getIntent().getStringExtra("name");
		wifiSsid = getIntent().getStringExtra("ssid");
		wifiPassword = getIntent().getStringExtra("wifi_pwd");
		
		// Obtain a reference to the NFC adapter.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Saved before any change, so every later restore returns to the mode in effect when the
        // activity opened.
        savedRingerMode = audioManager.getRingerMode();
        if (audioManager != null)
        {
            // Switches to silent and straight back to the saved mode in the same step.
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            audioManager.setRingerMode(savedRingerMode);
        }
        
        timeoutTask = new TimerTask(){ 
		    public void run() {
		    	runOnUiThread(new Runnable(){
		    		public void run(){
		    		}
		    	}); 
		    }
		};

		// One-shot 7000 ms schedule; handleNfcIntent cancels the task once a readable tag arrives.
		timer.schedule(timeoutTask, 7000);
	}
	
	/*****************
     * OnResume
     *****************/
	protected void onResume()
	{
		// Foreground dispatch is enabled here and disabled in onPause, the pairing NfcAdapter
		// requires.
		super.onResume();
        // Listen for NDEF tags while in the foreground
        if (nfcAdapter != null)
            setupForegroundDispatch(this, nfcAdapter);
        // Register Dialog Listener
        Custom_Ok_Dialog.registDialogListener(this);
        
	}
		
	/*****************
     * OnPause
     *****************/
	protected void onPause()
	{
        if (nfcAdapter != null)
            stopForegroundDispatch(this, nfcAdapter);
        
        if (audioManager != null)
        {
        	audioManager.setRingerMode(savedRingerMode);
        }
        super.onPause();
		// Unregistering stops session callbacks while paused; the 10 s and 30 s handler steps are
		// not cancelled here.
		if(camera != null){
			camera.unregisterIOTCListener(this);
			camera.disconnect();	
		}
		if(timeoutTask != null){
			timeoutTask.cancel();
		}
        
	}

	/*****************
     * OnDestroy
     *****************/
	@Override
	protected void onDestroy()
	{
		// Drops the pending ringer restore, tag write and reconnect runnables so none runs after
		// destruction.
		handler.removeCallbacksAndMessages(null);
		if(camera != null){
			camera.unregisterIOTCListener(this);
			camera.disconnect();
		}
		super.onDestroy();
	}

	/********************************
	 * OnNewIntent()
	 * Recieving a notification that we have a NFC tag intent
	 *******************************/
	protected void onNewIntent(Intent intent) 
	{
		// Each tag intent silences the ringer, and the posted runnable restores the saved mode 800
		// ms later.
		if (audioManager != null)
        {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
            	if (audioManager != null)
	            {
	                audioManager.setRingerMode(savedRingerMode);
	            }
            }
        }, 800);
		
		// resolve the intent
		handleNfcIntent(intent);
	}

	/********************************
	 * handleNfcIntent()
	 * resolve the type of NFC tag interface
	 *******************************/
	private void handleNfcIntent(Intent intent) 
	{
		String action = intent.getAction();
		
		// Only text/plain NDEF intents start a read, matching the filter set in
		// setupForegroundDispatch.
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) 
		{
			String type = intent.getType();
			tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			if (MIME_TEXT_PLAIN.equals(type))
			{
				NdefReaderTask mNdefReaderTask = new NdefReaderTask();
				mNdefReaderTask.execute(tag);
				// The timeout is cancelled only once a read task has actually been started.
				if(timeoutTask != null){
					timeoutTask.cancel();
				}
			} 
			else
			{
				Glog.I("NFCConnectActivity","Wrong mime type: " + type);
			}
		} 
		else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action))
		{
			// In case we would still use the Tech Discovered Intent
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			// Starts a read only when Ndef is among the tag's technologies; the break prevents a
			// second read if the list repeats it.
			String[] techList = tag.getTechList();
			String searchedTech = Ndef.class.getName();
			
			for (String tech : techList) 
			{
				if (searchedTech.equals(tech)) 
				{
					NdefReaderTask mNdefReaderTask = new NdefReaderTask();
					mNdefReaderTask.execute(tag);
					this.tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
					if(timeoutTask != null){
						timeoutTask.cancel();
					}
					break;
				}
			}
		}
		else
		{
			Glog.I("NFCConnectActivity","With action unKnow");
		}
	}

	// Foreground mode
	/******************************
	 * setupForegroundDispatch()
	 * Set up intent filter to detect NDEF actions
	 *****************************/
	public void setupForegroundDispatch(Activity activity, NfcAdapter adapter) 
	{
		// FLAG_ACTIVITY_SINGLE_TOP makes the pending intent deliver discoveries to this running
		// instance through onNewIntent instead of starting a new one.
		final Intent intent = new Intent(activity,activity.getClass());
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		final PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, 0);
		
		IntentFilter[] filters = new IntentFilter[1];
		// An empty tech list means only the NDEF filter below can match.
		String[][] techList = new String[][] {};
		
		filters[0] = new IntentFilter();
		filters[0].addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
		filters[0].addCategory(Intent.CATEGORY_DEFAULT);
		
		try 
		{
			filters[0].addDataType(MIME_TEXT_PLAIN);
		}
		catch (IntentFilter.MalformedMimeTypeException e)
		{
			Glog.I("NFCConnectActivity","setUpForegroundDispatch error Check your mime type.");
			// MIME_TEXT_PLAIN is a constant, so this only fires if that constant is changed.
			throw new RuntimeException("Check your mime type.");
		}
		adapter.enableForegroundDispatch(this, pendingIntent, filters,techList);
	}

	/******************************
	 * stopForegroundDispatch()
	 * Stop watching for Ndef actions
	 ******************************/
	public void stopForegroundDispatch(Activity activity,NfcAdapter adapter) 
	{
		adapter.disableForegroundDispatch(activity);
	}

	/*******************************
	 * NdefReaderTask Class
	 * AsyncTask for reading NFC tags
	 ******************************/
	private class NdefReaderTask extends AsyncTask<Tag, Object, Object> 
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
		}
		
		@Override
		protected Object doInBackground(Tag... arg0) 
		{
			// Runs on a background thread; the status string, or null, is handed to onPostExecute
			// on the UI thread.
			return readTagRecords(arg0);
		}
		
		@Override
		protected void onPostExecute(Object arg0)
		{
			onTagRead((String)arg0);
		}
		
		/*
		 * Reads the tag records, stores the payloads of records 0, 1 and 3 and returns a status string
		 */
		protected String readTagRecords(Tag... arg0)
		{
			// Get the Ndef tag technology from the tag
			Ndef ndef = Ndef.get(arg0[0]);
			// Ndef.get gives null for tags without NDEF; returning null makes onTagRead do
			// nothing.
			if( ndef == null)
			{
				Glog.I("NFCConnectActivity","NdefReaderTask error, ndef is null");
				return null;
			}
			else
			{
				Glog.I("NFCConnectActivity","NdefReaderTask get ndef!");
			}
			
			// Uses the message cached at discovery, so no connection to the tag is opened here.
			NdefMessage ndefMessage = ndef.getCachedNdefMessage();
			String result = null;
			if( ndefMessage == null)
			{
				result = "Message is empty";
			}
			else
			{
				NdefRecord[] tagRecords = ndefMessage.getRecords();
				// result becomes "Done" only if at least one record is a well-known text record;
				// if records exist but none is text, it stays null and onTagRead does nothing.
				if( tagRecords.length > 0)
				{
					for( int counter = 0; counter < tagRecords.length; counter++)
					{
						if( tagRecords[counter].getTnf() == NdefRecord.TNF_WELL_KNOWN
								&& Arrays.equals(tagRecords[counter].getType(), NdefRecord.RTD_TEXT))
						{
							// Position decides meaning: record 0 device info, 1 UID, 3 Wi-Fi
							// status; record 2 and any record from index 4 are skipped, and
							// buildNdefMessage regenerates slot 2 from the intent's Wi-Fi extras.
							if( counter == 0 )
							{
								storeRecordPayload(tagRecords[counter], NFC_GET_DEVICE_INFO);
							}
							else if ( counter == 1 )
							{
								storeRecordPayload(tagRecords[counter], NFC_GET_UID);
							}
							else if ( counter == 3 )
							{
								storeRecordPayload(tagRecords[counter], NFC_GET_WIFI_STATUS); 
							}
							
							result = "Done";
						}
					}
				}
				else
				{
					result = "No record in the tag.";
				}
			}
			return result;
		}
		
		/*
		 * onTagRead is called back by onPostExecute; it checks for a duplicate
		 * camera and otherwise connects to the camera read from the tag
		 */
		protected void onTagRead(String result) 
		{
			super.onPostExecute(result);
			// Needs both a read status and a UID; if record 1 was missing or too short, uid stays
			// null or keeps the value from an earlier tap.
			if(result != null && uid != null){
				boolean IsFound = false;
				
				// Check Duplicate
				for(MyCamera tmpCam:NewMultiViewHanlerActivity.CameraList){
					// Case-insensitive UID match against cameras already added; a hit shows a
					// dialog and returns without connecting.
					if(uid.equalsIgnoreCase(tmpCam.getUID())){
						IsFound = true;
						break;
					}
				}
				if(IsFound)
				{
					Custom_Ok_Dialog alert = new Custom_Ok_Dialog(NFCConnectActivity.this, getText(R.string.tips_add_camera_duplicated).toString(), getText(R.string.ok).toString());
					alert.setCanceledOnTouchOutside(true);
					alert.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
	    	        alert.show();
	    	        return;
				}
				// Uses account "admin" and the password from the intent; connect and start run on
				// a new thread, and their outcome arrives through receiveSessionInfo.
				camera = new MyCamera(deviceName, uid, "admin", devicePassword);	
				new Thread(new Runnable() 
				{
					@Override
					public void run() 
					{
						camera.registerIOTCListener(NFCConnectActivity.this);
						camera.connect(uid);
						camera.start(0, "admin", devicePassword);
					}
				}).start();
			}
		}
		/*
		 * Stores the payload of a record according to its type
		 */
		private void storeRecordPayload(NdefRecord tagRecord, byte recType)
		{
			// Get the whole payload
			byte[] payload = tagRecord.getPayload();
			Glog.I("NFCConnectActivity","record size = " + payload.length);
			switch(recType)
			{
			case NFC_GET_DEVICE_INFO: 
				deviceInfoPayload = payload;
				break;
			case NFC_GET_UID: 
				uidPayload = payload;
				// Get UID
				String result = decodeRecordText(tagRecord);
				uid = result;
				break;
			case NFC_GET_WIFI_STATUS: 
				wifiStatusPayload = payload;
				
				break;
			default:
				break;
			}
		}
		/*
		 * Returns the text that follows the language code and the 10-byte header
		 */
		private String decodeRecordText(NdefRecord record)
		{
			byte[] payload = record.getPayload();
            if (payload == null || payload.length < 1)
            {
                return null;
            }
            // The low six bits of the NDEF Text status byte hold the language code length; the
            // upper bits are the encoding flag and a reserved bit.
            int languageCodeLength = payload[0] & 0x3F; // Get the language code length
            // Skips the status byte, the language code and the 10-byte header (4 magic, 1 version,
            // 1 ID, 4 length, as createRecord builds it). With "en" the text starts at 13, and a
            // 25-byte payload yields 25-1-2-10 = 12 UID bytes.
            int result_begin_index = 1 + languageCodeLength + 10;
            int result_end_index = payload.length - 1 - languageCodeLength - 10;
            // A payload shorter than its headers gives a negative length, so null is returned
            // instead of letting the String constructor throw.
            if (result_end_index < 0)
            {
                Glog.I("NFCConnectActivity","record too short for UID, size = " + payload.length);
                return null;
            }
            
            
            // The third argument is a byte count, and the bytes are decoded with the platform
            // default charset.
            return new String(payload, result_begin_index, result_end_index);
		}
	}
	
	private boolean writeTag(NdefMessage message, Tag tag)
	{
		// Result stays true only when a write or format completes; read-only or too-small tags,
		// tags without NDEF support, and any exception all yield false.
		boolean Result = true;
		int size = message.toByteArray().length;
		try 
		{
			Ndef ndef = Ndef.get(tag);
			if (ndef != null)
			{
				// connect must precede isWritable and writeNdefMessage; the finally block closes
				// the connection even when the write throws, and close errors are ignored.
				ndef.connect();
				try
				{
				if (!ndef.isWritable())
				{
					Glog.I("NFCConnectActivity","Tag is read-only.");
					Result = false;
				}
				else if (ndef.getMaxSize() < size) 
				{
					// The size compared is the whole serialized message, record headers included,
					// not just the payloads.
					Glog.I("NFCConnectActivity","Tag capacity is " + ndef.getMaxSize() + " bytes, message is " + size + " bytes.");
					Result = false;
				} 
				else 
				{
					ndef.writeNdefMessage(message);
					Glog.I("NFCConnectActivity","Wrote message to pre-formatted tag.");
				}
				}
				finally
				{
					try { ndef.close(); } catch (IOException e) { }
				}
			} 
			else 
			{
				Glog.I("NFCConnectActivity","ndef is null");
				// A tag that is not yet NDEF-formatted but supports NdefFormatable is formatted
				// with the message in a single step.
				NdefFormatable format = NdefFormatable.get(tag);
				if (format != null) 
				{
					try 
					{
						format.connect();
						format.format(message);
					} 
					catch (IOException e) 
					{
						Glog.I("NFCConnectActivity","Failed to format tag.");
						Result = false;
					}
					finally
					{
						try { format.close(); } catch (IOException e) { }
					}
				} 
				else 
				{
					Glog.I("NFCConnectActivity","Tag doesn't support NDEF.");
					Result = false;
				}
			}
		}
		catch(Exception e)
		{
			// Exceptions from Ndef.get, connect or writeNdefMessage, such as IOException or
			// FormatException, all collapse into false here.
			Glog.I("NFCConnectActivity","Failed to write tag except:" + e.toString());
			Result = false;
		}
		return Result;
	}
	
	private NdefMessage buildNdefMessage()
	{
		// Same slot order readTagRecords uses: device info, UID, freshly built Wi-Fi settings,
		// Wi-Fi status.
		NdefRecord[] ndefRecords = new NdefRecord[4];
		ndefRecords[0] = createRecord(deviceInfoPayload, NFC_GET_DEVICE_INFO);
		ndefRecords[1] = createRecord(uidPayload, NFC_GET_UID);
		ndefRecords[2] = createWiFiRecord();
		ndefRecords[3] = createRecord(wifiStatusPayload, NFC_GET_WIFI_STATUS);
		
		return new NdefMessage(ndefRecords);
	}
	public NdefRecord createRecord(byte [] payload, byte recType)
    {
        // A null payload, meaning the slot was never read, is replaced by a header-only text
        // payload; a non-null payload is written as it stands.
        if(payload == null)
        {
            final Locale locale = Locale.getDefault();
            final byte[] languageBytes = locale.getLanguage().getBytes(Charset.forName("US-ASCII"));
            final char languageCodeLength = (char) languageBytes.length;
            final byte[] magicKeyBytes = Packet.intToByteArray_Little(magicKey);
            final byte[] defaultZeroBytes = Packet.intToByteArray_Little(defaultZero);
            
            // One length byte plus the language code plus 10 header bytes; for "en" that is 13
            // bytes: 2, 'e', 'n', 4 magic bytes, version 1, recType, and four zero length bytes.
            byte[] data = new byte[1 + languageBytes.length + 10];
            int dataIndex = 0;
            
            data[dataIndex++] = (byte)languageCodeLength;
            System.arraycopy(languageBytes, 0, data, dataIndex, languageBytes.length);
            dataIndex += languageBytes.length;
        
            System.arraycopy(magicKeyBytes, 0, data, dataIndex, magicKeyBytes.length);
            dataIndex += magicKeyBytes.length;
        
            // fill version data 1-byte
            data[dataIndex++] = defaultOneByte;
                    
            // fill ID data 1-byte
            data[dataIndex++] = recType;
            
            // fill Length data 4-byte
            System.arraycopy(defaultZeroBytes, 0, data, dataIndex, defaultZeroBytes.length);
            dataIndex += defaultZeroBytes.length;
            
            payload = data;
        }
        
        // Empty record ID; TNF_WELL_KNOWN with RTD_TEXT keeps the record recognisable to
        // readTagRecords on the next read.
        return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], payload);            
    }
	
	/**
	 * Packs the SSID, the Wi-Fi password and the encryption type into a record
	 * with the same header as createRecord (language code, magic key, version, ID, length)
	 */
	public NdefRecord createWiFiRecord() 
	{
		// 32 SSID bytes + 64 password bytes + 1 device-ID byte + 1 encryption byte = 98, which is
		// what 32*3+1+1 evaluates to.
		int dataBufferLength = 32*3+1+1;
		int wifiEncType;
		int SSIDIndex = 0;
		int PasswordIndex = SSIDIndex + 32;
		int DeviceIDIndex = PasswordIndex + 64;
		int EncTypeIndex = DeviceIDIndex + 1;
		
		final byte[] wifiData = new byte[ dataBufferLength ];
		final byte[] sSSIDByte = new byte[ 32 ];
		final byte[] sWIFIPWDByte = new byte[ 64 ];
		
		// An empty password selects type 1 and any other selects 4; the wifiEncryption field is
		// not consulted.
		if (wifiPassword.length() == 0)
		{
			wifiEncType = 1;
		}
		else
		{
			wifiEncType = 4;
		}
		// getBytes uses the default charset; an SSID over 32 bytes or a password over 64 bytes
		// makes arraycopy throw, and shorter values are zero-padded.
		System.arraycopy(wifiSsid.getBytes(), 0, sSSIDByte, 0, wifiSsid.getBytes().length);
		System.arraycopy(wifiPassword.getBytes(), 0, sWIFIPWDByte, 0, wifiPassword.getBytes().length);
		System.arraycopy(sSSIDByte, 0, wifiData, SSIDIndex, sSSIDByte.length);
		System.arraycopy(sWIFIPWDByte, 0, wifiData, PasswordIndex, sWIFIPWDByte.length);
		// The device-ID byte is fixed at 1.
		wifiData[DeviceIDIndex] = 1;
		wifiData[EncTypeIndex] = (byte) wifiEncType;
		
		final Locale locale = Locale.getDefault();
        final byte[] languageBytes = locale.getLanguage().getBytes(Charset.forName("US-ASCII"));
        final char languageCodeLength = (char) languageBytes.length;
        final byte[] magicKeyBytes = Packet.intToByteArray_Little(magicKey);
        // Unlike createRecord, the length field here carries 98; for "en" the whole payload is
        // 1+2+10+98 = 111 bytes.
        final byte[] wifiDataLength = Packet.intToByteArray_Little(wifiData.length);
        
        byte[] data = new byte[1 + languageBytes.length + 10 + wifiData.length];
        int dataIndex = 0;
        
        data[dataIndex++] = (byte)languageCodeLength;
        System.arraycopy(languageBytes, 0, data, dataIndex, languageBytes.length);
        dataIndex += languageBytes.length;
    
        System.arraycopy(magicKeyBytes, 0, data, dataIndex, magicKeyBytes.length);
        dataIndex += magicKeyBytes.length;
    
        // fill version data 1-byte
        data[dataIndex++] = defaultOneByte;
                
        // fill ID data 1-byte
        data[dataIndex++] = NFC_SET_WIFI;
        
        // fill Length data 4-byte
        System.arraycopy(wifiDataLength, 0, data, dataIndex, wifiDataLength.length);
        dataIndex += wifiDataLength.length;
        
        // fill wifiData range data
        System.arraycopy(wifiData, 0, data, dataIndex, wifiData.length);
        
        return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], data);         
	}
	
	/**
	 * Vibrate once for 200 ms
	 */
	private void vibrate2()
	{
		Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
	    vibrator.vibrate(200);
	}
	/******************
	 * @Override for IRegistIOTCListener
	 ******************/
	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, byte[] imgBuffer) {
		
	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {
		
	}
	
	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int sessionChannel, byte[] frameBuffer,
			int frameLength, int frameSize, byte[] frameInfo, boolean isIframe, int codecId) {
		
	}
	
	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel,
			int resultCode) {
		
	}
	
	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel,
			int avIOCtrlMsgType, byte[] Data) {
		
	}
	
	@Override
	public void receiveFrameH264Data(Camera camera, int sessionChannel, byte[] frameBuffer) {
		
	}
	
	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel,
			long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount, int extraValue) {
		
	}
	
	/**
	 * Called from camera threads; events from any other camera are ignored, and handling moves to
	 * the UI thread. Result codes other than 4 and 2 do nothing.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, final int resultCode) 
	{
		// NFC
		if(camera == this.camera){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
		
						// On the first result 4: disconnect, wait 10 s, write the tag, and on
						// success wait 30 s more before reconnecting with a fresh MyCamera. A
						// failed write, or any later result 4, shows the check-device dialog
						// instead.
						if( resultCode == 4 )
						{
							if(NFCConnectActivity.this.camera != null)
							{
								NFCConnectActivity.this.camera.disconnect();
							}
							// only the first time: write the Wi-Fi settings to the tag, then reconnect
							if(firstConnect)
							{
								handler.postDelayed(new Runnable()
								{
						            @Override
						            public void run()
						            {
						            	// The write runs on the main thread through handler,
						            	// against the latest tag field.
						            	if( writeTag(buildNdefMessage(), tag) == false )
						            	{
						            		// Add Custom Dialog And then return to previous activity before this one
						            		Custom_Ok_Dialog alert = new Custom_Ok_Dialog(NFCConnectActivity.this , getText(R.string.tips_please_check_dev).toString(), getText(R.string.ok).toString());
							                alert.setCanceledOnTouchOutside(true);
							                alert.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
							                alert.show();
						            	}
						            	else
						            	{
						            		if(loadingAnimation != null && maskLayout != null)
						            		{
						            			loadingAnimation.stop();
						            			maskLayout.setVisibility(View.VISIBLE);
						            		}
						            		vibrate2();
						            		// The new camera replaces the field before the
						            		// reconnect; the previous one was already disconnected
						            		// above.
						            		NFCConnectActivity.this.camera = new MyCamera(deviceName, uid, "admin", devicePassword);
									        final Thread tmpthread = new Thread(new Runnable() 
											{
												@Override
												public void run() 
												{
			
													NFCConnectActivity.this.camera.registerIOTCListener(NFCConnectActivity.this);
													NFCConnectActivity.this.camera.connect(uid);
													NFCConnectActivity.this.camera.start(0, "admin", devicePassword);
												}
											});
									        // reconnect after 30 seconds
									        handler.postDelayed(new Runnable()
									        {
									            @Override
									            public void run()
									            {
									            	tmpthread.start();
									            }
									        }, 30000);
									        
						            	}
						            }
		
					        	}, 10000);
						      
								// Cleared right after scheduling rather than after the write, so a
								// second result 4 within those 10 s already goes to the dialog
								// branch.
								firstConnect = false;
							}
							else
							{
								// Add Custom Dialog And then return to previous activity before this one
			            		Custom_Ok_Dialog alert = new Custom_Ok_Dialog(NFCConnectActivity.this , getText(R.string.tips_please_check_dev).toString(), getText(R.string.ok).toString());
				                alert.setCanceledOnTouchOutside(true);
				                alert.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
				                alert.show();
							}
						}
						else if ( resultCode == 2 )
						{
							// Add device to database and return the result
							if(firstConnect)
							{
								// After a successful rewrite the device has already vibrated, and
								// firstConnect is then false, so only a direct first connection
								// vibrates here.
								vibrate2();
							}
							if(NFCConnectActivity.this.camera != null)
							{
								NFCConnectActivity.this.camera.disconnect();
							}
							saveDeviceAndFinish();
						}
						
					}
					
				
				});
		}
	}
	
  
	
	/**
	 * Starts a ThreadTPNS for the UID, stores the device through DatabaseManager, then returns the
	 * new device to the caller with RESULT_OK and finishes.
	 */
	private void saveDeviceAndFinish()
	{
		// Push Notification
		new ThreadTPNS(this, uid, 2).start();
		
		// Add Device into local database
		DatabaseManager dbManager = DatabaseManager.getInstance(this);
		dbManager.open();
		// Stores the nickname, UID, account "admin" and device password; the returned row id goes
		// back to the caller as "db_id".
		long id = dbManager.addDevice(deviceName, uid, "", "", "admin", devicePassword,  3, 0);
		dbManager.close();			
		
		Toast.makeText(this, getText(R.string.tips_add_camera_ok).toString(), Toast.LENGTH_SHORT).show();

		// return the new device to the caller and close self
		Bundle bundle = new Bundle();
		bundle.putLong("db_id",id);
		bundle.putString("dev_nickname", deviceName);
		bundle.putString("dev_uid", uid);
		bundle.putString("dev_name", "");
		// "dev_pwd" and the Wi-Fi fields are returned empty; the device password travels under
		// "view_pwd".
		bundle.putString("dev_pwd", "");
		bundle.putString("wifi_ssid", "");
		bundle.putString("wifi_password", "");
		bundle.putInt("wifi_enc", wifiEncryption);
		bundle.putString("view_acc", "admin");
		bundle.putString("view_pwd", devicePassword);
		bundle.putInt("video_quality", 0);
		bundle.putInt("camera_channel", 0);
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		setResult(RESULT_OK , mIntent);
		finish();
	}

	@Override
	public void click(int button) {
		// A TimerTask cannot be scheduled again once cancelled, so button 0 builds a new one for
		// another 7000 ms; any other button cancels and closes the activity.
		if(button == 0){
			timeoutTask = new TimerTask() { 
			    public void run() {
			    	runOnUiThread(new Runnable(){
			    		public void run(){ 
			    		}
			    	}); 
			    }
			};
			
			timer.schedule(timeoutTask, 7000);
		}
		else{
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
