/*
 * Finds the local network interface that holds a given IP and returns its hardware address as
 * upper-case hex pairs. Resolution and lookup failures are both reported as `SocketException`, so
 * callers handle one checked type.
 */
package com.seltetix.msre.guardian.guarder;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * MAC 地址查询
 */
public class MacComparator {

    /**
     * The MAC of the interface holding the address, '-' separated; empty for an interface without
     * one, such as loopback.
     */
    public static String getMacByIp(String ip) throws SocketException {
        NetworkInterface networkInterface;
        try {
            networkInterface = NetworkInterface.getByInetAddress(InetAddress.getByName(ip));
        } catch (UnknownHostException e) {
            throw new SocketException(e.getMessage());
        }
        // `getByInetAddress` gives null when no local interface holds the address, for example a
        // remote host's IP.
        if (null == networkInterface) {
            throw new SocketException("no interface holds " + ip);
        }
        byte[] mac = networkInterface.getHardwareAddress();
        StringBuilder builder = new StringBuilder();
        // A null hardware address skips the loop and leaves the result empty. Otherwise each byte
        // becomes two hex digits, so bytes `0x0A` and `0xAB` give `0A-AB`, with negative bytes
        // printed unsigned.
        for (int i = 0; null != mac && i < mac.length; i++) {
            builder.append(i == 0 ? "" : "-").append(String.format("%02X", mac[i]));
        }
        return builder.toString();
    }
}
