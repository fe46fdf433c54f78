package com.ibm.tivoli.unitas.filter.sort;

import java.util.Comparator;

/**
 * composite comparator..
 * sorts based on the precedence of property on which comparator is called.  
 * 
 *
 */
public class CompositeComparator implements Comparator {

  private Comparator []comparators; // array of passed comparators

	/*
	 * constructor takes comparator as parameters
	 */
  public CompositeComparator(BeanPropertyComparator...beanProps) {
    comparators = beanProps;
  }

	/*
	 * compares two objects using each comparator in turn
	 */
  public int compare(Object o1, Object o2) {
	  int output = 0;
	  try{
	  /*
	   * return the first non-zero comparison result, otherwise continue with the next comparator.
	   * the order of the comparators sets the precedence.
	   */
         for (Comparator c : comparators) {
        	 int result = c.compare(o1, o2);
        	 if (result != 0) {
        		 return result;
        	 }
         }
	  }catch (Exception e) {
		  throw new RuntimeException(e);
	  }
      return output;
  }

}
