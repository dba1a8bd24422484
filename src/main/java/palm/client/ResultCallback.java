/*
 * Delivers a task's result: a typed value, or an error code with its message.
 */
package palm.client;

public interface ResultCallback<T> {

    void onSuccess(T data);

    void onFailure(int errorCode, String errorMessage);

}
