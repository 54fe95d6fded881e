/*
 * Turns a capture session's criteria map into one flow row for one switch. The constructor parses
 * each known criterion into a typed field and leaves the field null when its key is absent. An
 * address criterion goes through both address and mask, so one text gives an address and an
 * optional netmask. After construction, status is the only field that changes, through setStatus;
 * everything is read back through getters.
 */
package com.hp.mvisor.misc.config;

import com.hp.util.ip.BigPortNumber;
import com.hp.util.ip.IpAddress;
import com.hp.util.ip.MacAddress;

import java.util.Map;

/**
 * One flow row of a capture session on one switch, and its status there.
 */
public class FiltersDTO {

    /**
     * The keys the constructor looks up in the criteria map; it reads no other key.
     */
    public static final String SRC_IP = "srcIp";
    public static final String DST_IP = "dstIp";
    public static final String SRC_MAC = "srcMac";
    public static final String DST_MAC = "dstMac";
    public static final String SRC_PORT = "srcPort";
    public static final String DST_PORT = "dstPort";
    public static final String IP_PROTOCOL = "ipProtocol";

    private IpAddress targetSwitch;
    private int priority;
    private IpAddress srcIp;
    private IpAddress srcIpMask;
    private IpAddress dstIp;
    private IpAddress dstIpMask;
    private BigPortNumber srcPort;
    private BigPortNumber dstPort;
    private MacAddress srcMac;
    private MacAddress dstMac;
    private String ipProtocol;
    private String status;
    private Long timeStamp;

    /**
     * The row on the target switch for the given criteria, whose keys are those of
     * DefaultMonitorConfig.filterCriteria(). IllegalArgumentException for a value that is not
     * valid.
     */
    public FiltersDTO(Map<String, String> criteria, IpAddress targetSwitch, int priority, String status,
                      Long timeStamp) {
        this.targetSwitch = targetSwitch;
        this.priority = priority;
        this.status = status;
        this.timeStamp = timeStamp;
        srcIp = address(criteria.get(SRC_IP));
        srcIpMask = mask(criteria.get(SRC_IP));
        dstIp = address(criteria.get(DST_IP));
        dstIpMask = mask(criteria.get(DST_IP));
        // A port or MAC is parsed only when its key is present; otherwise the field stays null.
        srcPort = criteria.containsKey(SRC_PORT) ? BigPortNumber.valueOf(criteria.get(SRC_PORT)) : null;
        dstPort = criteria.containsKey(DST_PORT) ? BigPortNumber.valueOf(criteria.get(DST_PORT)) : null;
        srcMac = criteria.containsKey(SRC_MAC) ? MacAddress.valueOf(criteria.get(SRC_MAC)) : null;
        dstMac = criteria.containsKey(DST_MAC) ? MacAddress.valueOf(criteria.get(DST_MAC)) : null;
        // The protocol is kept as the raw text, without any parsing or check.
        ipProtocol = criteria.get(IP_PROTOCOL);
    }

    private static IpAddress address(String text) {
        // Splitting at "/" and keeping element 0 parses only the part before the first slash, so a
        // prefix's length never reaches IpAddress.valueOf.
        return text == null ? null : IpAddress.valueOf(text.split("/")[0]);
    }

    /**
     * The mask of a prefix such as 10.0.0.0/24, or null without one.
     */
    private static IpAddress mask(String text) {
        if (text == null || !text.contains("/")) {
            return null;
        }
        // The text after the slash must be a decimal integer, or Integer.parseInt throws
        // NumberFormatException, which is an IllegalArgumentException.
        int prefix = Integer.parseInt(text.substring(text.indexOf('/') + 1));
        // Only 0 to 32 fit a 32-bit IPv4 mask; a length such as 33 would shift by a negative
        // amount.
        if (prefix < 0 || prefix > 32) {
            throw new IllegalArgumentException("Invalid prefix: " + text);
        }
        // The shift is done on a long because an int shift by 32 (prefix 0) would be taken mod 32
        // and leave all ones. For prefix 24, 0xFFFFFFFFL << 8 is 0xFFFFFFFF00, and the mask cuts
        // it to 0xFFFFFF00. For prefix 0, the result is 0. For prefix 32, the result is
        // 0xFFFFFFFF.
        long bits = (0xFFFFFFFFL << (32 - prefix)) & 0xFFFFFFFFL;
        // Builds the dotted quad one byte at a time; the top byte needs no & 255 because bits
        // already fits in 32 bits. For example, 0xFFFFFF00 gives 255.255.255.0.
        return IpAddress.valueOf((bits >> 24) + "." + ((bits >> 16) & 255) + "." + ((bits >> 8) & 255) + "." + (bits & 255));
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public IpAddress getTargetSwitch() {
        return targetSwitch;
    }

    public int getPriority() {
        return priority;
    }

    public IpAddress getSrcIp() {
        return srcIp;
    }

    public IpAddress getSrcIpMask() {
        return srcIpMask;
    }

    public IpAddress getDstIp() {
        return dstIp;
    }

    public IpAddress getDstIpMask() {
        return dstIpMask;
    }

    public BigPortNumber getSrcPort() {
        return srcPort;
    }

    public BigPortNumber getDstPort() {
        return dstPort;
    }

    public MacAddress getSrcMac() {
        return srcMac;
    }

    public MacAddress getDstMac() {
        return dstMac;
    }

    public String getIpProtocol() {
        return ipProtocol;
    }

    /**
     * The name of the MvErrorCodes value for the row's flow.
     */
    public String getStatus() {
        return status;
    }

    /**
     * When the flow was installed, in epoch milliseconds.
     */
    public Long getTimeStamp() {
        return timeStamp;
    }
}
