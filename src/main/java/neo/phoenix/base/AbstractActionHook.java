/*
 * Base for action hooks: the final init(ServletContext) stores the context and then calls the
 * no-argument init(), so subclasses set themselves up in init() and can already read
 * getServletContext() there. The before and after callbacks do nothing unless overridden.
 */
package neo.phoenix.base;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Simple abstract class dealing with initialization. If functionality is not needed,
 * implement the interface directly instead.
 */
public abstract class AbstractActionHook implements ActionHook{

    private ServletContext mContext;

    protected AbstractActionHook(){

    }

    /**
     * Final so the context is always stored before any subclass init() runs.
     */
    public final void init(ServletContext pContext) {
        mContext = pContext;
        init();
    }

    protected ServletContext getServletContext(){
        return mContext;
    }

    protected void init(){

    }

    /**
     * The default returns no forward; overrides may return one.
     */
    public ActionForward beforeAction(AuthenticatedAction pAction, ActionMapping pMapping, ActionForm pForm, HttpServletRequest pRequest, HttpServletResponse pResponse) {
        return null;
    }

    public void afterAction(AuthenticatedAction pAction, ActionMapping pMapping, ActionForm pForm, ActionForward pFwd, HttpServletRequest pRequest, HttpServletResponse pResponse) {

    }
}
