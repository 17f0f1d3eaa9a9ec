/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope, which no registry serves. Values are
 * always sent as plain text, without xsi:type, as implicitTypes asks.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean implicitTypes;
    /** Puts the parameters in the method's namespace, as an ASP.NET service expects. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The response's first result, or null for a response with none. */
    public Object getResponse() {
        SoapObject body = (SoapObject) bodyIn;
        return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }
}
