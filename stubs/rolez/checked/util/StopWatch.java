// Stand-in for the checked task runtime (the runtime can't be had), written from its callers.
package rolez.checked.util;

/** Notes the time at which go() was called. */
public class StopWatch {
  private long started;

  public void go() {
    started = System.nanoTime();
  }
}
