/*
 * Consumes one raw response: a request id, a result code and a data string.
 */
package app.result;

public interface ResponseHandler {

    void handle(int requestId, int resultCode, String data);

}
