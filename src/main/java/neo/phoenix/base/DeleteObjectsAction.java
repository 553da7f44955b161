/*
 * Deletes one object, named by deleteId and deletePubId, or else every selected item of a search
 * form, which may come from a parent work item. findObjects fills three collections: all
 * candidates, objects referenced by articles, and objects that may not be deleted. If any
 * candidate is referenced or forbidden and the request confirms neither deleteUsed nor
 * deletePossible, the user is redirected to a warning page. Otherwise eligible objects are
 * deleted, and their ids are removed from the search result kept in the session, unless "clear"
 * asks to empty that result. The form's selection is then cleared, and objects that were kept are
 * listed in the request.
 */
package neo.phoenix.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.access.AccessChecker;
import neo.util.StringUtil;
import neo.util.collection.FetchList;
import neo.xredsys.api.Article;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.IOObject;
import neo.xredsys.api.IOTransaction;
import neo.xredsys.api.Person;
import neo.xredsys.api.Publication;
import neo.xredsys.api.ReferenceEntity;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Structsbase class for deleting one or more objects
 */
public class DeleteObjectsAction extends AuthenticatedAction {
	
	/**
	 * Deletes the requested objects, or forwards to a warning page when some
	 * of them are in use or may not be edited.
	 */
	public ActionForward performAuthenticated(
		ActionMapping mapping,
		ActionForm actionForm,
		HttpServletRequest request,
		HttpServletResponse response) {

        ArrayList<IOObject>				allObjects = new ArrayList<IOObject>();
		HashSet<IOObject>				usedObjects = new HashSet<IOObject>();
		HashSet<IOObject>				access = new HashSet<IOObject>();
		
		final String parentId = request.getParameter( "parentWorkItemId" );
		AbstractSearchForm form = (AbstractSearchForm)actionForm;
		
		// When a parent work item id is given, that work item's search form supplies the selection
		// instead of the bound form.
		if (!StringUtils.isEmpty( parentId ) ) {
		    final WorkItem item = super.getWorkItemManager( request ).getWorkItem( parentId );
		    if (item.getForm() instanceof AbstractSearchForm) {
		        form = (AbstractSearchForm)item.getForm();
		    }
		}
        
        findObjects( form, request, allObjects, usedObjects, access );

		final boolean used;
		// Any non-empty deleteUsed value counts as true, even the text "false".
		if( !StringUtils.isEmpty( request.getParameter( "deleteUsed" ) ) ) {
			used = true;
		}
		else {
			used = false;
		}
		
		final boolean possible = StringUtil.getBoolean(	request.getParameter( "deletePossible" ) );

		final HashSet<Integer> deleteSet = new HashSet<Integer>();
		final ArrayList<IOObject>	nonDeleted = new ArrayList<IOObject>();
		
		// Example: no referenced objects but one forbidden object gives the warning page with
		// used=false and access=true.
		if( !used && !possible && (usedObjects.size() != 0 || access.size() != 0) ) {
			request.setAttribute( "used", new Boolean( usedObjects.size() > 0 ) );
			request.setAttribute( "access", new Boolean( access.size() > 0 ) );
			ActionForward forward = mapping.findForward( "warning" );
			
			// A new forward is built instead of changing the configured one, which every request
			// through this mapping shares; parameter values are appended unencoded, and a missing
			// one appears as the text "null".
			String path = forward.getPath();
			path = path + "?searchResult=" + request.getParameter( "searchResult" );
			path = path + "&clear=" + request.getParameter( "clear" );
			path = path + "&deleteAction=" + request.getParameter( "deleteAction" );
			
			ActionForward tmp = new ActionForward();
			tmp.setPath( path );
			tmp.setName( forward.getName() );
			tmp.setRedirect( forward.getRedirect() );
			tmp.setContextRelative( forward.getContextRelative() );
			
			return tmp;
		}
		
		// Objects in access are always kept. Referenced objects are deleted only when
		// deletePossible is true, and unreferenced ones always (&& binds before ||). So deleteUsed
		// alone only gets past the warning and still keeps the referenced objects.
		for(IOObject next : allObjects) {
		    if( !access.contains( next ) ) {
				if(usedObjects.contains( next ) && possible || !usedObjects.contains( next ) ) {
				    // The id is read before deletion, and only successful deletions add it to
				    // deleteSet.
				    final int deletedObjectId = next.getId();
					if( deleteObject( next ) ) {
						deleteSet.add( deletedObjectId );
					}
					else {				
						nonDeleted.add( next );				
					}
				}
				else {
					nonDeleted.add( next );
				}
			}
			else {
				nonDeleted.add( next );
			}
		}
		
		
		final String sSearchResult = request.getParameter( "searchResult" );
		final boolean clear = StringUtil.getBoolean( request.getParameter( "clear" ) );
		
		// With clear set, the whole session collection is emptied, including entries that were not
		// deleted; a non-Collection value is only logged.
		if( clear ) {
			final Object oldResult = request.getSession().getAttribute( sSearchResult );
			if( oldResult instanceof Collection ) {
				( (Collection)oldResult ).clear();
			}
			else if( oldResult != null ) {
				LOGGER.warn( "Form requested to clear the search result, but I don't know how to clear a " + oldResult.getClass().getName() );
			}
		}
		else {
			Collection<IOObject> searchResult = (Collection<IOObject>)request.getSession().getAttribute( sSearchResult );
			if( searchResult != null ) {
				// A FetchList removes entries by id directly.
				if( searchResult instanceof FetchList ) {
				    for (int id : deleteSet) {
				        ( (FetchList)searchResult ).removeObjectWithId(id);
				    }
				}
				else {
					// Matches are collected first and removed with removeAll after the loop, so
					// the collection is not changed while it is being iterated.
					ArrayList<IOObject> deleteList = new ArrayList<IOObject>();
					for( IOObject match : searchResult ) {
						if( deleteSet.contains( new Integer( match.getId() ) ) ) {
							deleteList.add( match );
						}
					}
					searchResult.removeAll( deleteList );
				}
			}
		}

		// The selection is cleared even when some objects were kept.
		form.clearSelectedItems();
		// nonDeleted is never null, so the attribute is set only when at least one object was
		// kept.
		if( nonDeleted != null && nonDeleted.size() > 0 ) {
			request.setAttribute( "nonDeletedItems", nonDeleted );
		}
		
		return super.findSuccess( mapping, request );
	}
	
	/**
	 * Any exception in the single-object path, whether a missing or non-numeric parameter or a
	 * failed lookup, is swallowed, and the form's selected items are used instead.
	 */
	protected void findObjects(
		AbstractSearchForm		form,
		HttpServletRequest		request,
		ArrayList               objects,
		HashSet					used,
		HashSet					access
	) {
		final AccessChecker checker = super.getAccessChecker( request );
		final int	objectType = form.getObjectType();

		try {
			int delId = Integer.parseInt( request.getParameter( "deleteId" ) );
			int delPubId = Integer.parseInt( request.getParameter( "deletePubId" ) );
			IOObject object = getAPI().getObjectLoader().getObject( objectType, delId, delPubId );
			objects.add( object );	
			if( isUsed( object, checker, access ) ) {
				used.add( object );
			}
			if( !isDeletable( object, checker ) ) {
				access.add( object );
			}
		} catch(Exception e) {
			// no single object requested, the selected items are used below
		}
		
		if( objects.size() == 0 ) {
			// Each selected key has the form "objId:pubId", for example "42:3" loads object 42 in
			// publication 3, so every key must contain a colon.
			final Set selectedItems = form.getSelectedItems();
			final Iterator i = selectedItems.iterator();
			while( i.hasNext() ) {
				final String key = i.next().toString();
				final int    index = key.indexOf( ":" );
				final int	 objId = Integer.parseInt( key.substring( 0, index ) );
				final int	 pubId = Integer.parseInt( key.substring( index + 1 ) );
				final IOObject	object = getAPI().getObjectLoader().getObject(
					objectType,
					objId,
					pubId
				);
				objects.add( object );	
				// isUsed may also add the object to access when a referencing article cannot be
				// edited.
				if( isUsed( object, checker, access ) ) {
					used.add( object );
				}
				if( !isDeletable( object, checker ) ) {
					access.add( object );	
				}
			}
		}
	}

	/**
	 * Only ReferenceEntity objects can count as used; a Person is checked through
	 * getArticlesByRoleKeeper and any other entity through getArticles.
	 */
	protected boolean isUsed(
		IOObject 				object,
		AccessChecker 			checker,
		HashSet					access
	) {
		if( object instanceof ReferenceEntity ) {
			final ReferenceEntity ref = (ReferenceEntity)object;
			Article[] articles = null;
			if( object instanceof Person ) {
				articles = ((Person)object).getArticlesByRoleKeeper();
			}
			else {
				articles = ref.getArticles();
			}
			// Any referencing article makes the object used. Example: with three articles where
			// the second is not editable, the object goes into access and true is returned at that
			// second article.
			if( articles != null && articles.length > 0 ) {
				for( int i = 0; i < articles.length; i++ ) {
					if( !checker.canEdit( articles[i] ) ) {
						access.add( object );			
						return true;
					}
				}
				return true;
			}
		}
		return false;
	}
	
	protected boolean isDeletable(
		IOObject				object,
		AccessChecker 			checker
	) {
		// A Person also needs to be no pub admin to be deletable, besides being editable.
		if( object instanceof Person ) {
		    if( checker.canEdit( object ) && !isPubAdmin( (Person)object ) ) {
				return true;
			}
			return false;
		}
		return checker.canEdit( object );
	}

	/**
	 * Returns true only when lock and delete both succeed. Failures are logged at info level and
	 * give false. trans stays null when lock() itself throws, and a failing release in finally is
	 * logged but never thrown.
	 */
	protected boolean deleteObject( IOObject object ) {
		IOTransaction		trans = null;
		try {
			trans = object.lock();
			trans.delete();
			return true;
		}
		catch( Exception e ) {
			if( LOGGER.isInfoEnabled() ) {
				LOGGER.info( "Error when deleting object with id " + object.getId() + " and type " + object.getObjectType() );
			}
			if( LOGGER.isDebugEnabled() ) {
				LOGGER.debug( "StackTrace:", e );
			}
			return false;
		}
		finally {
			if( trans != null && trans.isLocked() ) {
				try {
					trans.release();
				}
				catch( Exception e1 ) {
					if( LOGGER.isInfoEnabled() ) {
						LOGGER.info( "Could not unlock object " + object );
						if( LOGGER.isDebugEnabled() ) {
							LOGGER.debug( "StackTrace:", e1 );
						}
					}
				}
			}
		}
	}
	
    /**
     * Checks if the given person is the global pub admin of the given publication. If the person is the admin of a subpublication
     * but not the global pub admin, this will return false.
     * @param person The person object to check
     * @param pub The publication object to check
     * @return true, if the person is a the global pub admin of this publication. false, otherwise
     */
    protected boolean isGlobalPubAdmin(Person person, Publication pub) {
        try {
            // A global pub admin is a user whose user name is the publication name plus "_admin",
            // for example "news_admin" for publication "news"; any exception, such as a null
            // publication, gives false.
            if(!person.isUser() || !person.getUserName().equals(pub.getName() + "_admin"))
                return false;
        } catch (Exception  ex) {
            return false;
        }
        return true;
    }

    /**
     * Checks if the given person is the pub admin of the given publication (or it's superpublications)
     * @param person The person object to check
     * @return true, if the person is a pub admin. false, otherwise
     */
    protected boolean isPubAdmin(Person person) {
        // A person with an empty user name is never a pub admin.
        if (!StringUtil.isEmpty(person.getUserName())) {
            Publication pub = IOAPI.getAPI().getObjectLoader().getPublication(person.getOwnerPublicationId());
            
            if (this.isGlobalPubAdmin(person, pub))
                return true;
            // After the owner publication, each friendly publication is checked, stopping at the
            // first match.
            Collection friendly = IOAPI.getAPI().getObjectLoader().getFriendlyPublicationIds(person);
            Iterator i = friendly.iterator();
            while (i.hasNext()) {
                int pubId =  ((Integer)i.next()).intValue();
                pub = IOAPI.getAPI().getObjectLoader().getPublication(pubId);
                if (this.isGlobalPubAdmin(person, pub))
                    return true;
              }
        }
        return false;
    }
    
}
