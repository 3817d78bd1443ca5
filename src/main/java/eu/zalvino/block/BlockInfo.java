package eu.zalvino.block;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation describes the input/output configurations for a specific Block class. Input and Output port counts are
 * initialized to the values 'inIni' and 'outIni' respectively; user edits are checked against the min/max values.
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface BlockInfo {

  int inMin();

  int inMax();

  int inIni();

  int outMin();

  int outMax();

  int outIni();

  /**
   * Bounds on how many bpN and spN parameters a block type has; Block itself checks only the port
   * bounds.
   */
  int bpMin();

  int bpMax();

  int spMin();

  int spMax();

  /**
   * @deprecated
   */
  @Deprecated
  String function() default "";

  /**
   * @deprecated
   */
  @Deprecated
  int group() default 0;

}
