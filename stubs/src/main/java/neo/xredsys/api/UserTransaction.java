// Stand-in for the content engine's API: a locked user.
package neo.xredsys.api;

public interface UserTransaction extends User, PersonTransaction {
}
