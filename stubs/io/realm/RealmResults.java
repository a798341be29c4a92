// Stand-in for Realm's RealmResults (see Realm.java): the stored objects a query found.
package io.realm;

import java.util.ArrayList;

public class RealmResults<E> extends ArrayList<E> {

    private final Realm realm;

    RealmResults(Realm realm) {
        this.realm = realm;
    }

    public boolean deleteAllFromRealm() {
        boolean deleted = !isEmpty();
        // No transaction check, unlike Realm.
        realm.deleteAll(this);
        clear();
        return deleted;
    }
}
