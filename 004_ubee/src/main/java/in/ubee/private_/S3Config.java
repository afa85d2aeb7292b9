package in.ubee.private_;

/**
 * Where and with which POST policy S3Uploader sends a file to an S3 bucket.
 */
public class S3Config {

    private String accessKeyId;
    private String sessionToken;
    private String policy;
    private String signature;
    private String endpoint;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getEndpoint() {
        return endpoint;
    }

    /** The bucket's URL; its host gives way to the server setting (see {@link Endpoint}). */
    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }
}
