/*
 * Singleton registry that maps integer document-type codes to named entries. The entries are
 * DocumentType objects whose names come from string resources. getInstance builds the map once,
 * and lookups by code, by numeric string or by an array of codes all read from it. Each entry is
 * made with the private two-argument constructor, so entries carry their own empty map and are
 * only used for their name and code.
 */
package il.co.dalvinor;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DocumentType {

    public static final int QUOTATIONS = 1;
    public static final int ORDERS = 2;
    public static final int DELIVERY_NOTES = 3;
    public static final int INVOICES = 4;
    public static final int RETURNS = 5;
    public static final int A_R_CREDIT = 6;
    private static final int NONE = 0;
    private static DocumentType sInstance;
    public String documentName;
    public int documentType = NONE;
    public boolean checked;
    private Map<Integer, DocumentType> hashMap = new HashMap<>();

    private DocumentType() {
        // ApplicationLoader.context must already be set when getInstance is first called, since
        // every name is loaded from resources here.
        Context context = ApplicationLoader.context;

        hashMap.put(QUOTATIONS, new DocumentType(context.getString(R.string.document_html_doc_type_name_Quotations), QUOTATIONS));
        hashMap.put(ORDERS, new DocumentType(context.getString(R.string.document_html_doc_type_name_Orders), ORDERS));
        hashMap.put(DELIVERY_NOTES, new DocumentType(context.getString(R.string.document_html_doc_type_name_DeliveryNotes), DELIVERY_NOTES));
        hashMap.put(INVOICES, new DocumentType(context.getString(R.string.document_html_doc_type_name_Invoices), INVOICES));
        hashMap.put(RETURNS, new DocumentType(context.getString(R.string.document_html_doc_type_name_Returns), RETURNS));
        hashMap.put(A_R_CREDIT, new DocumentType(context.getString(R.string.document_html_doc_type_name_A_R_Credit), A_R_CREDIT));

        hashMap.put(-123, new DocumentType("dfsdf", A_R_CREDIT));

    }

    private DocumentType(String documentName, int documentType) {
        this.documentName = documentName;
        this.documentType = documentType;
    }

    /**
     * Builds the registry on the first call and hands back that same object on later calls.
     */
    public static DocumentType getInstance() {
        if (sInstance == null)
            synchronized (DocumentType.class) {
                sInstance = new DocumentType();
            }
        return sInstance;
    }

    /**
     * Keeps input order and skips unknown or null codes. For example {4, 9, 1} yields the invoices
     * entry then the quotations entry, and a repeated code appears twice.
     */
    public List<DocumentType> getDocumentsList(Integer[] integers) {
        List<DocumentType> types = new ArrayList<>();
        for (Integer i : integers) {
            if (hashMap.containsKey(i)) types.add(hashMap.get(i));
        }
        return types;
    }

    /**
     * Returns null for any code with no entry, including NONE (0).
     */
    public String getDocumentName(int intDocType) {
        String documentName = null;
        if (hashMap != null && hashMap.containsKey(intDocType)) {
            try {
                documentName = Objects.requireNonNull(hashMap.get(intDocType)).documentName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return documentName;

    }

    /**
     * A null or non-numeric string falls back to 0, which has no entry, so the result is null. "3"
     * returns the delivery-notes name.
     */
    public String getDocumentName(String documentType) {

        int intDocType = 0;

        if (documentType != null) try {
            intDocType = Integer.parseInt(documentType);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return getDocumentName(intDocType);
    }

    /**
     * Returns the localized name, so list adapters that call toString display it directly.
     */
    @Override
    public String toString() {
        return documentName;
    }
}
