package quatevo.easy_sale.co.il.quatevo_lib.objects;

/**
 * Outcome of a local operation: an error code (0 = success) and a message.
 */
public class ErrorDetails {
    /**
     * errorCode starts at 0, so a new instance reads as success until a code is set.
     */
    private int errorCode;
    private String massage;

    public ErrorDetails() {
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMassage(String massage) {
        this.massage = massage;
    }
}
