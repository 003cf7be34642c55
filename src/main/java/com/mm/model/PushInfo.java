package com.mm.model;

/** What DevicePushManager registers on a device: the push token. */
public class PushInfo {
    public String token;
}
