package neo.phoenix.publication;

import javax.servlet.http.HttpServletRequest;

import neo.xredsys.content.PublicationManager;

import org.apache.struts.action.ActionMapping;

/**
 * The publication form of the create page: its reset puts the engine's publishers (request
 * attribute "publishers") where the page can offer them.
 */
public class CreatePublicationForm extends PublicationForm {
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        super.reset(mapping, request);
        request.setAttribute("publishers", PublicationManager.getPublicationManager().getPublishers());
    }
}
