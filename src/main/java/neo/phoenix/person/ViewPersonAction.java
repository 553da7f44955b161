package neo.phoenix.person;

/**
 * Handles action for viewing person.
 * Extends GetPersonAction but prevents lookup
 * of locked object.
 *
 */
public class ViewPersonAction extends GetPersonAction
{
    //~ Constructors ///////////////////////////////////////////////////////////

    /**
     * Creates a new ViewPersonAction object.
     */
    public ViewPersonAction()
    {
        super();
    }

    //~ Methods ////////////////////////////////////////////////////////////////

    protected boolean needsLock()
    {
        return false;
    }
}
