/*
 * Function object that turns a number into uppercase hex padded to two digits. For example, 10
 * becomes "0A". FORMATTER is the shared one-argument instance.
 */
package elm327;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class HexFormatter extends Lambda implements Function1 {
  
  public static final HexFormatter FORMATTER = new HexFormatter(1);

  @Override
  public final Object invoke(Object value) {
    int byteValue = ((Number) value).intValue();
    return String.format("%02X", byteValue);
  }

  public HexFormatter(int arity) {
    super(arity);
  }
}
