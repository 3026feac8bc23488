/*
 * Base class holding only an enabled flag, which H323Profile inherits.
 */
package com.lanvilio.common.data;

/**
 * 协议的profile
 */
public class Profile {
    public boolean isEnabled;
}
