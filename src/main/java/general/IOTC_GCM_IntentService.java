package general;

/**
 * Switch of the GCM push channel; the app receives its pushes through the Aliyun SDK, so only
 * the flag that the push test page sets remains.
 */
public class IOTC_GCM_IntentService {
	public static boolean mSupportBaidu;
}
