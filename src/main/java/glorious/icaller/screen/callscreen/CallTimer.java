/*
 * Advances the call clock once a second: it adds 1000 to the service's millis, formats the total
 * as mm:ss in UTC (61000 shows 01:01) on the call label, and reposts the service's runnable one
 * second later.
 */
package glorious.icaller.screen.callscreen;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

class CallTimer implements Runnable {

    final OutgoingService service;

    CallTimer(OutgoingService service) {
        this.service = service;

    }

    @Override
    public void run() {
        service.millis = service.millis + 1000;
        final TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = new SimpleDateFormat("mm:ss");
        df.setTimeZone(tz);
        String time = df.format(new Date(service.millis));
        service.call.setText(time);

        service.handler.postDelayed(service.runnable,1000);

    }
}
