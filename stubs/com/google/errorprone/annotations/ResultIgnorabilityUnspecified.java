// Stand-in for com.google.errorprone.annotations.ResultIgnorabilityUnspecified (Error Prone annotations), which
// the served error_prone_annotations 2.36.0 lacks: marks a method whose result may or may not be ignored.
package com.google.errorprone.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.TYPE, ElementType.PACKAGE})
@Retention(RetentionPolicy.CLASS)
public @interface ResultIgnorabilityUnspecified {
}
