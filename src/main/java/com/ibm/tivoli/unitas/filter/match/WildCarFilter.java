/*
 * Keeps from a list the beans whose named property text matches a search string, under a mode
 * picked by a pattern code: "=" exact, "x*" starts with, "*x" ends with, "*x*" contains. filter
 * reads the property of each non-null bean through BeanUtils as text and passes it, with the
 * search string, to a MatchText built by getMatcherType. Every mode ignores case. The code "*", or
 * any code that is none of these, gives back the input list itself rather than a filtered copy.
 */
package com.ibm.tivoli.unitas.filter.match;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.BeanUtils;

/**
 * This filters the given list of bean objects based on the wild card string match condition.
 * 
 *
 */
public class WildCarFilter {
  private static final int modeStart = 0;
  private static final int modeContains = 1;
  private static final int modeEnds = 2;
  private static final int modeEquals = 3;
  /**
   * Marker looked for in the search string in contains mode; when present, the search string is
   * used as a regular expression instead of a plain substring.
   */
  private String wildCardStrReplacement = ".+";
  
  public List filter(String strMatch, List inPutList, String memberVarable, String strToMatch){
    List outPut = null;
    MatchText matchText = null;
    // strMatch must not be null; it is compared ignoring case against the fixed codes.
    if (strMatch.equalsIgnoreCase("*")) {
      // if wildcard is * just return the input list.
      matchText = null;
    } else if (strMatch.equalsIgnoreCase("=")) {
      matchText = getMatcherType(modeEquals);
    } else if (strMatch.equalsIgnoreCase("*x*")) {
      matchText = getMatcherType(modeContains);
    } else if (strMatch.equalsIgnoreCase("x*")) {
      matchText = getMatcherType(modeStart);
    } else if (strMatch.equalsIgnoreCase("*x")) {
      matchText = getMatcherType(modeEnds);
    }
    
    // A null matcher means no filtering, so the caller gets the same list object back, not a new
    // one.
    if (matchText == null) {
      outPut = inPutList;
    } else {
      BeanUtils beanUtils = new BeanUtils();
      outPut = new ArrayList();
      int size = inPutList.size(); 
      for (int i = 0; i < size; i++ ) {
        Object obj = inPutList.get(i);
        // Null elements are left out of the result rather than matched.
        if (obj != null) {
          String memberValue = "";
          try {
            memberValue = beanUtils.getNestedProperty(obj, memberVarable);
          } catch (Exception e) {
            // Any property lookup failure, such as an unknown property name, ends the whole filter
            // call instead of skipping that bean.
            throw new IllegalArgumentException(e.getMessage(), e);
          }
          if (matchText.search(memberValue, strToMatch)) {
            outPut.add(obj);
          }
        }
      }
    }
    return outPut;
  }

  /**
   * Each mode gets a fresh anonymous MatchText; an unknown mode number leaves it null, which
   * filter treats as no filtering.
   */
  private MatchText getMatcherType(int seachType) {
    MatchText matchText = null;
      switch (seachType) {
      case  modeStart:
        matchText = new MatchText() {
          public boolean search(String value, String prefix) {
            boolean outPut = false;
            // Every matcher returns false for a null property value.
            if (value != null) {
              if (value.toUpperCase().startsWith(prefix.toUpperCase())) {
                outPut = true;
              }
            } 
            return outPut;
          }
        };
        break;
      case modeContains:
        matchText = new MatchText() {
          public boolean search(String value, String prefix) {
            boolean outPut = false;
            if (value != null) {
              // Example: value "server01" and search "ser.+01" become "SERVER01" and "SER.+01",
              // and find() succeeds because ".+" spans "VER". Without ".+", a search of "ver" is
              // matched as a plain substring of "SERVER01".
              if (prefix.toUpperCase().indexOf(wildCardStrReplacement) > -1) { 
                Pattern pattern = Pattern.compile(prefix.toUpperCase());
                Matcher matcher = pattern.matcher(value.toUpperCase());
                outPut = matcher.find();
              } else if (value.toUpperCase().indexOf(prefix.toUpperCase()) > -1) {
                outPut = true;
              }
            } 
            return outPut;
          }
        };
        break;
      case modeEnds:
        matchText = new MatchText() {
          public boolean search(String value, String prefix) {
            boolean outPut = false;
            if (value != null) {
              if (value.toUpperCase().endsWith(prefix.toUpperCase())) {
                outPut = true;
              }
            } 
            return outPut;
          }
        };
        break;
      case modeEquals:
        matchText = new MatchText() {
          public boolean search(String value, String prefix) {
            boolean outPut = false;
            if (value != null) {
              if (value.equalsIgnoreCase(prefix)) {
                outPut = true;
              }
            } 
            return outPut;
          }
        };
        break;
      }
      return matchText;
  }
  
  
  private static interface MatchText {
    public boolean search(String value, String prefix);
  }

}
