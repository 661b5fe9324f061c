/*
 * Logging facade whose log methods all have empty bodies, so calls compile but emit nothing.
 */
package talvevik;

public class ILog
{
    private static int level = 7;

    protected static final boolean DEBUG = false;
    protected static final String TAG = "Zowee";

    private ILog()
    {
    }

    public static void v(String msg)
    {
    }

    public static void v(String msg, Throwable tr)
    {
    }

    public static void d(String msg)
    {
    }

    public static void d(String msg, Throwable tr)
    {
    }

    public static void i(String msg)
    {
    }

    public static void i(String msg, Throwable tr)
    {
    }

    public static void e(String msg)
    {
    }

    public static void w(String msg)
    {
    }

    public static void w(String msg, Throwable tr)
    {
    }

    public static void w(Throwable tr)
    {
    }

    public static void e(String msg, Throwable tr)
    {
    }

    protected static String buildMessage(String msg)
    {
        // Frame 0 is buildMessage and frame 1 the ILog method calling it, so index 2 names the
        // code that made the log call, giving "Class.method(): msg".
        StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];
        return caller.getClassName() + "." + caller.getMethodName() + "(): " + msg;
    }
}
