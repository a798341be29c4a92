// Stand-in for Realm's RealmObjectSchema (see Realm.java): the stored fields of one class and
// whether each is required (cannot hold null), as migrations read and change them.
package io.realm;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class RealmObjectSchema {

    final Map<String, Boolean> requiredByField = new HashMap<>();

    /** The schema a model class asks for: primitive fields are required, the others nullable. */
    static RealmObjectSchema of(Class<?> clazz) {
        RealmObjectSchema schema = new RealmObjectSchema();
        for (Field field : Realm.fields(clazz)) schema.requiredByField.put(field.getName(), field.getType().isPrimitive());
        return schema;
    }

    public boolean hasField(String fieldName) {
        return requiredByField.containsKey(fieldName);
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        // An existing field is overwritten, where Realm's addField throws
        // IllegalArgumentException.
        requiredByField.put(fieldName, fieldType.isPrimitive() || Arrays.asList(attributes).contains(FieldAttribute.REQUIRED));
        return this;
    }

    public boolean isRequired(String fieldName) {
        return requiredByField.get(fieldName);
    }

    public RealmObjectSchema setRequired(String fieldName, boolean required) {
        requiredByField.put(fieldName, required);
        return this;
    }
}
