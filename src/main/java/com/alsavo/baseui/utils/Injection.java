package com.alsavo.baseui.utils;

import android.view.View;

import com.alsavo.base.log.DDLog;

import java.lang.reflect.Field;

/**
 * Fills the {@link InjectByName} fields of a target (its own and its superclasses', private ones
 * too) with the views of root whose id name equals the field name. Calling it again on the same
 * target and root sets the same views again.
 */
public class Injection {

    /** Package of the generated R, where the view ids live. */
    private static final String ID_PACKAGE = "com.alsavo.ebusiness";

    public static void init(Object target, View root) {
        if (target == null || root == null) {
            DDLog.e("Injection: target or root is null");
            return;
        }
        // Stops before Object, whose fields can never carry the annotation.
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(InjectByName.class)) {
                    inject(target, root, field);
                }
            }
        }
    }

    /** The same as {@link #init}; kept for the callers that use this name. */
    public static void init2(Object target, View root) {
        init(target, root);
    }

    private static void inject(Object target, View root, Field field) {
        String name = field.getName();
        // Looked up in the fixed package rather than the view's; getIdentifier gives 0 when no id
        // has that name.
        int id = root.getResources().getIdentifier(name, "id", ID_PACKAGE);
        View view = id == 0 ? null : root.findViewById(id);
        // A missing view, or one of another type, is only logged and leaves the field as it was,
        // instead of failing in Field.set.
        if (view == null || !field.getType().isInstance(view)) {
            DDLog.e("Injection: no view '" + name + "' of " + field.getType().getSimpleName()
                    + " for " + target.getClass().getName());
            return;
        }
        try {
            // Needed for private fields.
            field.setAccessible(true);
            field.set(target, view);
        } catch (IllegalAccessException e) {
            DDLog.e("Injection: " + e.getMessage());
        }
    }
}
