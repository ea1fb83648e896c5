package jp.torrevia.neptune;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Unity側から呼び出し可能なメソッドに付加するアノテーション.
 */
@Target(ElementType.METHOD)
public @interface NPCallable {

}
