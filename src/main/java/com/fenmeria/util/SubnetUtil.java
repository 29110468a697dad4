package com.fenmeria.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's address on the local network, shown in the printer settings so a network printer
 * can be set up on the same subnet.
 */
public final class SubnetUtil {

    private SubnetUtil() {
    }

    /** The first IPv4 address of an interface that is up and not loopback, or null. */
    public static Inet4Address getLocalIPv4Address() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return (Inet4Address) address;
                    }
                }
            }
        } catch (Exception e) {
            Util.log.error("getLocalIPv4Address: " + e.getMessage());
        }
        return null;
    }
}
