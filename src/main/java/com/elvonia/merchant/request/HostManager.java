/*
 * Supplies the base host for the request URLs in this package, reading DomainManager's main domain
 * on each call.
 */
package com.elvonia.merchant.request;

import com.elvonia.merchant.common.DomainManager;

public class HostManager {
    private static String ELVONIA_HOST = "http://10.49.0.138:8877";
    private static String TEST_HOST = "http://10.49.0.138:8877";

    public static String lokouHost() {
        return DomainManager.instance().getMainDomain();
    }
}
