/*
 * Orders beans by one property, read through PropertyUtilsBean, for use in sorting. String values
 * are compared by collation keys from the given Collator, other Comparable values by compareTo,
 * and anything else by its String.valueOf text. The result is then sign-flipped when descending
 * order is asked for.
 */
package com.ibm.tivoli.unitas.filter.sort;

import java.lang.reflect.InvocationTargetException;
import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;

import org.apache.commons.beanutils.PropertyUtilsBean;

/**
 * Compares two objects based on the bean property using bean utils.
 * 
 *
 */
public class BeanPropertyComparator implements Comparator {
  
  private String property;
  private boolean asendingOrder = true;
  /**
   * The shorter constructors use Collator.getInstance(), the collator of the default locale.
   */
  private Collator collator;  

  public BeanPropertyComparator(String property) {
    this(property, true, Collator.getInstance());
  }  

  public BeanPropertyComparator(String property, boolean asendingOrder) {
    this(property, asendingOrder, Collator.getInstance());
  }
  
  public BeanPropertyComparator(String property, boolean asendingOrder, Collator collator) {
    this.property = property;
    this.asendingOrder = asendingOrder;
    this.collator = collator;
  }
  
  public int compare(Object o1, Object o2)throws IllegalArgumentException {
    PropertyUtilsBean pub = new PropertyUtilsBean();
    Object value1 = null;
    Object value2 = null;
    
    try {
	  //if the property is a nested property, use getNestedProperty to get the property.
	  if (property.contains(".")) {
		  value1 = pub.getNestedProperty(o1, property);
		  value2 = pub.getNestedProperty(o2, property);
	  } else {
		  value1 = pub.getProperty(o1, property);
		  value2 = pub.getProperty(o2, property);
	  }
    } catch (IllegalAccessException e) {
	  // Reflection failures, such as a missing getter, surface as IllegalArgumentException, so a
	  // sort using this comparator fails with an unchecked exception.
	  throw new IllegalArgumentException(e.getMessage(), e);
    } catch (InvocationTargetException e) {
	  throw new IllegalArgumentException(e.getMessage(), e);
    } catch (NoSuchMethodException e) {
	  throw new IllegalArgumentException(e.getMessage(), e);
	}
	int output = 0;
    CollationKey k1 = null;
    CollationKey k2 = null;
    if (value1 != null && value1 instanceof String) {
      k1 = collator.getCollationKey((String)value1);
    }
	  		 
    if (value2 != null && value2 instanceof String) {
      k2 = collator.getCollationKey((String)value2);
    }
    
    // A String value sorts after a null or non-String value on the other side, e.g. "abc" against
    // 5 gives 1.
    if (k1 != null) {
      output = k2 == null ? 1 : k1.compareTo(k2);
    } else if (k2 != null) {
        output = -1;
    } else if (value1 != null && value1 instanceof Comparable) {
      // Null sorts before any non-null Comparable value.
      output = value2 == null ? 1 : ((Comparable)value1).compareTo(value2);
	} else if (value2 != null && value2 instanceof Comparable) {
      output = value1 == null ? -1 : -((Comparable)value2).compareTo(value1);
	} else {
	  // Reached when neither value is a String or Comparable, including both null, where "null"
	  // equals "null" and gives 0.
	  String s1 = String.valueOf(value1);
      String s2 = String.valueOf(value2);
	  output = s1.compareTo(s2);
	} // end if
    if (asendingOrder == false) {
      // Flips the sign and keeps zero: 5 gives -(5|2) = -7 and -3 gives 1. For a negative output
      // the OR always sets bit 30, so the value is never Integer.MIN_VALUE and negating it cannot
      // overflow.
      output = -(output | (output >>> 1));
    }
    return output;
  }
}
