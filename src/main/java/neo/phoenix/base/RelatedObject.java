/*
 * Holds a reference to one application object as three strings (type, id, publication id) plus a
 * map of string attributes. setTargetObject and getTargetObject convert between those strings and
 * an IOHashKey, so getTargetObject needs type and publication strings that parse as integers.
 * Equality and hashing use only the three identifying strings, never the attributes.
 */
package neo.phoenix.base;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import neo.xredsys.api.IOHashKey;

import org.apache.log4j.Category;

public class RelatedObject {
    private Map attributes;
    private String id;
    private String type;
    private String publicationId;
    protected final Category LOGGER;
    /**
     * Fills type, id and publicationId from the key at once, so getTargetObject works on the new
     * instance.
     */
    protected RelatedObject(IOHashKey key) {
        attributes = new HashMap();
        // The category is named after the runtime class, so a subclass logs under its own name.
        LOGGER = Category.getInstance(this.getClass());
        setTargetObject(key);
    }
    public RelatedObject() {
        attributes = new HashMap();
        LOGGER = Category.getInstance(this.getClass());
    }
    public String getPublicationId() {
        return this.publicationId;
    }
    public void setPublicationId(String v) {
        this.publicationId = v;
    }
    public String getId() {
        return this.id;
    }
    public void setId(String v) {
        this.id = v;
    }
    public String getType() {
        return this.type;
    }
    public void setType(String v) {
        this.type = v;
    }
    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }
    public void removeAttribute(String name) {
        attributes.remove(name);
    }
    public String getAttribute(String name) {
        return (String) attributes.get(name);
    }
    /**
     * Both accessors return new copies, so changing the returned set or map leaves this object's
     * attributes unchanged.
     */
    public Set getAttributeNames() {
        return new HashSet(attributes.keySet());
    }
    public Map getAttributes() {
        return new HashMap(attributes);
    }
    /**
     * Returns a HashKey objects corresponding to this relation object.
     */
    public IOHashKey getTargetObject() {
        int objectType = Integer.parseInt(type);
        // Create a value of -1 when the id is null, useful to
        // represent non existing targets in templates.
        // Clients are expected to perform a check for this value.
        int objectId = -1;
        // Only a null id falls back to -1; type and publicationId must parse as integers. Example:
        // type "5", id null, publication "1" give IOHashKey(5, -1, 1).
        if(id!=null)
            objectId = Integer.parseInt(id);
        int pubId = Integer.parseInt(publicationId);
        return new IOHashKey(objectType, objectId, pubId);
    }
    public void setTargetObject(IOHashKey o) {
        // Numbers are kept as decimal strings, e.g. IOHashKey(5, 42, 1) gives type "5", id "42",
        // publicationId "1".
        this.type = String.valueOf(o.getObjectType());
        this.id = String.valueOf(o.getObjectId());
        this.publicationId = String.valueOf(o.getPublicationId());
    }
    @Override
    public int hashCode() {
        // Weights id by 1, type by 37 and publicationId by 37*37, using 37 and 1369 for a null
        // type or publicationId, matching the three fields equals compares.
        return (id==null?0:id.hashCode())
                +(type==null?37:type.hashCode()*37)
                +(publicationId==null?1369:publicationId.hashCode()*37*37);
    }
    @Override
    public boolean equals(Object o) {
        if((o instanceof RelatedObject)==false)
            return false;
        RelatedObject x = (RelatedObject) o;
        return (id==null?x.id==null:id.equals(x.id))
                &&(type==null?x.type==null:type.equals(x.type))
                &&(publicationId==null?x.publicationId==null:publicationId.equals(x.publicationId));
    }
    public void ensureStandardAttributes() {
    }
    @Override
    public String toString() {
        return "RelatedObject(" + this.id + ":" + this.type + ":" + this.publicationId + ");";
    }
}
