// Small stand-in for the unserved com.codbking.widget date picker library, written for this app.
// The app only passes null for it; it exists to give DatePickDialog.setOnChangeLisener its type.
package com.codbking.widget;

import java.util.Date;

public interface OnChangeLisener {
    void onChanged(Date date);
}
