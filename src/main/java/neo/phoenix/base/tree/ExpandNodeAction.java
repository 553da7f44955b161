/*
 * Adds or blanks the "_treeNode" request parameter in a TreeForm's expanded-node list, depending
 * on whether the mapping parameter is "expand" or "contract".
 */
package neo.phoenix.base.tree;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AuthenticatedAction;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ExpandNodeAction extends AuthenticatedAction {
	
	public ActionForward performAuthenticated(ActionMapping mapping,ActionForm actionForm,HttpServletRequest request,HttpServletResponse response) {
		TreeForm form=(TreeForm)actionForm;
		String[] nodes=form.getExpandedNodes();
		if ( mapping.getParameter().equals("expand")) {
			String[] newNodes;
			if (nodes==null)
				newNodes=new String[] {request.getParameter("_treeNode")};
			else {
				// Grows the array by one; ["a","b"] plus "c" gives ["a","b","c"], with no
				// duplicate check.
				newNodes=new String[nodes.length+1];
				System.arraycopy(nodes,0,newNodes,0,nodes.length);
				newNodes[newNodes.length-1]=request.getParameter("_treeNode");
			}
			form.setExpandedNodes(newNodes);
		}
		if ( mapping.getParameter().equals("contract") && nodes!=null) {
			// Matches become null in place rather than being removed; isExpanded skips null
			// entries.
			for (int i=0;i<nodes.length;i++)
				if (request.getParameter("_treeNode").equals(nodes[i]))
					nodes[i]=null;
			
		}

		return findSuccess(mapping,request);
	}
}
