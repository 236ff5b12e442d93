package a.renvazo.org.tools;

public class StringTools {
    /**
     * Joins two name parts with a space, leaving out empty parts.
     * 
     * @return the combined name
     */
    public static String convertName(String strIndex1, String strIndex2) {
        String name = "";

        // Examples: ("Ann","Lee") gives "Ann Lee", ("","Lee") gives "Lee", ("","") gives "". A
        // null part throws.
        if (strIndex1.equalsIgnoreCase("")
                || strIndex2.equalsIgnoreCase("")) {
            if (strIndex1.equalsIgnoreCase("")) {
                if (!strIndex2.equalsIgnoreCase("")) {
                    name = strIndex2;
                }
            } else {
                name = strIndex1;
            }
        } else {
            name = strIndex1 + " " + strIndex2;
        }
        return name;
    }
}
