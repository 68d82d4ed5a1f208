/*
 * Subclass of xUtils RequestParams whose constructors only pass through, with or without a URI.
 */
package com.fenvelia.http;

import org.xutils.http.RequestParams;

public class NormalRequestParams extends RequestParams {


    public NormalRequestParams() {
        super();
    }

    public NormalRequestParams(String uri) {
        super(uri);
    }
}
