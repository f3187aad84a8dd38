package quatevo.easy_sale.co.il.quatevo_lib.objects;

/**
 * One field of a request body: a JSON key and its value.
 */
public class RequestValues {
    /**
     * Both fields start null, and this class never assigns them.
     */
    private String key;
    private Object value;

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
