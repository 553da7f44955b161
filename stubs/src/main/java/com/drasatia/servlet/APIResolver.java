// Stand-in for the content engine's API: resolves publications and section paths for servlets.
package com.drasatia.servlet;

import neo.xredsys.api.IOAPI;
import neo.xredsys.api.NoSuchObjectException;
import neo.xredsys.api.Publication;
import neo.xredsys.api.Section;

public class APIResolver {

    public Publication getPublication(String pName) {
        Publication publication = IOAPI.getAPI().getObjectLoader().getPublication(pName);
        if (publication == null) {
            throw new NoSuchObjectException("Publication " + pName + " is not known");
        }
        return publication;
    }

    public Section getSection(int pId) {
        return IOAPI.getAPI().getObjectLoader().getSection(pId);
    }

    /**
     * Follows the path's segments down from pRoot by the sections' directory names ("" is the
     * root itself); the path left over is what no subsection matched.
     */
    public SectionWrapper navigateSectionForPath(Section pRoot, String pPath) {
        Section current = pRoot;
        String rest = pPath == null ? "" : pPath.replaceAll("^/+|/+$", "");
        while (!rest.isEmpty()) {
            String segment = rest.split("/", 2)[0];
            Section next = null;
            for (Section child : current.getSubSections()) {
                if (segment.equals(child.getDirectoryName())) {
                    next = child;
                }
            }
            if (next == null) {
                break;
            }
            current = next;
            rest = rest.substring(segment.length()).replaceAll("^/+", "");
        }
        return new SectionWrapper(current.getId(), rest);
    }
}
