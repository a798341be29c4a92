// Stand-in for Realm's proxy interface (see io/realm/Realm.java): the in-memory stand-in makes no
// proxies, so no object implements it; it is here for the model classes' instanceof checks.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
