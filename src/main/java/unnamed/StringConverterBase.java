/*
 * Contract for turning a type string into display text.
 */
package unnamed;

public interface StringConverterBase {

    public String convert(String snsType);

}
