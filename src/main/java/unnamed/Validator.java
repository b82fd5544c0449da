/*
 * Contract for a yes/no check on a single string.
 */
package unnamed;

public interface Validator {

    public boolean validate(String s);

}
