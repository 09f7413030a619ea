/*
 * A mutable pair with package-visible fields; both stay null until a caller assigns them.
 */
package com.ixdadex.busapp;

import java.util.Date;

/**
 * The basis and date of the outstanding bookings on screen.
 */
class DateSelection {
    DateBasis basis;
    Date date;
}
