/*
 * Closes the work item whose id is given, or every work item when "all" is true. For each matching
 * item whose form is an ObjectForm, it builds the lock key and releases the lock if this session
 * holds one. Closed items are collected first and passed to restoreWork only after the loop over
 * the manager's work items ends. An item whose release throws is left open, and its error sends
 * the user to the internal-error page.
 */
package neo.phoenix.base;

import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.userGroup.UserGroupForm;
import neo.util.StringUtil;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.IOTransaction;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This action allows the caller to close a workitem that is currently active or to close all workitems.
 */
public class CloseWorkItemAction extends AuthenticatedAction {
	public ActionForward performAuthenticated(
									ActionMapping mapping,
									ActionForm	actionForm,
									HttpServletRequest request,
									HttpServletResponse response) {
									
		String id = request.getParameter( "id" );
        		boolean all = StringUtil.getBoolean( request.getParameter( "all" ) );
        		
        		WorkItemManager manager = getWorkItemManager( request );
        		Iterator i = manager.getWorkItems().iterator();
        		ArrayList removeList = new ArrayList();
        		ActionErrors errors = new ActionErrors();
        		while( i.hasNext() ) {
        			WorkItem wi = (WorkItem)i.next();
        			// With "all" false and no id parameter, id is null, equals(null) is false, and
        			// nothing is closed.
        			if( all || wi.getId().equals( id ) ) {
        				try {
						     if( wi.getForm() instanceof ObjectForm ) {
							      	ObjectForm form = (ObjectForm)wi.getForm();
							      	int objectType = form.getObjectType();
							      	int objectId = form.getIdInt();
							      	if (form instanceof UserGroupForm) {
							      		// UserGroupForm uses the hash code of its name as the
							      		// object id in the key.
							      		objectId = ((UserGroupForm)form).getName().hashCode();
							      	}
							      	
							      	// The key is built with publication id -1.
							      	IOHashKey key = new IOHashKey( objectType, objectId, -1 );
							      	IOTransaction trans = super.getLockedObject( request, key );
							      	// A null result means there is no lock on this key to release.
							      	if( trans != null ) {
							      		super.releaseObject( request, key );
							      	}
						      }
						      // Reached only when the release did not throw, so a failing item is
						      // never closed.
						      removeList.add( wi );
					      }
					      catch( Exception e ) {
					      	e.printStackTrace();
					      	errors.add( "global", new ActionError( "e.Message_x", e ) );
					      }
        			}
        		}
        		
        		// restoreWork runs in this second pass, outside the iteration over the manager's
        		// work item collection.
        		i = removeList.iterator();
        		while( i.hasNext() ) {
        			WorkItem wi = (WorkItem)i.next();
        			manager.restoreWork( wi );
        		}
        		// a work item whose lock could not be released stays open, and the failure is shown
        		if( !errors.isEmpty() ) {
        			saveErrors( request, errors );
        			return mapping.findForward( "internal-error" );
        		}
        		
		return super.findSuccess( mapping, request );
	}
}
