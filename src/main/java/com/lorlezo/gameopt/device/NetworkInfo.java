package com.lorlezo.gameopt.device;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Addresses of this host for the report payloads.
 */
public class NetworkInfo {
	/**
	 * {ip, host name}: the first non-loopback IPv4 address and the kernel's host name, or empty
	 * strings. Neither asks a name server.
	 */
	public static String[] getHostInfo() {
		String[] info = { "", "" };
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address && info[0].isEmpty()) {
						info[0] = address.getHostAddress();
					}
				}
			}
			BufferedReader reader = new BufferedReader(new FileReader("/proc/sys/kernel/hostname"));
			String name = reader.readLine();
			info[1] = name == null ? "" : name.trim();
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
}
