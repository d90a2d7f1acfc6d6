package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.bytedance.sdk.openadsdk.core.AppContext;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** The device's addresses and mobile operator. */
public class NetworkInfo {

    /** The first address of the device that is not a loopback one (IPv4 only when ipv4 is true). */
    public static String getIpAddress(boolean ipv4) {
        try {
            // Takes the first match in the order the system lists them. A null interface list or
            // any exception falls through to the empty string below.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && (!ipv4 || address instanceof Inet4Address)) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /** The MCC+MNC of the mobile network. */
    public static String getOperator() {
        TelephonyManager tm = telephony();
        // An empty string stands for no telephony service, as in getCarrier.
        return tm == null ? "" : tm.getNetworkOperator();
    }

    public static String getCarrier() {
        TelephonyManager tm = telephony();
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }
}
