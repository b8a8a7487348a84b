package com.valvatia.builderutilities;

import java.util.StringTokenizer;

/**
 * Encapsulates a sequence of names.  Call setNames with a String
 * containing a comma separated list of names; getName then returns
 * them in turn, starting over after the last one.
 */
public class NameSequencer {
 
  private static final String [] saveArray = { "userClass1", "userClass2" };
  /**
   * These two defaults are used until setNames is given a non-empty list.
   */
  String[] nameArray = saveArray;
  String mostRecentNames = null;
  int index = 0;
  
  /**
   * Initialize this object with a comma separated list of names.
   */
  public void setNames(String names){
    if( names == null || names.length() == 0 ){
      nameArray = saveArray;
      index = 0;
      return;
    }
    
    //if same list as last time, no need to re initialize
    if( mostRecentNames != null && names.equals(mostRecentNames) ){
      // A repeated list only restarts the sequence; no re-tokenizing is needed.
      index = 0;
      return;
    }
    
    // StringTokenizer drops empty tokens, so "a,,b" gives two names; surrounding spaces are kept.
    StringTokenizer tokenizer = new StringTokenizer( names, ",", false );
    int len = tokenizer.countTokens();
    
    // A list of only commas, e.g. ",", has no tokens and falls back to the defaults.
    if( len <= 0 ){
      nameArray = saveArray;
      index = 0;
      return;
    }

    nameArray = new String[len];
    for( int i = 0; i < len; i++ ){
      nameArray[i] = tokenizer.nextToken();
    }
    index = 0;
  }
  
  /**
   * @return the next name in the sequence.
   */
  public String getName(){
    // Wrapping to 0 makes the sequence cycle; with two names the third call returns the first.
    if( index < 0 || index >= nameArray.length ){
      index = 0;
    }
    return nameArray[index++];
  }
}
