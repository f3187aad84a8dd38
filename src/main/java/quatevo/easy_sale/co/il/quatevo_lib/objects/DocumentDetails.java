/*
 * Carries the response for one document's full details: an error code with debug and client
 * messages, plus a Data block with header, customer, company and total values and lists of item
 * lines and payment lines. It has no methods; callers set and read the public fields directly.
 * Every nested class is a non-static inner class, so each Items or Payments instance is tied to a
 * Data instance and each Data to its outer DocumentDetails, and all of them implement Serializable
 * so the whole tree can be serialized together.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import java.io.Serializable;
import java.util.List;

public class DocumentDetails implements Serializable {

    public int error_code;
    public String debug_message;
    public String client_message;
    public Data data;

    public class Data implements Serializable {

        /**
         * document_type and document_number are strings here, whereas DocumentCopy and
         * DocumentList hold them as ints.
         */
        public String document_type;
        public String document_number;
        public String document_date;
        public String documnet_time;
        public int agent_id;
        public int customer_id;
        public String customer_name;
        public String customer_address;
        public String customer_phone;
        public String customer_city;
        public int customer_zipcode;
        public int customer_id_number;
        public double discount_percent;
        public double discount_amount;
        public int currency_id;
        public double exchange_rate;
        public double total_without_vat;
        public double total_vat;
        public String vat_percent;
        public double document_total;
        public double receipt_total;
        public String document_due_date;
        public List<Items> items;
        public List<Payments> payments;
        public String comments;
        public String order;
        public String company_name;
        public String company_address;
        public String company_phone;
        public String company_fax;
        public int reference;
        public int company_id;
        public int crm_user_id;

        public class Items implements Serializable {
            public int line;
            public int item_id;
            public String catalog_number;
            public String description;
            public double quantity;
            public int storage_id;
            public double discount;
            public double bruto_price_nis;
            public double price_nis;
            public double total_line;
        }

        public class Payments implements Serializable {
            public int line_number;
            public String payment_type;
            public int bank;
            public int branch;
            public String account_number;
            public int check_number;
            public String due_date;
            public double amount;
            public String details;
        }

    }

}
