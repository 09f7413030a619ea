/*
 * Builds an in-memory HSSF workbook with one sheet, writes the HEADER labels into row 0 and then
 * each booking's fields at fixed cell positions. It saves the workbook under the given name in
 * java.io.tmpdir and returns that File. The workbook is closed by try-with-resources only after
 * the file stream has been written and closed.
 */
package com.ixdadex.busapp.export;

import com.ixdadex.busapp.rest.models.BookingInfoRep;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Writes bookings to an .xls sheet in the temporary folder (the app's cache on a device): a header
 * row, then one row a booking.
 */
public class SpreadsheetExporter {
    /**
     * The order of these labels must match cell indexes 0 to 7 filled for each booking below.
     */
    static final String[] HEADER = {"Reference", "Status", "Route", "Departure", "Traveller", "Phone", "Seats", "Amount"};

    public static File exportToFile(List<BookingInfoRep> bookings, String fileName) throws IOException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        try (HSSFWorkbook workbook = new HSSFWorkbook()) {
            Sheet sheet = workbook.createSheet("Bookings");
            Row header = sheet.createRow(0);
            for (int i = 0; i < HEADER.length; i++) {
                header.createCell(i).setCellValue(HEADER[i]);
            }
            // Booking r goes to sheet row r + 1 because row 0 holds the header, so the third
            // booking (r = 2) lands on row 3. An empty list gives a file with the header only.
            for (int r = 0; r < bookings.size(); r++) {
                BookingInfoRep booking = bookings.get(r);
                Row row = sheet.createRow(r + 1);
                row.createCell(0).setCellValue(booking.bookingReferenceNumber);
                // String.valueOf writes "null" when a booking has no status.
                row.createCell(1).setCellValue(String.valueOf(booking.bookingStatus));
                row.createCell(2).setCellValue(booking.tripRep.routeRep.routeNameEN);
                // Shows the sub-route departure, not the trip's first departure, formatted in the
                // device's default time zone.
                row.createCell(3).setCellValue(dateFormat.format(booking.tripRep.scheduleRep.subRouteDepartureDateTime));
                row.createCell(4).setCellValue(booking.primaryTraveller.name);
                row.createCell(5).setCellValue(booking.primaryTraveller.primaryPhone);
                // Seats and amount are stored as numeric cells, so a spreadsheet can sum them.
                row.createCell(6).setCellValue(booking.numberOfTicket);
                row.createCell(7).setCellValue(booking.totalAmount.amount);
            }
            // An existing file of the same name is overwritten, since FileOutputStream truncates
            // it.
            File file = new File(System.getProperty("java.io.tmpdir"), fileName);
            try (OutputStream out = new FileOutputStream(file)) {
                workbook.write(out);
            }
            return file;
        }
    }
}
