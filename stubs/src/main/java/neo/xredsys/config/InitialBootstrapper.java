// Stand-in for the content engine's API: tells whether the engine has finished booting.
package neo.xredsys.config;

import neo.xredsys.store.Store;

public class InitialBootstrapper {

    /** The engine is booted once its store has read the seed. */
    public boolean isBootstrapped() {
        return Store.get() != null;
    }
}
