// Stand-in for the SQLite mapping library's @Id, written from this app's callers.
package com.tgb.lk.ahibernate.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks the @Column field that is the table's INTEGER PRIMARY KEY AUTOINCREMENT. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
