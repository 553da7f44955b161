/*
 * Holds the request values the delete flow passes along (searchResult, clear, action, used and
 * access) as plain strings, with object type -1 and a validation that always succeeds. As a
 * ParentForm it accepts a child search form's selection. Only a PersonSearchForm yields entries,
 * which are added as type 9 keys to the "author" relation.
 */
package neo.phoenix.base;

import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import neo.phoenix.person.PersonSearchForm;
import neo.xredsys.api.IOHashKey;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

/**
 * The "Search result" form used to delete Objects.
 */
public class DeleteObjectsForm extends MultiplePageForm implements ParentForm {
    
    private String	searchResult;
    private String	clear;
    private String	action;
    private String	used;
    private String  access;

    public String getSearchResult() {
        return searchResult;
    }

    public void setSearchResult(String string) {
        searchResult = string;
    }

    public String getClear() {
        return clear;
    }

    public void setClear(String string) {
        clear = string;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String string) {
        action = string;
    }

    public String getUsed() {
        return used;
    }

    public void setUsed(String string) {
        used = string;
    }

	public String getAccess() {
		return access;
	}

	public void setAccess(String string) {
		access = string;
	}

	/**
	 * Default Objecttype, this form only allows 
	 * to delete mixed objects
	 */
	public int getObjectType() {
		return -1;
	}

	/**
	 * By default provides for success
	 */
	public ActionErrors validate(
			Set valFields,
			ActionMapping actionMapping,
			HttpServletRequest request) {
		return new ActionErrors();
	}

	public String getWorkItemType() {
		return "";
	}

	public void acceptChildForm(ChildForm actionForm) {
		if( actionForm instanceof AbstractSearchForm ) {
			final AbstractSearchForm	form = (AbstractSearchForm)actionForm;
			final Iterator i = form.getSelectedItems().iterator();
			while( i.hasNext() ) {
			    
				// Selected items must be Strings, either "objId:pubId" or a bare id.
				final String objectIdPublicationId = (String)i.next();
				
				int publicationId = -1;
				int objectId = -1;
				int colonPosition;
				
				// Example: "17:2" gives object 17 in publication 2, while "17" gives object 17
				// with publication -1.
				if( (colonPosition = objectIdPublicationId.indexOf( ":" )) != -1 ) {
				    objectId = Integer.parseInt( objectIdPublicationId.substring( 0, colonPosition ) );
				    publicationId = Integer.parseInt( objectIdPublicationId.substring( colonPosition + 1 ) );
				}
				else {
				    objectId = Integer.parseInt( objectIdPublicationId );
				}
				int objectType = -1;
				if( actionForm instanceof PersonSearchForm ) {
					objectType = 9;
				}
				IOHashKey object = new IOHashKey( objectType, objectId, publicationId );
				
				// For search forms other than PersonSearchForm the type stays -1, so the key is
				// built but never stored.
				if( objectType != -1 ) {
				    switch( objectType ) {
					    case 9:
						    // The contains check keeps each key only once in the "author" relation
						    // when the same item is accepted again.
						    if( !getRelations( "author" ).contains( object ) ) {
						        getRelations( "author" ).addItem( object );
					        }
						    break;
				    }
			    }
    		}

		}
	}

}
