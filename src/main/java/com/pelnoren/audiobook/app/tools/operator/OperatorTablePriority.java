/*
 * Empty marker annotation for fields, methods, parameters and local variables.
 */
package com.pelnoren.audiobook.app.tools.operator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
public @interface OperatorTablePriority{
}
