// Stand-in for the maker's SDK: com.garlavo.common.parser.reflect.XMLAutoFill (fills beans by reflection).
package com.garlavo.common.parser.reflect;

import com.garlavo.common.parser.exception.ParserException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Every non-static, non-final field of a bean (and of its superclasses) is filled from the child element
 * (XML) or member (JSON) named like the field, or as its @AutoFill says. In XML a value is the element's
 * text, else an attribute of that name. Arrays take every matching child element or the JSON array's
 * items; other class types are nested beans (a non-static inner class gets the bean as its outer
 * instance). Fields with no matching input are left untouched.
 */
public final class XMLAutoFill {
    private static final Object NONE = new Object();

    private XMLAutoFill() {
    }

    public static <T> T fill(T bean, Element element) throws ParserException {
        fillNode(bean, element);
        return bean;
    }

    /** The JSON form of {@link #fill(Object, Element)}, used by CommonParser. */
    public static <T> T fill(T bean, JSONObject json) throws ParserException {
        fillNode(bean, json);
        return bean;
    }

    private static void fillNode(Object bean, Object node) throws ParserException {
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                AutoFill a = f.getAnnotation(AutoFill.class);
                if (Modifier.isStatic(m) || Modifier.isFinal(m) || f.isSynthetic() || a != null && a.ignore()) continue;
                Object ctx = node;
                for (String p : a == null ? new String[0] : a.path()) {
                    if ((ctx = child(ctx, p)) == null) break;
                }
                List<Object> items = ctx == null ? new ArrayList<>()
                        : items(ctx, a == null || a.key().isEmpty() ? f.getName() : a.key());
                if (items.isEmpty()) continue;
                Class<?> t = f.getType();
                Object v;
                if (t.isArray()) {
                    v = Array.newInstance(t.getComponentType(), items.size());
                    for (int i = 0; i < items.size(); i++) {
                        Object item = convert(t.getComponentType(), items.get(i), bean);
                        if (item != NONE) Array.set(v, i, item);
                    }
                } else {
                    v = convert(t, items.get(0), bean);
                }
                if (v == NONE) continue;
                try {
                    f.setAccessible(true);
                    f.set(bean, v);
                } catch (ReflectiveOperationException | RuntimeException e) {
                    throw new ParserException("Cannot set " + f, e);
                }
            }
        }
    }

    private static Object child(Object node, String name) {
        if (node instanceof JSONObject) return ((JSONObject) node).optJSONObject(name);
        for (Node n = ((Element) node).getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(((Element) n).getTagName())) return n;
        }
        return null;
    }

    private static List<Object> items(Object node, String key) {
        List<Object> ret = new ArrayList<>();
        if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            if (o.isNull(key)) return ret;
            Object v = o.opt(key);
            if (v instanceof JSONArray) {
                for (int i = 0; i < ((JSONArray) v).length(); i++) ret.add(((JSONArray) v).opt(i));
            } else {
                ret.add(v);
            }
            return ret;
        }
        Element e = (Element) node;
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && key.equals(((Element) n).getTagName())) ret.add(n);
        }
        if (ret.isEmpty() && e.hasAttribute(key)) ret.add(e.getAttribute(key));
        return ret;
    }

    private static Object convert(Class<?> t, Object item, Object outer) throws ParserException {
        boolean simple = t.isPrimitive() || t == String.class || t == Boolean.class || t.isEnum()
                || Number.class.isAssignableFrom(t);
        if (simple) {
            String s = item instanceof Element ? ((Element) item).getTextContent().trim() : String.valueOf(item);
            return text(t, s);
        }
        if (!(item instanceof Element || item instanceof JSONObject) || t.isInterface()
                || Modifier.isAbstract(t.getModifiers())) {
            return NONE;
        }
        Object bean;
        try {
            Class<?> enclosing = t.getEnclosingClass();
            if (t.isMemberClass() && !Modifier.isStatic(t.getModifiers())) {
                Constructor<?> c = t.getDeclaredConstructor(enclosing);
                c.setAccessible(true);
                bean = c.newInstance(enclosing.isInstance(outer) ? outer : null);
            } else {
                Constructor<?> c = t.getDeclaredConstructor();
                c.setAccessible(true);
                bean = c.newInstance();
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new ParserException("Cannot create " + t.getName(), e);
        }
        fillNode(bean, item);
        return bean;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object text(Class<?> t, String s) throws ParserException {
        if (t == String.class) return s;
        if (s.isEmpty()) return NONE;
        if (t == boolean.class || t == Boolean.class) return "true".equalsIgnoreCase(s) || "1".equals(s);
        try {
            if (t.isEnum()) return Enum.valueOf((Class<Enum>) t, s);
            BigDecimal n = new BigDecimal(s);
            if (t == int.class || t == Integer.class) return n.intValue();
            if (t == long.class || t == Long.class) return n.longValue();
            if (t == float.class || t == Float.class) return n.floatValue();
            if (t == double.class || t == Double.class) return n.doubleValue();
            if (t == short.class || t == Short.class) return n.shortValue();
            if (t == byte.class || t == Byte.class) return n.byteValue();
        } catch (IllegalArgumentException e) {
            throw new ParserException("Bad value for " + t.getSimpleName() + ": " + s, e);
        }
        return NONE;
    }
}
