/*
 * A Struts action that gathers the nursery services from the global bus and all of its child buses
 * for the admin page. populate walks the buses depth first. For each bus, it wraps every service
 * in a Service or MutexService, sorts them by name and groups them in a Scope. The scopes are
 * stored under the request attribute "scopes" before the action forwards to "success".
 */
package neo.phoenix.admin;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.nursery.AbstractNurseryService;
import neo.nursery.Bus;
import neo.nursery.GlobalBus;
import neo.nursery.NurseryInvocationHandler;
import neo.phoenix.base.ActionBase;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class LoadServicesAction extends ActionBase {

	@Override
	public ActionForward execute( ActionMapping pMapping,
								  ActionForm pForm,
								  HttpServletRequest pRequest,
								  HttpServletResponse pResponse )
			throws Exception {
		List<Scope> services = new ArrayList<Scope>();
		populate(GlobalBus.getGlobalBus(), services);
		pRequest.setAttribute("scopes", services);
		return pMapping.findForward( "success" );
	}

	void populate(Bus pBus, List<Scope> pServices) {
		List<Service> services = new ArrayList<Service>();
		for(Iterator it = pBus.getComponentNames(); it.hasNext(); ) {
			String path = it.next().toString();
			Object object = pBus.lookupSafe( path );
			// Proxied components are unwrapped to the real component, so the instanceof checks
			// below see its actual class.
			if ( Proxy.isProxyClass( object.getClass() ) ) {
				object = ((NurseryInvocationHandler)	
						Proxy.getInvocationHandler( object ))
						.getComponent(); 	
			}
			// MutexService is tested first so such services get the lock-aware wrapper. Objects
			// that match neither type are not listed.
			if( object instanceof neo.xredsys.api.services.MutexService ) {
				services.add(new MutexService((neo.xredsys.api.services.MutexService)object, path));
			} else if(object instanceof AbstractNurseryService) {
				services.add(new Service((AbstractNurseryService)object, path));				
			}			
		}
		// A bus with no services adds no Scope, but its children are still visited. A parent's
		// Scope always comes before its children's.
		if(services.size()>0) {
			Collections.sort(services, 
					new Comparator<Service>(){
				public int compare(Service pOne, Service pTwo ) {
					return pOne.getName().compareTo(pTwo.getName());
				}});			
			pServices.add(new Scope(pBus.getIdentifier(), pBus.getDisplayName(), services));
		}
		for(Bus bus : pBus.getChildren()) {
			populate(bus, pServices);
		}		
	}
}
