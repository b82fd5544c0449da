/*
 * Checks a string by delegating to ValidationUtils.isValid.
 */
package unnamed;

public class StringValidator implements Validator {

    @Override
    public boolean validate(String s) {
        return ValidationUtils.isValid(s);
    }
}
