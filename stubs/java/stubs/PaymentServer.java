/*
 * Stand-in for the payment (billing) server, which cannot be had here: it issues a token for an
 * invoice of the booking server stand-in and serves the review pages, which show the invoice as it
 * stands. It never takes a payment or marks anything paid.
 */
package stubs;

import com.google.gson.Gson;
import com.ixdadex.busapp.rest.models.InvoiceRep;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PaymentServer {
    private final BookingServer bookingServer;
    private final Map<String, String> invoiceIdByToken = new HashMap<>();
    private HttpServer server;

    private PaymentServer(BookingServer bookingServer) {
        this.bookingServer = bookingServer;
    }

    public static PaymentServer start(int port, BookingServer bookingServer) throws IOException {
        PaymentServer stub = new PaymentServer(bookingServer);
        stub.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        stub.server.createContext("/payment/", stub::handle);
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String page = exchange.getRequestURI().getPath().substring("/payment/".length());
        Map<String, String> query = BookingServer.form(exchange.getRequestURI().getRawQuery());
        try {
            if (exchange.getRequestMethod().equals("POST") && page.equals("token")) {
                String invoiceId = BookingServer.form(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8)).get("invoiceId");
                bookingServer.invoice(invoiceId);
                String token = UUID.randomUUID().toString();
                invoiceIdByToken.put(token, invoiceId);
                BookingServer.send(exchange, 200, "application/json", new Gson().toJson(Collections.singletonMap("token", token)));
            } else if (page.equals("reviewbooking") || page.equals("reviewsettlement")) {
                String invoiceId = invoiceIdByToken.get(query.get("token"));
                if (invoiceId == null) {
                    throw new BookingServer.Reply(404, "Unknown payment token.");
                }
                InvoiceRep invoice = bookingServer.invoice(invoiceId);
                String what = page.equals("reviewbooking") ? "booking" : query.get("num-bookings") + " bookings";
                BookingServer.send(exchange, 200, "text/html", "<html><body><h1>Review payment</h1><p>Invoice "
                        + invoice.invoiceRefNumber + " for " + what + ": "
                        + new DecimalFormat("###,###").format(invoice.paymentInfoRep.netAmount.amount) + " MMK</p><p>Status: "
                        + invoice.invoiceStatus + "</p><p>Payments are not taken by this stand-in.</p></body></html>");
            } else {
                throw new BookingServer.Reply(404, "Not found: " + page);
            }
        } catch (BookingServer.Reply reply) {
            BookingServer.send(exchange, reply.code, "text/plain", reply.getMessage());
        }
    }
}
