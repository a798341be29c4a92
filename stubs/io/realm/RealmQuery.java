// Stand-in for Realm's RealmQuery (see Realm.java): conditions on fields, read by name through
// reflection, over a table or a managed list.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E> {

    private final Realm realm;
    private final Collection<E> source;
    private final List<Predicate<Object>> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Collection<E> source) {
        this.realm = realm;
        this.source = source;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        // An unknown field name fails only when an object is tested, where Realm throws at
        // equalTo.
        conditions.add(object -> Objects.equals(Realm.get(object, fieldName), value));
        return this;
    }

    /** Both ends included. */
    public RealmQuery<E> between(String fieldName, Date from, Date to) {
        conditions.add(object -> {
            Date date = (Date) Realm.get(object, fieldName);
            return date != null && !date.before(from) && !date.after(to);
        });
        return this;
    }

    public RealmResults<E> findAll() {
        // A snapshot, unlike Realm's live results.
        RealmResults<E> results = new RealmResults<>(realm);
        Realm.lock.lock();
        try {
            for (E object : source) {
                if (conditions.stream().allMatch(condition -> condition.test(object))) results.add(object);
            }
        } finally {
            Realm.lock.unlock();
        }
        return results;
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    public long count() {
        return findAll().size();
    }
}
