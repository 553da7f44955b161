// Stand-in for the content engine's API: one hit of a search, its fields by name ("docId" is the object's id).
package neo.xredsys.content.search;

import java.util.Map;

public class SearchHit {
    private final Map<String, Object> mFields;

    public SearchHit(Map<String, Object> pFields) {
        mFields = pFields;
    }

    public Object getField(String pName) {
        return mFields.get(pName);
    }
}
