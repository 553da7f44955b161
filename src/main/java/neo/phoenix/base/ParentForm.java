package neo.phoenix.base;

/**
 * Denotes a form that acts as a parent of an additional set of forms, forming a tree
 * of interaction forms. A parent must be able to accept a methodless interface
 * exposed by child classes, known as ChildForm, providing a form API.
 */
public interface ParentForm {
		/**
		 * ChildForm declares no methods, so any use of the argument depends on the implementing
		 * class.
		 */
		public void acceptChildForm(ChildForm childForm);
}
