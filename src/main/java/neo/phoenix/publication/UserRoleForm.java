/*
 * Struts form behind the user role page: it holds the user name and one PublicationRole per
 * publication, in publication-name order. reset runs before Struts copies request parameters into
 * the form. It lists every publication, publishes the sorted list as the "publications" request
 * attribute and, when a "userName" request attribute is present, fills the owner, read and write
 * flags from the user's current roles. validate only checks that the named user exists.
 */
package neo.phoenix.publication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import neo.xredsys.api.IOAPI;
import neo.xredsys.api.NoSuchObjectException;
import neo.xredsys.api.ObjectLoader;
import neo.xredsys.api.Publication;
import neo.xredsys.api.User;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

public class UserRoleForm extends ActionForm {
    private String mUserName;
    private boolean mReadAll;
    private boolean mWriteAll;

    private PublicationRole[] mPublicationRoles;

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String pUserName) {
        mUserName = pUserName;
    }

    public boolean isReadAll() {
        return mReadAll;
    }

    public void setReadAll(boolean pReadAll) {
        mReadAll = pReadAll;
    }

    public boolean isWriteAll() {
        return mWriteAll;
    }

    public void setWriteAll(boolean pWriteAll) {
        mWriteAll = pWriteAll;
    }

    public PublicationRole[] getPublicationRoles() {
        return mPublicationRoles;
    }

    public void setPublicationRoles(PublicationRole[] pPublicationRoles) {
        mPublicationRoles = pPublicationRoles;
    }

    /**
     * A NoSuchObjectException from the lookup becomes an e.user_not_found error on the userName
     * field; other exceptions are not caught here.
     */
    public ActionErrors validate(ActionMapping pActionMapping, HttpServletRequest pRequest) {
        ObjectLoader objectLoader = IOAPI.getAPI().getObjectLoader();
        ActionErrors actionErrors = new ActionErrors();

        try {
            objectLoader.getUser(mUserName);
        } catch (NoSuchObjectException ignore) {
            actionErrors.add("userName", new ActionMessage("e.user_not_found"));
        }

        return actionErrors;
    }

    @Override
    public void reset(ActionMapping pActionMapping, HttpServletRequest pRequest) {
        ObjectLoader objectLoader = IOAPI.getAPI().getObjectLoader();
        List<Publication> publications = new ArrayList<Publication>(Arrays.asList(objectLoader.getPublications()));
        Collections.sort(publications, new Comparator<Publication>() {
            @Override
            public int compare(Publication pPublication1, Publication pPublication2) {
                // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha" because
                // upper-case letters have lower code points.
                return pPublication1.getName().compareTo(pPublication2.getName());
            }
        });
        pRequest.setAttribute("publications", publications);
        // The name comes from the request attribute that UserRoleAction sets on success, not from
        // a request parameter, so it is null here when that attribute is absent.
        mUserName = (String) pRequest.getAttribute("userName");
        // There is one entry per publication, so mPublicationRoles[i] and publications.get(i)
        // always describe the same publication.
        mPublicationRoles = new PublicationRole[publications.size()];

        for (int i = 0; i < publications.size(); i++) {
            mPublicationRoles[i] = new PublicationRole();

            Publication publication = publications.get(i);
            int publicationId = publication.getId();
            mPublicationRoles[i].setPublicationId(publicationId);

            // Load current roles for user and publication
            if (!StringUtils.isBlank(mUserName)) {
                // When the user name is blank or missing, every entry keeps read, write and owner
                // false.
                User user = objectLoader.getUser(mUserName);
                if (user.getOwnerPublicationId() == publicationId) {
                    // mark the user's own publication
                    mPublicationRoles[i].setOwnerPublication(true);
                }
                // editor maps to the write flag and reader to the read flag, the same pairing that
                // UserRoleAction uses when it computes role changes.
                if (objectLoader.hasRole(user, publication, "editor")) {
                    mPublicationRoles[i].setWrite(true);
                }
                if (objectLoader.hasRole(user, publication, "reader")) {
                    mPublicationRoles[i].setRead(true);
                }
            }
        }
    }

    /**
     * Row model for one publication: read and write are the reader and editor flags that
     * UserRoleAction turns into role changes, and ownerPublication, set only by reset, marks the
     * user's own publication.
     */
    public static class PublicationRole {
        private int mPublicationId;
        private String mPublicationName;
        private boolean mRead;
        private boolean mWrite;
        private boolean mOwnerPublication;

        public int getPublicationId() {
            return mPublicationId;
        }

        public void setPublicationId(int pPublicationId) {
            mPublicationId = pPublicationId;
        }

        public String getPublicationName() {
            return mPublicationName;
        }

        public void setPublicationName(String pPublicationName) {
            mPublicationName = pPublicationName;
        }

        public boolean isRead() {
            return mRead;
        }

        public void setRead(boolean pRead) {
            mRead = pRead;
        }

        public boolean isWrite() {
            return mWrite;
        }

        public void setWrite(boolean pWrite) {
            mWrite = pWrite;
        }

		public boolean isOwnerPublication() {
			return mOwnerPublication;
		}

		public void setOwnerPublication(boolean ownerPublication) {
			this.mOwnerPublication = ownerPublication;
		}
    }
}
