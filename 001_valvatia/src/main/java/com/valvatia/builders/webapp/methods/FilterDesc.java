package com.valvatia.builders.webapp.methods;

import java.lang.reflect.Member;

/**
 * This class represents a way of filtering up on some sort property with a
 * value.
 */
public class FilterDesc
{
    private static final String EQUALS = "equals";

    private static final String GREATER_THAN = "greaterThan";

    private static final String LESS_THAN = "lessThan";

    private static final String GREATER_THAN_OR_EQUAL_TO = "greaterThanOrEqualTo";

    private static final String LESS_THAN_OR_EQUAL_TO = "lessThanOrEqualTo";

    private static final String NOT_EQUAL = "notEqual";

    /**
     * These codes match those in Filter.
     */
    public static final int EQ = 0;

    public static final int GT = 1;

    public static final int LT = 2;

    public static final int GT_EQ = 3;

    public static final int LT_EQ = 4;

    public static final int NOT_EQ = 5;

    public static final String MATCH_ALL = "*";

    private String filterString;

    private int operator;

    private String operand;

    private String compareType;

    /**
     * Set only through setFilterMember; neither constructor fills it.
     */
    private Member filterMember;

    /**
     * Maps an operator name to its code. An unrecognised name leaves the operator unchanged, which
     * is EQ on a new object. A null name throws NullPointerException.
     */
    public void setOperator(String opStr)
    {
        if (opStr.equals(EQUALS))
        {
            operator = EQ;
        }
        else if (opStr.equals(GREATER_THAN))
        {
            operator = GT;
        }
        else if (opStr.equals(GREATER_THAN_OR_EQUAL_TO))
        {
            operator = GT_EQ;
        }
        else if (opStr.equals(LESS_THAN))
        {
            operator = LT;
        }
        else if (opStr.equals(LESS_THAN_OR_EQUAL_TO))
        {
            operator = LT_EQ;
        }
        else if (opStr.equals(NOT_EQUAL))
        {
            operator = NOT_EQ;
        }
    }

    /**
     * Leaves every field null and the operator at EQ (0) until the setters run.
     */
    public FilterDesc()
    {

    }

    /**
     * The operator name goes through setOperator, so an unknown name yields EQ here.
     */
    public FilterDesc(String filterString, String operator, String operand,
            String compareType)
    {
        this.filterString = filterString;
        setOperator(operator);
        this.operand = operand;
        this.compareType = compareType;
    }

    /**
     * Returns the compareType.
     * 
     * @return String
     */
    public String getCompareType()
    {
        return compareType;
    }

    /**
     * Returns the filterString.
     * 
     * @return String
     */
    public String getFilterString()
    {
        return filterString;
    }

    /**
     * Returns the operand.
     * 
     * @return String
     */
    public String getOperand()
    {
        return operand;
    }

    /**
     * Returns the operator.
     * 
     * @return int
     */
    public int getOperator()
    {
        return operator;
    }

    /**
     * Sets the compareType.
     * 
     * @param compareType
     *            The compareType to set
     */
    public void setCompareType(String compareType)
    {
        this.compareType = compareType;
    }

    /**
     * Sets the filterString.
     * 
     * @param filterString
     *            The filterString to set
     */
    public void setFilterString(String filterString)
    {
        this.filterString = filterString;
    }

    /**
     * Sets the operand.
     * 
     * @param operand
     *            The operand to set
     */
    public void setOperand(String operand)
    {
        this.operand = operand;
    }

    /**
     * Returns the filterMember.
     * 
     * @return Member
     */
    public Member getFilterMember()
    {
        return filterMember;
    }

    /**
     * Sets the filterMember.
     * 
     * @param filterMember
     *            The filterMember to set
     */
    public void setFilterMember(Member filterMember)
    {
        this.filterMember = filterMember;
    }
}
