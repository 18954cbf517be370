// Stands in for the JSON library's checked exception (JSON.JSONException); wraps org.json's.
package JSON;

public class JSONException extends Exception {

	public JSONException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
