// Stand-in for Realm's RealmObject (Realm's native library does not load on the JVM).
package io.realm;

public abstract class RealmObject implements RealmModel {
}
