package compat;

import java.lang.reflect.Method;

/** Stand-in for AndroidX's reflective activity-recreate methods (DispatchTask case 3); none is looked up here. */
public final class ReflectionMethods {
    public static Method preferred;
    public static Method fallback;
}
