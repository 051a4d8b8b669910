/*
 * Shared string codes for store states, plus a tag name used for test requests.
 */
package com.elvonia.merchant.common;

public class Const {
    public interface StoreState {
        String ONLINE = "10";
        String OFFLINE = "30";
        String HANDLING = "40";
        String UNPASS = "50";
    }

    public static final String TEST_TAG_REQUESTS = "TestRequsts";
}
