/*
 * Callback that receives how many seats the user chose to book.
 */
package com.ixdadex.busapp;

interface SeatCountListener {
    void onSeatCountSelected(int seatCount);
}
