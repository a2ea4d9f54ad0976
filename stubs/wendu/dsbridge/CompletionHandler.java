package wendu.dsbridge;

/** Stand-in for DSBridge's handler by which a native method answers the page later. */
public interface CompletionHandler<T> {
    void complete(T retValue);
}
