/*
 * Groups a View, a BPCard, an int position and a List of BPCard into one object with public
 * fields; the constructor stores the given list reference itself, with no null checks.
 */
package il.co.dalvinor.objects;

import android.view.View;

import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;

import java.util.List;

public class PassObjectBP {
    public View view;
    public BPCard bpCard;
    public int position;
    public List<BPCard> bpCardList;

    public PassObjectBP(View view, BPCard bpCard, int position, List<BPCard> bpCardList) {
        this.view = view;
        this.bpCard = bpCard;
        this.position = position;
        this.bpCardList = bpCardList;
    }
}
