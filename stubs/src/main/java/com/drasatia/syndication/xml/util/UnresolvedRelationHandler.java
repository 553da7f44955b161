// Stand-in for the content engine's API: keeps the relations imports could not resolve, and retries them.
package com.drasatia.syndication.xml.util;

import com.drasatia.syndication.xml.handler.UnresolvedRelation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import neo.xredsys.api.IllegalOperationException;
import neo.xredsys.api.NoSuchObjectException;

import org.apache.log4j.Logger;

public class UnresolvedRelationHandler {
    private static final Logger LOGGER = Logger.getLogger(UnresolvedRelationHandler.class);
    private static final List<UnresolvedRelation> PENDING = new ArrayList<UnresolvedRelation>();

    public static void add(UnresolvedRelation pRelation) {
        synchronized (PENDING) {
            PENDING.add(pRelation);
        }
    }

    /**
     * Retries every pending relation: "resolved" lists those set now (no longer pending),
     * "unresolved" those still pending. Relations of deleted objects are dropped.
     */
    public Map<String, List<UnresolvedRelation>> updateAllUnresolvedContentRelation() {
        List<UnresolvedRelation> resolved = new ArrayList<UnresolvedRelation>();
        List<UnresolvedRelation> unresolved = new ArrayList<UnresolvedRelation>();
        synchronized (PENDING) {
            for (Iterator<UnresolvedRelation> it = PENDING.iterator(); it.hasNext();) {
                UnresolvedRelation relation = it.next();
                try {
                    if (relation.resolve()) {
                        resolved.add(relation);
                        it.remove();
                    }
                    else {
                        unresolved.add(relation);
                    }
                }
                catch (NoSuchObjectException e) {
                    it.remove();
                }
                catch (IllegalOperationException e) {
                    LOGGER.warn("Cannot set relation to " + relation.getRelationURI() + ": " + e.getMessage());
                    unresolved.add(relation);
                }
            }
        }
        Map<String, List<UnresolvedRelation>> result = new HashMap<String, List<UnresolvedRelation>>();
        result.put("resolved", resolved);
        result.put("unresolved", unresolved);
        return result;
    }
}
