package nrs.jcards;

/**
 * Checked exception for a field type name that is not defined, carrying only a message.
 */
public class InvalidFieldTypeException extends Exception {

  public InvalidFieldTypeException(String msg) {
    super(msg);
  }
}
