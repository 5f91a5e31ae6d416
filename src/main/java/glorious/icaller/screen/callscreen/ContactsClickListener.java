/*
 * Handles taps on the call screen's contacts button by stopping the owning service, which removes
 * its overlay, and then showing a short toast.
 */
package glorious.icaller.screen.callscreen;

import android.view.View;
import android.widget.Toast;

class ContactsClickListener implements View.OnClickListener{

    final OutgoingService service;

    ContactsClickListener(OutgoingService service) {
        this.service = service;
    }

    @Override
    public void onClick(View view) {

        service.stopSelf();
        Toast.makeText(service, "Now use Contacts.", Toast.LENGTH_SHORT).show();
    }
}
