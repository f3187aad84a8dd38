/*
 * Serializable holder for an appointment list reply: a status envelope (client_message,
 * error_code, debug_message) around a list of Data records, one per appointment. The appointment
 * tasks also take a single Data as the input for creating or updating an appointment.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects.tracks;

import java.io.Serializable;
import java.util.List;

public class AppointmentList implements Serializable {
    public String client_message;
    public int error_code;
    public String debug_message;
    public List<Data> data;

    public static class Data implements Serializable {
        public int appointment_id;
        public int customer_id;
        public String start_time;
        public String start_date;
        public long duration;
        public int crm_user_id;
        public String address;
        public String description;
        public String end_time;
        public String end_date;
    }
}
