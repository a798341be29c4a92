// Stand-in for Realm's DynamicRealm (see Realm.java): what a migration gets, the stored schema of
// the file being opened.
package io.realm;

public class DynamicRealm {

    private final RealmSchema schema;

    DynamicRealm(RealmSchema schema) {
        this.schema = schema;
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
