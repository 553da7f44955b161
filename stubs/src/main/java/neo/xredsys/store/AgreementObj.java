// Stand-in for the content engine's API: the agreement of a section, and its transaction.
package neo.xredsys.store;

import neo.xredsys.api.AgreementInfoTransaction;

public class AgreementObj extends Obj implements AgreementInfoTransaction {

    AgreementObj(Store pStore, int pId) {
        super(pStore, Store.AGREEMENT, pId);
    }

    public String getAgreementInfo() {
        return cur().s("info");
    }

    public int getAgreementType() {
        return cur().i("agreementType");
    }

    public void setAgreementType(int pTypeId) {
        set("agreementType", pTypeId);
    }

    public void setAgreementInfo(String pText) {
        set("info", pText);
    }

    public void setDescription(String pText) {
        set("description", pText);
    }
}
