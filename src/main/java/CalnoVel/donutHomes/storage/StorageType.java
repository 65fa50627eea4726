/*
 * Enumerates the two storage backend kinds, YAML and SQLITE.
 */
package CalnoVel.donutHomes.storage;

public enum StorageType {
    YAML,
    SQLITE
}
