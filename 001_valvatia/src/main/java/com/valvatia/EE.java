package com.valvatia;

/**
 * This VersionType always returns a value based upon the product of the
 * character codes of the two characters 'EE'.
 */
class EE extends VersionType {
    static Object synchObj = new Object();

    static boolean initialized = false;

    static int value = -1;

    /**
     * Product of the two character codes: 'E' is 69, so value = 69 * 69 = 4761.
     */
    private static void initValue() {
        String typeCode = "EE";
        char[] chars = new char[3];
        typeCode.getChars(0, 2, chars, 0);

        value = chars[0] * chars[1];
    }

    /**
     * Sets up the value on first call under synchObj, then returns it.
     */
    int getVersionTypeValue() {
        synchronized (synchObj) {
            if (!initialized)
                initValue();
        }

        return value;
    }
}
