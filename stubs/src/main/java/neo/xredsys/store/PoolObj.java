// Stand-in for the content engine's API: a list, inbox or index page of a section.
package neo.xredsys.store;

import neo.xredsys.api.Pool;

public class PoolObj extends Obj implements Pool {

    PoolObj(Store pStore, int pId) {
        super(pStore, Store.POOL, pId);
    }

    public String getName() {
        return cur().s("name");
    }
}
