package neo.phoenix.base;

import neo.util.StringUtil;

public abstract class ObjectForm extends FormBase {
	
	/**
	 * General form of Phoenix objects. The two fields in this class,
	 * id and pubId contain the information needed to identify the
	 * application object that is the subject of the form.
	 * 
	 * Ensure all subclasses of ObjectForm provide a public constructor
	 * with no parameters.
	 * 
	 */

	private String id;
	private String pubId;
	
	/* This object can be connected to a workitem; if it is,
	        the parentWorkItemId points to this workitem. */
	private String parentWorkItemId;
	
    public void setId(String id) {
		this.id = id;
    }

	public String getId() {
		// Never returns null: an unset id reads as the empty string, so callers can compare or
		// concatenate it without a null check.
		return this.id == null ? "" : id;
    }

	/**
	 * Returns -1 both for an unset or empty id and for one that is not a whole number, e.g. "12a",
	 * so callers cannot tell these cases apart.
	 */
	public int getIdInt() {
        try {
            return StringUtil.isEmpty(id) ? -1 : Integer.parseInt(id);
		} catch (NumberFormatException e) {
            return -1;
		}
    }
	
	public void setPubId(String newPubId) {
		this.pubId = newPubId;
	}

	public String getPubId() {
		return this.pubId;
	}

	/**
	 * Falls back to defaultPubId when pubId is unset or does not parse. Unlike getId, getPubId
	 * itself may return null.
	 */
	public int getPubIdInt(int defaultPubId) {
		if (getPubId()!=null)
			try {
				return Integer.parseInt(getPubId());
			} catch (Exception e) {
				return defaultPubId;
			}
		else
			return defaultPubId;
    }
	
	public void setParentWorkItemId(String parentWorkItemId) {
		this.parentWorkItemId = parentWorkItemId;
	}

	public String getParentWorkItemId() {
		return parentWorkItemId;
	}
	
	/* Introspective identification for instances; in some occasions, the object
	 * type and hashKey can be extracted by introspection but this is not generally
	 * possible if the form represents a list of objects or a template.
	 */
	public abstract int getObjectType();
	
	private String mLockedBy;
	protected String readOnly;
	
	public void setReadOnly(String newReadOnly) {
	    this.readOnly = newReadOnly;
	}
	
	public String getReadOnly() {
	    return this.readOnly;
	}
	
	/**
	 * Final, so subclasses cannot change how the lock holder is stored or read.
	 */
	public final String getLockedBy() {
		return mLockedBy;
	}
	
	public final void setLockedBy(final String pLockedBy) {
		this.mLockedBy = pLockedBy;
	}
	
}
