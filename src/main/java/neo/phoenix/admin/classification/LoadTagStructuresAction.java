/*
 * Puts the backend's list of tag structures into the request as "structures" and forwards to
 * success; it ignores the form and keeps no state of its own.
 */
package neo.phoenix.admin.classification;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class LoadTagStructuresAction extends AbstractTagAction
{
    public static final String CLASS_VERSION = "$Change: 146390 $ $DateTime: 2013/12/04 12:04:41 $ $Author: jdoe $";

    @Override
    public ActionForward execute(ActionMapping pMapping, ActionForm pActionForm, HttpServletRequest pRequest,
                                 HttpServletResponse pResponse) throws Exception
    {
        // Uses the same attribute name that the create action sets after a successful insert.
        pRequest.setAttribute("structures", getBackend().getTagStructures());
        return pMapping.findForward("success");
    }
}
