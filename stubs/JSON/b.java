// Stands in for the JSON library's object (JSON.b); hands on to org.json.JSONObject.
package JSON;

import org.json.JSONObject;

public class b {

	final JSONObject object;

	public b() {
		object = new JSONObject();
	}

	b(JSONObject object) {
		this.object = object;
	}

	public b(String text) throws JSONException {
		try {
			object = new JSONObject(text);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/** Value of name; an array value prints as JSON text. */
	public Object a(String name) throws JSONException {
		try {
			return object.get(name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/** String value of name. */
	public String b(String name) throws JSONException {
		try {
			return object.getString(name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/** Puts a double, a String or a JSON.a (nested as an array). */
	public void a(String name, Object value) throws JSONException {
		try {
			object.put(name, value instanceof a ? ((a) value).array : value);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	@Override
	public String toString() {
		return object.toString();
	}
}
