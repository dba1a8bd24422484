// Stand-in for the maker's GSLB (domain resolution) library (not served on any registry): maps a
// host to the base URL that the system property "gslb.<host>" names, such as
// -Dgslb.account.service.example=http://127.0.0.1:8080, so that a run can point at a local server.
package com.transsion.gslb;

import java.net.URI;

public class GslbSdk {

    /** The URL that the setting maps the url's host to, else the url unchanged. */
    public static String getDomain(String url, boolean useCache) {
        String host = URI.create(url).getHost();
        String mapped = host == null ? null : System.getProperty("gslb." + host);
        return mapped == null || mapped.isEmpty() ? url : mapped;
    }
}
