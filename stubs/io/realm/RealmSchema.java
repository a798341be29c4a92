// Stand-in for Realm's RealmSchema (see Realm.java): the classes stored in one in-memory file, by
// simple class name as Realm names them.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {

    final Map<String, RealmObjectSchema> classes = new HashMap<>();

    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }
}
