package com.valvatia.designer.core.util;

import java.util.StringTokenizer;

//a useful Version class
public class Version {
    public final int major;
    public final int minor;
    public final int micro;

    public static final char delimeter = '.'; //$NON-NLS-1$

    public Version() {
        major = 0;
        minor = 0;
        micro = 0;
    }

    public Version(int maj, int min, int micro) {
        this.major = maj;
        this.minor = min;
        this.micro = micro;
    }

    public Version(String s) {
        int fmajor = 0;
        int fminor = 0;
        int fmicro = 0;
        if (s != null) {
            // Dots become spaces so the tokenizer splits on them, e.g. "5.1.2" gives 5, 1 and 2.
            StringTokenizer tok = new StringTokenizer(s.replace(Version.delimeter, ' '));
            // Parsing stops at the first missing or non-numeric part and keeps what was parsed,
            // e.g. "5.1" gives 5.1.0 and "5.x.2" gives 5.0.0; parts after the third are ignored.
            try {
                fmajor = Integer.parseInt(tok.nextToken());
                fminor = Integer.parseInt(tok.nextToken());
                fmicro = Integer.parseInt(tok.nextToken());
            } catch (Exception e) {
                //ignore
            }
        }
        this.major = fmajor;
        this.minor = fminor;
        this.micro = fmicro;
    }

    public String toString() {
        return String.valueOf(this.major) + String.valueOf(Version.delimeter) + String.valueOf(this.minor) + String.valueOf(Version.delimeter) + String.valueOf(this.micro);
    }

    /**
     * Returns a blank string if this version is 0.0.0 otherwise returns simple
     * toString
     * 
     * @return String
     */
    public String toStringBlankIfZero() {
        if (major == 0 && minor == 0 && micro == 0)
            return "";
        return toString();
    }
    /**
     * compares this version to v. returns 1 if this is after v, 0 if
     * equal, -1 if this is before v.
     */
    public int compare(Version v) {
        if (major != v.major) {
            return (major > v.major) ? 1 : -1;
        }
        if (minor != v.minor) {
            return (minor > v.minor) ? 1 : -1;
        }
        if (micro != v.micro) {
            return (micro > v.micro) ? 1 : -1;
        }
        return 0;
    }
}
