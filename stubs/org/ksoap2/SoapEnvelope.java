/*
 * Stand-in for ksoap2-android's SoapEnvelope, which no registry serves: the SOAP version constant
 * and the bodies sent and received, as the app's SOAP clients use them.
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER12 = 120;
    public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";

    /** What the last call received: the Body's first element, parsed. */
    public Object bodyIn;
    /** What is sent: a SoapObject naming the method and holding its parameters. */
    public Object bodyOut;

    public SoapEnvelope(int version) {
    }
}
