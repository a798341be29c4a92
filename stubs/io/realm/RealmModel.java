// Stand-in for Realm (native core does not load on a JVM; see Realm.java): the marker interface of
// model classes.
package io.realm;

public interface RealmModel {
}
