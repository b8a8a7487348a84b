/*
 * Collects, for one schema attribute declaration reached at a given XPath, its name, a value-type
 * label and the restrictions found on its simple type's facets into plain fields readable through
 * getters. The constructor does all the work: it reads the declaration, labels the built-in kind
 * through XSTypeUtil, falls back to "complex" when no label is returned, feeds every facet through
 * processFacet, then takes the first lexical pattern. Enumerated values are read again from the
 * type on each getEnumeratedValues call rather than from the stored list.
 */
package com.valvatia.xml.schema;

import java.util.List;
import java.util.Vector;

import org.apache.xerces.xs.StringList;
import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSFacet;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSSimpleTypeDefinition;

public class AttributePathData{
    private XSAttributeDeclaration attribute;
    private XSSimpleTypeDefinition type;
    private String name;
    private String defaultValue;
    private String fixedValue;
    private String use;
    private String xPathRef;
    /**
     * Values of enumeration facets added by processFacet, in facet order.
     */
    private List enumeratedValues = new Vector();
    private String pattern;    
    /**
     * -1 marks that no such facet was seen for the three length limits, and it also stays when the
     * facet's value is not a plain integer.
     */
    private int length = -1;
    private int minLength = -1;
    private int maxLength = -1;
    private String minInclusive;
    private String maxInclusive;
    private String minExclusive;
    private String maxExclusive;
    /**
     * Lexical value of every facet seen, whatever its kind, in the order the type lists them.
     */
    private List facets = new Vector();
    private String valueType;
    
    public static final String VALUE_TYPE_COMPLEX = "complex";
    public static final String VALUE_TYPE_DOUBLE = "double";
    public static final String VALUE_TYPE_FLOAT = "float";    
            
    AttributePathData( String xPathRef, XSAttributeDeclaration attribute ){
        this.xPathRef = xPathRef;
        this.attribute = attribute;
        name = attribute.getName();
        type = attribute.getTypeDefinition();

        // When XSTypeUtil returns null for the built-in kind, the label falls back to
        // VALUE_TYPE_COMPLEX, so valueType is never null once construction ends.
        valueType = XSTypeUtil.getValueTypeString(type.getBuiltInKind());
        if( valueType == null )
            valueType = VALUE_TYPE_COMPLEX;
        
        XSObjectList facetList = type.getFacets();
        for( int i=0; i<facetList.getLength(); i++ ){
            XSFacet facet = (XSFacet)facetList.item(i);
            processFacet( facet );
        }
        // Runs after the facet loop, so a non-empty lexical pattern list replaces any pattern set
        // by processFacet; only its first entry is kept.
        StringList patternList = type.getLexicalPattern();
        if( patternList.getLength() > 0 )
            pattern = patternList.item(0);

    }


    /**
     * Each facet kind updates at most one field through the else-if chain; a second facet of the
     * same single-valued kind overwrites the first, while enumerations accumulate.
     */
    private void processFacet( XSFacet facet ){
        facets.add(facet.getLexicalFacetValue());
        String facetName = facet.getName();
        short facetKind = facet.getFacetKind();
        
        if( XSSimpleTypeDefinition.FACET_ENUMERATION == facetKind )
            enumeratedValues.add(facet.getLexicalFacetValue());
        else
        if( XSSimpleTypeDefinition.FACET_MININCLUSIVE == facetKind )
            minInclusive = facet.getLexicalFacetValue();
        else
        if( XSSimpleTypeDefinition.FACET_MAXINCLUSIVE == facetKind )
            maxInclusive = facet.getLexicalFacetValue();
        else
        if( XSSimpleTypeDefinition.FACET_MINEXCLUSIVE == facetKind )
            minExclusive = facet.getLexicalFacetValue();            
        else
        if( XSSimpleTypeDefinition.FACET_MAXEXCLUSIVE == facetKind )
            maxExclusive = facet.getLexicalFacetValue();
        else
        if( XSSimpleTypeDefinition.FACET_PATTERN == facetKind )
            pattern = facet.getLexicalFacetValue();            
        else
        if( XSSimpleTypeDefinition.FACET_LENGTH == facetKind ){
            try{
                // A value such as "10" sets length to 10; a non-numeric value is swallowed and
                // leaves the previous value, which is -1 if none was set.
                length = Integer.parseInt(facet.getLexicalFacetValue());
            }catch( NumberFormatException nfe ){}
        }
        else
        if( XSSimpleTypeDefinition.FACET_MINLENGTH == facetKind ){
            try{
                minLength = Integer.parseInt(facet.getLexicalFacetValue());
            }catch( NumberFormatException nfe ){}
        }
        else
        if( XSSimpleTypeDefinition.FACET_MAXLENGTH == facetKind ){
            try{
                maxLength = Integer.parseInt(facet.getLexicalFacetValue());
            }catch( NumberFormatException nfe ){}
        }
    }    

    public String getValueType(){
        return valueType;
    }
    
   public String getXPathRef(){
       return xPathRef;
   }

   public String getName(){
       return name;
   }

   public String getDefaultValue(){
       return defaultValue;
   }

   public String getFixedValue(){
       return fixedValue;
   }

   public String getUse(){
       return use;
   }   

   public String getMinInclusive(){
       return minInclusive;
   }

   public String getMaxInclusive(){
       return maxInclusive;
   }

   public String getMinExclusive(){
       return minExclusive;
   }

   public String getMaxExclusive(){
       return maxExclusive;
   }

   public String getPattern(){
       return pattern;
   }

   public int getLength(){
       return length;
   }

   public int getMinLength(){
       return minLength;
   }

   public int getMaxLength(){
       return maxLength;
   }

   public List getEnumeratedValues(){

       // Builds a fresh list on each call from the type's lexical enumeration, so callers may
       // change it freely; a null type yields an empty list.
       List result = new Vector();
       if( type != null ){
           StringList sl = type.getLexicalEnumeration();
           for( int i=0; i<sl.getLength(); i++ ){               
               result.add(sl.item(i));
           }
       }
       return result;
   }

   private String resolvePattern( String pattern ){

       String value = null;
       int marker1 = pattern.indexOf("[");
       if( marker1 > 0 ){
           int marker2 = pattern.indexOf("]");
           if( marker2 > 0 ){
               value = pattern.substring(marker1+1, marker2);
               int marker3 = pattern.indexOf("{");
               if( marker3 > 0 ){
                   int marker4 = pattern.indexOf("}");
                   String occurencesString = pattern.substring(marker3+1, marker4);                   
                   try{
                       int occurences = Integer.parseInt(occurencesString);
                       if( occurences > 1 ){
                           String newValue = "";
                           for( int i=0; i<occurences; i++ )
                               newValue = newValue+value;
                           return newValue;
                       }else
                           return value;
                   }catch( NumberFormatException nfe ){
                        return value;
                   }
               }
           }
       }else
           value = pattern;

       return value;
       
    }
    
   
    public String toString(){
        StringBuffer returnData = new StringBuffer();
        returnData.append("Attribute Name: "+getName()+", ");
        if( valueType != null )
            returnData.append("ValueType: "+valueType+", ");
        
        // Every appended part ends in ", ", so dropping the last two characters trims the trailing
        // separator; for name id and value type "string" the result is "Attribute Name: id,
        // ValueType: string" followed by a newline.
        returnData.setLength(returnData.length()-2);
        returnData.append("\n");

        return returnData.toString();
    }
    
}
