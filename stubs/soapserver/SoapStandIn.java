/*
 * Stand-in for the app's SOAP 1.2 web service (namespace http://tempuri.org/), which can't be had
 * here: a JDK HttpServer on 127.0.0.1 that answers every method the app calls, computing each
 * answer from the request and the rows of a data file (datos.txt beside this file), in the .NET
 * DataSet shape the app's parsers walk: <XResult> holds [schema, diffgram], the diffgram holds
 * NewDataSet, which holds the rows. Guides generated and piece counts changed are kept in memory,
 * as rows of the GUIA table.
 *
 * Start: java -cp target/classes soapserver.SoapStandIn <port> [data file]
 */
package soapserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapStandIn {
    private static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";
    /** Each row of the data file: "TABLE|COLUMN=value|…", its table under the key "". */
    private final List<Map<String, String>> rows = new ArrayList<>();
    private long nextGuide = 80001;

    private SoapStandIn(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\\|");
            Map<String, String> row = new LinkedHashMap<>();
            row.put("", fields[0]);
            for (int i = 1; i < fields.length; i++) {
                int equals = fields[i].indexOf('=');
                row.put(fields[i].substring(0, equals), fields[i].substring(equals + 1));
            }
            rows.add(row);
        }
    }

    public static HttpServer start(int port, Path data) throws IOException {
        SoapStandIn service = new SoapStandIn(data);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", service::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/soapserver/datos.txt"));
        System.out.println("SOAP stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element request = firstElement(factory.newDocumentBuilder().parse(in).getDocumentElement()
                    .getElementsByTagNameNS(ENV12, "Body").item(0));
            Map<String, String> params = new HashMap<>();
            for (Node node = request.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element) {
                    params.put(node.getLocalName(), node.getTextContent());
                }
            }
            String method = request.getLocalName();
            String result = answer(method, params);
            body = "<" + method + "Response xmlns=\"http://tempuri.org/\">"
                    + (result == null ? "" : "<" + method + "Result>" + result + "</" + method + "Result>")
                    + "</" + method + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><soap:Code><soap:Value>soap:Receiver</soap:Value></soap:Code><soap:Reason>"
                    + "<soap:Text xml:lang=\"es\">" + escape(String.valueOf(e.getMessage())) + "</soap:Text></soap:Reason></soap:Fault>";
        }
        byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV12
                + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** The method's result, as XML text, or null for an empty reply. */
    private String answer(String method, Map<String, String> p) {
        switch (method) {
            case "TarifaEnvio":
                return tariff(p);
            case "ListaValoresAdicionales":
                return dataSet(find("ADICIONAL", null, null));
            case "ListaGuiasLogistic":
                return dataSet(find("GUIA", "USUARIO", p.get("idUsuario")));
            case "Estados": {
                StringBuilder xml = new StringBuilder("<NewDataSet>");
                for (Map<String, String> row : find("ESTADO", null, null)) {
                    xml.append("<ENV_ESTADO>").append(columns(row)).append("</ENV_ESTADO>");
                }
                return escape(xml.append("</NewDataSet>").toString());
            }
            case "ActualizarPiezasGuia": {
                List<Map<String, String>> guides = find("GUIA", "GUIA", p.get("Guia"));
                if (guides.isEmpty()) {
                    return "La guia " + escape(p.get("Guia")) + " no existe";
                }
                guides.get(0).put("PIEZAS", String.valueOf(Integer.parseInt(p.get("cantidadPiezas"))));
                return null;
            }
            case "BuscarCliente": {
                List<Map<String, String>> clients = find("CLIENTE", "DOCUMENTO", p.get("strDocumento"));
                clients.addAll(find("CLIENTE", "CODCLI", p.get("strDocumento")));
                List<Map<String, String>> found = new ArrayList<>();
                if (!clients.isEmpty()) {
                    Map<String, String> row = new LinkedHashMap<>(clients.get(0));
                    if (!Boolean.parseBoolean(row.get("ACTIVO"))) {
                        row.put("CODCLI", "-1");
                    }
                    found.add(row);
                }
                return dataSet(found);
            }
            case "ExisteBono": {
                List<Map<String, String>> bonos = find("BONO", "BONO", p.get("strBono"));
                if (bonos.isEmpty()) {
                    return "El bono no existe";
                }
                return Boolean.parseBoolean(bonos.get(0).get("ACTIVO")) ? "true" : "El bono no esta vigente";
            }
            case "ConsultarBono":
                return dataSet(find("BONO", "BONO", p.get("strBono")));
            case "GenerarGuia": {
                if (p.getOrDefault("strNomDest", "").isBlank() || Integer.parseInt(p.get("intPiezas")) <= 0) {
                    throw new IllegalArgumentException("La guia no tiene destinatario o piezas");
                }
                Map<String, String> guide = new LinkedHashMap<>();
                guide.put("", "GUIA");
                guide.put("GUIA", String.valueOf(nextGuide++));
                guide.putAll(p);
                rows.add(guide);
                return guide.get("GUIA");
            }
            default:
                throw new IllegalArgumentException("Metodo desconocido: " + method);
        }
    }

    /**
     * Freight: the shipping type's base plus the product's rate per kg; insurance: SEGURO percent
     * of the insured value; the additional values; tax: IMPUESTO percent. An active bono takes its
     * percentage off the primary total, or off this total when none is given.
     */
    private String tariff(Map<String, String> p) {
        List<Map<String, String>> product = find("PRODUCTO", "COD", p.get("intCodProd"));
        List<Map<String, String>> shippingType = find("TIPOENVIO", "COD", p.get("intCodTienv"));
        if (product.isEmpty() || shippingType.isEmpty()) {
            return dataSet(new ArrayList<>());
        }
        Map<String, String> rates = find("TARIFA", null, null).get(0);
        long freight = Long.parseLong(shippingType.get(0).get("BASE"))
                + Long.parseLong(product.get(0).get("VALORKG")) * Long.parseLong(p.get("strPeso"));
        long subtotal = freight + Long.parseLong(p.get("strValorAse")) * Long.parseLong(rates.get("SEGURO")) / 100
                + Long.parseLong(p.get("strValorAdic"));
        long tax = subtotal * Long.parseLong(rates.get("IMPUESTO")) / 100;
        long total = subtotal + tax;
        long percent = 0;
        for (Map<String, String> bono : find("BONO", "BONO", p.get("strBono"))) {
            percent = Boolean.parseBoolean(bono.get("ACTIVO")) ? Long.parseLong(bono.get("PORCENTAJE")) : 0;
        }
        long primary = Long.parseLong(p.get("strValorTotalPrimario"));
        long discounted = (primary > 0 ? primary : total) * (100 - percent) / 100;
        long[] values = {subtotal, tax, total, discounted};
        String[] names = {"SUBIMPUESTOS", "TOTALIMPUESTOS", "TOTALPAGAR", "TOTALCONDESCUENTO"};
        Map<String, String> row = new LinkedHashMap<>();
        NumberFormat pesos = NumberFormat.getIntegerInstance(new Locale("es", "CO"));
        for (int i = 0; i < names.length; i++) {
            row.put(names[i], "$" + pesos.format(values[i]));
            row.put(names[i] + "SINSIGNO", String.valueOf(values[i]));
        }
        List<Map<String, String>> table = new ArrayList<>();
        table.add(row);
        return dataSet(table);
    }

    /** The table's rows, or those whose column holds the value. */
    private List<Map<String, String>> find(String table, String column, String value) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : rows) {
            if (row.get("").equals(table) && (column == null || row.get(column) != null && row.get(column).equals(value))) {
                found.add(row);
            }
        }
        return found;
    }

    /**
     * This stub's schema declares only the NewDataSet element, and its rows carry no diffgr:id or
     * msdata:rowOrder attributes, unlike a serialized .NET DataSet, whose schema defines each
     * table and its columns and whose diffgram rows bear those attributes.
     */
    private String dataSet(List<Map<String, String>> table) {
        StringBuilder xml = new StringBuilder("<xs:schema id=\"NewDataSet\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
                + "<xs:element name=\"NewDataSet\" /></xs:schema><diffgr:diffgram xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\">");
        if (!table.isEmpty()) {
            xml.append("<NewDataSet xmlns=\"\">");
            for (Map<String, String> row : table) {
                xml.append("<Table>").append(columns(row)).append("</Table>");
            }
            xml.append("</NewDataSet>");
        }
        return xml.append("</diffgr:diffgram>").toString();
    }

    private String columns(Map<String, String> row) {
        StringBuilder xml = new StringBuilder();
        for (Map.Entry<String, String> column : row.entrySet()) {
            if (!column.getKey().isEmpty()) {
                xml.append('<').append(column.getKey()).append('>').append(escape(column.getValue())).append("</").append(column.getKey()).append('>');
            }
        }
        return xml.toString();
    }

    private static Element firstElement(Node parent) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                return (Element) node;
            }
        }
        throw new IllegalArgumentException("Sin metodo");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
