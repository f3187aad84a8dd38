/*
 * Holds one clock record set in a single constructor call; the getters return the four strings
 * exactly as passed, with no check of format or null.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

/**
 * One clock-in or clock-out of an agent (local "times" table).
 */
public class TimeClock {
    private String agentName;
    private String time;
    private String date;
    private String status;

    public TimeClock(String agentName, String time, String date, String status) {
        this.agentName = agentName;
        this.time = time;
        this.date = date;
        this.status = status;
    }

    public String getAgentName() {
        return agentName;
    }

    public String getTime() {
        return time;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }
}
