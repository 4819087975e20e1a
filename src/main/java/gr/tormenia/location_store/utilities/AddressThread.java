/*
 * Looks up a street address for one fixed Location on its own worker thread and writes the result
 * into a TextView. The caller builds it with a Context, the target view, the location and a
 * Handler, then calls start(); run() keeps geocoding the same coordinates until stop() clears the
 * shared running flag. Geocoder calls block, so they stay on the worker, while every change to the
 * view is posted through the handler and runs on the handler's thread. A found address shows its
 * first line, and no result or a failed lookup clears the view.
 */
package gr.tormenia.location_store.utilities;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class AddressThread implements Runnable {

    /**
     * Written only from runnables posted to _handler, never from the worker thread itself.
     */
    TextView _txtAddress;
    Context _con;
    Location _location;
    /**
     * Created once with the device's default locale, so address lines come back in that language.
     */
    Geocoder geocoder;
    Handler _handler;

    private Thread worker;
    /**
     * Shared between the caller's thread and the worker; AtomicBoolean makes a stop() on one
     * thread visible to the loop on the other.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);


    public AddressThread(Context Con, TextView txtAddress, Location location, Handler handler) {
        _txtAddress = txtAddress;
        _con = Con;
        geocoder = new Geocoder(_con, Locale.getDefault());
        _location = location;
        _handler = handler;
    }

    public void start() {
        // Set before the worker starts, so a stop() right after start() is not overwritten.
        running.set(true);
        worker = new Thread(this);
        worker.start();
    }

    /**
     * Only clears the flag: a lookup already under way finishes and may still post one more update
     * before the loop exits.
     */
    public void stop() {
        running.set(false);
    }

    @Override
    public void run() {

        // The same coordinates are looked up again on every pass for as long as the flag stays
        // true.
        while (running.get()) {

            try {
                try {
                // Asks for at most one result, so index 0 below is the only candidate.
                List<Address> addresses = geocoder.getFromLocation(_location.getLatitude(), _location.getLongitude(), 1);

                if (addresses.size() >= 1)
                    _handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Every successful lookup also shows a short toast, before the first
                            // address line is written into the view.
                            Toast.makeText(_con, "NEW THREAD", Toast.LENGTH_SHORT).show();
                            _txtAddress.setText(addresses.get(0).getAddressLine(0));
                        }
                    });
                else
                    _handler.post(new Runnable() {
                        @Override
                        public void run() {
                            _txtAddress.setText("");
                        }
                    });

                } catch (IOException | RuntimeException ioException) {
                    // An I/O error or runtime failure from the geocoder blanks the view instead of
                    // ending the loop.
                    _handler.post(new Runnable() {
                        @Override
                        public void run() {
                            _txtAddress.setText("");
                        }
                    });
                }
            } catch (Exception e) {

            }
        }
    }
}
