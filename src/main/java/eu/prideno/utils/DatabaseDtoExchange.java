/*
 * Copies values between plain objects and database records or string maps by reflection on
 * declared fields, matching fields to columns or keys by field name. Reading from a record also
 * walks superclasses. The map and recordset conversions use only the runtime class's own fields.
 * Each field type decides the accessor or parser used: int, boolean, Currency, Money, DateTime,
 * enums, and a string fallback for the rest. Any reflection or parsing failure is rethrown as a
 * RuntimeException naming the class.
 */
package eu.prideno.utils;

import eu.prideno.common.data.DateTime;
import eu.prideno.common.data.Money;
import eu.prideno.common.sdb.DynamicRecordset;
import eu.prideno.common.sdb.Record;
import eu.prideno.common.sdb.Recordset;
import eu.prideno.common.sdb.RecordsetField;

import java.lang.reflect.Field;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseDtoExchange {

    public static <T> T fromDatabase(Record rs, Class<T> aClass) {
        try {
            // Requires a public no-argument constructor.
            T t = aClass.getConstructor().newInstance();
            setFieldsForClass(aClass, rs, t);
            return t;
        } catch (Exception ex) {
            throw new RuntimeException("Could not serialize " + aClass.getName(), ex);
        }
    }


    private static void setFieldsForClass(Class aClass, Record rs, Object instance) throws IllegalArgumentException, SecurityException, IllegalAccessException {
        Map<String, RecordsetField> fieldMap = rs.getFieldMap();
        for (Field f : aClass.getDeclaredFields()) {
            String fieldName = f.getName();
            // Fields with no column of exactly that name keep their constructor values.
            if (!fieldMap.containsKey(fieldName)) continue;
            f.setAccessible(true);
            Class<?> type = f.getType();
            if (type == int.class) f.setInt(instance, rs.getInteger(fieldName));
            else if (type == boolean.class) f.setBoolean(instance, rs.getBoolean(fieldName));
            else if (type == Currency.class) f.set(instance, rs.getCurrency(fieldName));
            else if (type == Money.class) f.set(instance, rs.getMoney(fieldName));
            else if (type == DateTime.class) f.set(instance, rs.getDateTime(fieldName));
            else if (type.isEnum()) f.set(instance, Enum.valueOf((Class) type, rs.getValue(fieldName)));
            else f.set(instance, rs.getValue(fieldName));
        }
        Class c = aClass.getSuperclass();
        // Recursion ends after Object, whose superclass is null, so inherited fields are filled
        // too.
        if (c != null)
            setFieldsForClass(c, rs, instance);
    }


    public static Map<String, Object> toValueMap(Object obj) {
        Class aClass = obj.getClass();
        try {
            // Keys compare ignoring case and come out in that order, so a lookup for "NAME" finds
            // the field "name".
            TreeMap<String, Object> map = new TreeMap<>(String::compareToIgnoreCase);
            for (Field f : aClass.getDeclaredFields()) {
                f.setAccessible(true);
                String fieldName = f.getName();
                map.put(fieldName, f.get(obj));
            }
            return map;
        } catch (Exception ex) {
            throw new RuntimeException("Could not deserialize " + aClass.getName(), ex);
        }
    }


    public static <T> T toObject(Map<String, ? extends Object> values, Class<T> aClass) {
        try {
            T instance = aClass.newInstance();
            toObject(instance, values);
            return instance;
        } catch (Exception ex) {
            throw new RuntimeException("Could not serialize " + aClass.getName(), ex);
        }
    }


    /**
     * Every declared field is assigned, so a field with no entry in the map is reset to 0, false
     * or null.
     */
    public static void toObject(Object obj, Map<String, ? extends Object> values) {
        Class aClass = obj.getClass();
        try {
            for (Field f : aClass.getDeclaredFields()) {
                f.setAccessible(true);
                String fieldName = f.getName();
                Object value = values.get(fieldName);
                Class<?> type = f.getType();
                if (type == int.class) {
                    // The value is read as text, so the Integer 5 and "5" both give 5, while "5.0"
                    // fails to parse.
                    if (value == null || value instanceof String && ((String) value).isEmpty()) f.set(obj, 0);
                    else f.set(obj, parseInt(String.valueOf(value)));
                } else if (type == boolean.class) {
                    if (value == null || value instanceof String && ((String) value).isEmpty()) f.set(obj, false);
                    else f.set(obj, parseBoolean(String.valueOf(value)));
                } else if (type == Currency.class) {
                    if (value == null || value instanceof String && ((String) value).isEmpty()) f.set(obj, null);
                    else if (value instanceof Currency) f.set(obj, value);
                    else f.set(obj, parseCurrency(String.valueOf(value)));
                } else if (type == Money.class) {
                    if (value == null || value instanceof String && ((String) value).isEmpty()) f.set(obj, null);
                    else if (value instanceof Money) f.set(obj, value);
                    else f.set(obj, parseMoney(String.valueOf(value)));
                } else if (type == DateTime.class) {
                    if (value == null || value instanceof String && ((String) value).isEmpty()) f.set(obj, null);
                    else if (value instanceof DateTime) f.set(obj, value);
                    else f.set(obj, parseDateTime(String.valueOf(value)));
                } else if (value == null) {
                    f.set(obj, null);
                } else if (value instanceof String) {
                    f.set(obj, value);
                } else {
                    f.set(obj, String.valueOf(value));
                }
            }
        } catch (Exception ex) {
            throw new RuntimeException("Could not deserialize " + aClass.getName(), ex);
        }
    }


    public static <T> Recordset toRecordset(List<T> list, Class<T> clazz, boolean deepDive) {
        if (deepDive)
            throw new UnsupportedOperationException("Deep dive in \"toRecordset\" is not yet supported");
        try {
            DynamicRecordset rs = new DynamicRecordset();
            // Columns follow getDeclaredFields order, and each row adds cells in that same order
            // so cells line up with columns; an empty list yields columns and no rows.
            Field[] fields = clazz.getDeclaredFields();
            for (Field f : fields) {
                f.setAccessible(true);
                String fieldName = f.getName();
                rs.addField(fieldName);
            }
            for (Object item : list) {
                rs.addRow();
                for (Field f : fields) {
                    Class<?> type = f.getType();
                    if (type == int.class) rs.addCell(f.getInt(item));
                    else if (type == boolean.class) rs.addCell(f.getBoolean(item));
                    else if (type == Money.class) rs.addCell((Money) f.get(item));
                    else if (type == DateTime.class) rs.addCell((DateTime) f.get(item));
                    else {
                        // Other types, Currency included, are stored as their toString text.
                        Object value = f.get(item);
                        if (value == null) rs.addCell((String)null);
                        else rs.addCell(value.toString());
                    }
                }
            }
            return rs;
        } catch (Exception ex) {
            throw new RuntimeException("Could not deserialize the list of " + clazz.getName(), ex);
        }
    }


    private static int parseInt(String value) {
        return Integer.parseInt(value);
    }


    private static boolean parseBoolean(String value) {
        return (value.equalsIgnoreCase("t")
                || value.equalsIgnoreCase("true")
                || value.equalsIgnoreCase("yes")
                || value.equalsIgnoreCase("1"));
    }


    private static Currency parseCurrency(String value) {
        return Currency.getInstance(value);
    }


    private static Money parseMoney(String value) {
        return Money.parse(value);
    }


    private static Object parseDateTime(String value) {
        return new DateTime(value);
    }

}
