package com.lorlezo.gameopt.device;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Addresses of this host for the report payloads.
 */
public class NetworkInfo {
	/**
	 * {ip, host name}: the first non-loopback IPv4 address and its host name, or empty strings.
	 */
	public static String[] getHostInfo() {
		String[] info = { "", "" };
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						info[0] = address.getHostAddress();
						info[1] = address.getHostName();
						return info;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
}
