package neo.phoenix.base.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import neo.util.StringUtil;

import org.apache.struts.action.ActionMapping;

/**
 * Form for Tree selection component
 */
public abstract class TreeSelectionForm extends TreeForm {
	
	private boolean mMultiple=true;
	private Map selectedNodes=new HashMap();
	private String hideFromId;
	private String nonSelectable;
	private String accessLevel;

	public String getSelectedNode(String item) {
		String s=(String)selectedNodes.get(item);
		return s;
	}
	
	public void setSelectedNode(String item,String value) {
		if (!StringUtil.isEmpty(value))
			selectedNodes.put(item,value);
	}
	
	public String getSingleSelectedNode() {
		if (selectedNodes.size()>0)
			return (String)selectedNodes.keySet().toArray()[0];
		else
			return "";
	}
	
	public void setSingleSelectedNode(String item) {
		if (!StringUtil.isEmpty(item)) {
			selectedNodes.clear();
			selectedNodes.put(item,item);
		}
	}
	
	public List getSelectedNodes() {
		return new ArrayList(selectedNodes.keySet());
	}
	
	public void reset(ActionMapping mapping,HttpServletRequest request) {
		super.reset(mapping,request); 
		selectedNodes.clear();
		mMultiple=true;
	}
	// multiple selection
	/**getter for multiple selection
	 * @return getter for multiple selection
	 * @see #setMultipleSelection
	 */
	public String getMultipleSelection() {
		return (mMultiple?Boolean.TRUE:Boolean.FALSE).toString();
	}
	/**setter for multiple selection
	 * @param pMultiple setter for multiple selection
	 * @see #getMultipleSelection
	 */
	public void setMultipleSelection(String pMultiple) {
		mMultiple="true".equals(pMultiple);
	}
	
	public boolean isMultipleSelectionBoolean() {
		return mMultiple;
	}
	
	public abstract int getObjectType();
	
	/**
	 * Setter for field hideFromId 
	 * @param hide The new value of hideFromId
	 */
	public void setHideFromId (String hide) {
		this.hideFromId = hide;
	}
	/**
	 * Getter for field hideFromId
	 * @return The value of hideFromId
	 */
	public String getHideFromId() {
		return hideFromId;
	}

	public void setNonSelectable(String newNonSelectable) {
		nonSelectable=newNonSelectable;
	}

	public String getNonSelectable() {
		return nonSelectable;
	}

	public void setAccessLevel(String newAccessLevel) {
		accessLevel=newAccessLevel;
	}

	public String getAccessLevel() {
		return accessLevel;
	}
}
