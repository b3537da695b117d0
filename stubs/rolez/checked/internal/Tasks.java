// Stand-in for the checked task runtime (the runtime can't be had), written from its callers.
package rolez.checked.internal;

import java.util.ArrayList;
import java.util.List;

import rolez.checked.lang.Task;

/** The tasks that a method started; joinAll waits for each of them. */
public class Tasks {
  private final List<Task<?>> tasks = new ArrayList<>();

  public void addInline(Task<?> task) {
    tasks.add(task);
  }

  public void joinAll() {
    for (Task<?> task : tasks)
      task.get();
  }
}
