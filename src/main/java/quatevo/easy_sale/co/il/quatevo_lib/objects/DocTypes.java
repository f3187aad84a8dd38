/*
 * A plain holder pairing a document type number and name with a checked flag that callers can
 * toggle. Unlike the other objects here, it does not extend ESObject and has no JSON or database
 * conversion.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

public class DocTypes {

    private int doc_type;
    private String doc_name;
    private boolean checked;

    public DocTypes() {
    }

    public DocTypes(int doc_type, String doc_name, boolean checked) {
        this.doc_type = doc_type;
        this.doc_name = doc_name;
        this.checked = checked;
    }

    public int getDoc_type() {
        return doc_type;
    }

    public void setDoc_type(int doc_type) {
        this.doc_type = doc_type;
    }

    public String getDoc_name() {
        return doc_name;
    }

    public void setDoc_name(String doc_name) {
        this.doc_name = doc_name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
