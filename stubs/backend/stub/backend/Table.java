// Part of the back end stand-in (see BackendServer): a generic in-memory record store (one per
// kind of record), records as JSONObjects, ids numbered from 1 in insertion order.
package stub.backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Table {
    public final String idField;
    private final Map<String, JSONObject> rows = new LinkedHashMap<String, JSONObject>();
    private int next = 1;

    Table(String idField) {
        this.idField = idField;
    }

    /** Stores the record under the next id, written into its id field, and returns it. */
    public JSONObject add(JSONObject record) {
        String id = String.valueOf(next++);
        try {
            record.put(idField, id);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        rows.put(id, record);
        return record;
    }

    public JSONObject get(String id) {
        return rows.get(id);
    }

    public JSONObject remove(String id) {
        return rows.remove(id);
    }

    /** All records, oldest first. */
    public List<JSONObject> all() {
        return new ArrayList<JSONObject>(rows.values());
    }

    /** The records whose field equals value (compared as text). */
    public List<JSONObject> where(String field, String value) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject r : rows.values()) {
            if (value.equals(r.optString(field, null))) {
                out.add(r);
            }
        }
        return out;
    }

    /** The newest record whose field equals value, or null. */
    public JSONObject last(String field, String value) {
        List<JSONObject> found = where(field, value);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }
}
