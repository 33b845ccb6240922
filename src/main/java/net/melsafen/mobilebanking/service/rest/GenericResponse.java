/*
 * Mutable holder pairing a request id, set at construction, with a response string.
 */
package net.melsafen.mobilebanking.service.rest;

public class GenericResponse {
    public Long requestId;
    public String response;

    public GenericResponse(Long requestId) {
        this.requestId = requestId;
    }
}
