/*
 * Wraps a list of BPCard objects for bulk transfer: createJSONObject nests each card's JSON beside
 * a token, and parcelJSONObject appends cards from a server reply to the held list.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BPCardList extends ESObject implements Serializable{
	/**
	 * Neither the constructor nor the setter copies the list, so the caller's list is shared and
	 * parcelJSONObject adds to it.
	 */
	private ArrayList<BPCard> bp_list;

	public BPCardList(ArrayList<BPCard> bp_list) {
		this.bp_list = bp_list;
	}

	public BPCardList()
	{
		bp_list = new ArrayList<BPCard>();
	}

	public ArrayList<BPCard> getBp_list() {
		return bp_list;
	}

	public void setBp_list(ArrayList<BPCard> bp_list) {
		this.bp_list = bp_list;
	}


	@Override
	public JSONObject createJSONObject() {
		JSONObject ret = new JSONObject();
		try
		{
			ret.put("Token", super.getToken());
			
			// Each card is serialized into "customer_list", the key parcelJSONObject reads
			JSONArray bplist_order = new JSONArray();
			// Each card's createJSONObject clears the Task_Add_Card and Task_Update_Card flags, so
			// only the first card in the list can carry api_token.
			for(int i=0; i<bp_list.size(); i++)
				bplist_order.put(bp_list.get(i).createJSONObject());
			ret.put("customer_list", bplist_order);
		}
		catch (JSONException e)
		{e.printStackTrace();}
		
		return ret;
	}

	@Override
	public boolean parcelJSONObject(String jsonObject) {
		try
		{	
			JSONObject o = new JSONObject(jsonObject);
			// The reply must look like {"error_code":0,"data":{"customer_list":[...]}}; any other
			// code returns false before the list is touched.
			if(o.getInt("error_code") != 0) return false;

			o = o.getJSONObject("data");
			JSONArray bps = o.getJSONArray("customer_list");

			for(int i=0; i<bps.length(); i++)
			{
				BPCard bp = new BPCard();
				// The card's own result is not checked and existing entries are kept, so parsing
				// twice into one list holds both sets of cards.
				bp.parcelJSONObject(bps.getJSONObject(i).toString());
				bp_list.add(bp);
			}
			return true;
		}
		catch (JSONException e){
			return false;
		}
	}

	@Override
	public ContentValues getContentValues()
	{
		return null; // not relevant to this class
	}
}
