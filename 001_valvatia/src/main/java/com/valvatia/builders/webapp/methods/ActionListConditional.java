/*
 * Parses a conditional line of the form "IF (a op b) MODE THEN" into fields, and renders those
 * fields back into that form. parse() sets the operands, the comparison type and the compare-as
 * mode, and render() reads them to rebuild the line. The setters allow a caller to build or change
 * a conditional without parsing. infixOps, compTypes and numArgs are matched by index: the
 * operator found at index i gives compTypes[i] and takes numArgs[i] operands.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.StringUtil;

public class ActionListConditional {
    // infixOps and compTypes are kept in parallel arrays.

    private String firstValue;
    private String secondValue;
    private String thirdValue;
    private String comparisonType;
    private String compareAs;

    /**
     * Array order matters. When two operators are found at the same position, the one with the
     * lower index wins.
     */
    private static final String infixOps[] = {
        "==",      // IS_EQUAL
        "!=",      // IS_NOT_EQUAL
        "<",       // IS_LESS_THAN
        ">",       // IS_GREATER_THAN
        "MATCHES", // MATCHES
        "BETWEEN", // IS_BETWEEN
    };

    private static final String compTypes[] = {
        "IS_EQUAL",
        "IS_NOT_EQUAL",
        "IS_LESS_THAN",
        "IS_GREATER_THAN",
        "MATCHES",
        "IS_BETWEEN",
    };

    /**
     * BETWEEN is the only entry with three operands, because its right side is split at " AND ".
     */
    private int numArgs[] = {2, 2, 2, 2, 2, 3};


    public void parse(String line) {
        // A null or blank line sets only compareAs. The operand and type fields keep whatever
        // values they had before.
        if (line == null || line.trim().length() == 0) {
            // Default to auto
            compareAs = "AUTO";
            return;
        }
        try {
            int iFirstParen = line.indexOf('(');
            int iLastParen = line.lastIndexOf(')');
            // The comparison is the text between the first '(' and the last ')'. If there is no
            // ')', the index is -1, the substring throws, and the catch below reports the line as
            // unparseable.
            String comp = line.substring(iFirstParen + 1, iLastParen);

            int iThen = line.lastIndexOf("THEN");
            // For "IF (a == b) AS_STRINGS THEN" this yields "AS_STRINGS". Empty text between ')'
            // and "THEN" means AUTO.
            String compAs = line.substring(iLastParen + 1, iThen).trim();

            if (compAs.length() == 0) {
                compareAs = "AUTO";
            } else {
                compareAs = compAs;
            }

            int delimNum = -1;
            int iFirstDelim = -1;
            String firstDelim = null;

            // Each operator must have a space on both sides. The earliest match in comp is kept,
            // and a match at index 0 is ignored by the "iPat > 0" test.
            for (int i = 0; i < infixOps.length; i++) {
                String pat = infixOps[i];
                int iPat = comp.indexOf(" " + pat + " ");
                if (iPat > 0 && (iFirstDelim < 0 || iPat < iFirstDelim)) {
                    iFirstDelim = iPat;
                    firstDelim = pat;
                    delimNum = i;
                }
            }

            // A leading '!' is checked before any operator. So "!a == b" becomes IS_FALSE with
            // firstValue "a == b".
            if (comp.charAt(0) == '!') {
                // Unusual case of a simple !symbol
                firstValue = comp.substring(1);
                comparisonType = "IS_FALSE";
            } else if (iFirstDelim < 0) {
                // Unusual case of a simple symbol
                firstValue = comp;
                comparisonType = "IS_TRUE";
            } else {
                comparisonType = compTypes[delimNum];
                firstValue = comp.substring(0, iFirstDelim);
                // The +2 skips the spaces around the operator. For "value == value2" the operator
                // is found at 5, so the second value starts at 5+2+2=9 and is "value2".
                secondValue = comp.substring(iFirstDelim + firstDelim.length() + 2);

                if (comparisonType.equals("IS_BETWEEN")) {
                    // For "v BETWEEN lo AND hi", secondValue "lo AND hi" splits into "lo" and
                    // "hi". Without " AND ", iAnd is -1 and substring(0, -1) throws.
                    int iAnd = secondValue.indexOf(" AND ");
                    thirdValue = secondValue.substring(iAnd + " AND ".length());
                    secondValue = secondValue.substring(0, iAnd);
                }
            }
        } catch (Exception e) {
            // Every failure inside parse, including index errors, is reported as
            // IllegalArgumentException with the original line in the message.
            throw new IllegalArgumentException(
                StringUtil.printf(Messages.getString("ActionListConditional.cannot_parse_IF_statement"), line)); //$NON-NLS-1$
        }
    }

    public String render() {
        String op = "";
        int nArgs = 0;

        // The strings "IS_TRUE" and "IS_FALSE" don't match anything
        // in compTypes[] so as "special cases" they can't use getNumArgs().

        if (comparisonType.equals("IS_TRUE")) {
            nArgs = 1;
            op = "";
        } else if (comparisonType.equals("IS_FALSE")) {
            nArgs = 1;
            op = "!";
        } else {
            // A type found in neither the special cases nor compTypes leaves nArgs at 0. Only
            // firstValue is then written inside the parentheses.
            int iOp = getTypeIndex(comparisonType);

            if (iOp >= 0) {
                op = infixOps[iOp];
                nArgs = numArgs[iOp];
            }
        }

        StringBuffer line = new StringBuffer(80);

        line.append("IF (");

        // Unary forms put the operator directly before the operand: IS_FALSE renders "IF (!x)
        // THEN".
        if (nArgs == 1) {
            line.append(op);
        }

        line.append(firstValue);

        if (nArgs > 1) {
            line.append(' ');
            line.append(op);
            line.append(' ');
            line.append(secondValue);
        }

        if (nArgs > 2) {
            line.append(" AND ");
            line.append(thirdValue);
        }

        line.append(") ");

        // AUTO is implied by omission, and MATCHES never prints a compare-as mode, even if one was
        // parsed.
        if (!compareAs.equals("AUTO") && !comparisonType.equals("MATCHES")) {
            line.append(compareAs);
            line.append(' ');
        }

        line.append("THEN");

        return line.toString();
    }


    public String getFirstValue() {
        return firstValue;
    }
    public void setFirstValue(String value) {
        firstValue = value;
    }

    public String getComparisonType() {
        return comparisonType;
    }
    public void setComparisonType(String value) {
        comparisonType = value;
    }

    public String getSecondValue() {
        return secondValue;
    }
    public void setSecondValue(String value) {
        secondValue = value;
    }

    public String getThirdValue() {
        return thirdValue;
    }
    public void setThirdValue(String value) {
        thirdValue = value;
    }

    public String getCompareAs() {
        return compareAs;
    }
    public void setCompareAs(String value) {
        compareAs = value;
    }

    /**
     * Returns 0 for IS_TRUE, IS_FALSE and any unknown type, since none of these appear in
     * compTypes.
     */
    public int getNumArgs() {
        int iOp = getTypeIndex(comparisonType);
        if (iOp >= 0) {
            return numArgs[iOp];
        } else {
            return 0;
        }
    }

    /**
     * Uses an exact, case-sensitive match. Returns -1 when the type is not found.
     */
    private static int getTypeIndex(String comparisonType) {
        for (int i = 0; i < compTypes.length; i++) {
            if (compTypes[i].equals(comparisonType)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * The second and third values appear only when they are non-null, so a unary or never-set
     * conditional shows just firstValue.
     */
    public String toString() {
        String rv = "{"; //$NON-NLS-1$
        rv = rv + "firstValue = " + firstValue; //$NON-NLS-1$
        if (secondValue != null) {
            rv = rv + ", secondValue = " + secondValue; //$NON-NLS-1$
        }
        if (thirdValue != null) {
            rv = rv + ", thirdValue = " + thirdValue; //$NON-NLS-1$
        }
        rv = rv + ", comparisonType = " + comparisonType; //$NON-NLS-1$
        rv = rv + ", compareAs = " + compareAs; //$NON-NLS-1$
        rv = rv + "}"; //$NON-NLS-1$
        return rv;
    }

    /**
     * Each sample is parsed and rendered, then compared with its input. Any difference prints the
     * expected line. The last sample has no ')', so parse throws and main ends with that
     * exception.
     */
    public static void main(String[] args) {
        String tests[] = {
                "!IF (value) THEN",
                "!IF (!value) THEN",
                "!IF (value == value2) AS_STRINGS THEN",
                "!IF (value == value2) IGNORE_CASE THEN",
                "!IF (value != value2) AS_NUMBERS THEN",
                "!IF (value > value2) THEN",
                "!IF (value < value2) THEN",
                "!IF (value BETWEEN value2 AND value3) AS_NUMBERS THEN",
                "!IF (value MATCHES value2) THEN",
                "!IF (value == THEN",
        };

        for (int i = 0; i < tests.length; i++) {
            ActionListConditional p = new ActionListConditional();
            p.parse(tests[i]);
            String result = p.render();
            String status = "OK: ";

            if (!tests[i].equals(result)) {
                System.out.println("EXPECTED: " + tests[i]); //$NON-NLS-1$
                status = "===> GOT: ";
            }

            System.out.println(status + result);
        }
    }
}
