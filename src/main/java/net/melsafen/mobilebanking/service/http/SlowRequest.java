/*
 * An HttpRequest variant whose only change is a 120000 millisecond timeout, set after the
 * superclass constructor runs.
 */
package net.melsafen.mobilebanking.service.http;

import java.util.Map;

import net.melsafen.download.HttpRequest;

public class SlowRequest extends HttpRequest {

    public SlowRequest(String uri, Map<String, Object> params, HttpRequest.HttpMethod method) {

        super(uri, params, method);

        timeoutMillis = 120000;
    }

}
