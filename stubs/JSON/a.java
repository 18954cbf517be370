// Stands in for the JSON library's array (JSON.a); hands on to org.json.JSONArray.
package JSON;

import org.json.JSONArray;

public class a {

	final JSONArray array;

	public a() {
		array = new JSONArray();
	}

	public a(String text) throws JSONException {
		try {
			array = new JSONArray(text);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/** Length. */
	public int a() {
		return array.length();
	}

	/** Object at index. */
	public b b(int index) throws JSONException {
		try {
			return new b(array.getJSONObject(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/** Adds a value; a JSON.b nests as an object. */
	public void a(Object value) {
		array.put(value instanceof b ? ((b) value).object : value);
	}

	@Override
	public String toString() {
		return array.toString();
	}
}
