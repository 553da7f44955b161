// Stand-in for the content engine's API: a cache whose entries are expired by another server, not flushed from here.
package neo.util.cache;

public class RemoteExpireCache extends Cache {
}
