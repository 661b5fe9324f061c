/*
 * Records each uncaught exception as a stack-trace file, then passes it on. init installs the one
 * shared instance as the thread-wide default handler and keeps the handler it replaces.
 * uncaughtException later writes crash-<time>.log under ConstantUtil.CrashUrl and hands the
 * exception to that kept handler.
 */
package talvevik;

import android.content.Context;

import com.pelmelia.utils.LogUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception to a file under ConstantUtil.CrashUrl, then hands it to the
 * handler that was in place before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// Without this check, a second init would keep this instance as its own predecessor, and
		// uncaughtException would then call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Locale.US keeps the file name's digits the same whatever the phone's language. Two
		// crashes in the same second share a name, and FileWriter overwrites the earlier file.
		String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
		File dir = new File(ConstantUtil.CrashUrl);
		dir.mkdirs();
		try (PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")))) {
			ex.printStackTrace(pw);
		} catch (Exception e) {
			LogUtil.e("crash log not written: " + e);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
