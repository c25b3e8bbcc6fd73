package drataren.android.utils.queueTask;

/**
 * This class holds the execution result for each task item.
 */

public class TaskResult<T extends TaskItem> {

    //region Enum

    /**
     * The task execution response type
     */
    public enum Type {
        /**
         * A response that carries output data of the task
         */
        NEXT,

        /**
         * A successful response that notices the task is completed
         */
        COMPLETED,

        /**
         * A failed response
         */
        ERROR
    }

    //endregion


    //region Fields

    /**
     * Execution response type
     */
    public final Type type;

    /**
     * The task is being executed.
     */
    public final T taskItem;

    /**
     * Holds the output data of the task execution. This field has null value if there's no data.
     */
    public final Object data;

    /**
     * Holds a throwable if an error occurs while executing the task execution.
     */
    public final Throwable throwable;

    //endregion


    //region Public methods

    /**
     * Creates new instance of the task execution result
     */
    public TaskResult(Type type, T taskItem, Object data, Throwable throwable) {
        // When built by QueueTask, data is set only for NEXT and throwable only for ERROR. The
        // constructor itself checks neither.
        this.type = type;
        this.taskItem = taskItem;
        this.data = data;
        this.throwable = throwable;
    }

    //endregion
}
