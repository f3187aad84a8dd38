package il.co.dalvinor.objects;

/**
 * A contact read from the device's address book: its display name and first e-mail address.
 */
public class DeviceContacts {

    private String contact_name;
    private String contact_email;

    /**
     * Both values are stored as given. Nothing here checks for null or empty.
     */
    public DeviceContacts(String contact_name, String contact_email) {
        this.contact_name = contact_name;
        this.contact_email = contact_email;
    }

    public String getContact_name() {
        return contact_name;
    }

    public String getContact_email() {
        return contact_email;
    }
}
