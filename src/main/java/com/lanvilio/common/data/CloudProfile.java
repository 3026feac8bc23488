package com.lanvilio.common.data;

/**
 * The cloud account as the screens see it. state: 0 not logged in or failed (errorMsg set after
 * a failure), 1 logging in, 2 logged in. userNumber is the account's own number.
 */
public class CloudProfile {
    public boolean isEnabled;
    public int state;
    public String userNumber;
    public String errorMsg;

    public boolean isLoged() {
        return isEnabled && state == 2;
    }

    @Override
    public String toString() {
        return "CloudProfile{isEnabled=" + isEnabled + ", state=" + state + ", userNumber=" + userNumber
                + ", errorMsg=" + errorMsg + "}";
    }
}
