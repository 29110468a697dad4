// Stand-in support, not part of any Firebase library: turns the app's objects into the plain values that the
// Firestore and Realtime Database stand-ins store (maps, lists, strings, longs, doubles, booleans, timestamps) and back.
package com.google.firebase.local;

import com.google.firebase.Timestamp;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BeanMapper {

    private static final int MAX_DEPTH = 500;

    private BeanMapper() {
    }

    /**
     * The stored form of a value. Whole numbers become Long, other numbers Double, enums their name, dates a
     * Timestamp when {@code timestamps} is set (else their milliseconds), lists and maps are copied, and any other
     * object becomes a map of its bean properties (public getters, then public fields).
     */
    public static Object toPlain(Object value, boolean timestamps) {
        return toPlain(value, timestamps, 0);
    }

    private static Object toPlain(Object value, boolean timestamps, int depth) {
        if (depth > MAX_DEPTH) {
            throw new IllegalArgumentException("Exceeded maximum depth of " + MAX_DEPTH + ", which likely indicates there's an object cycle");
        }
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        // Every other number becomes a long here, so a BigDecimal loses its fraction and a Short
        // or Byte is accepted. Firestore refuses numbers that are not an int, long, float or
        // double.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        // A char becomes a one-letter string here, where Firestore refuses characters and asks for
        // strings.
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Timestamp) {
            return timestamps ? value : ((Timestamp) value).toDate().getTime();
        }
        if (value instanceof Date) {
            return timestamps ? new Timestamp((Date) value) : ((Date) value).getTime();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Maps with non-string keys are not supported");
                }
                map.put((String) entry.getKey(), toPlain(entry.getValue(), timestamps, depth + 1));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(toPlain(item, timestamps, depth + 1));
            }
            return list;
        }
        if (value.getClass().isArray()) {
            throw new IllegalArgumentException("Serializing Arrays is not supported, please use Lists instead");
        }
        // No annotations are read, so @Exclude, @PropertyName, @ServerTimestamp and @DocumentId
        // have no effect here. Firestore's own value types, such as GeoPoint, Blob,
        // DocumentReference and FieldValue, also reach this branch and are turned into maps of
        // their getters, where Firestore stores them as they are.
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Method> getter : getters(value.getClass()).entrySet()) {
            try {
                map.put(getter.getKey(), toPlain(getter.getValue().invoke(value), timestamps, depth + 1));
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not read property " + getter.getKey() + " of " + value.getClass().getName(), e);
            }
        }
        for (Field field : value.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers()) && !map.containsKey(field.getName())) {
                try {
                    map.put(field.getName(), toPlain(field.get(value), timestamps, depth + 1));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return map;
    }

    /** A stored value as the given type: numbers are narrowed or widened, names become enums, maps become beans. */
    @SuppressWarnings("unchecked")
    public static <T> T convert(Object value, Class<T> type) {
        return (T) convert(value, (Type) type, 0);
    }

    private static Object convert(Object value, Type type, int depth) {
        if (depth > MAX_DEPTH) {
            throw new IllegalArgumentException("Exceeded maximum depth of " + MAX_DEPTH);
        }
        Class<?> raw = raw(type);
        if (value == null) {
            return null;
        }
        if (raw == Object.class) {
            return value;
        }
        if (raw == String.class) {
            if (value instanceof String) {
                return value;
            }
            throw new RuntimeException("Failed to convert value of type " + value.getClass().getName() + " to String");
        }
        if (raw == Boolean.class || raw == boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            throw new RuntimeException("Failed to convert value of type " + value.getClass().getName() + " to boolean");
        }
        if (Number.class.isAssignableFrom(box(raw))) {
            if (!(value instanceof Number)) {
                throw new RuntimeException("Failed to convert a value of type " + value.getClass().getName() + " to " + raw.getSimpleName());
            }
            Number number = (Number) value;
            Class<?> boxed = box(raw);
            // These narrow without a range check, so a stored long of 3000000000 read as an int
            // wraps to -1294967296. Firestore throws when the value is outside int range.
            if (boxed == Integer.class) return number.intValue();
            if (boxed == Long.class) return number.longValue();
            if (boxed == Double.class) return number.doubleValue();
            if (boxed == Float.class) return number.floatValue();
            if (boxed == Short.class) return number.shortValue();
            if (boxed == Byte.class) return number.byteValue();
            return number;
        }
        if (raw.isEnum()) {
            for (Object constant : raw.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(value)) {
                    return constant;
                }
            }
            throw new RuntimeException("Could not find enum value of " + raw.getName() + " for value \"" + value + "\"");
        }
        if (raw == Date.class) {
            if (value instanceof Timestamp) return ((Timestamp) value).toDate();
            if (value instanceof Date) return value;
            if (value instanceof Long) return new Date((Long) value);
            throw new RuntimeException("Failed to convert value of type " + value.getClass().getName() + " to Date");
        }
        if (raw == Timestamp.class) {
            if (value instanceof Timestamp) return value;
            if (value instanceof Date) return new Timestamp((Date) value);
            throw new RuntimeException("Failed to convert value of type " + value.getClass().getName() + " to Timestamp");
        }
        if (Collection.class.isAssignableFrom(raw)) {
            if (!(value instanceof List)) {
                throw new RuntimeException("Expected a List while deserializing, but got a " + value.getClass().getName());
            }
            Type item = argument(type, 0);
            Collection<Object> result = Set.class.isAssignableFrom(raw) ? new HashSet<>() : new ArrayList<>();
            for (Object element : (List<?>) value) {
                result.add(convert(element, item, depth + 1));
            }
            return result;
        }
        if (Map.class.isAssignableFrom(raw)) {
            if (!(value instanceof Map)) {
                throw new RuntimeException("Expected a Map while deserializing, but got a " + value.getClass().getName());
            }
            Type item = argument(type, 1);
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                result.put(String.valueOf(entry.getKey()), convert(entry.getValue(), item, depth + 1));
            }
            return result;
        }
        if (raw.isArray()) {
            throw new RuntimeException("Converting to Arrays is not supported, please use Lists instead");
        }
        if (raw.isInstance(value) && !(value instanceof Map)) {
            return value;
        }
        if (!(value instanceof Map)) {
            throw new RuntimeException("Can't convert object of type " + value.getClass().getName() + " to type " + raw.getName());
        }
        return toBean((Map<?, ?>) value, raw, depth);
    }

    private static Object toBean(Map<?, ?> values, Class<?> type, int depth) {
        Object bean;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Class " + type.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not create an instance of " + type.getName(), e);
        }
        Map<String, Method> setters = setters(type);
        // A key with no setter and no settable field is skipped silently here, where Firestore
        // logs a warning unless the class is marked @IgnoreExtraProperties.
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            String name = String.valueOf(entry.getKey());
            try {
                Method setter = setters.get(name);
                if (setter != null) {
                    Object converted = convert(entry.getValue(), setter.getGenericParameterTypes()[0], depth + 1);
                    if (converted != null || !setter.getParameterTypes()[0].isPrimitive()) {
                        setter.invoke(bean, converted);
                    }
                    continue;
                }
                Field field = field(type, name);
                if (field != null) {
                    Object converted = convert(entry.getValue(), field.getGenericType(), depth + 1);
                    if (converted != null || !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        field.set(bean, converted);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not set property " + name + " of " + type.getName(), e);
            }
        }
        return bean;
    }

    private static Map<String, Method> getters(Class<?> type) {
        Map<String, Method> getters = new LinkedHashMap<>();
        for (Method method : type.getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0
                    || method.getDeclaringClass() == Object.class || method.getReturnType() == void.class) {
                continue;
            }
            String name = method.getName();
            String property = null;
            if (name.startsWith("get") && name.length() > 3) {
                property = decapitalize(name.substring(3));
            } else if (name.startsWith("is") && name.length() > 2
                    && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
                property = decapitalize(name.substring(2));
            }
            if (property != null && !getters.containsKey(property)) {
                getters.put(property, method);
            }
        }
        return getters;
    }

    /** Setters by property; of overloads, the one that takes what the property's getter returns. */
    private static Map<String, Method> setters(Class<?> type) {
        Map<String, Method> getters = getters(type);
        Map<String, Method> setters = new LinkedHashMap<>();
        for (Method method : type.getMethods()) {
            String name = method.getName();
            if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1
                    || !name.startsWith("set") || name.length() <= 3) {
                continue;
            }
            String property = decapitalize(name.substring(3));
            Method getter = getters.get(property);
            Method known = setters.get(property);
            if (known == null || (getter != null && known.getParameterTypes()[0] != getter.getReturnType()
                    && method.getParameterTypes()[0] == getter.getReturnType())) {
                setters.put(property, method);
            }
        }
        return setters;
    }

    private static Field field(Class<?> type, String name) {
        for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
            try {
                Field field = current.getDeclaredField(name);
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !Modifier.isFinal(modifiers)) {
                    return field;
                }
                return null;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static String decapitalize(String name) {
        if (name.length() > 1 && Character.isUpperCase(name.charAt(0)) && Character.isUpperCase(name.charAt(1))) {
            return name;
        }
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    private static Class<?> raw(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof WildcardType) {
            return raw(((WildcardType) type).getUpperBounds()[0]);
        }
        return Object.class;
    }

    private static Type argument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            if (index < arguments.length) {
                return arguments[index];
            }
        }
        return Object.class;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == boolean.class) return Boolean.class;
        if (type == char.class) return Character.class;
        return type;
    }
}
