// Stand-in for the content engine's API: the base of data access services (only its type is used here).
package neo.xredsys.dao;

public abstract class AbstractDao {
}
