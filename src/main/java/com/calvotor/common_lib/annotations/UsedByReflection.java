package com.calvotor.common_lib.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a member that is reached only by reflection, so it must not be renamed or removed. The
 * value names the file that uses it.
 */
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.CONSTRUCTOR})
public @interface UsedByReflection {
    String value();
}
