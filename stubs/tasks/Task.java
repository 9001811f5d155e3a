package tasks;

/** Stand-in for a tracked background task (DispatchTask case 5). */
public class Task {
    public final int id;

    public Task(int id) {
        this.id = id;
    }
}
