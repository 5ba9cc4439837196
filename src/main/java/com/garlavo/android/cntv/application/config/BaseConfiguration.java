/*
 * Fills the public fields of resource holder objects by reflection, matching each field name to a
 * resource of the same name in the app's generated R classes. Each nested holder calls fill from
 * its constructor with a resource type such as "dimen" or "color". fill finds that type's R class,
 * reads the same-named static int for each public field, and passes the id to the holder's
 * setField, which turns it into a color, pixel size, raw id, animation or integer. A field with no
 * match, or whose lookup or assignment throws, keeps its default value.
 */
package com.garlavo.android.cntv.application.config;

import android.content.Context;
import android.content.res.Resources;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.lang.reflect.Field;

/**
 * @description Base class of configurations.
 */
public abstract class BaseConfiguration {
    public static final int RES_NONE = -1;

    protected BaseConfiguration(final Context context) {
    }

    /**
     * Each holder turns a resource id into the value it stores in the given field of itself.
     */
    private interface FieldSetter {
        void setField(final Field field, final Context context, final int res) throws IllegalArgumentException,
                IllegalAccessException, Resources.NotFoundException;
    }

    public static class BaseConfigurationColor implements FieldSetter {
        protected BaseConfigurationColor(final Context context) {
            // fill runs here, before a subclass's own field initializers, so a holder field
            // declared with an initializer would be overwritten by it afterwards.
            fill(this, context, "color");
        }

        @Override
        public void setField(final Field field, final Context context, final int res) throws IllegalArgumentException,
                IllegalAccessException {
            final int value = context.getResources().getColor(res);
            field.set(this, value);
        }
    }

    public static class BaseConfiguration_Dimen implements FieldSetter {
        protected BaseConfiguration_Dimen(final Context context) {
            fill(this, context, "dimen");
        }

        @Override
        public void setField(final Field field, final Context context, final int res) throws IllegalArgumentException,
                IllegalAccessException {
            // Converts the dimension to whole pixels for the current display.
            final int value = context.getResources().getDimensionPixelSize(res);
            field.set(this, value);
        }
    }

    public static class BaseConfiguration_Id implements FieldSetter {
        protected BaseConfiguration_Id(final Context context) {
            fill(this, context, "id");
        }

        @Override
        public void setField(final Field field, final Context context, final int res) throws IllegalArgumentException,
                IllegalAccessException {
            // Stores the raw id itself, not a resolved value.
            field.set(this, res);
        }
    }

    public static class BaseConfiguration_Anim implements FieldSetter {
        protected BaseConfiguration_Anim(final Context context) {
            fill(this, context, "anim");
        }

        @Override
        public void setField(final Field field, final Context context, final int res) throws IllegalArgumentException,
                IllegalAccessException {
            final Animation value = AnimationUtils.loadAnimation(context, res);
            if (value != null) {
                field.set(this, value);
            }

        }
    }

    public static class BaseConfiguration_Integer implements FieldSetter {
        protected BaseConfiguration_Integer(final Context context) {
            fill(this, context, "integer");
        }

        @Override
        public void setField(final Field field, final Context context, final int res) throws IllegalArgumentException,
                IllegalAccessException {
            final int value = context.getResources().getInteger(res);
            field.set(this, value);
        }
    }

    private static void fill(final FieldSetter instance, final Context context, final String prefix) {
        final String pkg = context.getPackageName();
        Class<?> clazz = null;
        try {
            // Nested R classes use '$', so for package com.example with prefix "dimen" this loads
            // com.example.R$dimen; if that class cannot load, no field is filled.
            clazz = Class.forName(pkg + ".R$" + prefix);
        } catch (final ClassNotFoundException e) {
        }
        if (clazz != null) {
            // getFields returns only public fields, inherited ones included; a final field makes
            // set throw IllegalAccessException, which is ignored, so it keeps its value.
            final Field[] fields = instance.getClass().getFields();
            if (fields != null) {
                for (final Field field : fields) {
                    final int res = getResourceValue(clazz, field.getName());
                    if (res == RES_NONE) {
                        continue;
                    }

                    try {
                        // A failure such as a value that does not fit the field's type is
                        // swallowed for that field alone, and the loop goes on with the rest.
                        instance.setField(field, context, res);
                    } catch (final IllegalArgumentException ignore) {
                    } catch (final IllegalAccessException ignore) {
                    } catch (final Resources.NotFoundException ignore) {
                    }
                }
            }
        }
    }

    private static int getResourceValue(final Class<?> clazz, final String name) {
        try {
            final Field field = clazz.getField(name);
            // getInt(null) reads the static id; a missing or unreadable name falls through to
            // RES_NONE.
            return field.getInt(null);
        } catch (final SecurityException ignore) {
        } catch (final IllegalArgumentException ignore) {
        } catch (final IllegalAccessException ignore) {
        } catch (final NoSuchFieldException ignore) {
        }
        return RES_NONE;
    }
}
