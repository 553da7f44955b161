// Stand-in for the content engine's API: makes new, not yet created objects.
package neo.xredsys.api;

import neo.xredsys.store.Store;

public class ObjectFactory {
    private final Store mStore;

    ObjectFactory(Store pStore) {
        mStore = pStore;
    }

    public Person createPerson() {
        return (Person) mStore.fresh(Store.PERSON);
    }

    public User createUser() {
        return (User) mStore.fresh(Store.PERSON);
    }

    public UserGroup createUserGroup() {
        return (UserGroup) mStore.fresh(Store.USER_GROUP);
    }

    public Section createSection() {
        return (Section) mStore.fresh(Store.SECTION);
    }

    public AgreementInfo createAgreementInfo() {
        return (AgreementInfo) mStore.fresh(Store.AGREEMENT);
    }
}
