// Stand-in for Realm's OrderedRealmCollectionChangeListener (Realm's native library does not load on the JVM).
package io.realm;

public interface OrderedRealmCollectionChangeListener<T> {
    void onChange(T t, OrderedCollectionChangeSet changeSet);
}
