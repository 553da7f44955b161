/*
 * Empty base for basket actions, adding nothing to AuthenticatedAction.
 */
package neo.phoenix.base;

public abstract class AbstractBasketAction extends AuthenticatedAction {

}
