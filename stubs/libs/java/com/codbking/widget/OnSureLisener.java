// Small stand-in for the unserved com.codbking.widget date picker library, written for this app.
package com.codbking.widget;

import java.util.Date;

/** Called with the picked day when the dialog is confirmed. */
public interface OnSureLisener {
    void onSure(Date date);
}
