/*
 * Formats a Number as plain text with a fixed count of fraction digits and no grouping separators,
 * using three DecimalFormat objects set up in the constructor for 0, 1 and 2 digits, one of which
 * format picks by precision.
 */
package com.talvenia.platform.utils.text;

import java.text.DecimalFormat;

public class BasicDecimalFormatter {

  /**
   * new DecimalFormat() takes the default locale's symbols, so the decimal separator can be a
   * comma rather than a dot.
   */
  private DecimalFormat wholeNumberFormat = new DecimalFormat();
  
  private DecimalFormat oneDecimalFormat;
  
  private DecimalFormat twoDecimalFormat;
  
  public BasicDecimalFormatter() {
    wholeNumberFormat.setMinimumFractionDigits(0);
    wholeNumberFormat.setMaximumFractionDigits(0);
    wholeNumberFormat.setGroupingUsed(false);
    oneDecimalFormat = new DecimalFormat();
    oneDecimalFormat.setMinimumFractionDigits(1);
    oneDecimalFormat.setMaximumFractionDigits(1);
    oneDecimalFormat.setGroupingUsed(false);
    twoDecimalFormat = new DecimalFormat();
    twoDecimalFormat.setMinimumFractionDigits(2);
    twoDecimalFormat.setMaximumFractionDigits(2);
    twoDecimalFormat.setGroupingUsed(false);
  }
  
  public String format(Number number,int precision) {
    String s;
    switch(precision) {
    case 0:
      s = wholeNumberFormat.format(number.doubleValue());
      break;
    case 1:
      s = oneDecimalFormat.format(number.doubleValue());
      break;
    case 2:
      s = twoDecimalFormat.format(number.doubleValue());
      break;
    // Any other precision, such as 3 or -1, falls back to whole numbers; under DecimalFormat's
    // default half-even rounding 2.5 gives "2" and 3.5 gives "4".
    default:
      s = wholeNumberFormat.format(number.doubleValue());
      break;
    }
    return s;
  }
}
