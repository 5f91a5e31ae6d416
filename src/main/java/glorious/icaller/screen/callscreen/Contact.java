package glorious.icaller.screen.callscreen;

/**
 * One saved status entry, stored as JSON under "Status_i" and read back with Gson by CallReceiver.
 */
public class Contact {
    public String name;
}
