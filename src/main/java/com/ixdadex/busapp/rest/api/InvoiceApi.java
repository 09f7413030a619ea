/*
 * Retrofit declarations of every booking-server call: sign-in, locations and trip search, seat
 * maps, booking and paying, paged booking and outstanding lists, agents and invoices. Each method
 * returns a Call that the caller must enqueue or execute. Bodies go out and replies come back
 * through the factory's Gson converter, and the password change is inherited from AccountApi.
 */
package com.ixdadex.busapp.rest.api;

import com.ixdadex.busapp.rest.models.AgentRep;
import com.ixdadex.busapp.rest.models.BookableOptionRep;
import com.ixdadex.busapp.rest.models.BookingInfoListRep;
import com.ixdadex.busapp.rest.models.BookingInfoRep;
import com.ixdadex.busapp.rest.models.BookingRequest;
import com.ixdadex.busapp.rest.models.BusRep;
import com.ixdadex.busapp.rest.models.InvoiceListRep;
import com.ixdadex.busapp.rest.models.InvoiceRep;
import com.ixdadex.busapp.rest.models.LocationRep;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The operator's booking server. Dates in queries are yyyy-MM-dd; startRow and pageSize page a
 * list; a null query value is left out of the request.
 */
public interface InvoiceApi extends AccountApi {
    /** The reply's headers carry Token, Userid, username and Locationid. */
    @FormUrlEncoded
    @POST("signin")
    Call<Void> signIn(@Field("email") String email, @Field("password") String password);

    @GET("locations")
    Call<List<LocationRep>> getLocations();

    /**
     * sourceId and destinationId are LocationRep ids; ticketCount is an int, so it is always sent,
     * unlike the string filters.
     */
    @GET("trips")
    Call<List<BookableOptionRep>> getTrips(@Query("source") String sourceId, @Query("destination") String destinationId,
                                           @Query("date") String date, @Query("seats") int ticketCount,
                                           @Query("routeType") String routeType);

    /**
     * The seats are asked for a given ticket count, and the chosen SeatRep ids go into
     * BookingRequest.seatIdList.
     */
    @GET("trips/{tripId}/seats")
    Call<BusRep> getSeats(@Path("tripId") String tripId, @Query("seats") int numberOfTickets);

    /**
     * Returns the created booking with its id, which getBooking and payFromAccount take.
     */
    @POST("bookings")
    Call<BookingInfoRep> createBooking(@Body BookingRequest request);

    @GET("bookings/{id}")
    Call<BookingInfoRep> getBooking(@Path("id") String bookingId);

    /** Charges the agent's account for the booking and confirms it. */
    @POST("bookings/{id}/pay-from-account")
    Call<BookingInfoRep> payFromAccount(@Path("id") String bookingId);

    /**
     * startRow is a row offset, not a page number: with pageSize 20 the third page starts at row
     * 40.
     */
    @GET("bookings")
    Call<BookingInfoListRep> getBookings(@Query("status") String status, @Query("date") String date,
                                         @Query("startRow") int startRow, @Query("pageSize") int pageSize,
                                         @Query("sort") String sortKey);

    /**
     * The path id is the agent's merchantOid, and these replies also fill bookingInfoIdList,
     * totalAmount and depositAccountRep.
     */
    @GET("agents/{id}/outstanding/by-booking-date")
    Call<BookingInfoListRep> getOutstandingByBookingDate(@Path("id") String merchantOid, @Query("date") String date,
                                                         @Query("startRow") int startRow, @Query("pageSize") int pageSize,
                                                         @Query("sort") String sortKey);

    @GET("agents/{id}/outstanding/by-departure-date")
    Call<BookingInfoListRep> getOutstandingByDepartureDate(@Path("id") String merchantOid, @Query("date") String date,
                                                           @Query("startRow") int startRow, @Query("pageSize") int pageSize,
                                                           @Query("sort") String sortKey);

    @GET("agents/{id}")
    Call<AgentRep> getAgent(@Path("id") String agentId);

    @POST("invoices")
    Call<InvoiceRep> createInvoice(@Body InvoiceRep invoice);

    /**
     * Unlike the booking lists, this one pages by page number from 0, so page 2 with pageSize 20
     * covers rows 40 to 59.
     */
    @GET("agents/{id}/invoices")
    Call<InvoiceListRep> getInvoices(@Path("id") String agentId, @Query("date") String date,
                                     @Query("page") int page, @Query("pageSize") int pageSize);
}
