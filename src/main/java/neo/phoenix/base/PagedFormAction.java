package neo.phoenix.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.util.StringUtil;

import org.apache.log4j.Category;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PagedFormAction extends AuthenticatedAction {

	// Logger instance
	private static Category LOGGER = Category.getInstance(PagedFormAction.class);

	public PagedFormAction() {
		super();
	}

	/**
	 * Steps through a paged list of data by updating the page start (offset) of the
	 * paged form. A "page" request parameter selects a page directly; otherwise the
	 * mapping parameter "next" or "prev" moves the offset by one page length.
	 * 
	 * @see neo.phoenix.base.AuthenticatedAction
	 */

	@Override
	public ActionForward performAuthenticated(
		ActionMapping mapping,
		ActionForm actionForm,
		HttpServletRequest request,
		HttpServletResponse response) {

			
		PagedForm form = (PagedForm) actionForm;

		String offset = form.getPageStart();

		/* in case the paging action is sent from the paging menu, we have to translate
		 * the page number to the offset - page numbers start at 1, so the first page
		 * has offset=0 
		 */
		String page = request.getParameter("page");

		if (LOGGER.isDebugEnabled()) {
			String param = mapping==null?null:mapping.getParameter();

			LOGGER.debug(
				" page="
					+ page
					+ ", pageStart="
					+ offset
					+ " , param="
					+ param);

		}

		// Without a page parameter, a mapping parameter other than next or prev leaves the offset
		// unchanged.
		if (StringUtil.isEmpty(page)) {
			// Example: pageStart 20 and pageLength 10 give 30 for next and 10 for prev.
			if (mapping.getParameter().equals("next"))
				offset =
					""
						+ (Integer.parseInt(form.getPageStart())
							+ Integer.parseInt(form.getPageLength()));
				
			else if (mapping.getParameter().equals("prev"))
				offset =
					""
						+ (Integer.parseInt(form.getPageStart())
							- Integer.parseInt(form.getPageLength()));
		} else {
			// Page numbers are 1-based. Page 3 with length 10 gives offset 20, and page 1 gives
			// offset 0.
			int pageToDisplay = Integer.parseInt(page)-1;
			offset = String.valueOf(pageToDisplay * Integer.parseInt(form.getPageLength()));
		}
			
		form.setPageStart(offset + "");

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(
				" paged output: new offset=" + offset + " set on object=" + form.hashCode());

		}

		return findSuccess(mapping, request);
	}
}
