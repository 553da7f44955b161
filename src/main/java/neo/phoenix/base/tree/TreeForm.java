/*
 * Form bean holding expanded and hidden tree node ids, with lookups that report whether a node is
 * in either list.
 */
package neo.phoenix.base.tree;

import javax.servlet.http.HttpServletRequest;

import neo.phoenix.base.FormBase;

import org.apache.struts.action.ActionMapping;

public class TreeForm extends FormBase {

	public String[] expandedNodes;
	public String[] mHiddenNodes;

	public String[] getExpandedNodes() {
		return expandedNodes;
	}
	
	public void setExpandedNodes(String[] nodes) {
		expandedNodes=nodes;
	}
	
	public String[] getHiddenNodes() {
		return mHiddenNodes;
	}
	
	public void setHiddenNodes(String[] pHiddenNodes) {
		mHiddenNodes=pHiddenNodes;
	}
	
	/**
	 * Only the expanded list is cleared on reset; hidden nodes stay as set.
	 */
	public void reset(ActionMapping mapping,HttpServletRequest request) {
		super.reset(mapping,request);
		expandedNodes=null;
	}

	/**
	 * Linear scan skipping null slots, like those a contract in ExpandNodeAction leaves; a null
	 * array means none is expanded.
	 */
	public boolean isExpanded(String node) {
		if (expandedNodes!=null)
			for (int i=0;i<expandedNodes.length;i++)
				if ((expandedNodes[i]!=null) && expandedNodes[i].equals(node))
					return true;
		return false;
	}
	
	public boolean isHidden(String node) {
		if (mHiddenNodes!=null)
			for (int i=0;i<mHiddenNodes.length;i++)
				if ((mHiddenNodes[i]!=null) && mHiddenNodes[i].equals(node))
					return true;
		return false;
	}
}
