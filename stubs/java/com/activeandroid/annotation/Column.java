/*
 * Stand-in for ActiveAndroid's @Column (the library is served by no registry): a field kept in the table.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	/**
	 * Required here, unlike ActiveAndroid, where the name is optional.
	 */
	String name();
}
