/*
 * Immutable record of one purchase: six strings fixed by the constructor and read back through
 * getters, with no checks, so nulls pass through as given.
 */
package billing;

/** A purchase as the game's pay flow kept it. */
public class LocalPurchase {
    private final String flowOrderId;
    private final String sdkOrderId;
    private final String token;
    private final String productId;
    private final String originalJson;
    private final String signature;

    /**
     * Argument order matters: all six parameters are Strings, so swapping two still compiles.
     */
    public LocalPurchase(String flowOrderId, String sdkOrderId, String token, String productId, String originalJson, String signature) {
        this.flowOrderId = flowOrderId;
        this.sdkOrderId = sdkOrderId;
        this.token = token;
        this.productId = productId;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getFlowOrderId() {
        return flowOrderId;
    }

    public String getSdkOrderId() {
        return sdkOrderId;
    }

    public String getToken() {
        return token;
    }

    public String getProductId() {
        return productId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
