// Stand-in for Realm's RealmQuery (Realm's native library does not load on the JVM): filters rows
// by comparing the named field; a null field matches neither true nor false.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E> {
    private final List<E> rows;

    RealmQuery(Collection<E> rows) {
        this.rows = new ArrayList<>(rows);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return matching(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return matching(fieldName, value);
    }

    private RealmQuery<E> matching(String fieldName, Object value) {
        rows.removeIf(row -> !Objects.equals(Realm.read(row, fieldName), value));
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(rows);
    }

    public RealmResults<E> findAllAsync() {
        // The results come back already filled, whereas Realm's async query returns them empty
        // until they are loaded.
        return findAll();
    }

    public E findFirst() {
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        return rows.size();
    }
}
