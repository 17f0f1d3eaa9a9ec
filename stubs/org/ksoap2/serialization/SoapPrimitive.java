/*
 * Stand-in for ksoap2-android's SoapPrimitive, which no registry serves: an element of a reply
 * that holds text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
