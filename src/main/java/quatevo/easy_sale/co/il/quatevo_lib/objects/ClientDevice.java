/*
 * Carries a device id, a Firebase messaging token and an optional group name, and turns them into
 * a JSON object for sending.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientDevice
{
	private String device_id;
	private String firebase_token;
	private String group_name;

	public ClientDevice(){}

	public ClientDevice(String device_id, String firebase_token){
		this.device_id=device_id;
		this.firebase_token=firebase_token;
	}

	public ClientDevice(String device_id, String firebase_token, String group_name){
		this.device_id=device_id;
		this.firebase_token=firebase_token;
		this.group_name=group_name;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getFirebase_token() {
		return firebase_token;
	}

	public void setFirebase_token(String firebase_token) {
		this.firebase_token = firebase_token;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public JSONObject createJSONObject() {
		JSONObject ret = new JSONObject();
		try
		{
			ret.put("device_id",device_id);
			ret.put("firebase_token",firebase_token);
			// With the two-argument constructor group_name is null, and put with null drops the
			// key, so the JSON then has only device_id and firebase_token.
			ret.put("group_name",group_name);
		}
		catch (JSONException e)
		{e.printStackTrace();}

		return ret;
	}
}
