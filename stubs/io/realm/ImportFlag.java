// Stand-in for Realm's ImportFlag (see Realm.java): copyToRealm takes it; the in-memory stand-in
// always copies every field.
package io.realm;

public enum ImportFlag {
    CHECK_SAME_VALUES_BEFORE_SET
}
