// Stand-in for the content engine's API: one stored record (the fields of an engine object).
package neo.xredsys.store;

import java.util.HashMap;

public class Rec extends HashMap<String, Object> {

    public Rec copy() {
        return (Rec) clone();
    }

    public Rec with(String pKey, Object pValue) {
        put(pKey, pValue);
        return this;
    }

    public String s(String pKey) {
        Object value = get(pKey);
        return value == null ? null : value.toString();
    }

    public int i(String pKey) {
        Object value = get(pKey);
        return value == null ? -1 : ((Number) value).intValue();
    }

    public boolean b(String pKey) {
        return Boolean.TRUE.equals(get(pKey));
    }
}
