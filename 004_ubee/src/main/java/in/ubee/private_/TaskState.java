package in.ubee.private_;

/**
 * The state of a task.
 * 
 */
public enum TaskState {

  /** Not running */
  INACTIVE,

  /** Running */
  RUNNING,

  /** Finished or cancelled */
  FINISHED
}
