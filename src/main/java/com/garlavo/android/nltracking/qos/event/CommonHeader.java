/*
 * Holds the shared string fields of a QoS event message behind plain getters and setters, plus a
 * fixed convention value. getCopy gives each message its own header object, so setting a field
 * such as messageType on the copy leaves the shared one as it was.
 */
package com.garlavo.android.nltracking.qos.event;

import java.io.Serializable;

/**
 * The header fields sent with every QoS event message.
 */
public class CommonHeader implements Serializable, Cloneable {

    /**
     * Static, so it is not part of the serialized form and every instance reports the same value.
     */
    private static final String CONVENTION = "1.0";

    /**
     * All fields are strings that stay null until set; the setters store what they are given
     * without checks.
     */
    private String sessionID;
    private String deviceType;
    private String os;
    private String appType;
    private String siteID;
    private String productID;
    private String userID;
    private String clientID;
    private String appVersion;
    private String networkType;
    private String carrierName;
    private String messageType;

    /**
     * The version of the message format; the same as QoSConfig's convention.
     */
    public String getConvention() {
        return CONVENTION;
    }

    /**
     * A field-by-field copy, so one message's values do not change the shared header.
     */
    public CommonHeader getCopy() {
        try {
            // Object.clone copies each field; since the fields are immutable strings, later setter
            // calls on either object do not affect the other.
            return (CommonHeader) clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable, so it is treated as a
            // programming error rather than declared.
            throw new AssertionError(e);
        }
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getSiteID() {
        return siteID;
    }

    public void setSiteID(String siteID) {
        this.siteID = siteID;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getClientID() {
        return clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }
}
