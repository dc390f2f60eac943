package net.taldano.bjcamera.model;

/**
 * status 0 is unpaid.
 */
public class PayStatusResp {
    public int status;
}
