/*
 * Stand-in for the operator's booking server, which cannot be had here: a small working replacement
 * written from the app's calls (com.ixdadex.busapp.rest.api.InvoiceApi), in memory, seeded from
 * stubs/seed.json. Sign-in is a plain stand-in: it checks the seeded logins and issues a token.
 * A request without a valid token gets 401, the reply the app takes as an expired session.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixdadex.busapp.rest.api.InvoiceServiceFactory;
import com.ixdadex.busapp.rest.models.AgentRep;
import com.ixdadex.busapp.rest.models.AmountRep;
import com.ixdadex.busapp.rest.models.BookableOptionRep;
import com.ixdadex.busapp.rest.models.BookingInfoListRep;
import com.ixdadex.busapp.rest.models.BookingInfoRep;
import com.ixdadex.busapp.rest.models.BookingRequest;
import com.ixdadex.busapp.rest.models.BookingStatus;
import com.ixdadex.busapp.rest.models.BusRep;
import com.ixdadex.busapp.rest.models.BusTypeRep;
import com.ixdadex.busapp.rest.models.ChangePasswordRequest;
import com.ixdadex.busapp.rest.models.CreditSummaryRep;
import com.ixdadex.busapp.rest.models.InvoiceLineItemRep;
import com.ixdadex.busapp.rest.models.InvoiceListRep;
import com.ixdadex.busapp.rest.models.InvoiceRep;
import com.ixdadex.busapp.rest.models.LocationRep;
import com.ixdadex.busapp.rest.models.PaymentInfoRep;
import com.ixdadex.busapp.rest.models.PaymentType;
import com.ixdadex.busapp.rest.models.RouteRep;
import com.ixdadex.busapp.rest.models.ScheduleRep;
import com.ixdadex.busapp.rest.models.SeatRep;
import com.ixdadex.busapp.rest.models.SeatStatusRep;
import com.ixdadex.busapp.rest.models.SeatTemplateRep;
import com.ixdadex.busapp.rest.models.SubRouteRep;
import com.ixdadex.busapp.rest.models.TicketRep;
import com.ixdadex.busapp.rest.models.TravellerGroupType;
import com.ixdadex.busapp.rest.models.TravellerRep;
import com.ixdadex.busapp.rest.models.TripRep;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BookingServer {
    static final String SEED = "stubs/seed.json";
    static final double BANK_FEE = 500;

    static class Seed {
        String operatorId;
        List<LocationRep> locations;
        List<BusType> busTypes;
        List<Route> routes;
        List<Agent> agents;
    }

    static class BusType {
        String name;
        String nameMM;
        /** A row a string, a letter a seat, '.' the aisle: "AB.C" is 1A, 1B, aisle, 1C. */
        List<String> rows;
    }

    static class Stop {
        String location;
        int minutes;
        double fare;
    }

    static class Schedule {
        String time;
        String busType;
        String busNo;
        String gate;
    }

    static class Route {
        String id;
        String nameEN;
        String nameMM;
        double foreignerFactor;
        List<Stop> stops;
        List<Schedule> schedules;
    }

    static class Agent {
        String id;
        String name;
        String email;
        String password;
        String locationId;
        double deposit;
        double creditLimit;
        double used;
        double commissionRate;
    }

    /** A booked bus for a stretch of its route, with the traveller type that sets the price. */
    class Trip {
        final String id;
        final String busKey;
        final Route route;
        final Schedule schedule;
        final BusType busType;
        final Stop from;
        final Stop to;
        final Date start;
        final boolean foreigner;

        /** id: route_yyyyMMdd_HHmm_source_destination_routeType. */
        Trip(String id) {
            this.id = id;
            String[] p = id.split("_");
            if (p.length != 6) {
                throw new Reply(404, "No such trip: " + id);
            }
            route = find(seed.routes, r -> r.id.equals(p[0]), "route " + p[0]);
            schedule = find(route.schedules, s -> s.time.replace(":", "").equals(p[2]), "departure " + p[2]);
            busType = find(seed.busTypes, b -> b.name.equals(schedule.busType), "bus type");
            from = find(route.stops, s -> s.location.equals(p[3]), "stop " + p[3]);
            to = find(route.stops, s -> s.location.equals(p[4]), "stop " + p[4]);
            if (route.stops.indexOf(from) >= route.stops.indexOf(to)) {
                throw new Reply(404, "No such trip: " + id);
            }
            start = parse("yyyyMMddHHmm", p[1] + p[2]);
            foreigner = "FOREIGNER".equals(p[5]);
            busKey = String.join("_", p[0], p[1], p[2]);
        }

        double unitPrice() {
            return (to.fare - from.fare) * (foreigner ? route.foreignerFactor : 1);
        }

        Date at(Stop stop) {
            return new Date(start.getTime() + stop.minutes * 60000L);
        }

        ScheduleRep scheduleRep() {
            ScheduleRep rep = new ScheduleRep();
            rep.departureDateTime = start;
            rep.subRouteDepartureDateTime = at(from);
            rep.arrivalDateTime = at(to);
            return rep;
        }

        /** Seat number to its state on this bus: absent when free. */
        Map<String, Booking> holders() {
            Map<String, Booking> held = new HashMap<>();
            for (Booking booking : bookings) {
                if (booking.busKey.equals(busKey) && booking.rep.bookingStatus != BookingStatus.CANCELLED) {
                    for (String seat : booking.seats) {
                        held.put(seat, booking);
                    }
                }
            }
            return held;
        }

        List<String> seatNumbers() {
            List<String> seats = new ArrayList<>();
            for (int r = 0; r < busType.rows.size(); r++) {
                for (char c : busType.rows.get(r).toCharArray()) {
                    if (c != '.') {
                        seats.add((r + 1) + String.valueOf(c));
                    }
                }
            }
            return seats;
        }
    }

    static class Booking {
        BookingInfoRep rep;
        String agentId;
        String busKey;
        List<String> seats;
        TravellerGroupType group;
        boolean settled;
    }

    static class Reply extends RuntimeException {
        final int code;

        Reply(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Test<T> {
        boolean matches(T t);
    }

    final Gson gson = new GsonBuilder().setDateFormat(InvoiceServiceFactory.DATE_FORMAT).create();
    final Seed seed;
    final Map<String, Agent> sessions = new HashMap<>();
    final List<Booking> bookings = new ArrayList<>();
    final Map<InvoiceRep, String> invoices = new LinkedHashMap<>();
    private HttpServer server;

    public BookingServer() throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(SEED), StandardCharsets.UTF_8)) {
            seed = gson.fromJson(reader, Seed.class);
        }
    }

    public static BookingServer start(int port) throws IOException {
        BookingServer stub = new BookingServer();
        stub.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        stub.server.createContext("/api/", stub::handle);
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    /** What the bank's confirmation would do; only a test calls it. */
    public synchronized void markInvoicePaid(String invoiceId, String paymentReference) {
        InvoiceRep invoice = invoice(invoiceId);
        invoice.invoiceStatus = "PAID";
        invoice.paidDateInString = new Date();
        invoice.paymentReference = paymentReference;
        for (String bookingId : invoice.bookingIdList) {
            Booking booking = booking(invoices.get(invoice), bookingId);
            booking.rep.bookingStatus = BookingStatus.CONFIRMED;
            booking.settled = true;
        }
    }

    synchronized InvoiceRep invoice(String invoiceId) {
        for (InvoiceRep invoice : invoices.keySet()) {
            if (invoice.id.equals(invoiceId)) {
                return invoice;
            }
        }
        throw new Reply(404, "No such invoice: " + invoiceId);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/api/".length());
            String[] p = path.split("/");
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            if (!seed.operatorId.equals(exchange.getRequestHeaders().getFirst(InvoiceServiceFactory.HEADER_OPERATOR_ID))) {
                throw new Reply(400, "Unknown operator.");
            }
            if (method.equals("POST") && path.equals("signin")) {
                Map<String, String> login = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                Agent agent = agentByLogin(login.get("email"), login.get("password"));
                String token = UUID.randomUUID().toString();
                sessions.put(token, agent);
                exchange.getResponseHeaders().add(InvoiceServiceFactory.HEADER_TOKEN, token);
                send(exchange, 200, withAgentHeaders(exchange, agent, null));
                return;
            }
            Agent agent = sessions.get(exchange.getRequestHeaders().getFirst(InvoiceServiceFactory.HEADER_TOKEN));
            if (agent == null) {
                throw new Reply(401, "Your session has expired, please sign in again.");
            }
            if (p[0].equals("agents") && !p[1].equals(agent.id)) {
                throw new Reply(403, "That is another agent's account.");
            }
            Object reply;
            if (method.equals("GET") && path.equals("locations")) {
                reply = seed.locations;
            } else if (method.equals("GET") && path.equals("trips")) {
                reply = trips(query.get("source"), query.get("destination"), query.get("date"),
                        Integer.parseInt(query.get("seats")), query.get("routeType"));
            } else if (method.equals("GET") && p[0].equals("trips") && p.length == 3 && p[2].equals("seats")) {
                reply = seatMap(new Trip(p[1]));
            } else if (method.equals("POST") && path.equals("bookings")) {
                reply = book(agent, body(exchange, BookingRequest.class));
            } else if (method.equals("GET") && path.equals("bookings")) {
                reply = bookings(agent, query);
            } else if (method.equals("GET") && p[0].equals("bookings") && p.length == 2) {
                reply = booking(agent.id, p[1]).rep;
            } else if (method.equals("POST") && p[0].equals("bookings") && p.length == 3 && p[2].equals("pay-from-account")) {
                reply = payFromAccount(agent, booking(agent.id, p[1]));
            } else if (method.equals("GET") && p[0].equals("agents") && p.length == 2) {
                AgentRep rep = credit(agent, new AgentRep());
                rep.id = agent.id;
                rep.name = agent.name;
                reply = rep;
            } else if (method.equals("GET") && p[0].equals("agents") && p.length == 4 && p[2].equals("outstanding")) {
                reply = outstanding(agent, p[3].equals("by-departure-date"), query);
            } else if (method.equals("GET") && p[0].equals("agents") && p.length == 3 && p[2].equals("invoices")) {
                reply = invoices(agent, query);
            } else if (method.equals("POST") && path.equals("invoices")) {
                reply = createInvoice(agent, body(exchange, InvoiceRep.class));
            } else if (method.equals("POST") && path.equals("account/password")) {
                reply = changePassword(exchange, agent, body(exchange, ChangePasswordRequest.class));
            } else {
                throw new Reply(404, "Not found: " + method + " " + path);
            }
            send(exchange, 200, reply);
        } catch (Reply reply) {
            send(exchange, reply.code, "text/plain", reply.getMessage());
        }
    }

    private Agent agentByLogin(String email, String password) {
        for (Agent agent : seed.agents) {
            if (agent.email.equals(email) && agent.password.equals(password)) {
                return agent;
            }
        }
        throw new Reply(400, "Invalid email or password.");
    }

    private static <T> T withAgentHeaders(HttpExchange exchange, Agent agent, T body) {
        exchange.getResponseHeaders().add("Userid", agent.id);
        exchange.getResponseHeaders().add("username", agent.email);
        exchange.getResponseHeaders().add("Locationid", agent.locationId);
        return body;
    }

    private List<BookableOptionRep> trips(String source, String destination, String date, int seats, String routeType) {
        if (source.equals(destination)) {
            throw new Reply(400, "Departure and arrival are the same.");
        }
        if (seats < 1) {
            throw new Reply(400, "At least one seat is needed.");
        }
        String day = format("yyyyMMdd", parse("yyyy-MM-dd", date));
        List<BookableOptionRep> options = new ArrayList<>();
        for (Route route : seed.routes) {
            for (Schedule schedule : route.schedules) {
                Trip trip;
                try {
                    trip = new Trip(String.join("_", route.id, day, schedule.time.replace(":", ""), source, destination,
                            "FOREIGNER".equals(routeType) ? "FOREIGNER" : "NATIONAL"));
                } catch (Reply notOnThisRoute) {
                    continue;
                }
                if (trip.seatNumbers().size() - trip.holders().size() < seats) {
                    continue;
                }
                BookableOptionRep option = new BookableOptionRep();
                option.id = trip.id;
                option.scheduleRep = trip.scheduleRep();
                option.busType = trip.busType.name;
                option.busTypeMM = trip.busType.nameMM;
                option.busNo = schedule.busNo;
                option.routeNameEN = route.nameEN;
                option.routeNameMM = route.nameMM;
                option.source = location(source);
                option.destination = location(destination);
                option.unitprice = money(trip.unitPrice());
                option.totalprice = money(trip.unitPrice() * seats);
                option.numberOfTicket = seats;
                options.add(option);
            }
        }
        return options;
    }

    private BusRep seatMap(Trip trip) {
        Map<String, Booking> holders = trip.holders();
        BusRep bus = new BusRep();
        bus.id = trip.id;
        bus.busTypeRep = new BusTypeRep();
        bus.busTypeRep.name = trip.busType.name;
        bus.busTypeRep.numOfRow = trip.busType.rows.size();
        bus.busTypeRep.numOfColumn = trip.busType.rows.get(0).length();
        bus.seatRepList = new ArrayList<>();
        for (int r = 0; r < bus.busTypeRep.numOfRow; r++) {
            String row = trip.busType.rows.get(r);
            for (int c = 0; c < row.length(); c++) {
                SeatRep seat = new SeatRep();
                seat.row = r + 1;
                seat.column = c + 1;
                seat.isSeat = row.charAt(c) != '.';
                if (seat.isSeat) {
                    seat.seatNo = seat.id = (r + 1) + String.valueOf(row.charAt(c));
                    Booking holder = holders.get(seat.id);
                    seat.seatStatusType = holder == null ? SeatStatusRep.AVAILABLE
                            : holder.rep.bookingStatus == BookingStatus.PROCESSING ? SeatStatusRep.PENDING : SeatStatusRep.TAKEN;
                    seat.travellerGroupType = holder == null ? null : holder.group;
                }
                bus.seatRepList.add(seat);
            }
        }
        return bus;
    }

    private BookingInfoRep book(Agent agent, BookingRequest request) {
        Trip trip = new Trip(request.tripId);
        if (request.seatIdList == null || request.seatIdList.isEmpty()) {
            throw new Reply(400, "Choose at least one seat.");
        }
        if (request.travellerName == null || request.travellerName.trim().isEmpty() || request.travellerGroupType == null) {
            throw new Reply(400, "The traveller's name and group are needed.");
        }
        Map<String, Booking> holders = trip.holders();
        List<String> seatNumbers = trip.seatNumbers();
        for (String seat : request.seatIdList) {
            if (!seatNumbers.contains(seat)) {
                throw new Reply(400, "No seat " + seat + " on this bus.");
            }
            if (holders.containsKey(seat)) {
                throw new Reply(409, "Seat " + seat + " is no longer available.");
            }
        }
        Booking booking = new Booking();
        booking.agentId = agent.id;
        booking.busKey = trip.busKey;
        booking.seats = new ArrayList<>(request.seatIdList);
        booking.group = request.travellerGroupType;
        BookingInfoRep rep = booking.rep = new BookingInfoRep();
        rep.id = "B" + (bookings.size() + 1);
        rep.bookingReferenceNumber = String.format(Locale.ENGLISH, "TT-%06d", bookings.size() + 1);
        rep.bookingStatus = BookingStatus.PROCESSING;
        rep.bookingDate = new Date();
        rep.primaryTraveller = new TravellerRep();
        rep.primaryTraveller.name = request.travellerName;
        rep.primaryTraveller.primaryPhone = request.phone;
        rep.specialRequest = request.note;
        rep.tripRep = new TripRep();
        rep.tripRep.id = trip.id;
        rep.tripRep.routeRep = new RouteRep();
        rep.tripRep.routeRep.routeNameEN = trip.route.nameEN;
        rep.tripRep.routeRep.routeNameMM = trip.route.nameMM;
        rep.tripRep.scheduleRep = trip.scheduleRep();
        rep.tripRep.source = location(trip.route.stops.get(0).location);
        rep.tripRep.destination = location(trip.route.stops.get(trip.route.stops.size() - 1).location);
        rep.tripRep.departureGate = new LocationRep();
        rep.tripRep.departureGate.nameEN = trip.schedule.gate;
        rep.tripRep.checkInTime = new Date(trip.at(trip.from).getTime() - 30 * 60000L);
        rep.subRouteRep = new SubRouteRep();
        rep.subRouteRep.source = location(trip.from.location);
        rep.subRouteRep.destination = location(trip.to.location);
        rep.numberOfTicket = booking.seats.size();
        rep.busNo = trip.schedule.busNo;
        rep.ticketRepList = new ArrayList<>();
        for (String seat : booking.seats) {
            TicketRep ticket = new TicketRep();
            ticket.busNo = trip.schedule.busNo;
            ticket.seatTemplate = new SeatTemplateRep();
            ticket.seatTemplate.seatNo = seat;
            ticket.seatTemplate.seatType = trip.busType.name;
            rep.ticketRepList.add(ticket);
        }
        double total = trip.unitPrice() * booking.seats.size();
        double commission = Math.round(total * agent.commissionRate);
        rep.totalAmount = money(total);
        rep.totalAgentCommissionAmount = money(commission);
        rep.totalNetAmount = money(total - commission);
        bookings.add(booking);
        return rep;
    }

    private Booking booking(String agentId, String bookingId) {
        for (Booking booking : bookings) {
            if (booking.rep.id.equals(bookingId) && booking.agentId.equals(agentId)) {
                return booking;
            }
        }
        throw new Reply(404, "No such booking: " + bookingId);
    }

    /** The agent's account pays the net amount (the total less the agent's commission). */
    private BookingInfoRep payFromAccount(Agent agent, Booking booking) {
        if (booking.rep.bookingStatus != BookingStatus.PROCESSING) {
            throw new Reply(409, "Booking " + booking.rep.bookingReferenceNumber + " is " + booking.rep.bookingStatus + ".");
        }
        double available = agent.deposit + agent.creditLimit - agent.used;
        if (booking.rep.totalNetAmount.amount > available) {
            throw new Reply(400, "Not enough credit: " + new DecimalFormat("###,###").format(available) + " MMK available.");
        }
        agent.used += booking.rep.totalNetAmount.amount;
        booking.rep.bookingStatus = BookingStatus.CONFIRMED;
        return booking.rep;
    }

    /** sort "departuredate": soonest departure first; otherwise newest booking first. */
    private BookingInfoListRep bookings(Agent agent, Map<String, String> query) {
        List<Booking> found = new ArrayList<>();
        for (Booking booking : bookings) {
            if (booking.agentId.equals(agent.id)
                    && (query.get("status") == null || booking.rep.bookingStatus.name().equals(query.get("status")))
                    && (query.get("date") == null || format("yyyy-MM-dd", booking.rep.bookingDate).equals(query.get("date")))) {
                found.add(0, booking);
            }
        }
        if ("departuredate".equals(query.get("sort"))) {
            found.sort(Comparator.comparing((Booking b) -> b.rep.tripRep.scheduleRep.subRouteDepartureDateTime));
        }
        return page(found, query);
    }

    /** Bookings on the account not yet settled, by the day they were booked or depart. */
    private BookingInfoListRep outstanding(Agent agent, boolean byDeparture, Map<String, String> query) {
        List<Booking> found = new ArrayList<>();
        double total = 0;
        List<String> ids = new ArrayList<>();
        for (Booking booking : bookings) {
            Date day = byDeparture ? booking.rep.tripRep.scheduleRep.subRouteDepartureDateTime : booking.rep.bookingDate;
            if (booking.agentId.equals(agent.id) && booking.rep.bookingStatus == BookingStatus.CONFIRMED && !booking.settled
                    && format("yyyy-MM-dd", day).equals(query.get("date"))) {
                found.add(booking);
                ids.add(booking.rep.id);
                total += booking.rep.totalNetAmount.amount;
            }
        }
        BookingInfoListRep list = page(found, query);
        list.bookingInfoIdList = ids;
        list.totalAmount = total;
        list.depositAccountRep = credit(agent, new CreditSummaryRep());
        return list;
    }

    private static BookingInfoListRep page(List<Booking> found, Map<String, String> query) {
        int startRow = Integer.parseInt(query.get("startRow"));
        int pageSize = Integer.parseInt(query.get("pageSize"));
        BookingInfoListRep list = new BookingInfoListRep();
        list.totalRowCount = found.size();
        list.bookingInfoRepList = new ArrayList<>();
        for (Booking booking : found.subList(Math.min(startRow, found.size()), Math.min(startRow + pageSize, found.size()))) {
            list.bookingInfoRepList.add(booking.rep);
        }
        return list;
    }

    /** One line a booking; a bank debit (CB_DD) adds the bank's fee. It stays unpaid until the bank pays. */
    private InvoiceRep createInvoice(Agent agent, InvoiceRep request) {
        if (request.bookingIdList == null || request.bookingIdList.isEmpty() || request.paymentInfoRep == null) {
            throw new Reply(400, "An invoice needs bookings and a payment type.");
        }
        InvoiceRep invoice = new InvoiceRep();
        invoice.id = "I" + (invoices.size() + 1);
        invoice.invoiceRefNumber = String.format(Locale.ENGLISH, "INV-%06d", invoices.size() + 1);
        invoice.invoiceStatus = "UNPAID";
        invoice.invoiceDate = new Date();
        invoice.bookingIdList = new ArrayList<>(request.bookingIdList);
        invoice.invoiceItemRepList = new ArrayList<>();
        double net = 0;
        for (String bookingId : invoice.bookingIdList) {
            BookingInfoRep rep = booking(agent.id, bookingId).rep;
            InvoiceLineItemRep line = new InvoiceLineItemRep();
            line.itemDescription = String.join(", ", rep.bookingReferenceNumber, rep.tripRep.routeRep.routeNameEN,
                    format("MMM dd HH:mm", rep.tripRep.scheduleRep.subRouteDepartureDateTime),
                    rep.numberOfTicket + " seats", rep.primaryTraveller.name);
            line.numberOfItem = rep.numberOfTicket;
            line.amount = rep.totalAmount;
            line.netAmount = rep.totalNetAmount;
            invoice.invoiceItemRepList.add(line);
            net += rep.totalNetAmount.amount;
        }
        invoice.paymentInfoRep = new PaymentInfoRep();
        invoice.paymentInfoRep.paymentType = request.paymentInfoRep.paymentType;
        invoice.paymentInfoRep.paymentFee = money(request.paymentInfoRep.paymentType == PaymentType.CB_DD ? BANK_FEE : 0);
        invoice.paymentInfoRep.netAmount = money(net + invoice.paymentInfoRep.paymentFee.amount);
        invoices.put(invoice, agent.id);
        return invoice;
    }

    /** Newest first; page counts from 0. */
    private InvoiceListRep invoices(Agent agent, Map<String, String> query) {
        List<InvoiceRep> found = new ArrayList<>();
        for (Map.Entry<InvoiceRep, String> entry : invoices.entrySet()) {
            if (entry.getValue().equals(agent.id)
                    && (query.get("date") == null || format("yyyy-MM-dd", entry.getKey().invoiceDate).equals(query.get("date")))) {
                found.add(0, entry.getKey());
            }
        }
        int page = Integer.parseInt(query.get("page"));
        int pageSize = Integer.parseInt(query.get("pageSize"));
        InvoiceListRep list = new InvoiceListRep();
        list.page = page;
        list.totalRowCount = found.size();
        list.invoiceRepList = new ArrayList<>(found.subList(Math.min(page * pageSize, found.size()),
                Math.min((page + 1) * pageSize, found.size())));
        return list;
    }

    private Map<String, Object> changePassword(HttpExchange exchange, Agent agent, ChangePasswordRequest request) {
        if (!agent.email.equals(request.accountId) || !agent.password.equals(request.oldPassword)) {
            throw new Reply(400, "The current password is wrong.");
        }
        if (request.newPassword == null || request.newPassword.isEmpty() || !request.newPassword.equals(request.confirmedNewPassword)) {
            throw new Reply(400, "The new passwords do not match.");
        }
        agent.password = request.newPassword;
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", true);
        reply.put("password", agent.password);
        return withAgentHeaders(exchange, agent, reply);
    }

    private static <T extends CreditSummaryRep> T credit(Agent agent, T rep) {
        rep.depositAmount = money(agent.deposit);
        rep.creditLimit = money(agent.creditLimit);
        rep.usedAmount = money(agent.used);
        return rep;
    }

    private LocationRep location(String id) {
        return find(seed.locations, l -> l.id.equals(id), "location " + id);
    }

    private static AmountRep money(double amount) {
        AmountRep money = new AmountRep();
        money.amount = amount;
        money.currency = "MMK";
        return money;
    }

    private static <T> T find(List<T> list, Test<T> test, String what) {
        for (T t : list) {
            if (test.matches(t)) {
                return t;
            }
        }
        throw new Reply(404, "No such " + what + ".");
    }

    private <T> T body(HttpExchange exchange, Class<T> type) {
        return gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), type);
    }

    private void send(HttpExchange exchange, int code, Object body) throws IOException {
        send(exchange, code, "application/json", body == null ? "" : gson.toJson(body));
    }

    static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static Date parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text);
        } catch (ParseException | NullPointerException e) {
            throw new Reply(400, "Not a date: " + text);
        }
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }
}
