/*
 * Plain mutable event object carrying one flag, isKickout, with no behavior.
 */
package com.garlavo.android.cntv.event;

public class AccountEvent {

    public boolean isKickout;
}
