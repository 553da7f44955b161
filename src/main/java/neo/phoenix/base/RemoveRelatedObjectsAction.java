/*
 * Removes from a MultiplePageForm every related object whose "selected" attribute is non-empty,
 * then forwards to success. Matching keys are gathered into a set during one pass over
 * form.getRelatedObjects() and removed only afterwards, so the collection being iterated is not
 * changed mid-loop.
 */
package neo.phoenix.base;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.util.StringUtil;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RemoveRelatedObjectsAction extends AuthenticatedAction {

    public RemoveRelatedObjectsAction() {
        super();
    }
    @Override
    public ActionForward performAuthenticated(
        ActionMapping mapping,
        ActionForm actionForm,
        HttpServletRequest request,
        HttpServletResponse response) {

            MultiplePageForm form = (MultiplePageForm) actionForm;

            Set s = new HashSet();

            for (Iterator i = form.getRelatedObjects().iterator();
                i.hasNext();
                   ) {
                    String key = (String) i.next();
                    // The attribute's value does not matter: any non-empty value, e.g. "on", marks
                    // the object for removal.
                    RelatedObject o = form.getRelatedObject(key);

                    /* note that we have to use form.remove - if we remove
                     * objects from the original iterator, we will get 
                     * concurrentModificationExceptions (if they are sorted)
                     */
                    if ((StringUtil.isEmpty(o.getAttribute("selected"))
                        == false))
                        s.add(key);
                }

            // Second pass: removal happens here, after iteration over the form's keys has
            // finished.
            Iterator i = s.iterator();
            while (i.hasNext())
                form.removeRelatedObject((String) i.next());

            return super.findSuccess(mapping, request);

        }
}
