/*
 * Holds one item-details response: an error code, two messages and a Data payload whose public
 * fields match the response keys, with prices as doubles and ids as ints.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import java.io.Serializable;

public class ItemDetails implements Serializable {

    public int error_code;
    public String debug_message;
    public String client_message;
    public Data data;

    public class Data {
        public int item_group_id;
        public int avitem;
        public int storage_id;
        public double sale_nis;
        public double sale_mtc;
        public double cost_nis;
        public double cost_mtc;
        public String location;
        public String barcode;
        public String item_part_num;
        public String item_extended_description;
        public String item_name;
        public String picture_link;
    }
}
