/*
 * Loads every document type from the library database once, in the constructor, into a map keyed
 * by type number. Later calls only read that map: getDocumentsList turns an array of numbers into
 * matching entries, and getDocumentName looks up one name.
 */
package il.co.dalvinor.objects;

import android.content.Context;

import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.DocumentTypeList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DocumentType {

    /**
     * If two entries share a type number, the later one replaces the earlier.
     */
    private Map<Integer, DocumentTypeList> hashMap = new HashMap<>();
    private Context mContext;
    public String documentName;


    public DocumentType(Context context) {
        mContext = context;
        DB_QuateVo_Handler DB_handler = new DB_QuateVo_Handler(mContext);

        List<DocumentTypeList> myDocuments;
        myDocuments = DB_handler.getDocumentTypeLists();

        for (DocumentTypeList documentNames : myDocuments)
            hashMap.put(documentNames.getDocument_type(), documentNames);
    }

    @Override
    public String toString() {

        // documentName is a public field not set anywhere here, so this returns whatever a caller
        // assigned, or null.
        return documentName;

    }


    /**
     * Keeps the order of the input array and skips numbers with no entry; a number repeated in the
     * input appears twice in the result.
     */
    public List<DocumentTypeList> getDocumentsList(Integer documents[]) {

        List<DocumentTypeList> documentTypeLists = new ArrayList<>();

        for (Integer document : documents) {

            if (hashMap.containsKey(document))
                documentTypeLists.add(hashMap.get(document));

        }
        return documentTypeLists;

    }

    /**
     * Returns null for an unknown type, and also when reading the entry's name throws.
     */
    public String getDocumentName(int document) {
        String name = null;
        if (hashMap != null) if (hashMap.containsKey(document)) {
            try {
                name = Objects.requireNonNull(hashMap.get(document)).getDocument_name();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return name;


    }
}
