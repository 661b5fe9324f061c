/*
 * Reports whether an active network exists and renders the version numbers of the IOTC and AV
 * libraries as dotted four-part strings.
 */
package talvevik;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;

public class Util {
	
	
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// True when any active network is reported; its connected state is not checked.
		return (ni != null);
	}
	//IOTC.lib的版本号
	public static String getIOTCAPis(){
		// IOTC_Get_Version writes the version into the single slot of this array.
		int[] iVersion = new int[1];
		IOTCAPIs.IOTC_Get_Version(iVersion);
		int version = iVersion[0];
		byte[] byteVer = new byte[4];
		StringBuffer  sbVer = new StringBuffer();
		// The int holds one version part per byte, most significant first. Masking with 0xFF
		// undoes sign extension, so 0x01020384 prints as 1.2.3.132.
		byteVer[3] = (byte)(version);       
		byteVer[2] = (byte)(version >>> 8); 
		byteVer[1] = (byte)(version >>> 16);   
		byteVer[0] = (byte)(version >>> 24);
		sbVer.append((byteVer[0]&0xFF)).append('.').append((byteVer[1]&0xFF)).append('.').append((byteVer[2]&0xFF)).
		append('.').append((byteVer[3]&0xFF));
		return sbVer.toString();
	}
	
	//AV.lib的版本号
	public static String getAVAPis(){
		byte[] byteVer = new byte[4];
		// Same byte-per-part decoding as getIOTCAPis, but the AV library returns the version value
		// directly.
		int version = AVAPIs.avGetAVApiVer();
		StringBuffer  sbVer = new StringBuffer();
		byteVer[3] = (byte)(version);   	
		byteVer[2] = (byte)(version >>> 8); 	
		byteVer[1] = (byte)(version >>> 16);   
		byteVer[0] = (byte)(version >>> 24);
		sbVer.append((byteVer[0]&0xFF)).append('.').append((byteVer[1]&0xFF)).append('.').append((byteVer[2]&0xFF)).
		append('.').append((byteVer[3]&0xFF));
		return sbVer.toString();	
	}

}
