/*
 * Routes formatted log text to Android's Log through a single enum instance, INSTANCE. Each public
 * overload fills in what it lacks, taking the gate from the enabled field and the tag from
 * defaultTag. It then ends in a boolean-and-tag form that prints only when that flag is true. That
 * form builds the text with formatMessage or formatThrowable and passes it to printLevel, which
 * picks the Log call by level. The instance holds no mutable state, so calls need no particular
 * order.
 */
package talvevik;

import android.util.Log;

public enum LogUtils implements IPrinter {
    INSTANCE;

    /**
     * Gate used by every overload that takes no boolean; it is fixed at construction from
     * PRING_LOG.
     */
    private final boolean enabled;
    private final String defaultTag;

    /**
     * Compile-time switch copied into enabled; while it is false, only calls that pass true
     * explicitly reach Log.
     */
    public static final boolean PRING_LOG = false;

    LogUtils(){
        enabled = PRING_LOG;
        // Tag used by every overload that takes no tag argument.
        defaultTag = "Zowee_Log";
    }


    /**
     * Maps an android.util.Log priority to the matching Log call; ASSERT goes to Log.wtf and any
     * unknown level falls back to debug.
     */
    private static void printLevel(final int level,final String tag,final String message){
        switch (level){
            case Log.DEBUG:
                Log.d(tag, message);
                break;
            case Log.ERROR:
                Log.e(tag,message);
                break;
            case Log.INFO:
                Log.i(tag,message);
                break;
            case Log.VERBOSE:
                Log.v(tag,message);
                break;
            case Log.WARN:
                Log.w(tag,message);
                break;

            case Log.ASSERT:
                Log.wtf(tag,message);
                break;
            default:
                Log.d(tag,message);
                break;
        }

    }

    /**
     * Never throws. A null message or a null params array gives a fixed placeholder text, and an
     * empty params array returns message untouched, so a stray percent sign prints as is. Any
     * formatting exception is replaced by its toString. For example ("id=%d", 5) gives "id=5",
     * while ("id=%d", "x") gives the text of the conversion exception.
     */
    private String formatMessage(String message,Object... params){

        String msg="";
        try{
            if(message==null){
                msg="message is null";
            }else{
                if(params==null){
                    msg="params is null";
                }else{
                    if(params.length!=0){
                        msg=String.format(message, params);
                    }else{
                        msg=message;
                    }
                }
            }
        }catch (Exception e){
            msg=""+e.toString();
        }

        return msg;

    }

    /**
     * With no throwable this is just formatMessage. With a throwable but a null message, only the
     * throwable's toString is kept. Otherwise the formatted message and the throwable are joined
     * by " : ".
     */
    private String formatThrowable(final Throwable ex,final String message,final Object... params) {
        String msg="";
        try {
            if(ex==null) {
                msg=formatMessage(message, params);
            }else{
                if(message==null){
                    msg=ex.toString();
                }else{
                    msg=formatMessage(message,params)+" : "+ex.toString();
                }
            }
        } catch (Exception e) {
            msg=""+e.toString();
        }
        return msg;
    }

    /**
     * Overloads without a boolean pass the enabled field as the gate, so while PRING_LOG is false
     * they print nothing.
     */
    @Override
    public void d(String message, Object... params) {
        d(enabled, defaultTag , message, params);
    }

    @Override
    public void e(String message, Object... params) {
        e(enabled, defaultTag,  message, params);
    }

    @Override
    public void e(Throwable ex, String message, Object... params) {
        e(enabled, defaultTag , ex, message, params);
    }

    @Override
    public void w(String message, Object... params) {
        w(enabled,defaultTag , message, params);
    }

    @Override
    public void i(String message, Object... params) {
        i(enabled, defaultTag , message, params);
    }

    @Override
    public void v(String message, Object... params) {
        v(enabled,defaultTag,message,params);
    }

    @Override
    public void wtf(String message, Object... params) {
        wtf(enabled,defaultTag,message,params);
    }

    /**
     * Caller-supplied tag, still gated by enabled.
     */
    @Override
    public void d(String tag, String message, Object... params) {
        d(enabled, tag , message, params);
    }

    @Override
    public void e(String tag, String message, Object... params) {
        e(enabled, tag,  message, params);
    }

    @Override
    public void e(String tag, Throwable ex, String message, Object... params) {
        e(enabled, tag ,ex, message, params);
    }

    @Override
    public void w(String tag, String message, Object... params) {
        w(enabled,tag , message, params);
    }

    @Override
    public void i(String tag, String message, Object... params) {
        i(enabled, tag , message, params);
    }

    @Override
    public void v(String tag, String message, Object... params) {
        v(enabled,tag,message,params);
    }

    @Override
    public void wtf(String tag, String message, Object... params) {
        wtf(enabled,tag,message,params);
    }


    /**
     * Here the caller decides the gate, and the default tag is used.
     */
    @Override
    public void d(boolean global, String message, Object... params) {
        d(global,defaultTag,message,params);
    }

    @Override
    public void e(boolean global, String message, Object... params) {
        e(global, defaultTag,  message, params);
    }

    @Override
    public void e(boolean global, Throwable ex, String message, Object... params) {
        e(global, defaultTag , ex, message, params);
    }

    @Override
    public void w(boolean global, String message, Object... params) {
        w(global,defaultTag , message, params);
    }

    @Override
    public void i(boolean global, String message, Object... params) {
        i(global, defaultTag , message, params);
    }

    @Override
    public void v(boolean global, String message, Object... params) {
        v(global,defaultTag,message,params);
    }

    @Override
    public void wtf(boolean global, String message, Object... params) {
        wtf(global,defaultTag,message,params);
    }

    /**
     * Every other d overload ends here; nothing is formatted when global is false, so gated-off
     * calls skip the String.format work.
     */
    @Override
    public void d(boolean global, String tag, String message, Object... params) {
        if(global) {
            printLevel(Log.DEBUG,tag, formatMessage(message,params));
        }
    }

    @Override
    public void e(boolean global, String tag, String message, Object... params) {
        if(global) {
            printLevel(Log.ERROR,tag, formatMessage(message,params));
        }
    }

    /**
     * Throwable variant: its text comes from formatThrowable, so a null ex logs just the formatted
     * message.
     */
    @Override
    public void e(boolean global, String tag, Throwable ex, String message, Object... params) {
        if(global) {
            printLevel(Log.ERROR,tag, formatThrowable(ex,message,params));
        }
    }

    @Override
    public void w(boolean global, String tag, String message, Object... params) {
        if(global) {
            printLevel(Log.WARN, tag, formatMessage(message,params));
        }
    }

    @Override
    public void i(boolean global, String tag, String message, Object... params) {
        if(global) {
            printLevel(Log.INFO,tag, formatMessage(message,params));
        }
    }

    @Override
    public void v(boolean global, String tag, String message, Object... params) {
        if(global) {
            printLevel(Log.VERBOSE,tag, formatMessage(message,params));
        }
    }

    @Override
    public void wtf(boolean global, String tag, String message, Object... params) {
        // Logs at ASSERT, which printLevel sends to Log.wtf.
        if(global) {
            printLevel(Log.ASSERT,tag, formatMessage(message,params));
        }
    }

    /**
     * Throwable-only forms reach the three-argument overload below and are also gated by enabled.
     */
    @Override
    public void e(Throwable ex) {
        e(enabled,defaultTag,ex);
    }

    @Override
    public void e(String tag, Throwable ex) {
        e(enabled,tag,ex);
    }



    @Override
    public void e(boolean global, String tag, Throwable ex) {
        if(global) {
            // Passing null as the message makes formatThrowable keep only ex.toString(); if ex is
            // also null, the result is the null-message placeholder.
            printLevel(Log.ERROR,tag, formatThrowable(ex,null));
        }
    }
}
