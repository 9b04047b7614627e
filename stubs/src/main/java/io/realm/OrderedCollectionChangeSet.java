// Stand-in for Realm's OrderedCollectionChangeSet (Realm's native library does not load on the JVM).
package io.realm;

public interface OrderedCollectionChangeSet {
}
