package com.valvatia.webapp.util;

/**
 * Manages the cache timelimit and user specific,
 * content setting defined by the application developer.
 */
public class CacheControl {
  /**
   * The only constructor overwrites timeLimit and browserDependent, so these defaults never
   * survive construction. cacheKeyMethod stays null until set. No value is checked, so a zero or
   * negative limit is stored as given.
   */
  protected long timeLimit = 0;
  protected boolean browserDependent = false;
  protected String cacheKeyMethod = null;

  public CacheControl(long timeLimit, boolean browserDependent) {
    this.timeLimit = timeLimit;
    this.browserDependent = browserDependent;
  }

  /**
   * Returns the time limit for cacheing content
   */
  public long getTimeLimit() {
    return timeLimit;
  }

  /**
   * Sets the cache time limit
   */
  public void setTimeLimit( long time )
  {
    this.timeLimit = time;
  }

  /**
   * Marks the model as user specific, meaning
   * that the results are specific for each
   * browser
   */
  public void setBrowserDependent( boolean isBrowserDependent ) {
   this.browserDependent = isBrowserDependent;
  }

  /**
   * Returns if cache content is specific to the browser
   */
  public boolean getBrowserDependent() {
    return browserDependent;
  }

  /**
   * Sets the cache key method
   */
  public void setCacheKeyMethod( String cacheKeyMethod ) {
    this.cacheKeyMethod = cacheKeyMethod;
  }

  /**
   * Returns the cache key method
   */
  public String getCacheKeyMethod() {
    return cacheKeyMethod;
  }
}
