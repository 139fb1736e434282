/*
 * Checked exception carrying only a message about an invalid field.
 */
package nrs.jcards;

public class InvalidFieldException extends Exception {

  public InvalidFieldException(String msg) {
    super(msg);
  }
}
