/*
 * Carries a response envelope of error code, debug message and client message whose data block
 * holds a list of document summary rows, all exposed as public fields.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import java.io.Serializable;

public class DocumentList implements Serializable {

    public int error_code;
    public String debug_message;
    public String client_message;
    public Data data;

    public class Data {
        /**
         * The row class below is named List, which hides java.util.List inside Data, so the
         * collection type must be written fully qualified.
         */
        public java.util.List<List> document_list;

        public class List {
            public int document_type;
            public String document_type_name;
            public int document_number;
            public String document_date;
            public String document_time;
            public int customer_id;
            public String customer_name;
            public double amount;
            public double amount_exempt;
            public double total_vat;
            public int agent_id;
            public boolean is_cancelled;
            public boolean is_accounting;
            public String order;
            public int sort_code;

        }
    }

}
