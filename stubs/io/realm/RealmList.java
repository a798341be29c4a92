// Stand-in for Realm's RealmList (see Realm.java): a plain list; one held by a stored object is
// managed and can be queried.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    /** The Realm that stored the object holding this list; null while unmanaged. */
    Realm realm;

    public RealmList() {
    }

    public RealmQuery<E> where() {
        // An unmanaged list does not throw here, unlike Realm.
        return new RealmQuery<>(realm, this);
    }
}
