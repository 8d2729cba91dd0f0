/*
 * Two pass number formats, each with a lookup id, a display mask where x marks a character, and a
 * full-match validation pattern.
 */
package fr.zenberel.skiplus.modules.tracking.core.model.rfid;

public enum SkiPassFormat {
    Skidata(1, "xx-xxxx-xxxx-xxxx-xxxx-xxxx-x", "[0-9]{23}"),
    TeamAxess(2, "xxxxxxxx-xxx-xxx", "[0-9a-zA-Z]{14}");

    public final int id;
    public final String mask;
    public final String regExp;

    SkiPassFormat(int id, String mask, String regExp) {
        this.id = id;
        this.mask = mask;
        this.regExp = regExp;
    }

    /**
     * Writes prefix before the character at each dash position and skips that dash. For example,
     * Skidata with "12345" and prefix "-" gives "12-345". A null text gives "".
     */
    public String format(String text, String prefix) {
        String result = "";
        if (text != null) {
            char[] maskTable = mask.toCharArray();
            char[] textTable = text.toCharArray();

            int maskSize = 0;
            for (char c : textTable) {
                // Input longer than the mask can hold is cut off: 23 characters for Skidata and 14
                // for TeamAxess.
                if (maskSize >= maskTable.length) break;

                if (maskTable[maskSize] == '-') {
                    result = result + prefix + c;
                    maskSize++;
                } else {
                    result = result + c;
                }
                maskSize++;
            }
        }
        return result;
    }

    /**
     * The whole string must match, so Skidata needs exactly 23 digits and TeamAxess exactly 14
     * letters or digits. A null text is invalid.
     */
    public boolean validate(String text) {
        return text != null && text.matches(regExp);
    }

    /**
     * An unknown id falls back to Skidata rather than null.
     */
    public static SkiPassFormat get(int formatId) {
        for (SkiPassFormat format : values()) {
            if (format.id == formatId) {
                return format;
            }
        }
        return Skidata;
    }

    /**
     * Counts the non-dash mask characters, giving 23 for Skidata and 14 for TeamAxess, the same
     * lengths validate requires.
     */
    public int getUnformattedMaxLength() {
        char[] maskTable = mask.toCharArray();
        int count = 0;
        for (char c : maskTable) {
            if (c != '-') {
                count++;
            }
        }
        return count;
    }
}
