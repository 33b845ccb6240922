/*
 * Mutable holder for a request id, service and version bytes, data and ticket.
 */
package net.melsafen.mobilebanking.service.rest;

public class GenericRequest {
    public Long requestId;
    public Byte service;
    public Byte version;
    public String data;
    public String ticket;
}
