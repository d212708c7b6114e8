// Small stand-in for the unserved com.codbking.widget date picker library, written for this app.
package com.codbking.widget.bean;

/** What the picker asks for; the app only uses year-month-day. */
public enum DateType {
    TYPE_YMD
}
