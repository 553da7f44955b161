// Stand-in for the content engine's API: e-mail address helpers.
package neo.util;

import org.apache.commons.validator.EmailValidator;

public final class MailUtil {
    private MailUtil() {
    }

    public static boolean isValidEmailAddress(String pAddress) {
        return EmailValidator.getInstance().isValid(pAddress);
    }
}
