/*
 * Marks public fields as table columns; read at runtime by reflection to choose, label and order
 * them.
 */
package pw.zalvitix.xftec.view.table;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ColumTitle {
    /**
     * 显示的名字
     */
    public String value() default "";

    // Columns are sorted ascending by this number.
    public int order();
}
