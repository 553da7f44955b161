// Stand-in for the content engine's API: a bus of components named by path, with child buses.
package neo.nursery;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A bus is identified by a path ("/" for a root bus). A child bus at path P holds the components
 * whose paths lie below P ("P/..."); a component is kept on the deepest bus whose path lies above
 * its own. getComponentNames lists a bus's own components only, by their full paths; lookups on a
 * bus also find the components of its child buses.
 */
public class Bus {
    private final String mIdentifier;
    private final String mDisplayName;
    private final Map<String, Object> mComponents = new LinkedHashMap<String, Object>();
    private final List<Bus> mChildren = new ArrayList<Bus>();

    public Bus(String pIdentifier, String pDisplayName) {
        mIdentifier = pIdentifier;
        mDisplayName = pDisplayName;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public synchronized Iterator<String> getComponentNames() {
        return new ArrayList<String>(mComponents.keySet()).iterator();
    }

    public synchronized List<Bus> getChildren() {
        return new ArrayList<Bus>(mChildren);
    }

    /** @return the component at the path, or null when there is none. */
    public Object lookupSafe(String pPath) {
        Bus bus = busFor(pPath);
        synchronized (bus) {
            return bus.mComponents.get(pPath);
        }
    }

    public Object lookup(String pPath) throws BusException {
        Object component = lookupSafe(pPath);
        if (component == null) {
            throw new BusException("No component at " + pPath + " on bus " + mIdentifier);
        }
        return component;
    }

    public void register(String pPath, Object pComponent) {
        Bus bus = busFor(pPath);
        synchronized (bus) {
            bus.mComponents.put(pPath, pComponent);
        }
    }

    /**
     * Adds a child bus at the path, below the deepest bus that lies above it. Declare parents
     * before their children, and buses before the components that go on them.
     */
    public Bus addChildBus(String pPath, String pDisplayName) {
        Bus parent = busFor(pPath);
        Bus child = new Bus(pPath, pDisplayName);
        synchronized (parent) {
            parent.mChildren.add(child);
        }
        return child;
    }

    private boolean holds(String pPath) {
        return "/".equals(mIdentifier) || pPath.startsWith(mIdentifier + "/");
    }

    private Bus busFor(String pPath) {
        for (Bus child : getChildren()) {
            if (child.holds(pPath)) {
                return child.busFor(pPath);
            }
        }
        return this;
    }

    public String toString() {
        return mIdentifier;
    }
}
