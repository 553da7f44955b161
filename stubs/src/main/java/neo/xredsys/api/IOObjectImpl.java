// Stand-in for the content engine's API: names of the object types.
package neo.xredsys.api;

public class IOObjectImpl {

    public static String objectTypeAsString(int pType) {
        switch (pType) {
            case 1:
                return "article";
            case 2:
                return "section";
            case 9:
                return "person";
            case 14:
                return "usergroup";
            case 16:
                return "publication";
            case 23:
                return "pool";
            default:
                return "object" + pType;
        }
    }
}
