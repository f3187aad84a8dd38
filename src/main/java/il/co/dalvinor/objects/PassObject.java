/*
 * Groups a View, an Item, an int position and a List of Item into one object with public fields,
 * set by the constructor without null checks.
 */
package il.co.dalvinor.objects;

import android.view.View;

import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;

import java.util.List;

public class PassObject {
    public View view;
    public Item item;
    public int position;
    public List<Item> srcList;

    public PassObject(View view, Item item, int position, List<Item> srcList) {
        this.view = view;
        this.item = item;
        this.position = position;
        this.srcList = srcList;
    }

}
