package com.android.internal.telephony;

import android.os.RemoteException;

/**
 * Compile-time stand-in for the device's hidden telephony interface, declaring only the call that
 * PhoneService makes. At run time the platform's own class is loaded in its place.
 */
public interface ITelephony {
	boolean endCall() throws RemoteException;
}
