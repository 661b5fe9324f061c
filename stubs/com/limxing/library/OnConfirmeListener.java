/* Stand-in for the limxing date-picker library: receives the date chosen in an AlertView. */
package com.limxing.library;

public interface OnConfirmeListener {
    void result(String year, String month, String day);
}
