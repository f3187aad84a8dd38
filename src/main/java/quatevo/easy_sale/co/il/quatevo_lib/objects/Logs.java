package quatevo.easy_sale.co.il.quatevo_lib.objects;

/**
 * One row of the local "logs" table: the sent data, when it was sent and to which URL.
 */
public class Logs {
    private String data;
    private String time;
    private String date;
    private String url;

    /**
     * All four values are stored exactly as passed. Date and time stay separate strings, and
     * nothing here parses or checks them.
     */
    public Logs(String data, String time, String date, String url) {
        this.data = data;
        this.time = time;
        this.date = date;
        this.url = url;
    }

    public String getData() {
        return data;
    }

    public String getTime() {
        return time;
    }

    public String getDate() {
        return date;
    }

    public String getUrl() {
        return url;
    }
}
