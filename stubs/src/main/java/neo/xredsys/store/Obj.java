// Stand-in for the content engine's API: the common part of every engine object and transaction.
package neo.xredsys.store;

import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.IOObject;
import neo.xredsys.api.IOTransaction;
import neo.xredsys.api.IllegalOperationException;

/**
 * A view reads its record from the store on every call. A transaction (a locked copy, or a new
 * object before create()) reads and writes its draft; update() stores the draft.
 */
public abstract class Obj implements IOObject, IOTransaction {
    protected final Store mStore;
    private final int mType;
    protected int mId;
    protected Rec mDraft;
    private Rec mLast;
    String mLockedBy;

    protected Obj(Store pStore, int pType, int pId) {
        mStore = pStore;
        mType = pType;
        mId = pId;
    }

    /** Makes this object a new, not yet created object. */
    public Obj fresh() {
        begin(new Rec().with("id", -1), Store.currentUserName());
        return this;
    }

    void begin(Rec pDraft, String pLockedBy) {
        mDraft = pDraft;
        mLockedBy = pLockedBy;
    }

    /** The draft, else the stored record; a deleted object keeps answering from the record it read last. */
    protected Rec cur() {
        if (mDraft != null) {
            return mDraft;
        }
        Rec rec = mStore.rec(mType, mId);
        mLast = rec != null ? rec : mLast;
        return mLast != null ? mLast : mStore.require(mType, mId);
    }

    protected void set(String pField, Object pValue) {
        if (mDraft == null) {
            throw new IllegalStateException("Object " + mType + ":" + mId + " is not locked");
        }
        mDraft.put(pField, pValue);
    }

    public int getId() {
        return mId;
    }

    public int getObjectType() {
        return mType;
    }

    public int getOwnerPublicationId() {
        return cur().i("pub");
    }

    public IOHashKey getHashKey() {
        return new IOHashKey(mType, mId, getOwnerPublicationId());
    }

    public boolean isLocked() {
        return mDraft != null ? mStore.isActive(this) : mStore.lockHolder(mType, mId) != null;
    }

    public IOTransaction lock() throws IllegalOperationException {
        if (mDraft != null && mId == -1) {
            return this;
        }
        return mStore.lock(this);
    }

    /** Stores a new object: gives it its id and keeps it locked by this transaction. */
    public void create() throws IllegalOperationException {
        if (mDraft == null || mId != -1) {
            throw new IllegalOperationException("Object " + mType + ":" + mId + " exists already");
        }
        mId = newId();
        mDraft.put("id", mId);
        beforeWrite();
        mStore.write(mType, mDraft);
        mStore.register(this);
    }

    protected int newId() throws IllegalOperationException {
        return mStore.nextId();
    }

    public void update() throws IllegalOperationException {
        checkActive();
        beforeWrite();
        mStore.write(mType, mDraft);
    }

    /** Checks and completes the draft before it is stored. */
    protected void beforeWrite() throws IllegalOperationException {
    }

    public void delete() throws IllegalOperationException {
        checkActive();
        onDelete();
        mStore.remove(mType, mId);
        mDraft = null;
    }

    /** Removes what refers to this object, before it is removed. */
    protected void onDelete() throws IllegalOperationException {
    }

    /** Releasing the transaction that deleted its object does nothing. */
    public void release() throws IllegalOperationException {
        if (mDraft == null && mId >= 0 && mStore.rec(mType, mId) == null) {
            return;
        }
        mStore.unlock(this);
        mDraft = null;
    }

    private void checkActive() throws IllegalOperationException {
        if (mDraft == null || !mStore.isActive(this)) {
            throw new IllegalOperationException("Object " + mType + ":" + mId + " is not locked");
        }
    }

    public boolean equals(Object pOther) {
        return pOther instanceof Obj && ((Obj) pOther).mType == mType && ((Obj) pOther).mId == mId
            && mId != -1;
    }

    public int hashCode() {
        return mType * 31 + mId;
    }

    public String toString() {
        return mType + ":" + mId;
    }
}
