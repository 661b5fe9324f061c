package talvevik;

/**
 * Logging contract with optional tag and condition overloads. Overloads that differ only by a
 * leading String are ambiguous at call sites. For example, v(tag, format) and v(format, arg) both
 * match two strings.
 */
public interface IPrinter
{
    /**
     * Send a verbose log message.
     *
     * @param format The log message.
     * @param args   Arguments referenced by the format specifiers in the format string.
     */
    void v(String format, Object... args);

    /**
     * Send a verbose log message.
     *
     * @param tag    Used to identify the source of a log message.  It usually identifies
     *               the class or activity where the log call occurs.
     * @param format The log message.
     * @param args   Arguments referenced by the format specifiers in the format string.
     */
    void v(String tag, String format, Object... args);

    /**
     * Send a verbose log message.
     *
     * @param condition If true, log will be output otherwise not.
     * @param format    The log message.
     * @param args      Arguments referenced by the format specifiers in the format string.
     */
    void v(boolean condition, String format, Object... args);

    /**
     * Send a verbose log message.
     *
     * @param condition If true, log will be output otherwise not.
     * @param tag       Used to identify the source of a log message.  It usually identifies
     *                  the class or activity where the log call occurs.
     * @param format    The log message.
     * @param args      Arguments referenced by the format specifiers in the format string.
     */
    void v(boolean condition, String tag, String format, Object... args);

    /**
     * Send a debug log message.
     *
     * @param format The log message.
     * @param args   Arguments referenced by the format specifiers in the format string.
     */
    void d(String format, Object... args);

    /**
     * Send a debug log message.
     *
     * @param tag    Used to identify the source of a log message.  It usually identifies
     *               the class or activity where the log call occurs.
     * @param format The log message.
     * @param args   Arguments referenced by the format specifiers in the format string.
     */
    void d(String tag, String format, Object... args);

    /**
     * Send a debug log message.
     *
     * @param condition If true, log will be output otherwise not.
     * @param format    The log message.
     * @param args      Arguments referenced by the format specifiers in the format string.
     */
    void d(boolean condition, String format, Object... args);

    /**
     * Send a debug log message.
     *
     * @param condition If true, log will be output otherwise not.
     * @param tag       Used to identify the source of a log message.  It usually identifies
     *                  the class or activity where the log call occurs.
     * @param format    The log message.
     * @param args      Arguments referenced by the format specifiers in the format string.
     */
    void d(boolean condition, String tag, String format, Object... args);

    /**
     * Send an info log message.
     *
     * @param format The log message.
     * @param args   Arguments referenced by the format specifiers in the format string.
     */
    void i(String format, Object... args);

    /**
     * Send an info log message.
     *
     * @param tag    Used to identify the source of a log message.  It usually identifies
     *               the class or activity where the log call occurs.
     * @param format The log message.
     * @param args   Arguments referenced by the format specifiers in the format string.
     */
    void i(String tag, String format, Object... args);

    /**
     * Send an info log message.
     *
     * @param condition If true, log will be output otherwise not.
     * @param format    The log message.
     * @param args      Arguments referenced by the format specifiers in the format string.
     */
    void i(boolean condition, String format, Object... args);

    /**
     * Send an info log message.
     *
     * @param condition If true, log will be output otherwise not.
     * @param tag       Used to identify the source of a log message.  It usually identifies
     *                  the class or activity where the log call occurs.
     * @param format    The log message.
     * @param args      Arguments referenced by the format specifiers in the format string.
     */
    void i(boolean condition, String tag, String format, Object... args);

    /**
     * Send a warn log message.
     *
     * @param format The log message.
     * @param args   Arguments referenced by the format specifiers in the format string.
     */
    void w(String format, Object... args);

    /**
     * Send a warn log message.
     *
     * @param tag    Used to identify the source of a log message.  It usually identifies
     *               the class or activity where the log call occurs.
     * @param format The log message.
     * @param args   Arguments referenced by the format specifiers in the format string.
     */
    void w(String tag, String format, Object... args);

    /**
     * Send a warn log message.
     *
     * @param condition If true, log will be output otherwise not.
     * @param format    The log message.
     * @param args      Arguments referenced by the format specifiers in the format string.
     */
    void w(boolean condition, String format, Object... args);

    /**
     * Send a warn log message.
     *
     * @param condition If true, log will be output otherwise not.
     * @param tag       Used to identify the source of a log message.  It usually identifies
     *                  the class or activity where the log call occurs.
     * @param format    The log message.
     * @param args      Arguments referenced by the format specifiers in the format string.
     */
    void w(boolean condition, String tag, String format, Object... args);

    /**
     * Send an error log message.
     *
     * @param throwable An exception to log
     */
    void e(Throwable throwable);

    /**
     * Send an error log message.
     *
     * @param throwable An exception to log
     * @param format    The log message.
     * @param args      Arguments referenced by the format specifiers in the format string.
     */
    void e(Throwable throwable, String format, Object... args);

    /**
     * Send an error log message.
     *
     * @param condition If true, log will be output otherwise not.
     * @param throwable An exception to log
     * @param format    The log message.
     * @param args      Arguments referenced by the format specifiers in the format string.
     */
    void e(boolean condition, Throwable throwable, String format, Object... args);

    /**
     * Send an error log message.
     *
     * @param format The format of log message.
     */
    void e(String format, Object... args);

    /**
     * Send an error log message.
     *
     * @param condition If true, log will be output otherwise not.
     * @param format    The format of log message.
     */
    void e(boolean condition, String format, Object... args);

    /**
     * Send an error log message.
     *
     * @param condition If true, log will be output otherwise not.
     * @param tag       Used to identify the source of a log message.  It usually identifies
     *                  the class or activity where the log call occurs.
     * @param format    The format of log message.
     */
    void e(boolean condition, String tag, String format, Object... args);

    /**
     * Send an error log message.
     *
     * @param tag       Used to identify the source of a log message.  It usually identifies
     *                  the class or activity where the log call occurs.
     *
     * @param format    The format of log message.
     */
    void e(String tag, String format, Object... args);

    /**
     * Send an error log message.
     *
     * @param message   Human-readable message to be logged
     * @param throwable An exception to log
     */
    void e(String message, Throwable throwable);

    /**
     * Send an error log message.
     *
     * @param condition If true, log will be output otherwise not.
     * @param message   Human-readable message to be logged
     * @param throwable An exception to log
     */
    void e(boolean condition, String message, Throwable throwable);

    /**
     * Send an error log message.
     *
     *
     * @param message   Human-readable message to be logged
     * @param throwable An exception to log
     * @param format    The format of log message.
     */
    void e(String message, Throwable throwable, String format, Object... args);

    /**
     * Send an error log message.
     *
     * @param condition If true, log will be output otherwise not.
     * @param message   Human-readable message to be logged
     * @param throwable An exception to log
     * @param format    The format of log message.
     */
    void e(boolean condition, String message, Throwable throwable, String format, Object... args);

    /**
     * What a Terrible Failure: Report a condition that should never happen.
     *
     * @param format The format of log message.
     * @param args   Arguments referenced by the format specifiers in the format string.
     */
    void wtf(String format, Object... args);

    /**
     * What a Terrible Failure: Report a condition that should never happen.
     *
     * @param condition If true, log will be output otherwise not.
     * @param format    The format of log message.
     * @param args      Arguments referenced by the format specifiers in the format string.
     */
    void wtf(boolean condition, String format, Object... args);

    /**
     * What a Terrible Failure: Report a condition that should never happen.
     *
     * @param tag      Used to identify the source of a log message.  It usually identifies
     *                 the class or activity where the log call occurs.
     * @param format   The format of log message.
     * @param args     Arguments referenced by the format specifiers in the format string.
     */
    void wtf(String tag, String format, Object... args);

    /**
     * What a Terrible Failure: Report a condition that should never happen.
     *
     * @param condition If true, log will be output otherwise not.
     * @param tag       Used to identify the source of a log message.  It usually identifies
     *                  the class or activity where the log call occurs.
     * @param format    The format of log message.
     * @param args      Arguments referenced by the format specifiers in the format string.
     */
    void wtf(boolean condition, String tag, String format, Object... args);
}
