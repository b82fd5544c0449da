/*
 * Maps a type string to a label by delegating to ResourceStrings.getLabel.
 */
package unnamed;

public class StringConverter implements StringConverterBase {

    @Override
    public String convert(String snsType) {

        return ResourceStrings.getLabel(snsType);

    }
}
