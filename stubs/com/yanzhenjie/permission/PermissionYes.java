/*
 * Stand-in for the AndPermission library: marks the method, private or not, taking a List<String>,
 * that AndPermission.onRequestPermissionsResult calls with the granted permissions when the request
 * with this code is granted.
 */
package com.yanzhenjie.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionYes {
    int value();
}
