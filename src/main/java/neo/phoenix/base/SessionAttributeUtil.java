package neo.phoenix.base;

import javax.servlet.http.HttpServletRequest;

import neo.util.StringUtil;

public class SessionAttributeUtil {

	/**
	 * Returns the session attribute as a string array. A String attribute is split
	 * at commas (surrounding brackets are stripped first); a String[] attribute is
	 * returned as is. Otherwise null is returned.
	 * @param attributeName
	 * @param request
	 */
    public static String[] attributeAsStringArray(String attributeName, HttpServletRequest request) {
        Object o = request.getSession().getAttribute(attributeName);
        String[] array = null;
        
        if (o instanceof String) {
            String t = (String)o;
            
            // When the string starts with "[", its first and last characters are removed: "[a,b]"
            // becomes "a,b". The last character is dropped whatever it is.
            if (t.startsWith("[")) t = t.substring(1, t.length()-1);
            array = StringUtil.split(",",t);
            
        } else if (o instanceof String[]) {
            // Returns the stored array itself, not a copy.
            array = (String[])o;
        } 
        return array;
    }
    
    /**
     * Stores a new array one element longer, so a comma-separated String attribute is replaced by
     * a String[]. Nothing changes if the value is already present or the array has reached
     * maxSize. An absent attribute is always added to.
     */
    public static void addToStringArrayAttribute(String attributeName, String value, int maxSize, HttpServletRequest request) {
        String [] array = attributeAsStringArray(attributeName, request);
        
        // This method only adds the value to the attribute if it is not already there
        // and the array is smaller than maxSize
        
        if (array==null || array.length<maxSize) {
            int size = array == null ? 0:array.length;
            String[] copy = new String[size+1];
            
            boolean found = false;
            if (array != null) {
                for (int i=0;i<size;i++) {
                    
                    // A null value never matches. A null element in the stored array throws
                    // NullPointerException.
                    if (array[i].equals(value)) {
                        found = true;
                        break;
                    }
                    copy[i] = array[i];
                }
            }
            if (!found) {
                copy[size] = value;
                request.getSession().setAttribute(attributeName, copy);
            } 
        }
    }    
}
