/*
 * Declares an abstract task type that extends BaseTask without adding or overriding any members.
 */
package app.tasks;

import app.base.BaseTask;

public abstract class AbstractTask extends BaseTask {
}
