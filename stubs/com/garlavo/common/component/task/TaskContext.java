// Stand-in for the maker's SDK: com.garlavo.common.component.task.TaskContext (lifecycle owner of tasks).
package com.garlavo.common.component.task;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/** Tasks run on a new or created context; pause() holds periodic refreshes, destroy() cancels every task. */
public class TaskContext {
    final Set<Task<?>> tasks = new LinkedHashSet<>();
    boolean paused;

    public TaskContext() {
    }

    public void create() {
        paused = false;
    }

    public void resume() {
        paused = false;
        for (Task<?> t : new ArrayList<>(tasks)) t.wake();
    }

    public void pause() {
        paused = true;
    }

    public void destroy() {
        for (Task<?> t : new ArrayList<>(tasks)) t.destroy();
        tasks.clear();
    }
}
