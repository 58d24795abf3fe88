/*
 * Defines a cache contract in which each convenience overload fills in the default expiry from
 * getExpireIn() or ignoreErr=false and passes on to the one abstract set or the five-argument get.
 * An implementation therefore only has to supply remove, the timed set and the full get.
 */
package org.cyralio.lite.service.cache;

import java.util.function.Function;

public interface CacheHelper {

  long getExpireIn();

  void remove(final String cacheKey);

  default <T> void set(final String cacheKey, T value) {
    this.set(cacheKey, value, this.getExpireIn());
  }

  <T> void set(final String cacheKey, T value, long timeout);

  default <T> T get(final String cacheKey, final String dataId, Function<String, T> getter) {
    return this.get(cacheKey, dataId, getter, this.getExpireIn(), false);
  }

  default <T> T get(final String cacheKey, final String dataId, Function<String, T> getter, long timeout) {
    return this.get(cacheKey, dataId, getter, timeout,false);
  }

  default <T> T get(final String cacheKey, final String dataId, Function<String, T> getter, boolean ignoreErr) {
    return this.get(cacheKey, dataId, getter, this.getExpireIn(),ignoreErr);
  }

  <T> T get(final String cacheKey, final String dataId, Function<String, T> getter, long timeout,boolean ignoreErr);
}
