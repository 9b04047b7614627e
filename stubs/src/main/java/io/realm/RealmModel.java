// Stand-in for Realm's RealmModel (Realm's native library does not load on the JVM).
package io.realm;

public interface RealmModel {
}
