package app.base;

/**
 * Base of the app's tasks.
 */
public abstract class BaseTask {
}
