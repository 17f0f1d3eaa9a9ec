/*
 * Stand-in for ksoap2-android's HttpTransportSE, which no registry serves: posts the envelope's
 * request as SOAP 1.2 over HTTP and parses the reply's Body into SoapObject (an element with
 * child elements, or an empty one) and SoapPrimitive (an element with text). A SOAP Fault, or an
 * HTTP error without an envelope, throws an IOException.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.DocumentBuilderFactory;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HttpTransportSE {
    private final String url;
    private final int timeout;
    /** Accepted for the callers; the stand-in keeps no dumps. */
    public boolean debug;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * The envelope's version is not consulted here: ksoap2 writes a SOAP 1.1 or 1.2 envelope with
     * the matching text/xml or application/soap+xml content type, while this stub always sends the
     * 1.2 form.
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8;action=\"" + soapAction + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(write((SoapSerializationEnvelope) envelope).getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        Element body;
        try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
            if (in == null) {
                throw new IOException("HTTP " + status);
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
            body = firstElement(root.getElementsByTagNameNS(SoapEnvelope.ENV12, "Body").item(0));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("HTTP " + status + ": " + e.getMessage(), e);
        }
        // The fault is reported only by its Reason text, unlike ksoap2, which throws SoapFault12
        // (itself an IOException) carrying the fault's code, reason and detail.
        if (body != null && "Fault".equals(body.getLocalName())) {
            throw new IOException(body.getElementsByTagNameNS(SoapEnvelope.ENV12, "Text").item(0).getTextContent());
        }
        if (status >= 400) {
            throw new IOException("HTTP " + status);
        }
        envelope.bodyIn = body == null ? null : read(body);
    }

    private static String write(SoapSerializationEnvelope envelope) {
        SoapObject request = (SoapObject) envelope.bodyOut;
        String method = envelope.dotNet ? request.getName() : "n0:" + request.getName();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"")
                .append(SoapEnvelope.ENV12).append("\"><v:Header /><v:Body><").append(method)
                .append(envelope.dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(request.getNamespace()).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            String name = request.getPropertyName(i);
            xml.append('<').append(name).append('>').append(escape(String.valueOf(request.getProperty(i))))
                    .append("</").append(name).append('>');
        }
        return xml.append("</").append(method).append("></v:Body></v:Envelope>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Element firstElement(Node parent) {
        for (Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                return (Element) node;
            }
        }
        return null;
    }

    /**
     * Attributes of reply elements are dropped here, whereas ksoap2 keeps them on the SoapObject
     * or SoapPrimitive it builds.
     */
    private static Object read(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), "anyType");
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                object.addProperty(node.getLocalName(), read((Element) node));
            }
        }
        String text = element.getTextContent();
        return object.getPropertyCount() > 0 || text.trim().isEmpty()
                ? object : new SoapPrimitive(element.getNamespaceURI(), element.getLocalName(), text);
    }
}
